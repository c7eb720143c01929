/*
 * Two-action callback: doConfirm on confirmation, doCancel on cancellation.
 */
package com.melsatra.insta360.message.callback;

public interface DialogActionCallBack {
    /**
     * 确定
     */
    void doConfirm();

    /**
     * 取消
     */
    void doCancel();
}
