/*
 * Stores and loads one Java-serialised object in a single file at a fixed path. Read and write
 * catch every failure, log it, and return null or false instead of throwing. chkDir creates a
 * folder tree before a file is written into it.
 */
package com.alrovio.mobile.android.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/*-----------------------------------------------------------------------------------------
 *@desc One serialised object per file
 *-----------------------------------------------------------------------------------------
 **/
public class UtilFileObject {

	private File file;

	public UtilFileObject(String path) {
		this.file = new File(path);
	}

	public static boolean chkDir(String dir) {
		File d = new File(dir);
		// True when the folder already exists or mkdirs creates it. False when the path is a plain
		// file or creation fails.
		return d.isDirectory() || d.mkdirs();
	}

	public boolean isFile() {
		return file.isFile();
	}

	// null when the file is missing or holds no object
	public Object read() {
		if (!file.isFile()) return null;
		try {
			FileInputStream fis = new FileInputStream(file);
			ObjectInputStream in;
			try {
				in = new ObjectInputStream(fis);
			} catch (Exception e) {
				// If the stream header is unreadable, in was never created, so the file stream is
				// closed here before rethrowing.
				fis.close();
				throw e;
			}
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean write(Object o) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(o);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean delete() {
		return file.delete();
	}
}
