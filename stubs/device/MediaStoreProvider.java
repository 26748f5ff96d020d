/*
 * Stand-in for the device's media store (authority media), which Robolectric lacks: an inserted
 * image gets a row and a file of its own under the provider's files, written through openFile;
 * queries answer the row with its file's path in _data.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	private final List<ContentValues> mRows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		File dir = new File(getContext().getFilesDir(), "media");
		dir.mkdirs();
		// Each insert gets the next 1-based id and a path named after it that ends in .jpg,
		// whatever the values say. The device's media store names the file from the display name.
		row.put(MediaStore.MediaColumns.DATA, new File(dir, (mRows.size() + 1) + ".jpg").getPath());
		mRows.add(row);
		return ContentUris.withAppendedId(uri, mRows.size());
	}

	private ContentValues row(Uri uri) throws FileNotFoundException {
		int id = (int) ContentUris.parseId(uri);
		if (id < 1 || id > mRows.size() || mRows.get(id - 1) == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return mRows.get(id - 1);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)),
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		try {
			row(uri).putAll(values);
			return 1;
		} catch (FileNotFoundException e) {
			return 0;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int id = (int) ContentUris.parseId(uri);
		if (id < 1 || id > mRows.size()) {
			return 0;
		}
		// Only the row is blanked: the file stays on disk and the id is never reused. The device's
		// media store also deletes the file.
		mRows.set(id - 1, null);
		return 1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		ContentValues row;
		try {
			row = row(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
		Object[] values = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			values[i] = row.get(columns[i]);
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
