package su.j2e.af.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's contacts provider (ContactsContract.AUTHORITY), which Robolectric
 * does not have. It keeps contacts and their data rows in an in-memory SQLite database and
 * answers the URIs that ContactsHelperImp and Contacts.openContactPhotoInputStream ask:
 * contacts (with filter/TEXT), lookup/KEY (and its photo), phone_lookup/NUMBER, and data rows,
 * all of them or by kind (phones, emails, postals). Tests set contacts up with insert into
 * contacts or data; each insert notifies a change of the contacts. Register it with
 * Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY).
 */
public class ContactsProviderStub extends ContentProvider {

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
                + " has_phone_number INTEGER, starred INTEGER, last_time_contacted INTEGER,"
                + " photo_uri TEXT, photo_thumb_uri TEXT)");
        // A phone's min_match is what a number lookup compares, as the device's provider does.
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 INTEGER, data3 TEXT, data4 TEXT, data15 BLOB, min_match TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        List<String> args = new ArrayList<>();
        String table = "data";
        String where = "1";
        if (path.get(0).equals("phone_lookup")) {
            // One row for each matching number, so a contact can come more than once.
            table = "(SELECT contacts.* FROM contacts JOIN data ON contacts._id = contact_id WHERE min_match = ?)";
            args.add(PhoneNumberUtils.toCallerIDMinMatch(path.get(1)));
        } else if (path.get(0).equals("data")) {
            if (path.size() > 1) {
                where = "mimetype = ?";
                String kind = path.get(1);
                args.add(kind.equals("phones") ? Phone.CONTENT_ITEM_TYPE
                        : kind.equals("emails") ? Email.CONTENT_ITEM_TYPE : StructuredPostal.CONTENT_ITEM_TYPE);
            }
        } else if (path.size() > 3) {
            where = "mimetype = ? AND contact_id IN (SELECT _id FROM contacts WHERE lookup = ?)";
            args.add(Photo.CONTENT_ITEM_TYPE);
            args.add(path.get(2));
        } else {
            table = "contacts";
            if (path.size() > 1) {
                boolean lookup = path.get(1).equals("lookup");
                String text = path.size() > 2 ? path.get(2) : "";
                where = lookup ? "lookup = ?" : "display_name LIKE ?";
                args.add(lookup ? text : "%" + text + "%");
            }
        }
        if (selection != null) where += " AND (" + selection + ")";
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return mDb.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            values.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(values.getAsString("data1")));
        }
        long id = mDb.insert(uri.getPathSegments().get(0), null, values);
        // A data row changes its contact too; observers registered below the changed URI are not
        // told under Robolectric, so the notice names the contacts.
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
