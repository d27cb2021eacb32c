package com.valnoto.yyb.book.book;

import java.io.Serializable;

/**
 * One module of a book (click-read, word dictation...): its id, name, the drawable name of its
 * image and whether it has new messages.
 */
public class BookModelItem implements Serializable {
    private String id;
    private String name;
    private String image;
    private boolean hasNewMessage;

    public BookModelItem(String id, String name, String image, boolean hasNewMessage) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.hasNewMessage = hasNewMessage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }
}
