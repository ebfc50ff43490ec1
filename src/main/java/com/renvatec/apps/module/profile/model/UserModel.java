/*
 * Holds the signed-in user's profile as plain string fields. Each field is read and written
 * through its own getter and setter, with no validation or conversion, so any field may be null
 * until it is set.
 */
package com.renvatec.apps.module.profile.model;

import com.renvatec.apps.framework.data.model.BaseModel;

/**
 * Profile of the signed-in user, as kept in the cache by profile.define.Utility.
 */
public class UserModel extends BaseModel {
    /**
     * A string, not a number, so the id text is kept exactly as given.
     */
    private String userId;
    private String userName;
    /**
     * Kept as a string, and no date format is parsed or enforced here.
     */
    private String birthday;
    private String address;
    private String email;
    private String avatarUrl;
    /**
     * Stored apart from avatarUrl, and neither setter changes the other.
     */
    private String realAvatarUrl;

    /**
     * Passes null for both the activity and the container layout, so this model holds data only.
     */
    public UserModel() {
        super(null, null);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRealAvatarUrl() {
        return realAvatarUrl;
    }

    public void setRealAvatarUrl(String realAvatarUrl) {
        this.realAvatarUrl = realAvatarUrl;
    }
}
