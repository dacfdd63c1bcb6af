package com.qk.plugin.customservice;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/** The picked media and the type that the page asked for, handed from onActivityResult to onMsg. */
public class ResultWrapper {
	public List<LocalMedia> result;
	private final String type;

	public ResultWrapper(List<LocalMedia> result, String type) {
		this.result = result;
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
