/*
 * Serializable record of a file's id, group and update time, defaulting to id -1 and empty
 * strings.
 */
package com.valnoto.yyb.framework.db.entity;

import java.io.Serializable;

/**
 * 文件更新实体类
 */
public class FileUpdateInfo implements Serializable {
		
	public int id = -1;// ID
	public String groupId = "";// 组ID
	public String fileId = "";// 文件ID
	public String updateTime = "";// 更新时间

}
