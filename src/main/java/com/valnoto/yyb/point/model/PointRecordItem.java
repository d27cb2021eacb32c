/*
 * Holds one point-history entry with a signed change, its date and the name of the rule that
 * caused it.
 */
package com.valnoto.yyb.point.model;

import java.io.Serializable;

public class PointRecordItem implements Serializable {
	/**
	 * The sign of this value decides the "+" prefix and the row color in PointRecordAdapter.
	 */
	private int changePoint;
	private String recordDate, ruleName, timesDay;

	public int getChangePoint() {
		return changePoint;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getTimesDay() {
		return timesDay;
	}

	public void setChangePoint(int changePoint) {
		this.changePoint = changePoint;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public void setTimesDay(String timesDay) {
		this.timesDay = timesDay;
	};

}
