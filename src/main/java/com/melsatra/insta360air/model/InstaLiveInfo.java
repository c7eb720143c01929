/*
 * Serializable holder for the addresses of one live stream: push targets and viewing pages. The
 * constructor takes all six in field order. toString prints each value quoted, for logging a
 * stream's setup.
 */
package com.melsatra.insta360air.model;

import java.io.Serializable;

public class InstaLiveInfo implements Serializable {

    public String push;// 推流 rtmp 地址
    public String desktop;// 桌面端观看页面地址
    public String mobile;// 移动端观看页面地址
    public String watch;// 观看地址
    public String rtmp;// 推流手机端接收的rtmp地址
    public String hls;// API返回客户端hls地址

    public InstaLiveInfo(String push, String desktop, String mobile, String watch, String rtmp, String hls) {
        this.push = push;
        this.desktop = desktop;
        this.mobile = mobile;
        this.watch = watch;
        this.rtmp = rtmp;
        this.hls = hls;
    }

    @Override
    public String toString() {
        // The printed label is "LiveInfo", not the class name.
        return "LiveInfo{" +
                "push='" + push + '\'' +
                ", desktop='" + desktop + '\'' +
                ", mobile='" + mobile + '\'' +
                ", watch='" + watch + '\'' +
                ", rtmp='" + rtmp + '\'' +
                ", hls='" + hls + '\'' +
                '}';
    }
}
