/*
 * Plain holder of one row's title, description and image, read by Appdeataadapter.
 */
package com.galdelin.rambooster.memorycleaner;

/**
 * One promoted app of the settings screen.
 */
public class Userbean {
    private String title;
    private String full_des;
    /**
     * A drawable resource id passed to setImageResource; it stays 0 until setImg is called.
     */
    private int img;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFull_des() {
        return full_des;
    }

    public void setFull_des(String full_des) {
        this.full_des = full_des;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
