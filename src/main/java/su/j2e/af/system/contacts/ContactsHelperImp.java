/*
 * Reads contacts, phone numbers, e-mails, addresses, websites, notes, organizations and photos
 * from the Android contacts provider through a ContentResolver. Contact rows are queried with one
 * shared projection and turned into ContactInfo objects, which get this helper back as their
 * extra-info provider. Numbers per contact id, contacts per lookup key and photos per contact id
 * are kept in caches. A content observer is registered only while the data-changed source has
 * consumers; on any contacts change it empties all three caches first and then notifies those
 * consumers.
 */
package su.j2e.af.system.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.BitmapCompat;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import su.j2e.af.function.BaseVoidSource;
import su.j2e.af.function.Function;
import su.j2e.af.function.VoidSource;
import su.j2e.af.system.contacts.ContactInfo.Number;
import su.j2e.af.system.contacts.ContactInfo.Organization;
import su.j2e.af.utils.ArrayUtils;
import su.j2e.af.utils.Cache;
import su.j2e.af.utils.CacheUtils;
import su.j2e.af.utils.ExprUtils;

public class ContactsHelperImp implements ContactsHelper, ContactInfo.ExtInfoProvider {

    /**
     * Base contact columns; createContact reads them by fixed index, so their order must match the
     * I_ index constants it uses.
     */
    private static final String[] OLD_PROJ = new String[]{
            Contacts._ID,
            Contacts.LOOKUP_KEY,
            Contacts.DISPLAY_NAME,
            Contacts.HAS_PHONE_NUMBER,
            Contacts.STARRED,
            Contacts.LAST_TIME_CONTACTED,
    };
    /**
     * The two photo URI columns are appended after the base columns only when PHOTO_SUPPORTED is
     * set, so their indexes come after all base columns.
     */
    private static final String[] PROJ = !PHOTO_SUPPORTED ? OLD_PROJ : ArrayUtils.concat(OLD_PROJ,
            new String[]{
                    C_PHOTO_URI,
                    C_PHOTO_THUMBNAIL_URI,
            });
    /**
     * Projection for phone rows; the PROJ_NUMBER_I_ constants below are positions in this array,
     * with _ID at 0 unused by the reader.
     */
    private static final String[] PROJ_NUMBER = {
            Phone._ID,
            Phone.NUMBER,
            Phone.TYPE,
            Phone.LABEL,
    };
    private static final int PROJ_NUMBER_I_NUMBER = 1;
    private static final int PROJ_NUMBER_I_TYPE = 2;
    private static final int PROJ_NUMBER_I_LABEL = 3;

    /**
     * Bitmap cache keyed by contact id, separate from the two function-backed caches below.
     */
    private final PhotoCache mPhotoCache;

    /**
     * Filled lazily by loadNumbersInternal for each contact id asked for.
     */
    private final Cache<Long, List<Number>> mIdToNumbersCache;
    /**
     * Filled lazily by looking up the contact through its lookup URI; a lookup that finds no row
     * yields null.
     */
    private final Cache<String, ContactInfo> mLookupToInfo;

    private final ContentResolver mContentRes;
    private final Resources mResources;

    public ContactsHelperImp(Context ctx, boolean cacheEnabled) {
        mContentRes = ctx.getContentResolver();
        mResources = ctx.getResources();
        mPhotoCache = new PhotoCache(ctx, cacheEnabled);
        // Both caches get 400 entries when caching is on, and 0 when it is off.
        int maxCacheSize = cacheEnabled ? 400 : 0;
        mIdToNumbersCache = CacheUtils.getCache(new Function<Long, List<Number>>() {
            @Override
            public List<Number> apply(Long id) {
                return loadNumbersInternal(id);
            }
        }, maxCacheSize);
        mLookupToInfo = CacheUtils.getCache(new Function<String, ContactInfo>() {
            @Override
            public ContactInfo apply(String lookup) {
                return getContactByUri(ContactInfo.getLookupUri(lookup));
            }
        }, maxCacheSize);
    }

    /**
     * Consumer list that ties the observer's registration to demand: the observer is registered on
     * the first add and unregistered when the last consumer is removed.
     */
    private final BaseVoidSource mDataChangedSrc = new BaseVoidSource() {
        @Override
        public boolean add(Runnable item) {
            // The check runs before super.add, so registration happens only on the empty-to-one
            // transition and not again for later consumers.
            if (mConsumers.isEmpty()) {
                mContentRes.registerContentObserver(Contacts.CONTENT_URI, true,
                        mHelperContactObserver);
            }
            return super.add(item);
        }

        @Override
        public boolean remove(Runnable item) {
            boolean removed = super.remove(item);
            // Unregisters only if something was actually removed, so removing an unknown consumer
            // from an empty list does not unregister twice.
            if (removed && mConsumers.isEmpty()) {
                mContentRes.unregisterContentObserver(mHelperContactObserver);
            }
            return removed;
        }
    };

    /**
     * Built with a null handler, so onChange is not posted to any specific Looper.
     */
    private ContentObserver mHelperContactObserver = new ContentObserver(null) {
        @Override
        public boolean deliverSelfNotifications() {
            // Changes this process makes itself also clear caches and notify consumers.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Caches are cleared before consumers run, so a consumer that reloads data inside its
            // callback gets fresh rows rather than cached ones.
            clearCache();
            mDataChangedSrc.acceptAll();
        }
    };

    @Override
    public VoidSource getDataChangedSrc() {
        return mDataChangedSrc;
    }

    @Override
    public void clearCache() {
        mPhotoCache.clear();
        mLookupToInfo.clear();
        mIdToNumbersCache.clear();
    }

    @Override
    public Cursor filterContactsByName(@Nullable String filterTxt, String where, String[] selArgs,
                                       String orderBy) {
        // A null or empty filter falls back to the unfiltered list; otherwise the text is
        // URI-encoded and appended as a path segment to the filter URI.
        Uri uri = TextUtils.isEmpty(filterTxt) ? Contacts.CONTENT_URI :
                Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(filterTxt));
        return mContentRes.query(uri, PROJ, where, selArgs, orderBy);
    }

    @NonNull
    @Override
    public List<ContactInfo> getContactsByName(String name) {
        // The filter URI narrows the rows, and the selection then keeps only exact display-name
        // matches, sorted ascending by name.
        Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(name));
        return queryUniqueContacts(uri, PROJ,
                Contacts.DISPLAY_NAME + " = ?", new String[]{name},
                Contacts.DISPLAY_NAME + " asc");
    }

    @NonNull
    @Override
    public List<ContactInfo> getContactsByNumber(String numberStr) {
        return queryUniqueContacts(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numberStr)),
                PROJ, null, null, null);
    }

    /**
     * Runs the query and returns one ContactInfo per distinct lookup key, in cursor order; a null
     * cursor yields an immutable empty list.
     */
    private List<ContactInfo> queryUniqueContacts(
            Uri uri, String[] proj, String where, String[] selArgs, String orderBy) {
        Cursor c = mContentRes.query(uri, proj, where, selArgs, orderBy);
        if (c != null) {
            Set<String> lookupKeys = new HashSet<>(c.getCount());
            List<ContactInfo> distinctContacts = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                ContactInfo contact = createContact(c);
                // Set.add returns false for a lookup key already seen, so when two rows share a
                // key only the first one is kept.
                if (lookupKeys.add(contact.lookupKey)) {
                    distinctContacts.add(contact);
                }
            }
            c.close();
            return distinctContacts;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the contact from the first row only; null when the cursor is null or has no rows,
     * and the cursor is closed on both paths.
     */
    @Override
    public ContactInfo getContactByUri(Uri uri) {
        Cursor c = mContentRes.query(uri, PROJ, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                ContactInfo contact = createContact(c);
                c.close();
                return contact;
            }
            c.close();
        }
        return null;
    }

    @Nullable
    @Override
    public ContactInfo getContactByLookup(String lookup) {
        // Goes through the lookup cache, whose loader builds the lookup URI and calls
        // getContactByUri.
        return mLookupToInfo.get(lookup);
    }

    @NonNull
    @Override
    public List<Number> getNumbers(ContactInfo contact) {
        // Numbers are cached by contact id, so later calls for the same contact reuse the list
        // until clearCache runs.
        return mIdToNumbersCache.get(contact.id);
    }

    /**
     * Loads all phone rows for one contact id, dropping rows whose numbers normalize to a string
     * already seen.
     */
    private List<Number> loadNumbersInternal(long id) {
        Cursor c = mContentRes.query(Phone.CONTENT_URI,
                PROJ_NUMBER, Phone.CONTACT_ID + " = " + id, null, null);
        if (c != null) {
            Set<String> set = new HashSet<>();
            List<Number> result =
                    new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                // Deduplication uses the normalized text, so two rows differing only in ways
                // normalizeNumber removes give one entry, labeled from the first row.
                String num = ContactInfo.normalizeNumber(c.getString(PROJ_NUMBER_I_NUMBER));
                // Phone.getTypeLabel turns the type code into a localized label and uses the
                // stored custom label when the type is custom.
                if (set.add(num)) {
                    result.add(new Number(
                            num, Phone.getTypeLabel(mResources,
                            c.getInt(PROJ_NUMBER_I_TYPE),
                            c.getString(PROJ_NUMBER_I_LABEL)).toString()));
                }
            }
            c.close();
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    @NonNull
    @Override
    public List<String> getEmails(ContactInfo contact) {
        // Email.CONTENT_URI already holds only e-mail rows, so the selection filters by contact id
        // alone.
        return getNoEmptyRowsList(Email.CONTENT_URI, Email.CONTACT_ID + " = " + contact.id, Email.DATA);
    }

    @NonNull
    @Override
    public List<String> getAddresses(ContactInfo contact) {
        return getNoEmptyRowsList(StructuredPostal.CONTENT_URI, StructuredPostal.CONTACT_ID + " = " + contact.id, StructuredPostal.FORMATTED_ADDRESS);
    }

    @NonNull
    @Override
    public List<String> getWebsites(ContactInfo contact) {
        // The generic Data table mixes all data kinds, so the MIME type must be matched as well as
        // the contact id.
        String where = Data.CONTACT_ID + " = " + contact.id + " and " + Data.MIMETYPE + " = '" + Website.CONTENT_ITEM_TYPE + "'";
        return getNoEmptyRowsList(
                Data.CONTENT_URI, where, Website.URL);
    }

    @NonNull
    @Override
    public List<String> getNotes(ContactInfo contact) {
        String where = Data.CONTACT_ID + " = " + contact.id + " and " + Data.MIMETYPE + " = '" + Note.CONTENT_ITEM_TYPE + "'";
        return getNoEmptyRowsList(
                Data.CONTENT_URI, where, Note.NOTE);
    }

    @NonNull
    @Override
    public List<Organization> getOrganizations(ContactInfo contact) {
        String where = Data.CONTACT_ID + " = " + contact.id + " and " + Data.MIMETYPE + " = '"
                + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'";
        // A null projection returns all columns; company and title are then found by column name.
        Cursor c = mContentRes.query(Data.CONTENT_URI, null, where, null, null);

        if (c != null) {
            List<Organization> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                Organization organization = new Organization();
                organization.setName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
                organization.setPosition(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)));
                result.add(organization);
            }
            c.close();
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    @Nullable
    @Override
    public Bitmap getContactPhoto(ContactInfo contact) {
        return mPhotoCache.getPhoto(contact);
    }

    /**
     * Collects one named column from every matching row, skipping null values and values made only
     * of whitespace.
     */
    private List<String> getNoEmptyRowsList(Uri uri, String where, String columnName) {
        Cursor c = mContentRes.query(uri, null, where, null, null);
        if (c != null) {
            List<String> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                String row = c.getString(c.getColumnIndex(columnName));
                if (row != null && TextUtils.getTrimmedLength(row) > 0) {
                    result.add(row);
                }
            }
            c.close();
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Reads the cursor by fixed indexes from PROJ; the photo URIs are null when photos are not
     * supported, since those columns were not queried.
     */
    private ContactInfo createContact(Cursor c) {
        return new ContactInfo(
                c.getLong(I_CONTACT_ID),
                c.getString(I_LOOKUP_KEY),
                c.getString(I_DISPLAY_NAME),
                c.getInt(I_HAS_NUMBER) > 0,
                c.getInt(I_STARRED) > 0,
                c.getLong(I_LAST_TIME_CONTACTED),
                PHOTO_SUPPORTED ? c.getString(I_PHOTO_URI) : null,
                PHOTO_SUPPORTED ? c.getString(I_PHOTO_THUMBNAIL_URI) : null,
                this);
    }

    /**
     * Bitmap cache whose size is measured in bytes, not entries.
     */
    private static class PhotoCache {

        // Marks contacts without a photo in the cache
        private static final Bitmap NULL_BITMAP =
                Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

        private final ContentResolver mContentRes;
        private final LruCache<Long, Bitmap> mIdToBitmapLru;
        private final boolean mEnabled;

        PhotoCache(Context ctx, boolean enabled) {
            mContentRes = ctx.getContentResolver();
            mEnabled = enabled;
            // The limit is a tenth of the available memory bytes, and sizeOf returns each bitmap's
            // allocation size so the two units agree.
            mIdToBitmapLru = new LruCache<Long, Bitmap>(CacheUtils.getAvailableMemoryBytes(ctx) / 10) {
                @Override
                protected int sizeOf(Long key, Bitmap value) {
                    return BitmapCompat.getAllocationByteCount(value);
                }
            };
        }

        /**
         * With caching off, every call decodes the photo again.
         */
        Bitmap getPhoto(ContactInfo contact) {
            if (!mEnabled) {
                return loadBitmap(contact);
            }
            Bitmap bitmap = mIdToBitmapLru.get(contact.id);
            if (bitmap == null) {
                bitmap = loadBitmap(contact);
                // LruCache does not accept null values, so a missing photo is stored as
                // NULL_BITMAP; the next call then finds an entry and skips the provider query.
                mIdToBitmapLru.put(contact.id, ExprUtils.ifNotNull(bitmap, NULL_BITMAP));
            }
            // The sentinel is mapped back to null: the first call for a contact without a photo
            // caches NULL_BITMAP and returns null, and so does every later call.
            return bitmap != NULL_BITMAP ? bitmap : null;
        }

        /**
         * Returns null when the provider has no photo stream; otherwise it decodes the stream and
         * always closes it, even if decoding throws.
         */
        private Bitmap loadBitmap(ContactInfo contact) {
            InputStream is = Contacts.openContactPhotoInputStream(
                    mContentRes, contact.getLookupUri());
            if (is == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        void clear() {
            mIdToBitmapLru.evictAll();
        }
    }
}
