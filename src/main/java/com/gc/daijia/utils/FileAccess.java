package com.gc.daijia.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.os.Environment;

/**
 * SD 卡文件读写，路径相对于外部存储根目录
 */
public class FileAccess {

	/**
	 * 写文件：外部存储/dir/name
	 */
	public static void writeFileSdcard(String dir, String name, String text) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), dir);
			if (!folder.exists()) {
				// Missing parent folders are created, and an existing file with the same name is
				// overwritten.
				folder.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(new File(folder, name));
			fos.write(text.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			// Failures are only printed, so callers get no signal that the write failed.
			e.printStackTrace();
		}
	}

	/**
	 * 读文件：外部存储 + path，文件不存在或读取失败时返回 ""
	 */
	public static String readFileSdcard(String path) {
		// path is appended as plain text, so it needs a leading "/", as in "/daijia/a.txt".
		// writeFileSdcard instead joins dir and name itself.
		File file = new File(Environment.getExternalStorageDirectory() + path);
		if (!file.exists()) {
			return "";
		}
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = fis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			fis.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
