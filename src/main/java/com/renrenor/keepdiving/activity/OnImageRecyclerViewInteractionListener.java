/*
 * Callback with one method that receives the ImageItem an interaction concerns.
 */
package com.renrenor.keepdiving.activity;

import com.renrenor.keepdiving.model.ImageItem;

public interface OnImageRecyclerViewInteractionListener {
    void onImageItemInteraction(ImageItem item);
}
