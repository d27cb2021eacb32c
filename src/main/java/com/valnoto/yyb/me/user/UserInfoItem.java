package com.valnoto.yyb.me.user;

/**
 * One row of the profile list: id picks the action, title and value are shown, and only enabled
 * rows react to a tap.
 */
public class UserInfoItem {
    private int id;
    private String title;
    private String value;
    private boolean enable;

    public UserInfoItem(int id, String title, String value, boolean enable) {
        this.id = id;
        this.title = title;
        this.value = value;
        this.enable = enable;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnable() {
        return enable;
    }
}
