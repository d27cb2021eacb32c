/*
 * Holds one book's catalogue and purchase data. Screens such as BookPayActivity fill it through
 * its setters and read it back, and BookPayActivity receives it as a Serializable intent extra
 * under "item". Most accessors store and return a field unchanged, with two kinds of exception.
 * The image setters pass non-empty paths through CommonUtils.toAbsoluteUrl, and the hasDay setters
 * also derive the isBuy and isBuyTrain purchase flags. Because of that, a later direct setBuy or
 * setBuyTrain call overrides whatever the hasDay setter derived, so the order of setter calls
 * decides the final flag.
 */
package com.valnoto.yyb.book.book;

import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable lets the whole object, including listModel, travel inside an Intent; Java
 * serialization only succeeds if every object stored in these fields is itself serializable.
 */
public class BookInfoItem implements Serializable {
    private int delFlag = 0;
    private String name;
    private String image;
    private int hits;
    private String phone;
    private String id;
    private String barcode;
    private String author;
    private String isbn;
    private String segment;
    private String publisher;
    private String grade;
    private String hasDay;
    private double payMoney;
    private String hasDayTrain;
    private String imageTrain;
    private double payMoneyTrain = 0;
    private String introduce;
    private int totalScore;
    private String publishDate;
    private String version;
    private String qrcode;
    private String subject;
    private int favTimes;
    private int reviewTimes;
    /**
     * Starts false and becomes true only through setBuy(true) or a setHasDay call with a non-empty
     * string.
     */
    private boolean isBuy = false;//是否购买教材
    private boolean isRelease;
    private boolean isEnable;
    private String moduleStr;
    /**
     * Starts false and becomes true only through setBuyTrain(true) or a setHasDayTrain call with a
     * non-empty string.
     */
    private boolean isBuyTrain = false;//是否购买练一练
    private boolean selected;

    /**
     * Starts as an empty list, so getListModel returns a usable list unless setListModel is later
     * given null.
     */
    private List<BookModelItem> listModel = new ArrayList<>();

    public String getAliasStr() {
        return aliasStr;
    }

    public void setAliasStr(String aliasStr) {
        this.aliasStr = aliasStr;
    }

    private String aliasStr;

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean isBuyTrain() {
        return isBuyTrain;
    }

    public void setBuyTrain(boolean buyTrain) {
        isBuyTrain = buyTrain;
    }

    public boolean isRelease() {
        return isRelease;
    }

    public void setRelease(boolean release) {
        isRelease = release;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public String getModuleStr() {
        return moduleStr;
    }

    public void setModuleStr(String moduleStr) {
        this.moduleStr = moduleStr;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public int getFavTimes() {
        return favTimes;
    }

    public void setFavTimes(int favTimes) {
        this.favTimes = favTimes;
    }

    public int getReviewTimes() {
        return reviewTimes;
    }

    public void setReviewTimes(int reviewTimes) {
        this.reviewTimes = reviewTimes;
    }

    public List<BookModelItem> getListModel() {
        return listModel;
    }

    public void setListModel(List<BookModelItem> listModel) {
        this.listModel = listModel;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Null or empty input is ignored: an earlier image value survives, and a fresh object keeps
     * image null. Only non-empty strings are converted by CommonUtils.toAbsoluteUrl before being
     * stored.
     */
    public void setImage(String image) {
        if (!TextUtils.isEmpty(image))
            this.image = CommonUtils.toAbsoluteUrl(image);
    }

    public String getImageTrain() {
        return imageTrain;
    }

    /**
     * Same rule as setImage for imageTrain: blank input leaves the field untouched, and non-empty
     * input is stored after CommonUtils.toAbsoluteUrl.
     */
    public void setImageTrain(String imageTrain) {
        if (!TextUtils.isEmpty(imageTrain))
            this.imageTrain = CommonUtils.toAbsoluteUrl(imageTrain);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getHasDay() {
        return hasDay;
    }

    /**
     * Stores the string and derives isBuy from its length, so "30" sets isBuy true and "" sets it
     * false. A null argument is assigned first and then throws NullPointerException at length(),
     * leaving isBuy at its previous value.
     */
    public void setHasDay(String hasDay) {
        this.hasDay = hasDay;
        setBuy(hasDay.length() > 0);
    }

    public String getHasDayTrain() {
        return hasDayTrain;
    }

    /**
     * Mirrors setHasDay for the practice purchase. "7" makes isBuyTrain true and "" makes it
     * false; null is stored and then throws NullPointerException at length() before isBuyTrain
     * changes.
     */
    public void setHasDayTrain(String hasDayTrain) {
        this.hasDayTrain = hasDayTrain;
        setBuyTrain(hasDayTrain.length() > 0);
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }

    public double getPayMoneyTrain() {
        return payMoneyTrain;
    }

    public void setPayMoneyTrain(double payMoneyTrain) {
        this.payMoneyTrain = payMoneyTrain;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
