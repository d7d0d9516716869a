// Stand-in for the phone's media store (the MediaStore provider, authority "media") and its SD card,
// which Robolectric does not have. insert() writes a real (empty) picture file in the SD card's
// Pictures folder and returns its content uri (.../images/media/<id>); openFile() opens a picture for
// writing or reading, so that MediaStore.Images.Media.insertImage (insert, openOutputStream, update)
// stores a real JPEG; call("scan_file", path) gives an existing file a content uri, as Android asks
// when a camera intent names a file: uri as its output (apps targeting SDK < 30); query() gives each
// picture's path in the column "_data" (MediaStore.MediaColumns.DATA).
// Runs and tests register it: Robolectric.setupContentProvider(StubMediaProvider.class, "media").
package stub.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class StubMediaProvider extends ContentProvider {

	/** the pictures by id */
	private final Map<Long, File> files = new TreeMap<Long, File>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	private synchronized Uri add(File file) {
		for (Map.Entry<Long, File> e : files.entrySet()) {
			if (e.getValue().equals(file)) {
				return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, e.getKey());
			}
		}
		long id = nextId++;
		files.put(id, file);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	/** the id a uri ends with, or -1 for a whole collection */
	private static long idOf(Uri uri) {
		try {
			return ContentUris.parseId(uri);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** the picture a uri names, or null */
	private synchronized File fileOf(Uri uri) {
		return files.get(idOf(uri));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		try {
			return add(File.createTempFile("IMG_", ".jpg", dir));
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method) || arg == null || !new File(arg).isFile()) {
			return null;
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = fileOf(uri);
		if (file == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[] columns = projection != null ? projection
				: new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME };
		MatrixCursor cursor = new MatrixCursor(columns);
		long id = idOf(uri);
		for (Map.Entry<Long, File> e : files.entrySet()) {
			if (id >= 0 && id != e.getKey()) {
				continue;
			}
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				if (MediaStore.MediaColumns._ID.equals(columns[i])) {
					row[i] = e.getKey();
				} else if (MediaStore.MediaColumns.DATA.equals(columns[i])) {
					row[i] = e.getValue().getAbsolutePath();
				} else if (MediaStore.MediaColumns.DISPLAY_NAME.equals(columns[i])) {
					row[i] = e.getValue().getName();
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	/** the only update is insertImage clearing is_pending: nothing to keep */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return fileOf(uri) != null ? 1 : 0;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		File file = fileOf(uri);
		if (file == null) {
			return 0;
		}
		files.values().remove(file);
		file.delete();
		return 1;
	}

	@Override
	public String getType(Uri uri) {
		return fileOf(uri) != null ? "image/jpeg" : null;
	}
}
