/*
 * Mutable bean for the signed-in user. userMail can only be written, because it has no getter.
 */
package com.zenradex.phototrial.models;

/**
 * The signed-in user as the Authenticate reply gives it.
 */
public class User {
    /**
     * Stored as given. Nothing here checks it or clears it.
     */
    private String sessionID;
    private int userID;
    private String userMail;
    private String userName;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
