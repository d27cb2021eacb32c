/*
 * Holds sign-in statistics and the user's point balance. It is serializable so it can be passed
 * through the shipping dialog's arguments and on to ExchangePresenter.
 */
package com.valnoto.yyb.point.model;

import java.io.Serializable;

public class SignPointInfo implements Serializable {
	private boolean todaySign;
	private int continuous, userSignCount, todaySignCount,userPoint;

	public int getContinuous() {
		return continuous;
	}

	public int getTodaySignCount() {
		return todaySignCount;
	}

	public int getUserPoint() {
		return userPoint;
	}

	public int getUserSignCount() {
		return userSignCount;
	}

	public boolean isTodaySign() {
		return todaySign;
	}

	public void setContinuous(int continuous) {
		this.continuous = continuous;
	}

	public void setTodaySign(boolean todaySign) {
		this.todaySign = todaySign;
	}

	public void setTodaySignCount(int todaySignCount) {
		this.todaySignCount = todaySignCount;
	}

	public void setUserPoint(int userPoint) {
		this.userPoint = userPoint;
	}

	public void setUserSignCount(int userSignCount) {
		this.userSignCount = userSignCount;
	}

}
