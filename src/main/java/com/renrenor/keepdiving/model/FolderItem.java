/*
 * Groups ImageItem entries under a name fixed at construction; getImages hands back the live list,
 * so callers add to it directly.
 */
package com.renrenor.keepdiving.model;

import java.util.ArrayList;

public class FolderItem {
    private String name;
    private ArrayList<ImageItem> images = new ArrayList<>();

    public FolderItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }
}
