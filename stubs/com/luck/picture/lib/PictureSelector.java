/*
 * Stand-in for the picture picker library, which no registry here serves in this API: only the
 * members that ChatActivity calls. forResult starts the system's gallery (ACTION_GET_CONTENT) or
 * camera (ACTION_IMAGE_CAPTURE) for a result, and obtainMultipleResult reads the picked URIs back.
 * It does not compress: the compression settings are accepted and ignored.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
	private final Activity activity;
	private String mimeType;
	private boolean camera;
	private int maxSelectNum = 1;

	private PictureSelector(Activity activity) {
		this.activity = activity;
	}

	public static PictureSelector create(Activity activity) {
		return new PictureSelector(activity);
	}

	public PictureSelector openGallery(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	public PictureSelector openCamera(String mimeType) {
		camera = true;
		return this;
	}

	public PictureSelector maxSelectNum(int maxSelectNum) {
		this.maxSelectNum = maxSelectNum;
		return this;
	}

	public PictureSelector minSelectNum(int minSelectNum) {
		return this;
	}

	public PictureSelector selectionMode(int selectionMode) {
		return this;
	}

	public PictureSelector previewImage(boolean previewImage) {
		return this;
	}

	public PictureSelector isCamera(boolean isCamera) {
		return this;
	}

	public PictureSelector compressGrade(int compressGrade) {
		return this;
	}

	public PictureSelector compress(boolean compress) {
		return this;
	}

	public PictureSelector compressMode(int compressMode) {
		return this;
	}

	public PictureSelector selectionMedia(List<LocalMedia> selectionMedia) {
		return this;
	}

	public void forResult(int requestCode) {
		Intent intent;
		if (camera) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType)
					.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/** The picked URIs, from the result's ClipData or else its data, as LocalMedia paths. */
	public static List<LocalMedia> obtainMultipleResult(Intent data) {
		List<LocalMedia> result = new ArrayList<>();
		ClipData clip = data == null ? null : data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				result.add(new LocalMedia(clip.getItemAt(i).getUri().toString()));
			}
		} else if (data != null && data.getData() != null) {
			result.add(new LocalMedia(data.getData().toString()));
		}
		return result;
	}
}
