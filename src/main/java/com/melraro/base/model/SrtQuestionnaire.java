/*
 * Describes one survey as strings: id, title, begin time, state with a state message, and template
 * type.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class SrtQuestionnaire implements Serializable {

	private static final long serialVersionUID = 1L;

	private String surveyId;
	private String title;
	private String beginTime;
	/**
	 * state and stateMessage are set independently, so nothing keeps the message in step with the
	 * state; update both together.
	 */
	private String state;
	private String stateMessage;
	/**
	 * templateType is text, not a link to an SrtTemplate; matching it to a template's type is left
	 * to callers.
	 */
	private String templateType;

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateMessage() {
		return stateMessage;
	}

	public void setStateMessage(String stateMessage) {
		this.stateMessage = stateMessage;
	}

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

}
