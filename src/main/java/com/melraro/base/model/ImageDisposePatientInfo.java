/*
 * Holds one patient's record as eighteen string fields, each with a plain getter and setter, so it
 * can be filled field by field and passed or serialized as one object.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class ImageDisposePatientInfo implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable after recompiling; changing it makes Java
	 * deserialization reject copies written under the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Birthday and age are stored separately and nothing here derives one from the other, so they
	 * can disagree if set independently.
	 */
	private String birthday;
	private String past_treatment_history;
	/**
	 * Every value is a String, including durations and readings, so any arithmetic, range check or
	 * comparison needs the caller to parse it first.
	 */
	private String diabetes_duration;
	private String BCVA;
	/**
	 * doctor_id and hospital_id are plain text, not references; nothing here checks that they
	 * point at an existing doctor or hospital.
	 */
	private String doctor_id;
	private String fundus_photography;
	private String number;
	/**
	 * id and number are separate fields, and no link between them is enforced.
	 */
	private String id;
	private String IOP;
	private String best_vision_correction;
	private String hospital_id;
	private String medication_history;
	private String gender;
	private String front_section_slit_lamp_photography;
	private String past_glycemic_control;
	/**
	 * created_time is free text with no format checked, so sorting by it as text can misorder
	 * values written in different formats.
	 */
	private String created_time;
	private String HbA1c;
	private String age;

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Setters store the argument exactly as given, with no trimming, format check or null guard,
	 * and every field starts null until set.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPast_treatment_history() {
		return past_treatment_history;
	}

	public void setPast_treatment_history(String past_treatment_history) {
		this.past_treatment_history = past_treatment_history;
	}

	public String getDiabetes_duration() {
		return diabetes_duration;
	}

	public void setDiabetes_duration(String diabetes_duration) {
		this.diabetes_duration = diabetes_duration;
	}

	public String getBCVA() {
		return BCVA;
	}

	/**
	 * Fields with uppercase names keep that case in their accessors (getBCVA, getIOP, getHbA1c),
	 * and code that looks up accessors by name must use that spelling.
	 */
	public void setBCVA(String BCVA) {
		this.BCVA = BCVA;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getFundus_photography() {
		return fundus_photography;
	}

	public void setFundus_photography(String fundus_photography) {
		this.fundus_photography = fundus_photography;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIOP() {
		return IOP;
	}

	public void setIOP(String IOP) {
		this.IOP = IOP;
	}

	public String getBest_vision_correction() {
		return best_vision_correction;
	}

	public void setBest_vision_correction(String best_vision_correction) {
		this.best_vision_correction = best_vision_correction;
	}

	public String getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getMedication_history() {
		return medication_history;
	}

	public void setMedication_history(String medication_history) {
		this.medication_history = medication_history;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFront_section_slit_lamp_photography() {
		return front_section_slit_lamp_photography;
	}

	public void setFront_section_slit_lamp_photography(String front_section_slit_lamp_photography) {
		this.front_section_slit_lamp_photography = front_section_slit_lamp_photography;
	}

	public String getPast_glycemic_control() {
		return past_glycemic_control;
	}

	public void setPast_glycemic_control(String past_glycemic_control) {
		this.past_glycemic_control = past_glycemic_control;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getHbA1c() {
		return HbA1c;
	}

	public void setHbA1c(String HbA1c) {
		this.HbA1c = HbA1c;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

}
