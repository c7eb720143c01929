/*
 * A single boolean reporting whether stickers were used, false unless the caller sets it.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ClickEixtStickerModeParam extends BaseParam {

    //编辑              使用贴纸
    //编辑              未使用贴纸
    public boolean isUseSticker;
}
