/*
 * One answer option of a listening exercise, all values kept as strings. The picture fragment
 * reads it to draw a cell and writes the user's answer back into it: userSelected for choice
 * exercises, abc for fill-in ones.
 */
package com.valnoto.yyb.book.listenExercise;

import java.io.Serializable;

public class ListenExerciseOption implements Serializable {
    /**
     * Label shown on the cell: a letter for choice options, the placed word for fill-in ones.
     */
    private String abc;
    /**
     * Correct word for a fill-in slot, shown in the result text.
     */
    private String answerIndex;
    private String content;
    private String contentImage;
    private String id;
    /**
     * "1" marks a correct option.
     */
    private String isRight;

    /**
     * Starts at "0" so an untouched option counts as not selected; the fragment writes only "0" or
     * "1".
     */
    private String userSelected = "0";

    public String getAbc() {
        return abc;
    }

    public String getAnswerIndex() {
        return answerIndex;
    }

    public String getContent() {
        return content;
    }

    public String getContentImage() {
        return contentImage;
    }

    public String getId() {
        return id;
    }

    public String getIsRight() {
        return isRight;
    }

    public String getUserSelected() {
        return userSelected;
    }

    public void setAbc(String abc) {
        this.abc = abc;
    }

    public void setAnswerIndex(String answerIndex) {
        this.answerIndex = answerIndex;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsRight(String isRight) {
        this.isRight = isRight;
    }

    public void setUserSelected(String userSelected) {
        this.userSelected = userSelected;
    }
}
