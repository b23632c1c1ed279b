/*
 * Holds one feed post as twelve text fields behind plain accessors that store values unchecked.
 * The backend's UserFeed entries carry keys of the same names, ID, UserID, Description, Location,
 * ImagesStr and VideosStr among them, as CreatePostTest reads them.
 */
package com.renrenor.keepdiving.model;

public class Result {
    private String ID;
    private String UserID;
    private String Name;
    private String Pic;
    private String Description;
    private String AddedOn;
    private String Location;
    /**
     * UpVote, IsLike and Comments are text too, so a like flag or a count must be parsed or
     * compared as a string before use.
     */
    private String UpVote;
    private String IsLike;
    private String Comments;
    /**
     * ImagesStr holds a path the backend serves from its root, which CreatePostTest fetches after
     * stripping a leading slash; VideosStr is empty text, not null, for a post without a video.
     */
    private String ImagesStr;
    private String VideosStr;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String Pic) {
        this.Pic = Pic;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getAddedOn() {
        return AddedOn;
    }

    public void setAddedOn(String AddedOn) {
        this.AddedOn = AddedOn;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String Location) {
        this.Location = Location;
    }

    public String getUpVote() {
        return UpVote;
    }

    public void setUpVote(String UpVote) {
        this.UpVote = UpVote;
    }

    public String getIsLike() {
        return IsLike;
    }

    public void setIsLike(String IsLike) {
        this.IsLike = IsLike;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String Comments) {
        this.Comments = Comments;
    }

    public String getImagesStr() {
        return ImagesStr;
    }

    public void setImagesStr(String ImagesStr) {
        this.ImagesStr = ImagesStr;
    }

    public String getVideosStr() {
        return VideosStr;
    }

    public void setVideosStr(String VideosStr) {
        this.VideosStr = VideosStr;
    }
}
