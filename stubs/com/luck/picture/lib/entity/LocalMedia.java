/* Stand-in for the picker library's picked item (see PictureSelector); it is never compressed. */
package com.luck.picture.lib.entity;

public class LocalMedia {
	private final String path;

	public LocalMedia(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isCompressed() {
		return false;
	}

	/** No compressed copy is made. */
	public String getCompressPath() {
		return null;
	}
}
