/*
 * Resolves a picture Uri to a file path by reading the MediaStore DATA column from a content
 * provider. Media documents are looked up by the image id after the colon. Download documents are
 * looked up by their numeric id under public_downloads. Other document providers and unknown
 * schemes give null.
 */
package com.drarivan.application;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked picture into the path of its file.
 */
public class ImageUtil {

	public static String getImageAbsolutePath(Context context, Uri imageUri) {

		if (context == null || imageUri == null) return null;

		if (DocumentsContract.isDocumentUri(context, imageUri)) {

			String docId = DocumentsContract.getDocumentId(imageUri);
			if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {

				// A media document id such as "image:42" yields "42" as the _ID filter; an id
				// without a colon returns null.
				String[] split = docId.split(":");
				if (split.length < 2) return null;
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
						new String[] { split[1] });
			}
			if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {

				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			}
			return null;
		}

		if ("content".equalsIgnoreCase(imageUri.getScheme())) {

			return getDataColumn(context, imageUri, null, null);
		}

		if ("file".equalsIgnoreCase(imageUri.getScheme())) {

			// A file Uri already holds the path, so no query is needed.
			return imageUri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {

			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {

				// Only the first row is read; a provider without a DATA column throws here, and
				// the catch turns that into null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return, so the cursor is always closed.
			if (cursor != null) cursor.close();
		}
		return null;
	}
}
