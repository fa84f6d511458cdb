/*
 * Describes a named period with an id and begin and end times, all strings.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class SrtStatisticalCycle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String periodId;
	/**
	 * Nothing checks that beginTime comes before endTime or that either follows a format, so
	 * callers must parse both before comparing them.
	 */
	private String beginTime;
	private String endTime;
	private String name;

	public String getPeriodId() {
		return periodId;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
