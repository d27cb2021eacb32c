/*
 * Serializable row of the class list, parsed by fastjson from the obj array in
 * ClazzListModel.loadClazzList, with one bean per array element. Beyond the class fields it shares
 * with ClazzInfoBean, it carries studentApplyCount and studentName. It only stores what the
 * setters receive, with no validation.
 */
package com.valnoto.yyb.me.clazz.model.bean;

import java.io.Serializable;

public class ClazzListBean implements Serializable {
    private String clazzName;
    private String clazzNo;
    private String id;
    private String schoolName;
    /**
     * Both counts are primitive ints, so a value missing from the JSON becomes 0, which cannot be
     * told apart from a real zero.
     */
    private int studentApplyCount;
    private int studentCount;
    /**
     * Per-row student name. ClazzListModel separately reads a studentName from the response
     * attributes, not from these rows.
     */
    private String studentName;
    private String teacherName;

    public String getClazzName() {
        return clazzName;
    }

    public String getClazzNo() {
        return clazzNo;
    }

    public String getId() {
        return id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getStudentApplyCount() {
        return studentApplyCount;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setClazzNo(String clazzNo) {
        this.clazzNo = clazzNo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setStudentApplyCount(int studentApplyCount) {
        this.studentApplyCount = studentApplyCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

}
