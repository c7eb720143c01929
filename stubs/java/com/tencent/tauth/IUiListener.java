/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.tauth; not served here), written from the
 * app's calls. It behaves as on a device without QQ:
 * the callback of a QQ request.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
