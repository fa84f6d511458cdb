/*
 * Public-field record with no accessors; the int ids and is_delete read 0 when never assigned.
 */
package com.melraro.base.model;

import java.io.Serializable;

public class RecordOfCase implements Serializable {

	private static final long serialVersionUID = 1L;

	public int record_id;
	public int case_id;
	public int cat_id;
	public int user_id;
	public int is_delete;
	public String time;
	public String created_time;
	public String catname;
}
