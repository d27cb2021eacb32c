/*
 * Holds one applicant's profile fields as parsed by fastjson in ApplyStudentModel, and implements
 * Parcelable so instances can be put into Android Intents or Bundles. The Parcel constructor and
 * writeToParcel must handle the same eight fields in the same order and with the same types,
 * because a Parcel stores values by position, not by name. fastjson builds the bean through the
 * public no-arg constructor and fills it through the setters.
 */
package com.valnoto.yyb.me.clazz.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplyStudentBean implements Parcelable {
    private String id;
    private String loginName;
    private String name;
    private String photo;
    private int favoriteNum;//喜爱度
    private String nickname;
    private int availablePoint;
    private String studentName;
    public ApplyStudentBean() {
    }
    /**
     * Reads fields in exactly writeToParcel's order. For example, swapping favoriteNum and
     * availablePoint on one side would silently exchange their values, since both are ints.
     */
    protected ApplyStudentBean(Parcel in) {
        id = in.readString();
        loginName = in.readString();
        name = in.readString();
        photo = in.readString();
        favoriteNum = in.readInt();
        nickname = in.readString();
        availablePoint = in.readInt();
        studentName = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<ApplyStudentBean> CREATOR = new Creator<ApplyStudentBean>() {
        @Override
        public ApplyStudentBean createFromParcel(Parcel in) {
            return new ApplyStudentBean(in);
        }

        @Override
        public ApplyStudentBean[] newArray(int size) {
            return new ApplyStudentBean[size];
        }
    };

    public int getAvailablePoint() {
        return availablePoint;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public String getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setAvailablePoint(int availablePoint) {
        this.availablePoint = availablePoint;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(loginName);
            dest.writeString(name);
            dest.writeString(photo);
            dest.writeInt(favoriteNum);
            dest.writeString(nickname);
            dest.writeInt(availablePoint);
            dest.writeString(studentName);
    }
}
