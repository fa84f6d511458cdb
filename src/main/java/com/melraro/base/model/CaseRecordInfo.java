/*
 * A Serializable holder for one attribute of a case record. Besides key, id, kind and sort
 * strings, it can carry text, an audio clip's address and duration, and a list of picture strings.
 * Every value is stored as a string, so sort and audio_duration are not checked to be numbers.
 */
package com.melraro.base.model;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

public class CaseRecordInfo implements Serializable {

	/**
	 * This fixed version keeps older serialized forms readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String key;
	private String attr_id;
	private String id;
	private String attr_val;
	private String sort;
	private String kind;
	private String fieldname;
	private String record_id;
	private String extid;
	private String text;
	private String audio_url;
	private String audio_duration;
	/**
	 * The list starts out empty, so getPictures returns a non-null list until setPictures is given
	 * null.
	 */
	private List<String> pictures = new ArrayList<String>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setAttr_id(String attr_id) {
		this.attr_id = attr_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttr_val() {
		return attr_val;
	}

	public void setAttr_val(String attr_val) {
		this.attr_val = attr_val;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getRecord_id() {
		return record_id;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public String getExtid() {
		return extid;
	}

	public void setExtid(String extid) {
		this.extid = extid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public String getAudio_duration() {
		return audio_duration;
	}

	public void setAudio_duration(String audio_duration) {
		this.audio_duration = audio_duration;
	}

	public List<String> getPictures() {
		return pictures;
	}

	/**
	 * The given list is stored as is, not copied, so later changes made by the caller show up
	 * here.
	 */
	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}

}
