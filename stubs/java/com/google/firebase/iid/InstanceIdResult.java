package com.google.firebase.iid;

/** Plain stand-in for Firebase's InstanceIdResult: holds the token made by FirebaseInstanceId. */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
