package com.valnoto.yyb.main;

/**
 * One row of the profile menu: the id that decides what a click opens, its text and icon.
 */
public class ProfileMenuItem {
    private int id;
    private String text;
    private int image;

    public ProfileMenuItem(int id, String text, int image) {
        this.id = id;
        this.text = text;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getImage() {
        return image;
    }
}
