package com.drarivan.Adapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One day folder (yyyyMMdd) of the device's SD card with the files listed in it. DlList starts
 * empty, and DownloadActivity asks the device for the files when it finds it empty.
 */
public class DlFolderListItem implements Comparable<DlFolderListItem> {
	public String Folder = null;                                // 文件夹名称 yyyyMMdd
	public int FType = 0;                                       // 文件类型
	public ArrayList<DLListItem> DlList = null;                 // 文件列表

	public DlFolderListItem(String folder, int fType, boolean newList) {
		Folder = folder;
		FType = fType;
		if (newList) DlList = new ArrayList<>();
	}

	@Override
	public int compareTo(DlFolderListItem item) {
		String a = (Folder == null) ? "" : Folder;
		String b = (item == null || item.Folder == null) ? "" : item.Folder;
		return a.compareTo(b);
	}

	@Override
	public String toString() {
		return String.format(Locale.ENGLISH, "%s  FType:%d  文件:%d", Folder, FType, (DlList == null) ? 0 : DlList.size());
	}
}
