/*
 * Callback pair that reports whether an OSS connectivity check succeeded or failed.
 */
package com.melsatra.insta360air.upload;

public interface CheckOssListener {

    /**
     * 测试成功
     */
    void onCheckOssSuccess();

    /**
     * 测试失败
     */
    void onCheckOssFail();

}
