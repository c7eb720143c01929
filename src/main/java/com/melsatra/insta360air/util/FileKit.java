package com.melsatra.insta360air.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: reading and writing text, copying, moving and deleting files and folders, and
 * images for share thumbnails.
 */
public class FileKit {

    public static String readFileContent(File file) {
        return SystemUtils.readFileContent(file);
    }

    public static void writeFileContent(File file, String content) {
        SystemUtils.writeFileContent(file, content);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void del(File file) throws IOException {
        // A missing path counts as deleted.
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null on an I/O error or when the folder cannot be read.
            if (children == null) {
                throw new IOException("cannot list " + file);
            }
            // Children go first because only an empty folder can be deleted. A failure part way
            // leaves the rest in place.
            for (File child : children) {
                del(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /**
     * This also returns true when nothing existed at the path.
     */
    public static boolean deleteFile(String path) {
        try {
            del(new File(path));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Renames within the same folder; false when the file could not be renamed.
     */
    public static boolean renameFile(File file, String newName) {
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    /**
     * Moves a file or a folder, replacing what is at the target; a move across storages copies
     * and then deletes the source. False when it failed.
     */
    public static boolean moveFile(File source, File target) {
        try {
            // The old target is removed before the move, so it is gone even if the move then
            // fails.
            if (target.exists()) {
                del(target);
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // renameTo fails across mount points; the copy and delete below handle that case.
            if (source.renameTo(target)) {
                return true;
            }
            copy(source, target);
            // The source is deleted only after the whole copy finished without an exception.
            del(source);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // Subfolders are created as the recursion reaches them, so the copy mirrors the source
            // tree.
            target.mkdirs();
            File[] children = source.listFiles();
            if (children == null) {
                throw new IOException("cannot list " + source);
            }
            for (File child : children) {
                copy(child, new File(target, child.getName()));
            }
        } else {
            copyStream(new FileInputStream(source), target);
        }
    }

    /**
     * Closes the given input stream as well, on success and on failure.
     */
    private static void copyStream(InputStream in, File target) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Copies a file of the app's assets; false when it is missing or could not be written.
     */
    public static boolean copyAssetsFile(String assetPath, File target) {
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // open throws IOException when the asset is missing, which gives false.
            copyStream(AirApplication.getInstance().getAssets().open(assetPath), target);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The extension in lower case without the dot, or "" when the name has none.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        // Only the last dot counts and folder names are ignored, e.g. "a.tar.GZ" gives "gz", while
        // "a." and "a" give "".
        return index < 0 ? "" : name.substring(index + 1).toLowerCase();
    }

    /**
     * The file's name with its extension replaced, e.g. "a.insp" and "jpg" give "a.jpg".
     */
    public static String replaceFileExtension(File file, String extension) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        // A name without a dot just gains the extension, e.g. "a" and "jpg" give "a.jpg".
        return (index < 0 ? name : name.substring(0, index)) + "." + extension;
    }

    /**
     * Where a downloaded share is saved; the folder is created when missing.
     */
    public static File getDownloadFile(Context context, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_download_folder));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static File getUserShareCacheFile(Context context, String fileName) {
        // The constant is appended to the storage path as a string, so it must start with a
        // separator. Unlike getDownloadFile, this does not create the folder.
        return new File(Environment.getExternalStorageDirectory() + AppConstants.Constants.DIR_MAIN_CACHE_USER, fileName);
    }

    /**
     * Scales the bitmap so that its longer side is size pixels.
     */
    public static Bitmap saleImage(int size, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, 4000 by 2000 with size 1000 gives scale 0.25 and 1000 by 500. Smaller
        // images are scaled up.
        float scale = (float) size / Math.max(width, height);
        // Each side is at least one pixel, so a 3000 by 1 image does not round to a height of
        // zero.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * The centre square of the bitmap, scaled to size by size pixels.
     */
    public static Bitmap saleSquareImage(int size, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        // For example, 4000 by 3000 takes the 3000 square at x 500. An odd difference drops the
        // extra pixel on the right or bottom.
        Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    /**
     * The bitmap as JPEG bytes; the bitmap is recycled afterwards when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bytes are complete once compress returns, which is why the bitmap can be recycled
        // before toByteArray.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static Uri getPhotoUri(String path, ContentResolver resolver) {
        return getMediaUri(path, resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static Uri getVideoUri(String path, ContentResolver resolver) {
        return getMediaUri(path, resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * The media store entry of the file, added when the store does not know it yet.
     */
    private static Uri getMediaUri(String path, ContentResolver resolver, Uri collection) {
        // The entry is matched by the exact file path in the DATA column.
        Cursor cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0)));
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // insert can return null, and that null is passed on to the caller.
        return resolver.insert(collection, values);
    }
}
