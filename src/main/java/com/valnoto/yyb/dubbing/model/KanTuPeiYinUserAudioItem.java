/*
 * Holds one recorded user audio clip tied to a picture (picture id, name, image, sort order and
 * mp3 location) as a DownLoadPubItem subclass that Android components pass through a Parcel. The
 * Parcel constructor reads the superclass state first, then the five fields in the order
 * writeToParcel writes them. The mp3 location has two setters: one for a server path and one for a
 * local path.
 */
package com.valnoto.yyb.dubbing.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnoto.yyb.book.download.model.DownLoadPubItem;

public class KanTuPeiYinUserAudioItem extends DownLoadPubItem {
    public static final Parcelable.Creator<KanTuPeiYinUserAudioItem> CREATOR = new Parcelable.Creator<KanTuPeiYinUserAudioItem>() {
        @Override
        public KanTuPeiYinUserAudioItem createFromParcel(Parcel source) {
            return new KanTuPeiYinUserAudioItem(source);
        }

        @Override
        public KanTuPeiYinUserAudioItem[] newArray(int size) {
            return new KanTuPeiYinUserAudioItem[size];
        }
    };
    private String mp3File;
    private String pictureFile;
    private String pictureId;
    private String pictureName;
    private int sort;

    public KanTuPeiYinUserAudioItem() {
    }

    /**
     * The read order must match writeToParcel exactly: pictureId, mp3File, pictureFile,
     * pictureName, then sort.
     */
    protected KanTuPeiYinUserAudioItem(Parcel in) {
        super(in);
        this.pictureId = in.readString();
        this.mp3File = in.readString();
        this.pictureFile = in.readString();
        this.pictureName = in.readString();
        this.sort = in.readInt();
    }

    public String getMp3File() {
        return this.mp3File;
    }

    public String getPictureFile() {
        return this.pictureFile;
    }

    public String getPictureId() {
        return this.pictureId;
    }

    public String getPictureName() {
        return this.pictureName;
    }

    public int getSort() {
        return this.sort;
    }

    public void setMp3File(String str) {
        // A server path gets a fixed media-server base address in front of it; an empty or null
        // value is skipped and the old value kept.
        if (!TextUtils.isEmpty(str)) {
            this.mp3File = "http://www.media-server.example:8088" + str;
        }
    }

    public void setMp3FileByLocal(String str) {
        // Stores the value unchanged, with no prefix and no empty check, so a local file path can
        // replace a server address.
        this.mp3File = str;
    }

    public void setPictureFile(String str) {
        this.pictureFile = str;
    }

    public void setPictureId(String str) {
        this.pictureId = str;
    }

    public void setPictureName(String str) {
        this.pictureName = str;
    }

    public void setSort(int i) {
        this.sort = i;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.pictureId);
        dest.writeString(this.mp3File);
        dest.writeString(this.pictureFile);
        dest.writeString(this.pictureName);
        dest.writeInt(this.sort);
    }
}
