/*
 * Looks up MediaStore content URIs for video and image files, starts a system share chooser for
 * video, image or text, and shrinks bitmaps so their JPEG encoding lands near a fixed size.
 * getVideoUri and getPhotoUri wrap the ID lookups and turn a failed lookup into a null Uri, which
 * callers can hand to exeShare. imageZoom measures the size and calls zoomImage to do the scaling.
 */
package com.melsatra.insta360air.service.share;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.melsatra.insta360air.log.Logger;

import java.io.ByteArrayOutputStream;

public class ShareResourceUtils {

    public static Logger logger = Logger.getLogger(ShareResourceUtils.class);

    /**
     * Chooses the MIME type and the extra that exeShare uses.
     */
    public enum Type {
        Video, Image, Text
    }

    public static Uri getVideoUri(String filepath, ContentResolver cr) {
        // A null from the lookup becomes a null Uri rather than a parse of null.
        String filePath = ShareResourceUtils.getVideoIdFromFilePath(filepath, cr);
        Log.i("MainActivity","getVideoUri zzz: filePath: "+filePath);
        return filePath == null ? null : Uri.parse(filePath);
    }

    public static String getVideoIdFromFilePath(String filePath, ContentResolver cr) {
        long videoId;
        try {
            Uri uriExternal = MediaStore.Video.Media.getContentUri("external");
            Log.i("MainActivity","getVideoIdFromFilePath zzz: mediaStore uri: "+uriExternal);

            String[] projection = {MediaStore.Video.Media._ID};
            // Matches the file path against the DATA column of the external video table; the first
            // matching row supplies the ID.
            Cursor cursor = cr.query(uriExternal, projection, MediaStore.Video.Media.DATA + " LIKE ?", new String[] { filePath }, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            // With no matching row the cursor is empty, so getLong throws and the catch returns
            // null.
            videoId = cursor.getLong(columnIndex);
            cursor.close();
            Log.i("MainActivity","getVideoIdFromFilePath zzz: video id: "+uriExternal.toString() + "/" + videoId);
            // Appends the ID to the table's content URI, so ID 42 gives .../video/media/42.
            return uriExternal.toString() + "/" + videoId;
        } catch (Exception e) {
            Log.i("MainActivity","getVideoIdFromFilePath zzz: e: "+e.toString());
            return null;
        }
    }

    /**
     * For Text the Uri is put in EXTRA_TEXT as its String form. The chooser is limited
     * to packageName.
     */
    public static void exeShare(Context context, String exetionName, String packageName, Uri imgPathOrText, Type type) {
        Log.i("zxz", "exeShare zzz: ----uri: " + imgPathOrText);
        // type must be non-null, because a switch on a null enum throws NullPointerException.
        Intent intent = new Intent(Intent.ACTION_SEND);
        switch (type){
            case Video:
                intent.setType("video/*");
                Uri videoUri  = imgPathOrText;
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                break;
            case Image:
                intent.setType("image/*");
                Uri photoUri  = imgPathOrText;
                intent.putExtra(Intent.EXTRA_STREAM, photoUri );
                break;
            case Text:
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, imgPathOrText == null ? null : imgPathOrText.toString());
                break;
        }

        intent.setPackage(packageName);
        // NEW_TASK lets a non-Activity context start the chooser. setFlags replaces all flags, so
        // it must come before the two addFlags calls, or it would clear the URI grants.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, exetionName));

    }

    public static Uri getPhotoUri(String filepath, ContentResolver cr) {
        String filePath = ShareResourceUtils.getPhotoIdFromFilePath(filepath, cr);
        logger.i("zxz","photoIdFromFilePath --"+filePath);
        return filePath == null ? null : Uri.parse(filePath);
    }

    public static String getPhotoIdFromFilePath(String filePath, ContentResolver cr) {
        long videoId;
        try {
            // Same lookup as the video version, run against the external images table.
            Uri uriExternal = MediaStore.Images.Media.getContentUri("external");
            String[] projection = {MediaStore.Images.ImageColumns._ID};
            Cursor cursor = cr.query(uriExternal, projection, MediaStore.Video.Media.DATA + " LIKE ?", new String[] { filePath }, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            videoId = cursor.getLong(columnIndex);
            logger.i("zxz","photo id: "+videoId);
            cursor.close();
            return uriExternal.toString() + "/" + videoId;
        } catch (Exception e) {
            logger.i("zxz","exception: "+e.toString());
            return null;
        }
    }

    /**
     * Encodes at JPEG quality 100 only to measure the size, then throws the bytes away. Above 400
     * KB, both sides are divided by the square root of size/400, so the pixel count drops by that
     * ratio: 1600 KB gives a ratio of 4, and a 4000x2000 bitmap becomes 2000x1000.
     */
    public static Bitmap imageZoom(Bitmap bitMap) {
        //图片允许最大空间   单位：KB
        double maxSize =400.00;
        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // b.length/1024 is integer division done before the conversion to double, so 410,623 bytes
        // count as 400 KB and the bitmap is not scaled.
        byte[] b = baos.toByteArray();
        //将字节换成KB
        double mid = b.length/1024;
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxSize;
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍 （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
                    bitMap.getHeight() / Math.sqrt(i));
        }
        // At or below the limit, the same Bitmap object comes back unchanged.
        return bitMap;
    }

    /**
     * Scales bgimage to the given size through a Matrix; createBitmap takes the whole source, and
     * filter true smooths the result.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                   double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Per-axis factors: for example, scaling a width of 4000 to 2000 gives 2000/4000 = 0.5.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

}
