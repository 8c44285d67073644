package com.syviNia.additional;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder (with its sub-folders) or a single file. Entry names start with the source's own
 * name, so "<dir>/escan" gives entries "escan/...".
 */
public class ZipFile {

	public ZipFile() {
	}

	/**
	 * @return true when zipPath was written, false when the source is missing or writing failed
	 */
	public boolean zipFileAtPath(String sourcePath, String toLocation) {
		File sourceFile = new File(sourcePath);
		if (!sourceFile.exists()) {
			return false;
		}
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(toLocation));
			try {
				addToZip(out, sourceFile, sourceFile.getName());
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			new File(toLocation).delete();
			return false;
		}
	}

	private void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null || children.length == 0) {
				out.putNextEntry(new ZipEntry(entryName + "/"));
				out.closeEntry();
				return;
			}
			for (File child : children) {
				addToZip(out, child, entryName + "/" + child.getName());
			}
			return;
		}
		FileInputStream in = new FileInputStream(file);
		try {
			out.putNextEntry(new ZipEntry(entryName));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.closeEntry();
		} finally {
			in.close();
		}
	}
}
