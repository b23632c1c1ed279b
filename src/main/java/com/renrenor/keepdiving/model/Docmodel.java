/*
 * Holds an ID and a Docimg value as plain text, stored and returned unchecked through bean-style
 * accessors.
 */
package com.renrenor.keepdiving.model;

public class Docmodel {
    private String ID, Docimg;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDocimg() {
        return Docimg;
    }

    public void setDocimg(String docimg) {
        Docimg = docimg;
    }
}
