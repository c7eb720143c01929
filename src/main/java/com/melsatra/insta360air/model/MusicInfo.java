package com.melsatra.insta360air.model;

/**
 * A background track offered for an album: its name and a short style label.
 */
public class MusicInfo {

    private String name;
    private String style;

    /**
     * Both values are kept as given and can't change afterwards; there are no setters.
     */
    public MusicInfo(String name, String style) {
        this.name = name;
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public String getStyle() {
        return style;
    }
}
