package com.mivalio.socialLogin.facebook;

import java.io.Serializable;

/**
 * A Facebook account's details, passed between screens as the "FACEBOOK_DETAILS" extra. Missing
 * values are empty strings, never null.
 */
public class FacebookLoginData implements Serializable {
    private final String socialUserID;
    private final String email;
    private final String firstName;
    private final String lastName;

    public FacebookLoginData(String socialUserID, String email, String firstName, String lastName) {
        this.socialUserID = socialUserID;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /** The Facebook user id, sent as the social token. */
    public String getSocialUserID() {
        return socialUserID;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public String toString() {
        return "FacebookLoginData{id=" + socialUserID + ", email=" + email + ", name=" + firstName + " " + lastName + "}";
    }
}
