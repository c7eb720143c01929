package com.melsatra.insta360.arutils.source;

/**
 * A video played from the network, with a thumbnail that is shown until the first frame arrives.
 */
public class RemoteVideoSource extends VideoSource {

    private String thumbUrl;

    /**
     * thumbUrl is kept as given; nothing here checks it for null.
     */
    public RemoteVideoSource(String videoUrl, String thumbUrl) {
        super(videoUrl);
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
