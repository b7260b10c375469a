/*
 * Formats byte counts as short readable strings and measures disk contents, through a lazily
 * created shared instance; getSize and countEntries both recurse into subdirectories.
 */
package app.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeFormatter {
	public static FileSizeFormatter instance = null;

	public static FileSizeFormatter getInstance() {
		if (instance == null) {
			instance = new FileSizeFormatter();
		}

		return instance;
	}

	/**
	 * Units step by 1024 with two decimals: 1536 becomes 1.5 and formats as "1.50K".
	 */
	public String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString;
		if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "G";
		}
		return fileSizeString;
	}


	public long getSize(File f) throws Exception {
		long size = 0;
		if (f.isDirectory()) {
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		} else {
			size = f.length();
		}

		return size;
	}


	public long countEntries(File directoryPath) {

		File[] folder = directoryPath.listFiles();

		long count = folder.length;

		for (int i = 0; i < folder.length; i++) {

			if (folder[i].isDirectory()) {

				// Subtracting one drops the subdirectory itself, so only files count: files a, b
				// and folder s holding c, d give 3 + (2 - 1) = 4.
				count += countEntries(folder[i]) - 1;
			}
		}

		return count;

	}
}
