/*
 * Plain holder for one saved playback setting: the seek position and definition of one user's
 * video, each field with a getter and setter and no checks.
 */
package com.braroto.sdk.play.entity;

/** A saved playback setting: the seek position and definition of one user's video. */
public class Config {
    private int seek;
    private String userUnique;
    private String videoUnique;
    private String defination;

    public int getSeek() {
        return seek;
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }

    public String getUserUnique() {
        return userUnique;
    }

    public void setUserUnique(String userUnique) {
        this.userUnique = userUnique;
    }

    public String getVideoUnique() {
        return videoUnique;
    }

    public void setVideoUnique(String videoUnique) {
        this.videoUnique = videoUnique;
    }

    public String getDefination() {
        return defination;
    }

    public void setDefination(String defination) {
        this.defination = defination;
    }
}
