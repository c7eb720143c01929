/*
 * Keeps a shared in-memory map from target to edit mode. record overwrites any earlier entry for
 * the same target, and nothing is persisted beyond the instance.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360air.service.share.target.ShareTarget;

import java.util.HashMap;
import java.util.Map;

// 记录每个 ShareTarget 对应的上次使用的 ShareEditType
public class ShareTargetCache {

    private static ShareTargetCache instance;

    private Map<ShareTarget, ShareEditType> lastUsedEditTypeMap = new HashMap<>();

    public static ShareTargetCache getInstance() {
        if (instance == null) {
            instance = new ShareTargetCache();
        }
        return instance;
    }

    public ShareTargetCache() {
    }

    public void record(ShareTarget shareTarget, ShareEditType type) {
        lastUsedEditTypeMap.put(shareTarget, type);
    }

    /**
     * Returns null for a target that was never recorded; the lookup relies on ShareTarget's equals
     * and hashCode.
     */
    public ShareEditType getLastUsedEditType(ShareTarget shareTarget) {
        return lastUsedEditTypeMap.get(shareTarget);
    }
}
