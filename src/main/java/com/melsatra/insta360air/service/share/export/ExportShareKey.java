/*
 * Share-type codes that choose the single or the album export directory.
 */
package com.melsatra.insta360air.service.share.export;

public class ExportShareKey {

    public static final int SINGLE_SHARE_TYPE = 0;
    public static final int ALBUM_SHARE_TYPE = 1;

}
