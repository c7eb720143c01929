/*
 * Callback a folder list invokes with the FolderItem that was interacted with.
 */
package com.melsatra.insta360air.images_selector;

import com.melsatra.insta360air.images_selector.models.FolderItem;

public interface OnFolderRecyclerViewInteractionListener {

    void onFolderItemInteraction(FolderItem folder);
}
