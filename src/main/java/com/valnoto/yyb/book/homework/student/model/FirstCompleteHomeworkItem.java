package com.valnoto.yyb.book.homework.student.model;

/**
 * The first student to finish a homework, as the report's attributes carry it.
 */
public class FirstCompleteHomeworkItem {
    private String name;
    private String photo;
    private String updateDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
