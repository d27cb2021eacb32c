/*
 * Holds one cached video file together with the details of its folder, matching one row of the
 * video cache table. SQLVideoCacheInfo fills it in find and videoCacheDirGroup and persists it in
 * add and updata. num has no table column; only the folder grouping query sets it. The Parcel
 * constructor and writeToParcel must list all eighteen fields in the same order, because a Parcel
 * reads values back by position.
 */
package com.valnoto.yyb.framework.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频缓存实体
 */
public class VideoCacheInfo implements Parcelable {

	public VideoCacheInfo() {
	}

	/**
	 * Protected, so other code builds instances from a Parcel through CREATOR. The reads follow
	 * writeToParcel's order exactly, and num sits between dirThumbnail and state in both.
	 */
	protected VideoCacheInfo(Parcel in) {
		id = in.readInt();
		type = in.readString();
		fileId = in.readString();
		name = in.readString();
		size = in.readInt();
		dPath = in.readString();
		path = in.readString();
		thumbnail = in.readString();
		remark = in.readString();
		dirId = in.readString();
		dirName = in.readString();
		dirRemark = in.readString();
		dirThumbnail = in.readString();
		num = in.readInt();
		state = in.readInt();
		sort = in.readInt();
		fileTime = in.readLong();
		downloadTime = in.readLong();
	}

	/**
	 * Android looks up this static field by the name CREATOR when it unparcels the class.
	 */
	public static final Creator<VideoCacheInfo> CREATOR = new Creator<VideoCacheInfo>() {
		@Override
		public VideoCacheInfo createFromParcel(Parcel in) {
			return new VideoCacheInfo(in);
		}

		@Override
		public VideoCacheInfo[] newArray(int size) {
			return new VideoCacheInfo[size];
		}
	};

	/**
	 * SQLVideoCacheInfo.add replaces this with the database row id, and updata finds its row by
	 * it.
	 */
	private int id = -1;// ID
	private String type;// 资源类型
	private String fileId;// 文件id
	private String name;// 文件名称
	/**
	 * The table column is Integer but find reads it with getInt, so only values up to
	 * Integer.MAX_VALUE round-trip.
	 */
	private int size;// 文件大小
	private String dPath;// 文件下载路径
	private String path;// 文件保存路径
	private String thumbnail;// 文件缩略图
	private String remark;// 文件备注
	private String dirId;// 资源文件夹id
	private String dirName;// 资源文件夹名称
	private String dirRemark;// 资源文件夹内容备注
	private String dirThumbnail;// 资源文件夹缩略图
	/**
	 * Lives only in memory and parcels. A file row read through find always has 0 here.
	 */
	private int num;// 文件夹内文件个数
	private int state;// 下载状态
	private int sort;// 排序值
	/**
	 * Both times are long, matching getLong in find and writeLong here.
	 */
	private long fileTime;// 文件时间
	private long downloadTime;// 下载时间

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(type);
		dest.writeString(fileId);
		dest.writeString(name);
		dest.writeInt(size);
		dest.writeString(dPath);
		dest.writeString(path);
		dest.writeString(thumbnail);
		dest.writeString(remark);
		dest.writeString(dirId);
		dest.writeString(dirName);
		dest.writeString(dirRemark);
		dest.writeString(dirThumbnail);
		dest.writeInt(num);
		dest.writeInt(state);
		dest.writeInt(sort);
		dest.writeLong(fileTime);
		dest.writeLong(downloadTime);
	}

	public String getDirId() {
		return dirId;
	}

	public String getDirName() {
		return dirName;
	}

	public String getDirRemark() {
		return dirRemark;
	}

	public String getDirThumbnail() {
		return dirThumbnail;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public String getFileId() {
		return fileId;
	}

	public long getFileTime() {
		return fileTime;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public String getPath() {
		return path;
	}

	public String getRemark() {
		return remark;
	}

	public int getSize() {
		return size;
	}

	public int getSort() {
		return sort;
	}

	public int getState() {
		return state;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getType() {
		return type;
	}

	public String getdPath() {
		return dPath;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public void setDirRemark(String dirRemark) {
		this.dirRemark = dirRemark;
	}

	public void setDirThumbnail(String dirThumbnail) {
		this.dirThumbnail = dirThumbnail;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileTime(long fileTime) {
		this.fileTime = fileTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setdPath(String dPath) {
		this.dPath = dPath;
	}

}
