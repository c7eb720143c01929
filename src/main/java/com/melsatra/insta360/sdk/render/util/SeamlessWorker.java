/*
 * Wraps a native SeamlessBlender that builds blend maps from one image, and samples those maps.
 * The expected order is setEnabled(true), then init, or reinit when the size or config path
 * changes. Then an image source, bitmap or pixel array is fed in, which computes the left, right
 * and left-alpha maps. canUseSeamless turns true once all three exist; leftMap, rightMap and
 * leftAlphaMap then sample them bilinearly at fractional coordinates. release drops the blender
 * and the maps.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.algorithm.SeamlessBlender;
import com.melsatra.insta360.arutils.source.ImageSource;

import org.rajawali3d.util.RawShaderLoader;

public class SeamlessWorker {

    SeamlessBlender blender;

    private final String TAG = "SeamlessWorker";

    /**
     * String form of the last image source's data, used to skip reloading the same source.
     */
    private String sourceId;

    /**
     * While false, init, reinit, setImageSource and initMaps return without doing anything.
     */
    boolean enabled = false;

    int width, height;
    String configPath;
    SeamlessBlender.BlenderMap leftBlendMap, rightBlendMap, leftAlphaBlendMap;

    /**
     * Set only by initMaps once all three maps are non-null; cleared by release, by reinit and by
     * a failed source load.
     */
    boolean mapsReady;

    public void setEnabled(boolean enable){
        enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void release(){
        sourceId = null;
        mapsReady = false;
        if (blender != null){
            blender.release();
            blender = null;
        }
        leftBlendMap = null;
        rightBlendMap = null;
        leftAlphaBlendMap = null;

        // With zero sizes, the next valid reinit no longer matches the stored setup and builds a
        // new blender.
        width = height = 0;
    }

    public void init(int width,int height,String path){
        // Does nothing unless the worker is enabled, both sizes are positive and the path is
        // non-empty.
        if (!enabled ||
                (width <= 0 || height <= 0) ||
                TextUtils.isEmpty(path)){
            return;
        }
        Log.i(TAG," init: "+width + ", "+ height + ", "+path);
        blender = new SeamlessBlender();
        this.width = width;
        this.height = height;
        this.configPath = path;
        blender.init(this.width,this.height,this.configPath);
    }

    public void reinit(int width,int height,String path){
        if (!enabled ||
                (width <= 0 || height <= 0) ||
                TextUtils.isEmpty(path) ||
                (width == this.width && height == this.height && this.configPath.equals(path))){
            return;
        }
        Log.i(TAG," reinit: "+width + ", "+ height + ", "+path);
        if (blender != null){
            blender.release();
            blender = null;
        }
        sourceId = null;
        // Readiness is cleared so canUseSeamless stays false until a new image computes fresh
        // maps.
        mapsReady = false;
        blender = new SeamlessBlender();
        this.width = width;
        this.height = height;
        this.configPath = path;
        blender.init(this.width,this.height,this.configPath);
    }

    public void setImageData(int[] image){
        // A null blender means init has not run or release was called.
        if (blender == null || image == null){
            return;
        }

        Log.i(TAG," setImageData: "+image);

        blender.setImageData(image);

        initMaps();
    }

    public void setImageBitmap(Bitmap bitmap){
        if (blender == null || bitmap == null || bitmap.isRecycled()){
            return;
        }
        Log.i(TAG," setImageBitmap: "+bitmap);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Pixels are copied row by row with a stride of width, one packed int per pixel.
        int[] imageData = new int[width * height];
        bitmap.getPixels(imageData, 0, width, 0, 0, width, height);
        setImageData(imageData);
    }

    public void setImageSource(ImageSource source){
        // Returns early when disabled, or when the same source data already produced a left map.
        if ((sourceId != null && sourceId.equals(source.getData().toString()) && leftBlendMap != null ) ||
            !enabled){
            return;
        }
        try {
            sourceId = source.getData().toString();
            Log.i(TAG," setImageSource: "+sourceId);
            Bitmap bitmap = source.getBitmapRef();
            if (bitmap != null){
                setImageBitmap(bitmap);
            }else {
                // With no bitmap reference, the image is decoded using the context held by
                // RawShaderLoader and then recycled, since its pixels were copied. Any failure,
                // including a null decoded bitmap, lands in the catch, which clears sourceId and
                // mapsReady so the source is tried again.
                bitmap = source.getBitmapByUrl(RawShaderLoader.mContext.get());
                setImageBitmap(bitmap);
                bitmap.recycle();
            }
        }catch (Throwable e){
            sourceId = null;
            mapsReady = false;
            e.printStackTrace();
        }
    }

    //双线插值
    private float[] interpolateMap(float x, float y,
                                   SeamlessBlender.BlenderMap map, int unit){
        // Bilinear blend of the cell at (lx,ly) and its neighbours; the right and bottom
        // neighbours wrap to 0 at the edge. Data holds unit values per pixel in row-major order.
        // Example: x=2.25, y=3.5 gives weights lu .375, ru .125, ld .375, rd .125, which sum to 1.
        int lx = (int)x;
        int ly = (int)y;
        int rx = lx + 1;
        int ry = ly + 1;
        if (rx >= map.width) rx = 0;
        if (ry >= map.height) ry = 0;
        final float leftXWeight = 1.0f - x + lx;
        final float upYWeight = 1.0f - y + ly;
        final float lu = leftXWeight * upYWeight;
        final float ru = upYWeight - lu;
        final float ld = leftXWeight - lu;
        final float rd = 1.0f - leftXWeight - upYWeight + lu;
        final int lul = ly * map.width;
        final int ldl = ry * map.width;

        float[] values = new float[unit];
        for (int i = 0 ; i < unit ; i++){
            values[i] = lu * map.data[i + unit * (lul+lx)] +
                    ru * map.data[i + unit * (lul+rx)] +
                    ld * map.data[i + unit * (ldl+lx)] +
                    rd * map.data[i + unit * (ldl+rx)];
        }
        return values;
    }

    //坐标为目标映射图的百分比值
    public float[] leftMap(float x, float y){
        // x and y are fractions 0..1, scaled by width-1 and height-1 so that 1.0 lands on the last
        // column and row. Two values are returned per point, and the maps must be ready
        // (canUseSeamless true).
        return interpolateMap(x * (leftBlendMap.width - 1),y * (leftBlendMap.height - 1), leftBlendMap, 2);
    }

    public float[] rightMap(float x, float y){
        return interpolateMap(x * (rightBlendMap.width - 1),y * (rightBlendMap.height - 1), rightBlendMap, 2);
    }

    public float[] leftAlphaMap(float x, float y){
        // The alpha map has one value per point.
        return interpolateMap(x * (leftAlphaBlendMap.width - 1),y * (leftAlphaBlendMap.height - 1), leftAlphaBlendMap, 1);
    }

    private void initMaps(){
        if (blender == null || !enabled){
            return;
        }
        Log.i(TAG,"initMaps");
        long time = System.currentTimeMillis();
        // Each getter allocates a BlenderMap and has the blender fill it.
        leftBlendMap = getLeftMap(blender);
        Log.i(TAG,"getLeftMap :" + leftBlendMap.width + "," + leftBlendMap.height + " length:" + leftBlendMap.data.length);
        rightBlendMap = getRightMap(blender);
        Log.i(TAG,"mRightMap :" + rightBlendMap.width + "," + rightBlendMap.height + " length:" + rightBlendMap.data.length);
        leftAlphaBlendMap = getLeftAlpha(blender);
        Log.i(TAG,"mLeftAlphaMap :" + leftAlphaBlendMap.width + "," + leftAlphaBlendMap.height + " length:" + leftAlphaBlendMap.data.length);

        Log.i(TAG,"Seamless initMaps :" + (System.currentTimeMillis() - time) + " MS");
        if (leftBlendMap != null && rightBlendMap != null && leftAlphaBlendMap != null){
            mapsReady = true;
        }
    }

    public boolean canUseSeamless(){
        return mapsReady && enabled;
    }

    public SeamlessBlender.BlenderMap getLeftMap(SeamlessBlender seamlessBlender){
        SeamlessBlender.BlenderMap leftMap = new SeamlessBlender.BlenderMap();
        seamlessBlender.getLeftMap(leftMap);
        return leftMap;
    }

    public SeamlessBlender.BlenderMap getRightMap(SeamlessBlender seamlessBlender){
        SeamlessBlender.BlenderMap rightMap = new SeamlessBlender.BlenderMap();
        seamlessBlender.getRightMap(rightMap);
        return rightMap;
    }

    public SeamlessBlender.BlenderMap getLeftAlpha(SeamlessBlender seamlessBlender){
        SeamlessBlender.BlenderMap alphaMap = new SeamlessBlender.BlenderMap();
        seamlessBlender.getLeftAlpha(alphaMap);
        return alphaMap;
    }

}
