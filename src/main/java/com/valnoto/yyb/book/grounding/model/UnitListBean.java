/*
 * Serializable record for one unit: id, name, image, question quantity, per-unit download state,
 * and its list of QuestionListBean entries. Each question carries the same kind of download state,
 * typed differently: the status is a byte instead of an int, and the progress is a double instead
 * of an int. Both levels start their save path as an empty string, not null. Every field is a
 * plain get/set pair with no checks, so any range or consistency rule is kept by the code that
 * fills these beans.
 */
package com.valnoto.yyb.book.grounding.model;

import java.io.Serializable;
import java.util.List;

public class UnitListBean  implements Serializable{
    private String id;
    private String name;
    private String image;
    /**
     * Starts as an empty string rather than null, so callers can call string methods on it before
     * a path is assigned.
     */
    private String mSaveFilePath = "";
    private int quantity;
    /**
     * Int status, 0 until set; a question stores its status as a byte instead.
     */
    private int mDownLoadStatus;
    /**
     * Whole-number progress, 0 until set; question progress is a double.
     */
    private int mDownLoadProgress;
    private int mDownLoadId;
    private String mMsg;
    /**
     * Null until setQuestionList is called. The same list reference is stored and returned, so
     * changes made through either side are shared.
     */
    private List<QuestionListBean> questionList;

    public int getDownLoadId() {
        return mDownLoadId;
    }
    public int getDownLoadProgress() {
        return mDownLoadProgress;
    }
    public int getDownLoadStatus() {
        return mDownLoadStatus;
    }
    public String getId() {
        return id;
    }
    public String getImage() {
        return image;
    }
    public String getMsg() {
        return mMsg;
    }
    public String getName() {
        return name;
    }
    public int getQuantity() {
        return quantity;
    }
    public List<QuestionListBean> getQuestionList() {
        return questionList;
    }
    public String getSaveFilePath() {
        return mSaveFilePath;
    }
    public void setDownLoadId(int downLoadId) {
        mDownLoadId = downLoadId;
    }
    public void setDownLoadProgress(int downLoadProgress) {
        mDownLoadProgress = downLoadProgress;
    }
    public void setDownLoadStatus(int downLoadStatus) {
        mDownLoadStatus = downLoadStatus;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public void setMsg(String msg) {
        mMsg = msg;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public void setQuestionList(List<QuestionListBean> questionList) {
        this.questionList = questionList;
    }
    public void setSaveFilePath(String saveFilePath) {
        mSaveFilePath = saveFilePath;
    }


    /**
     * Must be Serializable, because serializing a unit also serializes every entry of its question
     * list.
     */
    public static class QuestionListBean implements Serializable{
        private String id;
        private String name;
        private String rectInfo;
        private String mp3File;
        /**
         * Byte-sized status, 0 until set; an int must be cast to byte before it is passed to
         * setDownLoadStatus.
         */
        private byte mDownLoadStatus;
        /**
         * Fractional progress, initialised to 0.0.
         */
        private double downLoadProgress = 0.0;
        private int mDownLoadId;
        /**
         * Empty string by default, like the unit-level path, so it is never null unless set to
         * null.
         */
        private String mSaveFilePath = "";
        private String updateDate;

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public int getDownLoadId() {
            return mDownLoadId;
        }

        public double getDownLoadProgress() {
            return downLoadProgress;
        }

        public byte getDownLoadStatus() {
            return mDownLoadStatus;
        }

        public String getId() {
            return id;
        }

        public String getMp3File() {
            return mp3File;
        }

        public String getName() {
            return name;
        }

        public String getRectInfo() {
            return rectInfo;
        }

        public String getSaveFilePath() {
            return mSaveFilePath;
        }

        public void setDownLoadId(int downLoadId) {
            mDownLoadId = downLoadId;
        }

        public void setDownLoadProgress(double downLoadProgress) {
            this.downLoadProgress = downLoadProgress;
        }

        public void setDownLoadStatus(byte downLoadStatus) {
            mDownLoadStatus = downLoadStatus;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMp3File(String mp3File) {
            this.mp3File = mp3File;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRectInfo(String rectInfo) {
            this.rectInfo = rectInfo;
        }

        public void setSaveFilePath(String saveFilePath) {
            mSaveFilePath = saveFilePath;
        }

    }
}
