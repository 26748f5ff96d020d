/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: it keeps the raw contacts and data rows written to it and answers the queries of
 * contacts and of one contact's data. A name row's display name (data1) is made from its given
 * and family names, as the device's provider does.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.List;

public class ContactsStore extends ContentProvider {

	private final List<ContentValues> mRawContacts = new ArrayList<ContentValues>();
	private final List<ContentValues> mData = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if ("raw_contacts".equals(table)) {
			mRawContacts.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, mRawContacts.size());
		}
		if ("data".equals(table)) {
			ContentValues row = new ContentValues(values);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE)) && row.get(Data.DATA1) == null) {
				String family = row.getAsString(StructuredName.FAMILY_NAME);
				row.put(Data.DATA1, (family == null ? "" : family) + row.getAsString(StructuredName.GIVEN_NAME));
			}
			mData.add(row);
			return ContentUris.withAppendedId(uri, mData.size());
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/** contacts: one row a raw contact, its id; contacts/#/data: that contact's data rows. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (!"contacts".equals(path.get(0))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (path.size() == 1) {
			MatrixCursor cursor = new MatrixCursor(projection == null ? new String[] {Contacts._ID} : projection);
			for (int id = 1; id <= mRawContacts.size(); id++) {
				cursor.addRow(new Object[] {id});
			}
			return cursor;
		}
		long id = Long.parseLong(path.get(1));
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : mData) {
			if (row.getAsLong(Data.RAW_CONTACT_ID) == id) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
