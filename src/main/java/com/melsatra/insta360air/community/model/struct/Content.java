/*
 * Copies the seven fields of an API content record into a local model. Lombok's @Data generates
 * its accessors, equals, hashCode and toString.
 */
package com.melsatra.insta360air.community.model.struct;

import com.melsatra.insta360air.api.airresult.struct.ApiContent;

import lombok.Data;

@Data
public class Content {
    private String cover;
    private String tag_value;
    private String link;
    private String description;
    private String language;
    private int tag;
    private String text;

    /**
     * The caller must pass a non-null record; each field is copied one-for-one with no conversion
     * or defaults.
     */
    public Content(ApiContent apiContent) {
        cover = apiContent.cover;
        tag_value = apiContent.tag_value;
        link = apiContent.link;
        description = apiContent.description;
        language = apiContent.language;
        tag = apiContent.tag;
        text = apiContent.text;
    }
}
