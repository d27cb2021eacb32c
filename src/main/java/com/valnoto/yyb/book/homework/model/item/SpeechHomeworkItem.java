/*
 * Models a speaking task inside a homework, holding evaluation and challenge counts plus a unit
 * and a name. getName and setName are overridden to use the name field here. Its parcel layout
 * differs from the sibling items: after the base part the two ints come first, then the three
 * Strings.
 */
package com.valnoto.yyb.book.homework.model.item;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeechHomeworkItem extends BaseHomeworkItem implements Parcelable {
    private String unitId = "";
    private String unitName = "";
    private String name = "";

    private int evaluationCount;
    private int challengeCount;

    /**
     * Mirrors writeToParcel: evaluationCount, challengeCount, unitId, unitName, name; reading the
     * Strings first would misread the counts.
     */
    protected SpeechHomeworkItem(Parcel in) {
        super(in);
        evaluationCount = in.readInt();
        challengeCount = in.readInt();
        unitId = in.readString();
        unitName = in.readString();
        name = in.readString();
    }

    public static final Creator<SpeechHomeworkItem> CREATOR = new Creator<SpeechHomeworkItem>() {
        @Override
        public SpeechHomeworkItem createFromParcel(Parcel in) {
            return new SpeechHomeworkItem(in);
        }

        @Override
        public SpeechHomeworkItem[] newArray(int size) {
            return new SpeechHomeworkItem[size];
        }
    };

    public SpeechHomeworkItem() {
    }

    public int getChallengeCount() {
        return challengeCount;
    }

    public int getEvaluationCount() {
        return evaluationCount;
    }

    public void setChallengeCount(int challengeCount) {
        this.challengeCount = challengeCount;
    }

    public void setEvaluationCount(int evaluationCount) {
        this.evaluationCount = evaluationCount;
    }

    /**
     * Backed by this class's own name field, which starts as an empty string rather than null.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, matching super(in) in the parcel constructor.
        super.writeToParcel(dest,flags);

        dest.writeInt(evaluationCount);
        dest.writeInt(challengeCount);
        dest.writeString(unitId);
        dest.writeString(unitName);
        dest.writeString(name);

    }
}
