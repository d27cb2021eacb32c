/*
 * A homework detail record that extends BaseCallModel and can travel as a Parcelable. It holds
 * status, a needs-update flag, local ids, book, unit and module identifiers, file location details
 * and several counters, along with a question list and a resource list. Only the 28 plain fields
 * go through a Parcel, in one fixed order shared by writeToParcel and the Parcel constructor. The
 * two lists and any state inherited from BaseCallModel are not written, so a copy rebuilt from a
 * parcel has null lists.
 */
package com.valnoto.yyb.book.homework.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.listenExercise.ListenExercise;
import com.valnoto.yyb.framework.server.BaseCallModel;

import java.util.List;

public class HomeworkDetailItem extends BaseCallModel implements Parcelable {

    private String status;
    /**
     * Travels as a single byte: 1 for true and 0 for false. The reader treats any non-zero byte as
     * true.
     */
    private boolean mNeedUpdate;
    /**
     * mSqlId and mDownLoadId are plain ints that read as 0 until set.
     */
    private int mSqlId;
    private int isHScreen;

    private String unitName;
    private String moduleName;
    private String homeworkId;//作业id
    private String bookName;
    private int listenTimes;
    private String resourceId;
    private String chapterPage;//页码段
    private String chapterNo;
    private String filePath;
    private String updateDate;
    private String bookId;
    private String moduleId;
    /**
     * suffix and saveFilePath default to "", while the other string fields start as null.
     */
    private String suffix = "";//文件类型
    private String saveFilePath = "";//文件保存路径
    private int mDownLoadId;
    private int hasTalk;
    private String unitSubName;
    private String quantity;
    /**
     * challengeTimes and voicetestTimes are ints, so they are parcelled with writeInt and default
     * to 0.
     */
    private int challengeTimes;//挑战次数
    private int voicetestTimes;//语音测评次数
    private int language;

    private int subjectCount;

    private String detailId;
    private String bookImage;

    /**
     * Neither list appears in writeToParcel or the Parcel constructor.
     */
    private List<ListenExercise> questionList;
    private List<DownLoadItem> resourceList;

    public HomeworkDetailItem() {
    }

    /**
     * The reads mirror writeToParcel field for field. Inserting a field requires adding it at the
     * same position on both sides, or every later value shifts type and meaning.
     */
    protected HomeworkDetailItem(Parcel in) {
        this.status = in.readString();
        // Reverses the 1/0 byte written for mNeedUpdate.
        this.mNeedUpdate = in.readByte() != 0;
        this.mSqlId = in.readInt();
        this.isHScreen = in.readInt();
        this.unitName = in.readString();
        this.moduleName = in.readString();
        this.homeworkId = in.readString();
        this.bookName = in.readString();
        this.listenTimes = in.readInt();
        this.resourceId = in.readString();
        this.chapterPage = in.readString();
        this.chapterNo = in.readString();
        this.filePath = in.readString();
        this.updateDate = in.readString();
        this.bookId = in.readString();
        this.moduleId = in.readString();
        this.suffix = in.readString();
        this.saveFilePath = in.readString();
        this.mDownLoadId = in.readInt();
        this.hasTalk = in.readInt();
        this.unitSubName = in.readString();
        this.quantity = in.readString();
        this.challengeTimes = in.readInt();
        this.voicetestTimes = in.readInt();
        this.language = in.readInt();
        this.subjectCount = in.readInt();
        this.detailId = in.readString();
        this.bookImage = in.readString();
    }

    /**
     * Returns details restored only from the parcelled fields; questionList and resourceList come
     * back null.
     */
    public static final Creator<HomeworkDetailItem> CREATOR = new Creator<HomeworkDetailItem>() {
        @Override
        public HomeworkDetailItem createFromParcel(Parcel source) {
            return new HomeworkDetailItem(source);
        }

        @Override
        public HomeworkDetailItem[] newArray(int size) {
            return new HomeworkDetailItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing inherited from BaseCallModel, so only fields declared in this class survive
     * parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        // The boolean is stored as one byte so that readByte on the other side can restore it.
        dest.writeByte(this.mNeedUpdate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mSqlId);
        dest.writeInt(this.isHScreen);
        dest.writeString(this.unitName);
        dest.writeString(this.moduleName);
        dest.writeString(this.homeworkId);
        dest.writeString(this.bookName);
        dest.writeInt(this.listenTimes);
        dest.writeString(this.resourceId);
        dest.writeString(this.chapterPage);
        dest.writeString(this.chapterNo);
        dest.writeString(this.filePath);
        dest.writeString(this.updateDate);
        dest.writeString(this.bookId);
        dest.writeString(this.moduleId);
        dest.writeString(this.suffix);
        dest.writeString(this.saveFilePath);
        dest.writeInt(this.mDownLoadId);
        dest.writeInt(this.hasTalk);
        dest.writeString(this.unitSubName);
        dest.writeString(this.quantity);
        dest.writeInt(this.challengeTimes);
        dest.writeInt(this.voicetestTimes);
        dest.writeInt(this.language);
        dest.writeInt(this.subjectCount);
        dest.writeString(this.detailId);
        dest.writeString(this.bookImage);
    }

    public String getStatus() {
        return status;
    }

    /**
     * Reflects the byte read back from a parcel, or the value from setNeedUpdate.
     */
    public boolean isNeedUpdate() {
        return mNeedUpdate;
    }

    /**
     * Returns 0 for a detail that was never given a local id.
     */
    public int getSqlId() {
        return mSqlId;
    }

    public int getIsHScreen() {
        return isHScreen;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getListenTimes() {
        return listenTimes;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getChapterPage() {
        return chapterPage;
    }

    public String getChapterNo() {
        return chapterNo;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public int getDownLoadId() {
        return mDownLoadId;
    }

    public int getHasTalk() {
        return hasTalk;
    }

    public String getUnitSubName() {
        return unitSubName;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setListenTimes(int listenTimes) {
        this.listenTimes = listenTimes;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setChapterPage(String chapterPage) {
        this.chapterPage = chapterPage;
    }

    public void setChapterNo(String chapterNo) {
        this.chapterNo = chapterNo;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public void setDownLoadId(int mDownLoadId) {
        this.mDownLoadId = mDownLoadId;
    }

    public void setHasTalk(int hasTalk) {
        this.hasTalk = hasTalk;
    }

    public void setUnitSubName(String unitSubName) {
        this.unitSubName = unitSubName;
    }

    public String getBookImage() {
        return bookImage;
    }

    public void setBookImage(String bookImage) {
        this.bookImage = bookImage;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public void setSubjectCount(int subjectCount) {
        this.subjectCount = subjectCount;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public int getVoicetestTimes() {
        return voicetestTimes;
    }

    public void setVoicetestTimes(int voicetestTimes) {
        this.voicetestTimes = voicetestTimes;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setIsHScreen(int isHScreen) {
        this.isHScreen = isHScreen;
    }

    /**
     * Returns the stored reference itself, so changes made by a caller show up in this item.
     */
    public List<ListenExercise> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<ListenExercise> questionList) {
        this.questionList = questionList;
    }

    public List<DownLoadItem> getResourceList() {
        return resourceList;
    }

    /**
     * Stores the caller's list as is. It is kept only in memory and is not parcelled.
     */
    public void setResourceList(List<DownLoadItem> resourceList) {
        this.resourceList = resourceList;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNeedUpdate(boolean needUpdate) {
        mNeedUpdate = needUpdate;
    }

    public void setSqlId(int sqlId) {
        this.mSqlId = sqlId;
    }

    public int getChallengeTimes() {
        return challengeTimes;
    }

    public void setChallengeTimes(int challengeTimes) {
        this.challengeTimes = challengeTimes;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
