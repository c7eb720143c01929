/*
 * Event carrying either a beautify filter or a style filter to resume.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.work.filter.beautify.BeautifyFilter;
import com.melsatra.insta360air.service.work.filter.style.StyleFilter;

/**
 * ResumeFilterEvent
 * <br/> 恢复滤镜事件
 */

public class ResumeFilterEvent {

    /**
     * Null when the event is built with the StyleFilter constructor.
     */
    private BeautifyFilter beautifyFilter;

    /**
     * Null when the event is built with the BeautifyFilter constructor.
     */
    private StyleFilter styleFilter;

    public ResumeFilterEvent(BeautifyFilter filter) {
        beautifyFilter = filter;
    }

    public ResumeFilterEvent(StyleFilter styleFilter) {
        this.styleFilter = styleFilter;
    }

    public BeautifyFilter getBeautifyFilter() {
        return beautifyFilter;
    }

    public StyleFilter getStyleFilter() {
        return styleFilter;
    }
}
