/*
 * Manages files under a WRAP_APP folder on external storage, which has BACKUP and TEMP subfolders.
 * It builds and creates their paths, writes bitmaps and text, copies, moves, renames, lists and
 * deletes files, and names generated images, zips and unzip folders. Methods that take a bare file
 * name resolve it against the app folder, while the ByPath, copy and move methods take full paths.
 * Most failures are printed or swallowed and show up only in the return value. Only
 * saveDataIntoLocalFile and copyFile(File, File) declare a checked exception.
 */
package com.renvatec.apps.framework.utility;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.renvatec.apps.framework.debug.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FileLocalUtil {
	private final static String FOLDER_PATH = "WRAP_APP";
	private final static String FOLDER_BACKUP_PATH = FOLDER_PATH
			+ File.separator + "BACKUP";
	private final static String FOLDER_TEMP_PATH = FOLDER_PATH
			+ File.separator + "TEMP";

	public static String getApplicationFolderPath() {// get folder path of
														// WrapApp
		return createDirIfNotExists(FOLDER_PATH);
	}

	public static String createDirIfNotExists(String path) {// create folder on
															// external storage, return its path
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// The path is returned whether or not mkdirs succeeded, so a caller may get a path that
		// does not exist.
		if (!file.exists()) {
			if (!file.mkdirs()) {
			}
		}
		return file.getPath();
	}

	/**
	 * Display paths are relative strings such as /WRAP_APP/BACKUP/ and create nothing on disk.
	 */
	public static String getDisplayFolderBackupPath() {
		return File.separator + FOLDER_BACKUP_PATH + File.separator;
	}

	public static String getDisplayFolderTempPath() {
		return File.separator + FOLDER_TEMP_PATH + File.separator;
	}

	public static String getBaseFolderPath() {// get folder WrapApp
		return getApplicationFolderPath() + File.separator;
	}

	public static String getBaseFolderBackupPath() {// get folder Backup
													// WrapApp
		return createDirIfNotExists(FOLDER_BACKUP_PATH) + File.separator;
	}

	public static String getFileName(String absoluteFilePath) {
		// split takes a regex, and with "/" as separator "/a/b.jpg" gives "b.jpg"; trailing empty
		// pieces are dropped, so "/a/b/" gives "b".
		String[] arr = absoluteFilePath.split(File.separator);
		return arr[arr.length - 1];
	}

	public static String getBaseFolderTempPath() {// get folder temp WarpApp
		return createDirIfNotExists(FOLDER_TEMP_PATH) + File.separator;
	}

	public static String generateLocalFilePath() {
		// The name is IMG_ plus the current epoch milliseconds, so uniqueness rests on the
		// millisecond clock.
		return getApplicationFolderPath() + File.separator + "IMG_"
				+ System.currentTimeMillis() + ".jpg";
	}

	public static String rename(String oldname, String newname) {
		return rename(getBaseFolderPath(), oldname, newname);
	}
	
	/**
	 * baseFolder is joined by plain concatenation, so it must end with a separator, as
	 * getBaseFolderPath does.
	 */
	public static String rename(String baseFolder, String oldname, String newname) {
		File oldFile = new File(baseFolder + oldname);
		File newFile = new File(baseFolder + newname);
		// An existing target is never overwritten, and the returned name is the one the file now
		// has: newname on success, oldname otherwise.
		if (!newFile.exists()) {
			boolean success = oldFile.renameTo(newFile);
			if (success) {
				return newname;
			}
		}
		return oldname;
	}

	public static String saveBitmapIntoFileLocal(Bitmap bitmap, String filename) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filename);
			// Compresses as JPEG at quality 100; the file name is returned even if opening or
			// compressing failed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filename;
	}

	/**
	 * The file name is taken relative to the app folder. Text is encoded with the platform default
	 * charset, and a write failure is thrown on.
	 */
	public static void saveDataIntoLocalFile(String data, String filename) throws IOException {
		try {
			Debug.d(FileLocalUtil.class.getName(), "SyncActivty save filename = "+filename);
			String baseFolder = getApplicationFolderPath() + File.separator;
			File file = new File(baseFolder + filename);
			OutputStream out = new FileOutputStream(file);
			try {
				// The inner finally closes the stream even when write throws, before the outer
				// catch passes the error on.
				out.write(data.getBytes());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// The export that needs this file learns that it was not written.
			throw e;
		}
	}
	
	/**
	 * Works like saveDataIntoLocalFile, but filename is a full path and failures are only printed.
	 */
	public static void saveDataIntoLocalFileByPath(String data, String filename) {
		try {
			Debug.d(FileLocalUtil.class.getName(), "SyncActivty save filename = "+filename);
			File file = new File(filename);
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data.getBytes());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		// The input opens before the try, so a missing source throws with nothing to close; once
		// it is open, finally closes both streams even if the copy fails.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1 KB chunks; FileOutputStream truncates any existing dst first.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			if (out != null)
				out.close();
		}
	}

	/**
	 * False when the copy failed.
	 */
	public static boolean copyFile(String srcPath, String dstPath) {
		Debug.d(FileLocalUtil.class.getName(), "srcPath = "+srcPath+"; dstPath = "+dstPath);
		File src = new File(srcPath);
		File dst = new File(dstPath);
		try {
			copyFile(src, dst);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * The name is relative to the app folder; a missing file is ignored and the result of the
	 * delete is not reported.
	 */
	public static void deleteFile(String filename) {
		String baseFolder = getApplicationFolderPath() + File.separator;
		File file = new File(baseFolder + filename);

		if (file.exists()) {
			file.delete();
		}
	}

	public static void moveFile(String srcPath, String dstFolderPath) {

		File src = new File(srcPath);
		// The destination keeps the source's name inside dstFolderPath; for example, /x/a.jpg
		// moved to /y lands at /y/a.jpg.
		File dst = new File(dstFolderPath + File.separator + src.getName());
		try {
			copyFile(src, dst);
		} catch (IOException e) {
			e.printStackTrace();
			// The source is kept when the copy failed.
			return;
		}
		try {
			// The source is removed only after copyFile has returned normally.
			File file = new File(srcPath);

			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {

		}
	}

	public static String getContentFromFile(String fullFilePath) {
		String result = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(fullFilePath));
			try {
				StringBuilder sb = new StringBuilder();
				String line = br.readLine();

				// readLine strips line endings and a "\n" is added after each line, so "a\r\nb"
				// becomes "a\nb\n"; a read failure returns "", as an empty file does.
				while (line != null) {
					sb.append(line);
					sb.append("\n");
					line = br.readLine();
				}
				result = sb.toString();
			} finally {
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static List<String> getApplicationFiles() {
		return getFilesFromFolder(getApplicationFolderPath());
	}

	public static List<String> getFilesFromFolder(String fullFolderPath) {
		List<String> datalist = new ArrayList<String>();
		try {
			File folder = new File(fullFolderPath);
			// listFiles returns null for a missing or unreadable folder, and the exception from
			// using that null ends in the catch, so the list comes back empty.
			File[] files = folder.listFiles();
			for (int i = 0; i < files.length; i++) { // show files in folder
				// Only regular files are listed, by bare name, and subfolders are not entered.
				if (files[i].isFile()) {
					datalist.add(files[i].getAbsoluteFile().getName());
				}
			}
		} catch (Exception e) {

		}
		return datalist;
	}

	public static String generateZipFileName() {
		String file_name = "";
		try {
			// Names follow note_everything_yyyy_MM_dd_HHmmss.zip in the device's time zone; if
			// formatting fails, raw milliseconds are used instead.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
			sdf.setTimeZone(TimeZone.getDefault());
			Date date = new Date(System.currentTimeMillis());
			file_name = "note_everything_" + sdf.format(date) + ".zip";
		} catch (Exception e) {
			file_name = "note_everything_" + System.currentTimeMillis()
					+ ".zip";
		}
		return file_name;
	}

	public static String generateUnzipFolderPath() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getDefault());
		Date date = new Date(System.currentTimeMillis());
		String folderName = sdf.format(date);
		// This call to getBaseFolderTempPath also creates TEMP, though mkdirs below would create
		// it anyway.
		Debug.d(FileLocalUtil.class.getName(), getBaseFolderTempPath() + folderName);
		// Returns the new timestamp folder with a trailing separator; the name has one-second
		// resolution, so calls within the same second get the same folder.
		return createDirIfNotExists(FOLDER_TEMP_PATH + File.separator
				+ folderName) + File.separator;
	}

	public static String saveFileFromURI(Uri sourceuri) {
		// The URI path is opened as a plain file path, so only URIs whose path names a real file
		// can be read.
		String sourceFilename = sourceuri.getPath();
		String destinationFilename = generateLocalFilePath();

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(sourceFilename));
			bos = new BufferedOutputStream(new FileOutputStream(
					destinationFilename, false));
			byte[] buf = new byte[1024];
			int len;
			while ((len = bis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} catch (IOException e) {
			// Any I/O failure returns null; on success the new IMG_ path in the app folder is
			// returned.
			return null;
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
			}
		}
		return destinationFilename;
	}
}
