/*
 * Wraps one path string, fixed at construction and only readable.
 */
package com.renrenor.keepdiving.model;

public class ImageItem {
    private String path;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
