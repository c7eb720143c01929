/*
 * Sticker-finish event: locale is read at construction and the three sticker lists start empty,
 * while the ratio and mirror strings and the manual and auto flags are left for the caller to
 * fill.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.analytics.param.ParamUtil;

public class ClickFinishStickerParam extends BaseParam {

    /*完成、取消*/
    public boolean isManual;
    public boolean isAuto;
    public String locale; // 完成
    public String allStickers; // 完成  所有贴纸
    public String chinaStickers; // 完成    第三方素材
    public String otherStickers; // 完成     自有素材
    public String stickerRatios; // 完成     centerRatio,ratio,aspect,depth 四个参数
    public String stickerMirrors;  // 完成   flip 参数

    public ClickFinishStickerParam () {
        locale = ParamUtil.getLocaleName();
        // Empty defaults keep these three lists non-null when no stickers were added;
        // stickerRatios and stickerMirrors get no default and stay null unless the caller sets
        // them.
        allStickers = "";
        chinaStickers = "";
        otherStickers = "";

    }
}
