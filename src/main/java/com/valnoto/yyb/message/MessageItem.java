/*
 * Parcelable message record that carries a message into the dialogs through a Bundle.
 * writeToParcel and the Parcel constructor must handle all eleven fields in the same order and
 * with the same types, because a Parcel is read back by position. Any new field has to be added at
 * the same position in both.
 */
package com.valnoto.yyb.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

public class MessageItem implements Parcelable {

    /**
     * Required by the Parcelable contract; it rebuilds an item through the Parcel constructor.
     */
    public static final Creator<MessageItem> CREATOR = new Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel in) {
            return new MessageItem(in);
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };
    private String remarks;
    private String adId;
    private String awardImage;
    private String content;
    private String createDate;
    private String id;
    private String puserId;
    private String title;
    private int type;
    private String updateDate;
    /**
     * MessageDialog treats 0 as no drawable and any other value as a resource id.
     */
    private int showImage = 0;

    public MessageItem() {
    }

    /**
     * Assigns awardImage directly instead of going through setAwardImage, so a URL that is already
     * absolute is not converted again.
     */
    protected MessageItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        awardImage = in.readString();
        type = in.readInt();
        adId = in.readString();
        createDate = in.readString();
        updateDate = in.readString();
        puserId = in.readString();
        remarks = in.readString();
        showImage = in.readInt();
    }

    public int getShowImage() {
        return showImage;
    }

    public void setShowImage(int showImage) {
        this.showImage = showImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAwardImage() {
        return awardImage;
    }

    public void setAwardImage(String awardImage) {
        // A null or empty value is ignored and leaves the earlier awardImage in place; any other
        // value is stored after passing through toAbsoluteUrl.
        if (!TextUtils.isEmpty(awardImage)) {
            this.awardImage = CommonUtils.toAbsoluteUrl(awardImage);
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPuserId() {
        return puserId;
    }

    public void setPuserId(String puserId) {
        this.puserId = puserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(awardImage);
        dest.writeInt(type);
        dest.writeString(adId);
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeString(puserId);
        dest.writeString(remarks);
        dest.writeInt(showImage);
    }
}
