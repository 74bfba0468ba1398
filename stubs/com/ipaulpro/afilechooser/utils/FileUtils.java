// Stand-in for aFileChooser's FileUtils, written for this app; not the real library.
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

	/** Path of a file: URI, or of a content: URI from its _data column; null otherwise. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		// Storage access framework document URIs are not resolved here, unlike aFileChooser.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] columnas = {MediaStore.MediaColumns.DATA};
			try (Cursor cursor = context.getContentResolver().query(uri, columnas, null, null, null)) {
				if (cursor != null && cursor.moveToFirst())
					return cursor.getString(cursor.getColumnIndexOrThrow(columnas[0]));
			}
		}
		return null;
	}
}
