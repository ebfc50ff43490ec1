package com.renvatec.apps.framework.data.storage;

// A media file found on storage: its name and its size as readable text
public class MediaInfo {

	private String fileName;
	private String size;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
