package com.valnoto.yyb.expand.expandPlay.comments.model;

public class ExpandPlayCommentsItem {
    private String id, name, image, content, date;
    private int likes, comments;

    public ExpandPlayCommentsItem(String id, String name, String image, String content, int likes, int comments, String date) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.content = content;
        this.likes = likes;
        this.comments = comments;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getLikes() {
        return likes;
    }

    public int getComments() {
        return comments;
    }
}
