package com.valnoto.yyb.me.clazz.model.bean;

import com.github.promeg.pinyinhelper.Pinyin;

import java.io.Serializable;
import java.util.List;

/**
 * One page of class members, filled by fastjson from the obj of getClazzMembers.
 */
public class ClazzMemberBean implements Serializable {
    private int count;
    private int totalPage;
    private List<ListBean> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * A member. The natural order is by the pinyin of the student name.
     */
    public static class ListBean implements Serializable, Comparable<ListBean> {
        private String id;
        private String studentName;
        private String photo;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        @Override
        public int compareTo(ListBean other) {
            return Pinyin.toPinyin(studentName == null ? "" : studentName, "")
                    .compareTo(Pinyin.toPinyin(other.studentName == null ? "" : other.studentName, ""));
        }
    }
}
