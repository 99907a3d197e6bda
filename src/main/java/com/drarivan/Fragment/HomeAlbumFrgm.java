/*
 * Fragment for the Album tab. Each onResume rebuilds mAlbumList by walking three local folders
 * recursively, then sorts it by AlbumListItem's order. It then tells the adapter, which holds the
 * same list object, to redraw. The empty text replaces the list when nothing is found. Clicking a
 * recording starts lgPlayerActivity with its path and name; clicking a photo does nothing. The
 * nested AlbumAdapter fills each row with a downsampled thumbnail, the name and the time.
 */
package com.drarivan.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivan.Adapter.AlbumListItem;
import com.drarivan.Adapter.DLListItem;
import com.drarivan.application.lgPlayerActivity;
import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.lgP2PMange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Album tab: the snapshots, recordings and SD-card downloads saved on the phone, newest first. A
 * recording opens the player.
 */
public class HomeAlbumFrgm extends Fragment implements AdapterView.OnItemClickListener {

	private final String TAG = "HomeAlbumFrgm";
	private ListView AlbumListView = null;
	private TextView EmptyText = null;
	/**
	 * Final and shared with mAdapter by reference, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private final List<AlbumListItem> mAlbumList = new ArrayList<>();
	private AlbumAdapter mAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.home_album_frgm, container, false);
		AlbumListView = (ListView) view.findViewById(R.id.HomeAlbumListView);
		EmptyText = (TextView) view.findViewById(R.id.HomeAlbumEmptyText);

		// The tab's top bar and bottom bar each take 10% of the screen.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A 1920 px tall screen gets 192 px of padding at the top and at the bottom.
		int bar = (int) (dm.heightPixels * 0.1f);
		view.setPadding(0, bar, 0, bar);

		mAdapter = new AlbumAdapter(getActivity(), mAlbumList, dm.widthPixels);
		AlbumListView.setAdapter(mAdapter);
		AlbumListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Reloading on every resume picks up photos, recordings and downloads made while another
		// screen was shown.
		lgLoadAlbum();
	}

	private void lgLoadAlbum() {

		mAlbumList.clear();
		lgAddFiles(new File(lgP2PMange.LocalPhotoPath), false);
		lgAddFiles(new File(lgP2PMange.LocalRecordPath), true);
		lgAddFiles(new File(lgP2PMange.SdRecordDlPath), true);
		// The sort sets the final order, whatever order the folders were added in: newer
		// modification time first, then path descending.
		Collections.sort(mAlbumList);
		Log.i(TAG, "lgLoadAlbum: " + mAlbumList.size());

		mAdapter.notifyDataSetChanged();
		EmptyText.setVisibility(mAlbumList.isEmpty() ? View.VISIBLE : View.GONE);
		AlbumListView.setVisibility(mAlbumList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * The files of the folder and of its sub-folders (camera IDs, days yyyyMMdd). In the record
	 * folders the .jpg beside a recording is its thumbnail, not an item.
	 */
	private void lgAddFiles(File folder, boolean IsRecord) {

		File[] files = folder.listFiles();
		// listFiles gives null for a folder that is missing or unreadable, so such a folder adds
		// nothing.
		if (files == null) return;
		for (File file : files) {

			if (file.isDirectory()) {

				lgAddFiles(file, IsRecord);
			} else if (file.length() > 0 && !(IsRecord && file.getName().endsWith(".jpg"))) {

				// Empty files are skipped, and so is a .jpg in the record folders.
				mAlbumList.add(new AlbumListItem(file, IsRecord));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		AlbumListItem item = mAlbumList.get(position);
		// Photos have no click action.
		if (!item.IsRecord) return;

		Intent intent = new Intent(getActivity(), lgPlayerActivity.class);
		intent.putExtra(lgPlayerActivity.PLAY_PATH_KEY, item.Path);
		intent.putExtra(lgPlayerActivity.PLAY_TITLE_KEY, item.Name);
		startActivity(intent);
	}

	private static class AlbumAdapter extends HomeListAdapter<AlbumListItem> {

		private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		AlbumAdapter(Context context, List<AlbumListItem> ItemList, int width) {

			super(context, ItemList, width);
		}

		@Override
		void SetItemView(AlbumListItem item, ImageView img, TextView text, int ThumW) {

			// A recording is shown by the .jpg beside it; a photo is decoded from itself.
			Bitmap thum = lgDecodeThum(item.IsRecord ? DLListItem.getThumbPath(item.Path) : item.Path, ThumW);
			if (thum != null) {

				img.setImageBitmap(thum);
			} else {

				// Used when no thumbnail file exists or decoding fails; the placeholder depends on
				// the item's kind.
				img.setImageResource(item.IsRecord ? R.mipmap.album_record_preview : R.mipmap.alarm_msg_day_preview);
			}
			text.setText(item.Name + "\n" + mFormat.format(new Date(item.Time)));
		}

		private static Bitmap lgDecodeThum(String path, int width) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size. The second decodes with inSampleSize set
			// to the integer ratio of that width to the thumbnail width. A 4000 px wide photo for
			// width 300 gives 13, which BitmapFactory rounds down to the power of two 8.
			opts.inJustDecodeBounds = true;
			lgDecode(path, opts);
			// No size was read, so the file is missing or not an image.
			if (opts.outWidth <= 0) return null;
			opts.inSampleSize = Math.max(opts.outWidth / Math.max(width, 1), 1);
			opts.inJustDecodeBounds = false;
			return lgDecode(path, opts);
		}

		private static Bitmap lgDecode(String path, BitmapFactory.Options opts) {

			// try-with-resources closes the stream on every path; a file that cannot be opened
			// ends as null.
			try (FileInputStream in = new FileInputStream(path)) {

				return BitmapFactory.decodeStream(in, null, opts);
			} catch (IOException e) {

				return null;
			}
		}
	}
}
