/*
 * Holds a name and a profile picture value as two text fields with plain getters and setters.
 */
package com.renrenor.keepdiving.model;

public class Search_model {
    private String Name;
    private String ProfilePic;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String ProfilePic) {
        this.ProfilePic = ProfilePic;
    }
}
