/*
 * Holds an order record as six text fields read and written through plain accessors with no
 * validation. Every value, GrandTotal and TotalItems included, is a String, so sums or counts must
 * be parsed before any arithmetic, and a field stays null until its setter runs.
 */
package com.renrenor.keepdiving.model;

public class Ordermodel {
    private String ID, AddedOn, GrandTotal, ItemsImage, ItemsName, TotalItems;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAddedOn() {
        return AddedOn;
    }

    public void setAddedOn(String addedOn) {
        AddedOn = addedOn;
    }

    public String getGrandTotal() {
        return GrandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        GrandTotal = grandTotal;
    }

    public String getItemsImage() {
        return ItemsImage;
    }

    public void setItemsImage(String itemsImage) {
        ItemsImage = itemsImage;
    }

    public String getItemsName() {
        return ItemsName;
    }

    public void setItemsName(String itemsName) {
        ItemsName = itemsName;
    }

    public String getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(String totalItems) {
        TotalItems = totalItems;
    }
}
