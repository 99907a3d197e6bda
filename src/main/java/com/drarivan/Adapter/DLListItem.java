/*
 * Describes one recording listed from the device's SD card, gives the path of its download and its
 * thumbnail, and makes thumbnails. The constructor marks the item Dled when a local file at least
 * FileSize long already exists. CreateThumb opens a saved video in an lgAVPlayer and registers it
 * in ThumbPlayers. On the first frame it scales the frame down, saves it as a JPEG beside the
 * video and stops the player. finishThumb tears a player down only once, whichever of the frame,
 * end-of-play or open-failure paths reaches it first.
 */
package com.drarivan.Adapter;

import android.graphics.Bitmap;
import android.util.Log;

import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgAVPlayer;
import com.drarivan.lgp2plib.lgEyeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One recording on the device's SD card, with its download state. A downloaded copy is saved at
 * saveRoot + did + "/" + Folder + "/" + Name.
 */
public class DLListItem implements Comparable<DLListItem> {
	private static final String TAG = "DLListItem";

	public enum State {
		Null, DlWait, Dling, Dled,
	}

	public boolean IsSel = false;                               // 编辑模式选中
	public int FType = 0;                                       // 文件类型
	public String Folder = null;                                // 文件夹 yyyyMMdd
	public String Name = null;                                  // 设备上的文件名称
	public long FileSize = 0;                                   // 文件大小
	public long RecvSize = 0;                                   // 已下载大小
	public State DlState = State.Null;                          // 下载状态
	/**
	 * Set only by the constructor; together they fix the save path.
	 */
	private String Did = null;
	private String SaveRoot = null;

	public DLListItem(LgP2P.lgSdCarFileNode file, String did, String saveRoot) {
		FType = file.FType;
		Folder = file.Folder;
		Name = file.FileName;
		FileSize = file.FileSize;
		Did = did;
		SaveRoot = saveRoot;
		// A complete local copy from an earlier download counts as downloaded.
		File f = new File(getSaveFilePath());
		// A shorter local file leaves the item in Null with RecvSize 0; a complete one takes
		// RecvSize from the file's actual length.
		if (f.isFile() && f.length() >= FileSize) {
			DlState = State.Dled;
			RecvSize = f.length();
		}
	}

	/**
	 * 本地存储路径
	 */
	public String getSaveFilePath() {
		String root = (SaveRoot == null) ? "" : SaveRoot;
		// A root without a trailing slash gets one, so "a" and "a/" give the same path; a null
		// root gives a path starting with "/".
		if (!root.endsWith("/")) root += "/";
		return root + Did + "/" + Folder + "/" + Name;
	}

	/**
	 * 显示名称：去掉扩展名的文件名
	 */
	public String getFileName() {
		if (Name == null) return "";
		int dot = Name.lastIndexOf('.');
		// dot > 0 keeps a name such as ".hidden" whole; "rec.part.mp4" gives "rec.part".
		return (dot > 0) ? Name.substring(0, dot) : Name;
	}

	@Override
	public int compareTo(DLListItem item) {
		// Null names compare as empty strings, so they sort first.
		String a = (Name == null) ? "" : Name;
		String b = (item == null || item.Name == null) ? "" : item.Name;
		return a.compareTo(b);
	}

	@Override
	public String toString() {
		return String.format(Locale.ENGLISH, "%s/%s  FType:%d  %d/%d  %s", Folder, Name, FType, RecvSize, FileSize, DlState);
	}

	/***************************************************************************************************
	 * 缩略图
	 ****************************************************************************************************/
	private static final int THUMB_WIDTH = 160;
	// Players that are still making a thumbnail, kept referenced until their first frame.
	private static final ArrayList<lgAVPlayer> ThumbPlayers = new ArrayList<>();

	/**
	 * 缩略图路径：视频文件同目录、同名的 .jpg
	 */
	public static String getThumbPath(String videoPath) {
		if (videoPath == null) return null;
		int dot = videoPath.lastIndexOf('.');
		int slash = videoPath.lastIndexOf('/');
		// dot > slash ignores a dot in a folder name: "/a.b/clip" gives "/a.b/clip.jpg" and
		// "/a/clip.mp4" gives "/a/clip.jpg".
		return ((dot > slash) ? videoPath.substring(0, dot) : videoPath) + ".jpg";
	}

	/**
	 * 生成视频缩略图：播放器解出第一帧后，缩小保存为 JPEG，然后停止播放器。
	 */
	public static void CreateThumb(final String videoPath) {
		if (!LgP2P.FileIsExists(videoPath)) return;
		final lgAVPlayer player = new lgAVPlayer();
		player.Interface = new lgAVPlayer.AVPlayerInterface() {
			private boolean done = false;

			@Override
			public void lgAVPlayerSateCallbac(int sta) {
				if (sta == 3) finishThumb(player);                 // 播放结束，没有得到图像
			}

			@Override
			public void lgAVPlayerStreamCallback(byte[] pData, int Width, int Height) {
				// Only the first frame is saved, even if more frames arrive before the player
				// stops.
				if (done) return;
				done = true;
				Bitmap bitmap = yuv420ToThumb(pData, Width, Height);
				boolean saved = LgP2P.SaveBitmap(bitmap, getThumbPath(videoPath));
				Log.d(TAG, "CreateThumb: " + getThumbPath(videoPath) + "  " + saved);
				finishThumb(player);
			}
		};
		// Added before StartPlay, so finishThumb reached from an early callback or a failed open
		// finds it.
		synchronized (ThumbPlayers) {
			ThumbPlayers.add(player);
		}
		int ret = player.StartPlay(1, videoPath);
		if (ret < 0) {
			Log.e(TAG, "CreateThumb: 打开失败 " + videoPath + "  ret:" + ret);
			finishThumb(player);
		}
	}

	private static void finishThumb(lgAVPlayer player) {
		synchronized (ThumbPlayers) {
			// remove returns false for a player already finished, so StopPlay runs once per
			// player.
			if (!ThumbPlayers.remove(player)) return;
		}
		player.Interface = null;
		player.StopPlay();
	}

	/**
	 * I420 → 缩小的 ARGB 图像
	 */
	private static Bitmap yuv420ToThumb(byte[] yuv, int w, int h) {
		int[] argb = lgEyeView.Yuv420ToArgb(yuv, w, h, null);
		if (argb == null) return null;
		// step is the integer ratio of the width to THUMB_WIDTH: 1280×720 gives step 8 and a
		// 160×90 image, 640×480 gives 160×120, and a frame narrower than 320 keeps its full size.
		int step = Math.max(1, w / THUMB_WIDTH);
		return Bitmap.createScaledBitmap(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888), w / step, h / step, true);
	}
}
