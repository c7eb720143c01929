/*
 * Texture-backed source of a given width and height whose FishEyeMode comes only from an offset
 * set on it, parsed lazily the first time the mode or hasOffset is requested.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

public class TextureSource extends Source {

    private int width;
    private int height;
    private boolean oesTexture;

    public TextureSource(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isOESTexture() {
        return oesTexture;
    }

    public void setIsOESTexture(boolean isOESTexture){
        oesTexture = isOESTexture;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.TEXTURE;
    }

    @Override
    public Integer getData() {
        // Always -1; this source carries no payload value of its own.
        return -1;
    }

    @Override
    public boolean hasOffset() {
        if(textureVO == null){
            getTextureVO();
        }
        return offsetReady;
    }

    @Override
    public FishEyeMode getTextureVO() {
        // offsetReady turns true only when a non-empty cached offset parses to a non-null mode;
        // with no offset this returns null and hasOffset stays false.
        if (textureVO == null) {
            if (!TextUtils.isEmpty(this.offset)) {
                applyOffset(this.offset);
            }
            if(textureVO != null){
                offsetReady = true;
            }
        }
        return textureVO;
    }

}
