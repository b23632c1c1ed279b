/*
 * Holds a shop item as five text fields with plain accessors and no checks. Price is text, so it
 * must be parsed before arithmetic, and ImagesStr keeps the images as a single string.
 */
package com.renrenor.keepdiving.model;

public class Shop_model {
    private String ID, Title, Description, ImagesStr, Price;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImagesStr() {
        return ImagesStr;
    }

    public void setImagesStr(String imagesStr) {
        ImagesStr = imagesStr;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }
}
