/*
 * Share item holding several works and a bgm value; BaseShare reports it as an album.
 */
package com.melsatra.insta360air.model;

import java.util.List;

public class ShareAlbum extends BaseShare {

    public List<Work> works;
    public int bgm;

}
