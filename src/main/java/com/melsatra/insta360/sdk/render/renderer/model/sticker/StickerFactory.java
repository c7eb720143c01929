/*
 * Builds sticker models for the panorama renderer: image dimensions are read from the header of an
 * Android resource or file, the half-diagonal of the image becomes the surface radius, and the
 * decoded bitmap is wrapped in a Rajawali Texture. Spherical and planar stickers then get the same
 * setup: a rotation center, transparency, and premultiplied-alpha blending. Short overloads fill
 * in defaults and forward to one full overload per source type (resource, file, or ready texture).
 * The logo helpers at the end also set the model name. The createStickerInfo overloads only build
 * StickerInfo value objects.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;

public class StickerFactory {

    /**
     * Reads only the image bounds, so no pixel memory is allocated. The result is {width, height}
     * in pixels. If decoding fails, BitmapFactory leaves both values at -1.
     */
    public static int[] getImageOptions(Context context, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int width = options.outWidth;
        int height = options.outHeight;
        return new int[]{width, height};
    }

    /**
     * The same bounds-only read for an image file path, returning {width, height}.
     */
    public static int[] getImageOptions(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        return new int[]{width, height};
    }

    /**
     * The StickerInfo overloads that take a size default the scale to 1.0f. When the rotation
     * center is omitted they use Vector3.NEG_Y, the unit vector (0, -1, 0).
     */
    public static StickerInfo createStickerInfo(int width, int height, Vector3 rotationCenter, int timeSpan, boolean isHorizontalMirror) {
        return new StickerInfo(width, height, rotationCenter, timeSpan, 1.0f, isHorizontalMirror);
    }

    public static StickerInfo createStickerInfo(int width, int height, int timeSpan, boolean isHorizontalMirror) {
        return new StickerInfo(width, height, Vector3.NEG_Y, timeSpan, 1.0f, isHorizontalMirror);
    }

    public static StickerInfo createStickerInfo(int width, int height, Vector3 rotationCenter, int timeSpan, float scale, boolean isHorizontalMirror) {
        return new StickerInfo(width, height, rotationCenter, timeSpan, scale, isHorizontalMirror);
    }

    public static StickerInfo createStickerInfo(int width, int height, int timeSpan, float scale, boolean isHorizontalMirror) {
        return new StickerInfo(width, height, Vector3.NEG_Y, timeSpan, scale, isHorizontalMirror);
    }

    /**
     * The file-path variants pass the path and a width to StickerInfo in place of width and
     * height. Scale and rotation center get the same defaults as above.
     */
    public static StickerInfo createStickerInfo(String filePath, int width, Vector3 rotationCenter, int timeSpan, boolean isHorizontalMirror) {
        return new StickerInfo(filePath, width, rotationCenter, timeSpan, 1.0f, isHorizontalMirror);
    }

    public static StickerInfo createStickerInfo(String filePath, int width, int timeSpan, boolean isHorizontalMirror) {
        return new StickerInfo(filePath, width, Vector3.NEG_Y, timeSpan, 1.0f, isHorizontalMirror);
    }

    public static StickerInfo createStickerInfo(String filePath, int width, Vector3 rotationCenter, int timeSpan, float scale, boolean isHorizontalMirror) {
        return new StickerInfo(filePath, width, rotationCenter, timeSpan, scale, isHorizontalMirror);
    }

    public static StickerInfo createStickerInfo(String filePath, int width, int timeSpan, float scale, boolean isHorizontalMirror) {
        return new StickerInfo(filePath, width, Vector3.NEG_Y, timeSpan, scale, isHorizontalMirror);
    }

    /**
     * Full resource overload for a spherical sticker: reads the size, computes the radius, decodes
     * the bitmap, and configures a SphericalStickerModel. The shorter overloads below all end up
     * here.
     */
    public static ISticker createSphericalSticker(Context context, String resName, int resId, double radianance,
                                                 Vector3 rotationCenter, float degreeY, float scale, boolean isHorizontalMirror) {
        Log.i(StickerFactory.class.getSimpleName(), "resId:" + resId);
        // A resId of -1 throws a RuntimeException before any decoding takes place.
        if (resId == -1) {
            throw new RuntimeException("the resId is null!!!");
        }

        int[] imageOptions = getImageOptions(context, resId);
        int imageWidth = imageOptions[0];
        int imageHeight = imageOptions[1];
        // Half the image diagonal. For a 400 x 300 image this is sqrt(200*200 + 150*150) = 250.
        // The divisions use doubles, so odd sizes keep their fraction.
        float surfaceRadius = (float) Math.sqrt((imageWidth / 2d * imageWidth / 2d) + (imageHeight / 2d * imageHeight / 2d));

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // The s prefix marks spherical textures and p marks planar ones. The millisecond timestamp
        // gives each texture its own name.
        Texture texture = new Texture("sticker_s_" + System.currentTimeMillis(), bitmap);
        // Lets Rajawali recycle the source bitmap after upload. The bitmap decoded here is not
        // kept anywhere else.
        texture.shouldRecycle(true);

        SphericalStickerModel stickerModel = new SphericalStickerModel(resName, 800.0f, 100,
                imageWidth, imageHeight, surfaceRadius, radianance, degreeY, scale, texture, isHorizontalMirror);
        // Defaults to Vector3.NEG_Y in every shorter overload.
        stickerModel.setRotationCenter(rotationCenter);
        stickerModel.setTransparent(true);
        stickerModel.setBlendingEnabled(true);
        // Premultiplied-alpha blending: output = source + destination * (1 - source alpha).
        // Android decodes bitmaps with premultiplied alpha by default, so transparent pixels leave
        // the panorama behind unchanged.
        stickerModel.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return stickerModel;
    }

    /**
     * Keeps degreeY and the mirror flag. Uses the default rotation center and a scale of 1.0f.
     */
    public static ISticker createSphericalSticker(Context context, String resName, int resId, double radianance,
                                                 float degreeY, boolean isHorizontalMirror) {
        return createSphericalSticker(context, resName, resId, radianance, Vector3.NEG_Y, degreeY, 1.0f, isHorizontalMirror);
    }

    /**
     * Also sets degreeY to 0, so the sticker gets no extra Y rotation.
     */
    public static ISticker createSphericalSticker(Context context, String resName, int resId, double radianance, boolean isHorizontalMirror) {
        return createSphericalSticker(context, resName, resId, radianance, Vector3.NEG_Y, 0, 1.0f, isHorizontalMirror);
    }

    public static ISticker createSphericalSticker(Context context, String resName, int resId, double radianance,
                                                  float degreeY, float scale, boolean isHorizontalMirror) {
        return createSphericalSticker(context, resName, resId, radianance, Vector3.NEG_Y, degreeY, scale, isHorizontalMirror);
    }

    /**
     * Full file overload. It follows the resource path step by step but decodes from filePath.
     */
    public static ISticker createSphericalSticker(Context context, String resName, String filePath, double radianance, Vector3 rotationCenter,
                                                 float degreeY, float scale, boolean isHorizontalMirror) {
        Log.i(StickerFactory.class.getSimpleName(), "filePath:" + filePath);
        // TextUtils.isEmpty also covers null. A missing file throws here, before its header is
        // read.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            throw new RuntimeException("filePath is null!!");
        }

        int[] imageOptions = getImageOptions(filePath);
        int imageWidth = imageOptions[0];
        int imageHeight = imageOptions[1];
        Log.i("tttt", "imageWidth:" + imageWidth + " imageHeight:" + imageHeight);
        float surfaceRadius = (float) Math.sqrt((imageWidth / 2d * imageWidth / 2d) + (imageHeight / 2d * imageHeight / 2d));

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        Texture texture = new Texture("sticker_s_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);

        SphericalStickerModel stickerModel = new SphericalStickerModel(resName, 800.0f, 100,
                imageWidth, imageHeight, surfaceRadius, radianance, degreeY, scale, texture, isHorizontalMirror);
        stickerModel.setRotationCenter(rotationCenter);
        stickerModel.setTransparent(true);
        stickerModel.setBlendingEnabled(true);
        stickerModel.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return stickerModel;
    }

    public static ISticker createSphericalSticker(Context context, String resName, String filePath, double radianance,
                                                 float degreeY, boolean isHorizontalMirror) {
        return createSphericalSticker(context, resName, filePath, radianance, Vector3.NEG_Y, degreeY, 1.0f, isHorizontalMirror);
    }

    public static ISticker createSphericalSticker(Context context, String resName, String filePath, double radianance, boolean isHorizontalMirror) {
        return createSphericalSticker(context, resName, filePath, radianance, Vector3.NEG_Y, 0, 1.0f, isHorizontalMirror);
    }

    public static ISticker createSphericalSticker(Context context, String resName, String filePath, double radianance,
                                                  float degreeY, float scale, boolean isHorizontalMirror) {
        return createSphericalSticker(context, resName, filePath, radianance, Vector3.NEG_Y, degreeY, scale, isHorizontalMirror);
    }

    /**
     * Full resource overload for a planar sticker. textureCols and textureRows go straight to
     * PlanarStickerModel, and the remaining setup matches the spherical builder.
     */
    public static ISticker createPlanarSticker(Context context, String resName, int textureCols, int textureRows, int resId, double radianance,
                                                 Vector3 rotationCenter, float degreeY, float scale, boolean isHorizontalMirror) {

        int[] imageOptions = getImageOptions(context, resId);
        int imageWidth = imageOptions[0];
        int imageHeight = imageOptions[1];

        // A resId of -1 throws a RuntimeException.
        if (resId == -1) {
            throw new RuntimeException("the resId is null!!!");
        }

        float surfaceRadius = (float) Math.sqrt((imageWidth / 2d * imageWidth / 2d) + (imageHeight / 2d * imageHeight / 2d));

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        Texture texture = new Texture("sticker_p_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);

        PlanarStickerModel stickerModel = new PlanarStickerModel(resName, textureCols, textureRows, imageWidth, imageHeight, surfaceRadius,
                radianance, degreeY, scale, texture, isHorizontalMirror);
        stickerModel.setRotationCenter(rotationCenter);
        stickerModel.setTransparent(true);
        stickerModel.setBlendingEnabled(true);
        stickerModel.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return stickerModel;
    }

    public static ISticker createPlanarSticker(Context context, String resName, int textureCols, int textureRows, String filePath, double radianance,
                                                  Vector3 rotationCenter, float degreeY, float scale, boolean isHorizontalMirror) {
        // Full file overload for a planar sticker. A null, empty, or nonexistent path throws a
        // RuntimeException before the bitmap is decoded.
        int[] imageOptions = getImageOptions(filePath);
        int imageWidth = imageOptions[0];
        int imageHeight = imageOptions[1];

        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            throw new RuntimeException("filePath is null!");
        }

        float surfaceRadius = (float) Math.sqrt((imageWidth / 2d * imageWidth / 2d) + (imageHeight / 2d * imageHeight / 2d));

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        Texture texture = new Texture("sticker_p_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);

        PlanarStickerModel stickerModel = new PlanarStickerModel(resName, textureCols, textureRows, imageWidth, imageHeight,
                surfaceRadius, radianance, degreeY, scale, texture, isHorizontalMirror);
        stickerModel.setRotationCenter(rotationCenter);
        stickerModel.setTransparent(true);
        stickerModel.setBlendingEnabled(true);
        stickerModel.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return stickerModel;
    }

    /**
     * Wraps a texture the caller already holds. Nothing is decoded, so the caller must supply the
     * image size that the radius is computed from.
     */
    public static ISticker createPlanarSticker(Context context, String resName, int textureCols, int textureRows, ATexture texture,
                                               int imageWidth, int imageHeight, double radianance, Vector3 rotationCenter,
                                               float degreeY, float scale, boolean isHorizontalMirror) {
        // A null texture throws a RuntimeException.
        if (texture == null) {
            throw new RuntimeException("filePath is null!");
        }

        Log.i("tttt", "imageWidth:" + imageWidth + " imageHeight:" + imageHeight);
        float surfaceRadius = (float) Math.sqrt((imageWidth / 2d * imageWidth / 2d) + (imageHeight / 2d * imageHeight / 2d));

        // The caller's texture is marked for recycling too, so its bitmap may be released once
        // uploaded.
        texture.shouldRecycle(true);

        PlanarStickerModel stickerModel = new PlanarStickerModel(resName, textureCols, textureRows, imageWidth, imageHeight,
                surfaceRadius, radianance, degreeY, scale, texture, isHorizontalMirror);
        stickerModel.setRotationCenter(rotationCenter);
        stickerModel.setTransparent(true);
        stickerModel.setBlendingEnabled(true);
        stickerModel.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return stickerModel;
    }

    /**
     * Planar shorthand with the defaults used throughout: 4 texture columns, 2 rows,
     * Vector3.NEG_Y, and a scale of 1.0f.
     */
    public static ISticker createPlanarSticker(Context context, String resName, int resId, double radianance, float degreeY, boolean isHorizontalMirror) {
        return createPlanarSticker(context, resName, 4, 2, resId, radianance, Vector3.NEG_Y, degreeY, 1.0f, isHorizontalMirror);
    }

    public static ISticker createPlanarSticker(Context context, String resName, int resId, double radianance, boolean isHorizontalMirror) {
        // Forwards to the degreeY-and-scale overload below with degreeY 0 and scale 1.0f.
        return createPlanarSticker(context, resName, resId, radianance, 0, 1.0f, isHorizontalMirror);
    }

    public static ISticker createPlanarSticker(Context context, String resName, int resId, double radianance, float degreeY, float scale, boolean isHorizontalMirror) {
        return createPlanarSticker(context, resName, 4, 2, resId, radianance, Vector3.NEG_Y, degreeY, scale, isHorizontalMirror);
    }

    public static ISticker createPlanarSticker(Context context, String resName, int resId, double radianance, Vector3 rotationCenter,
                                               float degreeY, float scale, boolean isHorizontalMirror) {
        return createPlanarSticker(context, resName, 4, 2, resId, radianance, rotationCenter, degreeY, scale, isHorizontalMirror);
    }

    public static ISticker createPlanarSticker(Context context, String resName, String filePath, double radianance, float degreeY, boolean isHorizontalMirror) {
        return createPlanarSticker(context, resName, 4, 2, filePath, radianance, Vector3.NEG_Y, degreeY, 1.0f, isHorizontalMirror);
    }

    /**
     * The same chain for a file path: degreeY 0 and scale 1.0f, then the 4 x 2 grid.
     */
    public static ISticker createPlanarSticker(Context context, String resName, String filePath, double radianance, boolean isHorizontalMirror) {
        return createPlanarSticker(context, resName, filePath, radianance, 0, 1.0f, isHorizontalMirror);
    }

    public static ISticker createPlanarSticker(Context context, String resName, String filePath, double radianance, float degreeY, float scale, boolean isHorizontalMirror) {
        return createPlanarSticker(context, resName, 4, 2, filePath, radianance, Vector3.NEG_Y, degreeY, scale, isHorizontalMirror);
    }

    public static ISticker createPlanarSticker(Context context, String resName, String filePath, double radianance, Vector3 rotationCenter,
                                               float degreeY, float scale, boolean isHorizontalMirror) {
        return createPlanarSticker(context, resName, 4, 2, filePath, radianance, rotationCenter, degreeY, scale, isHorizontalMirror);
    }

    /**
     * Applies the 4 x 2 grid default to the ready-texture builder.
     */
    public static ISticker createPlanarSticker(Context context, String resName, ATexture bitmapTexture, int imageWidth, int imageHeight,
                                               double radianance, Vector3 rotationCenter, float degreeY, float scale, boolean isHorizontalMirror) {
        return createPlanarSticker(context, resName, 4, 2, bitmapTexture, imageWidth, imageHeight, radianance, rotationCenter, degreeY, scale, isHorizontalMirror);
    }

    /**
     * A logo sticker on the sphere, sized by its cap angle in degrees, from an image file. The
     * renderer id owns the texture; the name is the sticker's name in the render model.
     */
    public static ISticker createByAngle(Context context, String rendererId, String name, String filePath, double angle,
                                         Vector3 rotationCenter, float rotation, float alpha) {
        // Forwards rendererId as the model's resName and always sets the mirror flag to true. The
        // spherical builder returns a SphericalStickerModel, so the cast holds.
        ISticker sticker = createSphericalSticker(context, rendererId, filePath, angle, rotationCenter, rotation, alpha, true);
        ((SphericalStickerModel) sticker).setName(name);
        return sticker;
    }

    /**
     * The same logo from an image resource.
     */
    public static ISticker createByAngle(Context context, String rendererId, String name, int resId, double angle,
                                         Vector3 rotationCenter, float rotation, float alpha) {
        // Resource counterpart of the file version above, with the same forwarding and cast.
        ISticker sticker = createSphericalSticker(context, rendererId, resId, angle, rotationCenter, rotation, alpha, true);
        ((SphericalStickerModel) sticker).setName(name);
        return sticker;
    }

    public static ISticker createByAngle(Context context, String rendererId, String name, int resId, double angle,
                                         float rotation, float alpha) {
        // Uses the default Vector3.NEG_Y rotation center.
        return createByAngle(context, rendererId, name, resId, angle, Vector3.NEG_Y, rotation, alpha);
    }

    public static ISticker createByAngle(Context context, String rendererId, String name, int resId, double angle, float rotation) {
        // Also sets the alpha argument to 1.0f.
        return createByAngle(context, rendererId, name, resId, angle, Vector3.NEG_Y, rotation, 1.0f);
    }

    /**
     * A logo sticker on the flat (planar) panorama, sized by its angle in degrees, from an image
     * file; it sits at the bottom of the panorama like the spherical logo.
     */
    public static ISticker createPlanarLogo(Context context, String rendererId, String name, String filePath, double angle,
                                            float rotation, float alpha) {
        // Uses the 4 x 2 planar grid and Vector3.NEG_Y, and always sets the mirror flag to true.
        // The planar builder returns a PlanarStickerModel, so the cast holds.
        ISticker sticker = createPlanarSticker(context, rendererId, 4, 2, filePath, angle, Vector3.NEG_Y, rotation, alpha, true);
        ((PlanarStickerModel) sticker).setName(name);
        return sticker;
    }

    /**
     * The same planar logo from an image resource.
     */
    public static ISticker createPlanarLogo(Context context, String rendererId, String name, int resId, double angle,
                                            float rotation, float alpha) {
        // Resource counterpart of the planar logo, with the same defaults.
        ISticker sticker = createPlanarSticker(context, rendererId, 4, 2, resId, angle, Vector3.NEG_Y, rotation, alpha, true);
        ((PlanarStickerModel) sticker).setName(name);
        return sticker;
    }
}
