/*
 * Provides a source backed by a Bitmap that is already in memory, with an optional offset string.
 * The texture description is built lazily on the first getTextureVO or hasOffset call.
 */
package com.melsatra.insta360.arutils.source;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

public class BitmapSource extends Source<Bitmap> {

    public BitmapSource(Bitmap data, String offset) {
        this.data = data;
        this.offset = offset;
    }

    public BitmapSource(Bitmap data) {
        this.data = data;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.BITMAP;
    }

    @Override
    public FishEyeMode getTextureVO() {
        // If the offset is empty, or applyOffset leaves textureVO null, the default texture is
        // used and offsetReady stays false. Once textureVO is set, the next calls return it
        // without recomputing.
        if (textureVO == null) {

            // offset可以是空
            if (TextUtils.isEmpty(offset)) {
                // do nothing
            } else {
                applyOffset(offset);
            }

            if (textureVO == null) {
                textureVO = getDefaultTextureVO();
            } else {
                offsetReady = true;
            }
        }

        return textureVO;
    }

    @Override
    public boolean hasOffset() {
        if (textureVO == null) {
            getTextureVO();
        }
        return offsetReady;
    }
}
