/*
 * Base for style filters. Subclasses supply the icon, display text, a GPU filter factory and a
 * save name. This class derives a filter name from a newly built filter, and orders filters by a
 * last-used time stored in AppValue.
 */
package com.melsatra.insta360air.service.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterNameUtils;
import com.melsatra.insta360air.app.AppValue;

public abstract class StyleFilter implements Comparable<StyleFilter> {

    public abstract int getImageResId();

    /**
     * 在APP中的显示的文字内容
     */
    public abstract String getText();

    /**
     * 获取改风格画面效果的实时滤镜
     */
    public abstract GPUImageFilter newGPUImageFilter();

    /**
     * 保存用的风格名称（大写，无分隔符）
     */
    public abstract String getSaveName();

    public String getFilterName() {
        GPUImageFilter gpuImageFilter = newGPUImageFilter();
        // Builds a new filter just to read its name. A null filter, as the original style returns,
        // gives an empty string.
        return gpuImageFilter != null ? FilterNameUtils.getFilterName(gpuImageFilter) : "";
    }

    public long getLastUsedTime() {
        // Keyed by getText(), so filters with the same text share one stored time; the value is 0
        // when nothing was stored.
        return AppValue.getAsLong(getText(), 0L);
    }

    public void setLastUsedTime(long time) {
        AppValue.setAsLong(getText(), time);
    }

    @Override
    public int compareTo(StyleFilter s) {
        // Puts the most recently used first: a newer s gives a non-negative difference and 1.
        // Equal times also return 1, never 0.
        return (s.getLastUsedTime() - getLastUsedTime()) >= 0 ? 1 : -1;
    }
}
