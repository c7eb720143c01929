/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize; not served here), written from the
 * app's calls. It behaves as on a device without the target apps:
 * the SDK's global settings: whether the share editor opens first, and the progress dialog
 * shown while a share runs.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static boolean OpenEditor = true;

    public static Dialog dialog;
}
