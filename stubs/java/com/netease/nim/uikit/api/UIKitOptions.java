/*
 * Stand-in for the NetEase NIM UIKit (a source module, never published): only what the message
 * module calls, on the in-memory NIM stand-in.
 */
package com.netease.nim.uikit.api;

public class UIKitOptions {
    /**
     * Whether chat screens send and show read receipts.
     */
    public boolean shouldHandleReceipt = true;
}
