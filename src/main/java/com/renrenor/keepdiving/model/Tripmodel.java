/*
 * Holds a trip as eight text fields behind plain getters and setters that store what they receive,
 * nulls included. It carries the same fields as Pager_model, except that images come as one
 * ImagesStr string rather than a PrimaryImage.
 */
package com.renrenor.keepdiving.model;

public class Tripmodel {
    private String ID;
    private String Title;
    private String Description;
    private String ImagesStr;
    /**
     * Nights and Seats are text counts and TripPrice is text money, so parse them before
     * comparing; as strings "12" orders before "9".
     */
    private String Nights;
    private String Seats;
    private String TripDate;
    private String TripPrice;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getImagesStr() {
        return ImagesStr;
    }

    public void setImagesStr(String ImagesStr) {
        this.ImagesStr = ImagesStr;
    }

    public String getNights() {
        return Nights;
    }

    public void setNights(String Nights) {
        this.Nights = Nights;
    }

    public String getSeats() {
        return Seats;
    }

    public void setSeats(String Seats) {
        this.Seats = Seats;
    }

    public String getTripDate() {
        return TripDate;
    }

    public void setTripDate(String TripDate) {
        this.TripDate = TripDate;
    }

    public String getTripPrice() {
        return TripPrice;
    }

    public void setTripPrice(String TripPrice) {
        this.TripPrice = TripPrice;
    }
}
