/*
 * Holds one mall book: its id, title, remark, price in yuan, cover URL, dates and subject, grade,
 * version and type values, with getters and setters. It is Parcelable, so it can travel in an
 * Intent. writeToParcel and the Parcel constructor must handle the fields in the same order.
 * setImage turns a non-empty image path into an absolute URL.
 */
package com.valnoto.yyb.mall.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

public class MallBookItem implements Parcelable {

    private String id;
    private String remarks;
    private String createDate;
    private String updateDate;
    private String title;
    /**
     * Kept as a float; the adapter and the buy flow turn it into text with Java's float-to-string
     * rules.
     */
    private float priceYuan;
    private String image;
    private String tbId;
    private String subject;
    private String grade;
    private String version;
    private String type;

    /**
     * The no-argument constructor lets JSON.parseArray in MallBookModel create items and fill them
     * through the setters.
     */
    public MallBookItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only would shift every later value.
     */
    protected MallBookItem(Parcel in) {
        id = in.readString();
        remarks = in.readString();
        createDate = in.readString();
        updateDate = in.readString();
        title = in.readString();
        // The price is the only non-string field, so it needs readFloat here and writeFloat in
        // writeToParcel, both at the sixth position.
        priceYuan = in.readFloat();
        image = in.readString();
        tbId = in.readString();
        subject = in.readString();
        grade = in.readString();
        version = in.readString();
        type = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild items from a Parcel, for example when a list
     * of them is read back from an Intent.
     */
    public static final Creator<MallBookItem> CREATOR = new Creator<MallBookItem>() {
        @Override
        public MallBookItem createFromParcel(Parcel in) {
            return new MallBookItem(in);
        }

        @Override
        public MallBookItem[] newArray(int size) {
            return new MallBookItem[size];
        }
    };

    public String getCreateDate() {
        return createDate;
    }

    public String getGrade() {
        return grade;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public float getPriceYuan() {
        return priceYuan;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSubject() {
        return subject;
    }

    public String getTbId() {
        return tbId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getVersion() {
        return version;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        // A null or empty value leaves the field as it was instead of storing "". A non-empty
        // value is stored after CommonUtils.toAbsoluteUrl. The Parcel constructor skips this setter,
        // so an unparceled item is not converted a second time.
        if (!TextUtils.isEmpty(image))
            this.image = CommonUtils.toAbsoluteUrl(image);
    }

    public void setPriceYuan(float priceYuan) {
        this.priceYuan = priceYuan;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTbId(String tbId) {
        this.tbId = tbId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: id, remarks, createDate, updateDate,
        // title, price, image, tbId, subject, grade, version, type.
        dest.writeString(id);
        dest.writeString(remarks);
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeString(title);
        dest.writeFloat(priceYuan);
        dest.writeString(image);
        dest.writeString(tbId);
        dest.writeString(subject);
        dest.writeString(grade);
        dest.writeString(version);
        dest.writeString(type);
    }
}
