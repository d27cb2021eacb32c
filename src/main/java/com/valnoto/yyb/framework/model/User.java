/*
 * Holds the signed-in user's profile as a Serializable bean and derives display labels from the
 * numeric type code, while applyType and auditFlag describe a pending or decided request to change
 * role. getTypeStr labels the type alone, and getFullTypeStr folds in the request state. Photo
 * paths are turned into absolute URLs on both set and get.
 */
package com.valnoto.yyb.framework.model;

import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

import java.io.Serializable;

public class User
		implements Serializable {

	private String loginType;
	private String loginName;
	/**
	 * Name, nickname and manage password default to empty strings, so their getters return ""
	 * rather than null until set.
	 */
	private String name = "";
	private String pass;
	private String nickName = "";
	private String sex;
	private String studentName;
	private String email;
	private String phone;
	private String uid;
	private Integer type; //1学生2教师3家长
	private String photo;
	private String managePassword = "";
	private String applyType;
	private String auditFlag;
	
	/**
	 * 当前用户是否可以申请认证
	 */
	public boolean applyAble() {
		// True for a type-1 user with no recorded request, or one whose last request was rejected
		// (auditFlag "2"); for example, type 1 with auditFlag "0" gives false while a review is
		// pending.
		return (getType() == 1 && TextUtils.isEmpty(getApplyType())) || (getType() == 1 && "2".equals(getAuditFlag()));
	}
	
	public String getApplyType() {
		return applyType;
	}
	
	public String getAuditFlag() {
		return auditFlag;
	}
	
	public String getEmail() {
		return email;
	}
	
	/**
	 * 注适用于显示完整身份状态的地方
	 */
	public String getFullTypeStr() {
		String typeStr = "";
		// With no request, the label follows the type. auditFlag "0" shows the requested role plus
		// "under review", "1" shows the current type, "2" shows the requested role plus "review
		// failed", and any other flag leaves the label empty. The requested role is teacher only
		// for applyType "2" and parent otherwise.
		if (TextUtils.isEmpty(getApplyType())) {
			if (getType()==1) {
				typeStr = "学生";
			} else if (getType()==2) {
				typeStr = "教师";
			} else if (getType()==3) {
				typeStr = "家长";
			}
		} else {
			if ("0".equals(getAuditFlag())) {
				typeStr = "2".equals(getApplyType()) ? "教师":"家长";
				typeStr = typeStr + "身份审核中";
			} else if ("1".equals(getAuditFlag())) {
				if (getType()==1) {
					typeStr = "学生";
				} else if (getType()==2) {
					typeStr = "教师";
				} else if (getType()==3) {
					typeStr = "家长";
				}
			} else if ("2".equals(getAuditFlag())) {
				typeStr = "2".equals(getApplyType()) ? "教师":"家长";
				typeStr = typeStr + "身份审核未通过";
			}
		}
		
		return typeStr;
	}
	
	public String getLoginName() {
		return loginName;
	}
	
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	
	public String getLoginType() {
		return loginType;
	}
	
	public String getManagePassword() {
		return managePassword;
	}
	
	public String getName() {
		return name;
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public String getPass() {
		return pass;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getPhoto() {
		// Relative paths get a fixed host prefix and the result is written back to the field, so
		// the prefix is added only once; values already starting with "http" pass through
		// unchanged.
		if (!TextUtils.isEmpty(photo) && !photo.startsWith("http")) {
			photo = "http://www.app-host.example:8088" + photo;
		}
		return photo;
	}
	
	public String getSex() {
		// A missing or empty sex is reported as "3".
		return TextUtils.isEmpty(sex) ? "3" : sex;
	}
	
	public String getStudentName() {
		return studentName;
	}
	
	public Integer getType() {
		return type;
	}
	
	public String getTypeStr() {
		String typeStr = "";
		if (getType()==1) {
			typeStr = "学生";
		} else if (getType()==2) {
			typeStr = "教师";
		} else if (getType()==3) {
			typeStr = "家长";
		}
		return typeStr;
	}
	
	public String getUid() {
		return uid;
	}
	
	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}
	
	public void setAuditFlag(String auditFlag) {
		this.auditFlag = auditFlag;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	
	public void setManagePassword(String managePassword) {
		this.managePassword = managePassword;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public void setPass(String pass) {
		this.pass = pass;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setPhoto(String photoUrl) {
		// Empty input is ignored, leaving any earlier photo in place.
		if (!TextUtils.isEmpty(photoUrl))
			this.photo = CommonUtils.toAbsoluteUrl(photoUrl);
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
}
