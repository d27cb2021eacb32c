/*
 * Serializable holder for one class's details, built by fastjson from the obj of a getClazz
 * response in ClazzDetailModel and ClazzListModel. Fields are filled through setters matched by
 * property name. A JSON key with no matching setter is dropped, and a missing key leaves the field
 * at its default: null for strings, 0 for studentCount. Dates are kept as the raw strings the
 * server sends and are not parsed here.
 */
package com.valnoto.yyb.me.clazz.model.bean;

import java.io.Serializable;

public class ClazzInfoBean implements Serializable{

    private String userId;
    /**
     * Primitive int, so an absent or null count reads as 0 rather than null.
     */
    private int studentCount;
    private String schoolName;
    private String remarks;
    private String createDate;
    private String updateDate;
    private String clazzNo;
    private String clazzName;
    private String id;
    private String teacherName;

    public String getClazzName() {
        return clazzName;
    }

    public String getClazzNo() {
        return clazzNo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setClazzNo(String clazzNo) {
        this.clazzNo = clazzNo;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
