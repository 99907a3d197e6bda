package com.drarivan.Adapter;

import java.io.File;

/**
 * A photo or recording saved on the phone, as the album lists it.
 */
public class AlbumListItem implements Comparable<AlbumListItem> {

	public String Path;
	public String Name;
	public boolean IsRecord;
	public long Time;

	public AlbumListItem(File file, boolean IsRecord) {

		this.Path = file.getAbsolutePath();
		this.Name = file.getName();
		this.IsRecord = IsRecord;
		this.Time = file.lastModified();
	}

	/**
	 * Newest first; files of the same time by path (folders and names are dates), newest first.
	 */
	@Override
	public int compareTo(AlbumListItem o) {

		if (Time != o.Time) return Long.compare(o.Time, Time);
		return o.Path.compareTo(Path);
	}

	public static boolean FileIsExists(String StrFile) {

		if ((StrFile == null) || (StrFile.equals(""))) return false;
		try {

			return new File(StrFile).exists();
		} catch (Exception e) {

			return false;
		}
	}
}
