/*
 * Holds one sentence of a speech-evaluation unit together with its playback, recording and
 * download state, and passes it between Android components as a Parcelable. The repository fills
 * the content fields from JSON through the setters and attaches the local SpokenInfo record; two
 * of those setters change their input before storing it. The UI-state fields start at zero, false
 * or empty and are changed later. writeToParcel and the private Parcel constructor must keep the
 * same field order, including the inherited download fields at the end, because the constructor
 * reads values back by position.
 */
package com.valnoto.yyb.book.speechevaluation.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.valnoto.yyb.book.download.model.DownLoadPubItem;
import com.valnoto.yyb.framework.db.entity.SpokenInfo;

public class SpeechEvaluationDetailItem extends DownLoadPubItem {//语音评测详情

    private String text;
    private String lowercaseText;//原文转小写
    private String type;
    private String mp3File;//原文语音
    private String readPeople;
    /**
     * Stored in milliseconds: setReadTime scales its argument, while the Parcel constructor
     * restores the already scaled value directly.
     */
    private int readTime;//朗读时间,单位毫秒
    private String translate;//翻译
    private String readSex;//朗读的性别
    private SpannableString contextSpannable;
    /**
     * Local recording record matched to this sentence by id in the repository; stays null when no
     * record exists or when parsing skipped the lookup.
     */
    private SpokenInfo spokenInfo;

    private int speechProgress = 0;
    private int playProgress = 0;
    private boolean isEvaluation = false;
    private int evaluationProgress = 0;
    private boolean isPlayAudio = false;//是否正在播放原文语音
    private boolean isPlayEvaluation = false;//是否正在播放用户语音
    /**
     * Starts as an empty string rather than null.
     */
    private String evaluationPath = "";//用户语音地址

    /**
     * Parcelable requires this static field; Android uses it to rebuild items through the private
     * constructor.
     */
    public static final Parcelable.Creator<SpeechEvaluationDetailItem> CREATOR =
            new Parcelable.Creator<SpeechEvaluationDetailItem>() {
                @Override
                public SpeechEvaluationDetailItem createFromParcel(Parcel parcel) {
                    return new SpeechEvaluationDetailItem(parcel);
                }

                @Override
                public SpeechEvaluationDetailItem[] newArray(int i) {
                    return new SpeechEvaluationDetailItem[i];
                }
            };

    public SpeechEvaluationDetailItem() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them, and any nonzero byte reads back
     * as true. Fields are assigned directly, so mp3File is not prefixed and readTime is not scaled
     * a second time.
     */
    private SpeechEvaluationDetailItem(Parcel parcel) {
        setId(parcel.readString());
        text = parcel.readString();
        type = parcel.readString();
        mp3File = parcel.readString();
        readPeople = parcel.readString();
        readTime = parcel.readInt();
        lowercaseText = parcel.readString();
        translate = parcel.readString();
        readSex = parcel.readString();
        // readValue needs SpokenInfo's class loader to rebuild the nested object.
        spokenInfo = (SpokenInfo) parcel.readValue(SpokenInfo.class.getClassLoader());

        speechProgress = parcel.readInt();
        playProgress = parcel.readInt();
        isEvaluation = parcel.readByte() != 0;
        evaluationProgress = parcel.readInt();
        isPlayAudio = parcel.readByte() != 0;
        isPlayEvaluation = parcel.readByte() != 0;
        evaluationPath = parcel.readString();
        contextSpannable = (SpannableString) parcel.readValue(SpannableString.class.getClassLoader());

        // Inherited download fields come last, in the same order writeToParcel writes them.
        setIcon(parcel.readString());
        setSuffix(parcel.readString());
        setSaveFilePath(parcel.readString());
        setDownLoadStatus(parcel.readInt());
        setMsg(parcel.readString());
        setDownLoadId(parcel.readInt());
        setDownLoadProgress(parcel.readInt());
        setSize(parcel.readDouble());
        setFilePath(parcel.readString());
        setSendEmail(parcel.readByte() != 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are flattened.
        return 0;
    }

    public SpannableString getContextSpannable() {
        return contextSpannable;
    }

    public String getEvaluationPath() {
        return evaluationPath;
    }

    public int getEvaluationProgress() {
        return evaluationProgress;
    }

    public String getLowercaseText() {
        return lowercaseText;
    }

    public String getMp3File() {
        return mp3File;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public String getReadPeople() {
        return readPeople;
    }

    public String getReadSex() {
        return readSex;
    }

    public int getReadTime() {
        return readTime;
    }

    public int getSpeechProgress() {
        return speechProgress;
    }

    public SpokenInfo getSpokenInfo() {
        return spokenInfo;
    }

    public String getText() {
        return text;
    }

    public String getTranslate() {
        return translate;
    }

    public String getType() {
        return type;
    }

    public boolean isEvaluation() {
        return isEvaluation;
    }

    public boolean isPlayAudio() {
        return isPlayAudio;
    }

    public boolean isPlayEvaluation() {
        return isPlayEvaluation;
    }

    public void setContextSpannable(SpannableString contextSpannable) {
        this.contextSpannable = contextSpannable;
    }

    public void setEvaluation(boolean evaluation) {
        isEvaluation = evaluation;
    }

    public void setEvaluationPath(String evaluationPath) {
        this.evaluationPath = evaluationPath;
    }

    public void setEvaluationProgress(int evaluationProgress) {
        this.evaluationProgress = evaluationProgress;
    }

    public void setLowercaseText(String lowercaseText) {
        this.lowercaseText = lowercaseText;
    }

    /**
     * A non-empty path is stored as a full address by prefixing the fixed media server base. Null
     * or empty input is kept as it is, so getMp3File then returns null or empty.
     */
    public void setMp3File(String mp3File) {
        if (!TextUtils.isEmpty(mp3File)) {
            this.mp3File = "http://www.media.example:8088" + mp3File;
        } else
            this.mp3File = mp3File;
    }

    public void setPlayAudio(boolean playAudio) {
        isPlayAudio = playAudio;
    }

    public void setPlayEvaluation(boolean playEvaluation) {
        isPlayEvaluation = playEvaluation;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public void setReadPeople(String readPeople) {
        this.readPeople = readPeople;
    }

    public void setReadSex(String readSex) {
        this.readSex = readSex;
    }

    /**
     * Takes seconds and stores milliseconds, for example 4 becomes 4000; inputs above about 2.1
     * million seconds overflow int.
     */
    public void setReadTime(int readTime) {
        this.readTime = readTime * 1000;
    }

    public void setSpeechProgress(int speechProgress) {
        this.speechProgress = speechProgress;
    }

    public void setSpokenInfo(SpokenInfo spokenInfo) {
        this.spokenInfo = spokenInfo;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getId());
        parcel.writeString(text);
        parcel.writeString(type);
        parcel.writeString(mp3File);
        parcel.writeString(readPeople);
        parcel.writeInt(readTime);
        parcel.writeString(lowercaseText);
        parcel.writeString(translate);
        parcel.writeString(readSex);
        parcel.writeValue(spokenInfo);

        parcel.writeInt(speechProgress);
        parcel.writeInt(playProgress);
        // Booleans are written as a 1 or 0 byte.
        parcel.writeByte((byte) (isEvaluation ? 1 : 0));
        parcel.writeInt(evaluationProgress);
        parcel.writeByte((byte) (isPlayAudio ? 1 : 0));
        parcel.writeByte((byte) (isPlayEvaluation ? 1 : 0));
        parcel.writeString(evaluationPath);
        parcel.writeValue(contextSpannable);

        parcel.writeString(getIcon());
        parcel.writeString(getSuffix());
        parcel.writeString(getSaveFilePath());
        parcel.writeInt(getDownLoadStatus());
        parcel.writeString(getMsg());
        parcel.writeInt(getDownLoadId());
        parcel.writeInt(getDownLoadProgress());
        parcel.writeDouble(getSize());
        parcel.writeString(getFilePath());
        parcel.writeByte((byte) (isSendEmail() ? 1 : 0));
    }
}
