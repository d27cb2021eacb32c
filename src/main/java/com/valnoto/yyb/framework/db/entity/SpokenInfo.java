/*
 * Holds two string keys, three int values, a result string and a file path, and can be passed
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order, because a Parcel reads values back by position. Adding a
 * field therefore means changing both methods. The six-argument constructor leaves id at -1 and
 * speakFilePath empty.
 */
package com.valnoto.yyb.framework.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SpokenInfo implements Parcelable {

	public SpokenInfo() {
	}

	public SpokenInfo(String did, String unitId, int listen, int speak, int score, String result) {
		this.did = did;
		this.unitId = unitId;
		this.listen = listen;
		this.speak = speak;
		this.score = score;
		this.result = result;
	}

	/**
	 * Only setId or unparceling changes this from -1.
	 */
	private int id = -1;
	private String did;
	private String unitId;
	private int listen;
	private int speak;
	private int score;
	private String result;
	/**
	 * Starts as an empty string rather than null, so the getter returns null only after an
	 * explicit set to null.
	 */
	private String speakFilePath = "";

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	public String getDid() {
		return did;
	}

	public int getId() {
		return id;
	}

	public int getListen() {
		return listen;
	}

	public String getResult() {
		return result;
	}

	public int getScore() {
		return score;
	}

	public int getSpeak() {
		return speak;
	}

	public String getSpeakFilePath() {
		return speakFilePath;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setListen(int listen) {
		this.listen = listen;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setSpeak(int speak) {
		this.speak = speak;
	}

	public void setSpeakFilePath(String speakFilePath) {
		this.speakFilePath = speakFilePath;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(id);
		out.writeString(did);
		out.writeString(unitId);
		out.writeInt(listen);
		out.writeInt(speak);
		out.writeInt(score);
		out.writeString(result);
		out.writeString(speakFilePath);
	}

	public static final Parcelable.Creator<SpokenInfo> CREATOR = new Creator<SpokenInfo>() {
		@Override
		public SpokenInfo[] newArray(int size) {
			return new SpokenInfo[size];
		}

		@Override
		public SpokenInfo createFromParcel(Parcel source) {
			// Starts from the no-arg constructor and then overwrites every field directly, so the
			// -1 and empty defaults never survive a round trip.
			SpokenInfo info = new SpokenInfo();
			info.id = source.readInt();
			info.did = source.readString();
			info.unitId = source.readString();
			info.listen = source.readInt();
			info.speak = source.readInt();
			info.score = source.readInt();
			info.result = source.readString();
			info.speakFilePath = source.readString();
			return info;
		}
	};

}
