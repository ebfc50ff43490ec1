/*
 * Recursively walks a folder and appends a MediaInfo for each file whose lowercased name ends with
 * one of the listed audio or video extensions. Each MediaInfo holds the file name and its size as
 * formatted text. The files of a folder are added before its readable subfolders are visited. The
 * caller's vector is only appended to, never cleared.
 */
package com.renvatec.apps.framework.utility;

import com.renvatec.apps.framework.data.storage.MediaInfo;

import java.io.File;
import java.util.Vector;

public class UtilMusic {

	public static final String FILTER_FORMAT[] = new String[] { "mp3", "mp4",
			"wav", "ogg", "mkv", "flv", "avi", "wmv", "3gp", "mpeg" };

	public static void queryMediaInfoList(Vector<MediaInfo> mediaInfos,
			String path) {
		File f = new File(path);
		File[] files = f.listFiles();
		// A missing, unreadable or empty folder adds nothing and ends this branch of the walk.
		if (files == null || files.length == 0)
			return;

		Vector<String> folderList = new Vector<String>();
		for (File file : files) {
			if (!file.isDirectory()) {
				String fileName = file.getName();
				String fileNameLwr = fileName.toLowerCase();
				boolean contains = false;
				for (int i = 0; i < FILTER_FORMAT.length; i++) {
					String formatLwr = FILTER_FORMAT[i].toLowerCase();
					// Extensions are matched as name endings without a leading dot.
					if (fileNameLwr.endsWith(formatLwr)) {
						contains = true;
						break;
					}
				}
				if (contains) {
					MediaInfo mediaInfo = new MediaInfo();
					mediaInfo.setFileName(fileName);
					mediaInfo.setSize(Utility.formatCapacity(file.length()));
					mediaInfos.add(mediaInfo);
				}
			} else {
				if (file.canRead())
					folderList.add(file.getPath());
			}
		}
		for (int i = 0; i < folderList.size(); i++) {
			queryMediaInfoList(mediaInfos, folderList.get(i));
		}
	}
}
