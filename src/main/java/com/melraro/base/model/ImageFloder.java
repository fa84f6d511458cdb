/*
 * Setting the directory also sets the name, so a custom name given through setName must come after
 * setDir, or setDir will overwrite it.
 */
package com.melraro.base.model;

/**
 * A folder of images: its path, name (last path segment), first image and image count.
 */
public class ImageFloder {

	private String dir;
	private String firstImagePath;
	private String name;
	private int count;
	/**
	 * The selection flag starts false on each new instance.
	 */
	private boolean sele;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
		// Example: "/sdcard/DCIM/Camera" gives the name "Camera"; "photos", which has no slash,
		// stays "photos"; "/a/b/" with a trailing slash gives an empty name; null leaves the name
		// null.
		int index = dir == null ? -1 : dir.lastIndexOf("/");
		this.name = index < 0 ? dir : dir.substring(index + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSele() {
		return sele;
	}

	public void setSele(boolean sele) {
		this.sele = sele;
	}
}
