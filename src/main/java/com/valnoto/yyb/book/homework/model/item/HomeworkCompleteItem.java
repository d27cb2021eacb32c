package com.valnoto.yyb.book.homework.model.item;

/**
 * One student of a class with whether the homework is done: status "1" is submitted.
 */
public class HomeworkCompleteItem {
    private String userId;
    private String studentName;
    private String photo;
    private String status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
