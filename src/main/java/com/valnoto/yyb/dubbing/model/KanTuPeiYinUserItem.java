/*
 * Serializable bean for one participant in a dubbing resource: ids, name, photo, update date,
 * average star rating, counters for evaluations, hits, likes and shares, plus like and evaluate
 * flags. The repository builds these with fastjson from the paged user-list response, both for the
 * list entries and for the separate self entry, and the presenter hands them to the view. Every
 * setter stores its value directly except setUserPhoto.
 */
package com.valnoto.yyb.dubbing.model;

import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

import java.io.Serializable;

public class KanTuPeiYinUserItem implements Serializable {
    private double evaluateAvgStar;
    private int evaluateTimes;
    private int hitTimes;
    private boolean isEvaluate;
    private boolean isLike;
    private int likesTimes;
    private String resourceId;
    private int shareTimes;
    private String updateDate;
    private String userId;
    private String userName;
    private String userPhoto;

    public double getEvaluateAvgStar() {
        return this.evaluateAvgStar;
    }

    public int getEvaluateTimes() {
        return this.evaluateTimes;
    }

    public int getHitTimes() {
        return this.hitTimes;
    }

    public int getLikesTimes() {
        return this.likesTimes;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    public int getShareTimes() {
        return this.shareTimes;
    }

    public String getUpdateDate() {
        return this.updateDate;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserPhoto() {
        return this.userPhoto;
    }

    public boolean isEvaluate() {
        return this.isEvaluate;
    }

    public boolean isLike() {
        return this.isLike;
    }

    public void setEvaluate(boolean evaluate) {
        this.isEvaluate = evaluate;
    }

    public void setEvaluateAvgStar(double evaluateAvgStar) {
        this.evaluateAvgStar = evaluateAvgStar;
    }

    public void setEvaluateTimes(int evaluateTimes) {
        this.evaluateTimes = evaluateTimes;
    }

    public void setHitTimes(int hitTimes) {
        this.hitTimes = hitTimes;
    }

    public void setLike(boolean like) {
        this.isLike = like;
    }

    public void setLikesTimes(int likesTimes) {
        this.likesTimes = likesTimes;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setShareTimes(int shareTimes) {
        this.shareTimes = shareTimes;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        // An empty or null path is skipped, so the field keeps its previous value (null on a new
        // item). Any other path is stored as returned by CommonUtils.toAbsoluteUrl.
        if (!TextUtils.isEmpty(userPhoto)) {
            this.userPhoto = CommonUtils.toAbsoluteUrl(userPhoto);
        }
    }
}
