/*
 * Holds one module's row of a homework report and carries it between Android components as a
 * Parcelable. HomeworkReportModel builds these with fastjson from the report response's obj. The
 * Parcel constructor reads values in exactly the order writeToParcel writes them; resourceList is
 * not written, so a copy rebuilt from a Parcel has it null.
 */
package com.valnoto.yyb.book.homework.student.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnoto.yyb.book.download.model.DownLoadItem;

import java.util.List;

/**
 * Counts come in pairs of required and finished times for listening, challenges and voice tests;
 * as ints they read 0 when the JSON leaves them out.
 */
public class HomeworkReportItem implements Parcelable {


    //单元名称
    private String unitName;

    //课本名称
    private String bookName;
    //资源id
    private String resourceId;
    private String chapterPage;
    //听读次数
    private int listenTimes;

    //模块名称
    private String moduleName;
    private String status;
    //模块id
    private String moduleId;
    private String unitSubName;
    //抢位置练习次数
    private int challengeTimes;

    //语音测试总次数
    private int voicetestTimes;

    //已经完成的抢位置练习次数
    private int finishedChallengeTimes;

    //已经完成语音测试的次数
    private int finishedVoicetestTimes;

    //已经听读完成的次数
    private int finishedListenTimes;


    private int questionCount;

    //资源对象
    private List<DownLoadItem> resourceList;

    /**
     * No-argument constructor, so instances can be created empty and filled through the setters or
     * by JSON parsing.
     */
    public HomeworkReportItem() {

    }


    /**
     * Reads the fifteen parcelled values in writeToParcel's order; a field added to one method
     * must go in the same position in the other, or every later value lands in the wrong field.
     */
    protected HomeworkReportItem(Parcel in) {
        unitName = in.readString();
        bookName = in.readString();
        resourceId = in.readString();
        chapterPage = in.readString();
        listenTimes = in.readInt();
        moduleName = in.readString();
        status = in.readString();
        moduleId = in.readString();
        unitSubName = in.readString();
        challengeTimes = in.readInt();
        voicetestTimes = in.readInt();
        finishedChallengeTimes = in.readInt();
        finishedVoicetestTimes = in.readInt();
        finishedListenTimes = in.readInt();
        questionCount = in.readInt();
    }


    /**
     * Android rebuilds instances and allocates arrays through CREATOR, so it must stay public
     * static final under this name.
     */
    public static final Parcelable.Creator<HomeworkReportItem> CREATOR = new Parcelable.Creator<HomeworkReportItem>() {
        @Override
        public HomeworkReportItem createFromParcel(Parcel in) {
            return new HomeworkReportItem(in);
        }

        @Override
        public HomeworkReportItem[] newArray(int size) {
            return new HomeworkReportItem[size];
        }
    };

    public String getBookName() {
        return bookName;
    }

    public int getChallengeTimes() {
        return challengeTimes;
    }

    public String getChapterPage() {
        return chapterPage;
    }

    public int getFinishedChallengeTimes() {
        return finishedChallengeTimes;
    }

    public int getFinishedListenTimes() {
        return finishedListenTimes;
    }

    public int getFinishedVoicetestTimes() {
        return finishedVoicetestTimes;
    }

    public int getListenTimes() {
        return listenTimes;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public String getResourceId() {
        return resourceId;
    }

    public List<DownLoadItem> getResourceList() {
        return resourceList;
    }

    public String getStatus() {
        return status;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitSubName() {
        return unitSubName;
    }

    public int getVoicetestTimes() {
        return voicetestTimes;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChallengeTimes(int challengeTimes) {
        this.challengeTimes = challengeTimes;
    }

    public void setChapterPage(String chapterPage) {
        this.chapterPage = chapterPage;
    }

    public void setFinishedChallengeTimes(int finishedChallengeTimes) {
        this.finishedChallengeTimes = finishedChallengeTimes;
    }

    public void setFinishedListenTimes(int finishedListenTimes) {
        this.finishedListenTimes = finishedListenTimes;
    }

    public void setFinishedVoicetestTimes(int finishedVoicetestTimes) {
        this.finishedVoicetestTimes = finishedVoicetestTimes;
    }

    public void setListenTimes(int listenTimes) {
        this.listenTimes = listenTimes;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceList(List<DownLoadItem> resourceList) {
        this.resourceList = resourceList;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnitSubName(String unitSubName) {
        this.unitSubName = unitSubName;
    }

    public void setVoicetestTimes(int voicetestTimes) {
        this.voicetestTimes = voicetestTimes;
    }


    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Writes fifteen of the sixteen fields, leaving out resourceList; this order defines the
     * format the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(unitName);
        dest.writeString(bookName);
        dest.writeString(resourceId);
        dest.writeString(chapterPage);
        dest.writeInt(listenTimes);
        dest.writeString(moduleName);
        dest.writeString(status);
        dest.writeString(moduleId);
        dest.writeString(unitSubName);
        dest.writeInt(challengeTimes);
        dest.writeInt(voicetestTimes);
        dest.writeInt(finishedChallengeTimes);
        dest.writeInt(finishedVoicetestTimes);
        dest.writeInt(finishedListenTimes);
        dest.writeInt(questionCount);
    }
}
