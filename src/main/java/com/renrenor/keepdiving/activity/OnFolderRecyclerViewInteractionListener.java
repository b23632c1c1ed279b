/*
 * Callback with one method that receives the FolderItem an interaction concerns.
 */
package com.renrenor.keepdiving.activity;

import com.renrenor.keepdiving.model.FolderItem;

public interface OnFolderRecyclerViewInteractionListener {
    void onFolderItemInteraction(FolderItem item);
}
