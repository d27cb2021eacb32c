/*
 * Holds one evaluation entry (id, star count, text, author name and photo, creation date) as a
 * Serializable bean. KanTuPeiYinEvaluateModel.parseEvaluateList creates each one and fills it
 * through the setters from one element of the JSON "evaluateList" array.
 */
package com.valnoto.yyb.dubbing.model;

import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

import java.io.Serializable;

public class KanTuPeiYinEvaluateListItem implements Serializable {
    private String content;
    private String createDate;
    private String id;
    private int star;
    private String userName;
    private String userPhoto;

    public String getContent() {
        return this.content;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public String getId() {
        return this.id;
    }

    public int getStar() {
        return this.star;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserPhoto() {
        return this.userPhoto;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(String str) {
        this.createDate = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setStar(int i) {
        this.star = i;
    }

    public void setUserName(String str) {
        this.userName = str;
    }

    public void setUserPhoto(String str) {
        // An empty or null path is skipped, so the field keeps its previous value (null on a new
        // item) instead of being cleared; any other path is stored as returned by
        // CommonUtils.toAbsoluteUrl.
        if (!TextUtils.isEmpty(str)) {
            this.userPhoto = CommonUtils.toAbsoluteUrl(str);
        }
    }
}
