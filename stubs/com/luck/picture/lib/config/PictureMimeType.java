/* Stand-in for the picker library's mime types (see PictureSelector): the intent types they pick. */
package com.luck.picture.lib.config;

public class PictureMimeType {

	public static String ofImage() {
		return "image/*";
	}

	public static String ofAll() {
		return "*/*";
	}
}
