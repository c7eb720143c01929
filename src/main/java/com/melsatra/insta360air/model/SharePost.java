/*
 * Share item wrapping a single work; BaseShare.getType reports it as a post.
 */
package com.melsatra.insta360air.model;

public class SharePost extends BaseShare {

    public Work work;

}
