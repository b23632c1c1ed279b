/*
 * Holds title, message and time as three text fields with plain getters and setters and no checks;
 * a time kept as text sorts only as text, not by date.
 */
package com.renrenor.keepdiving.model;

public class Notify_model {
    private String Title, Message, Time;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
