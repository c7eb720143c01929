/*
 * Callback contract an image list uses to report an item interaction and onImageItemNull.
 */
package com.melsatra.insta360air.images_selector;

import com.melsatra.insta360air.images_selector.models.ImageItem;

public interface OnImageRecyclerViewInteractionListener {

    void onImageItemInteraction(ImageItem image);

    void onImageItemNull(ImageItem image);


}
