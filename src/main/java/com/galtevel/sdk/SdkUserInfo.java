/*
 * Plain mutable holder of four values, each with its own getter and setter. Nothing checks them,
 * so every String stays null and the platform stays at zero until its setter runs.
 */
package com.galtevel.sdk;

/**
 * The signed-in user that a login hands to its LoginListener.
 */
public class SdkUserInfo {
    private int platform;
    private String token;
    private String userid;
    private String username;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
