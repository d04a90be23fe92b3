/*
 * Tests ContactsHelperImp against a stub contacts provider registered under
 * ContactsContract.AUTHORITY. setUp seeds it with one contact that has many data rows and two
 * contacts that have none. The tests cover name and number lookups, the detail lists of
 * ContactInfo, when cached results are reused or cleared, and the static number helpers. The
 * helper under test is built with true; one test builds a second helper with false.
 */
package su.j2e.af.system.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import su.j2e.af.stubs.ContactsProviderStub;

@RunWith(RobolectricTestRunner.class)
public class ContactsHelperImpTest {

    private Context mContext;
    private ContentResolver mResolver;
    private ContactsHelperImp mHelper;

    /**
     * Inserts a row with a display name and a lookup key and returns the new id parsed from the
     * returned URI; data rows then attach to that id through CONTACT_ID.
     */
    private long addContact(String name, String lookup) {
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        values.put(Contacts.LOOKUP_KEY, lookup);
        return ContentUris.parseId(mResolver.insert(Contacts.CONTENT_URI, values));
    }

    private void addData(long contactId, String mimetype, ContentValues values) {
        values.put(Data.CONTACT_ID, contactId);
        values.put(Data.MIMETYPE, mimetype);
        mResolver.insert(Data.CONTENT_URI, values);
    }

    /**
     * Takes column names and values in alternating pairs, all as strings, so numeric columns such
     * as Phone.TYPE are passed through String.valueOf. An odd count throws on the last key.
     */
    private void addData(long contactId, String mimetype, String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        addData(contactId, mimetype, values);
    }

    @Before
    public void setUp() throws Exception {
        // Registered before the helper is created, so every resolver call below reaches the stub.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        // With true, repeated calls are expected to return the same objects, as lookups and
        // details assert.
        mHelper = new ContactsHelperImp(mContext, true);

        long john = addContact("John Smith", "john");
        // The first two numbers differ only in format and both normalize to +79123456789, so
        // details expects them merged into one; the third number is a work number.
        addData(john, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "8 (912) 345-67-89", Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE));
        addData(john, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+79123456789", Phone.TYPE, String.valueOf(Phone.TYPE_HOME));
        addData(john, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-0100", Phone.TYPE, String.valueOf(Phone.TYPE_WORK));
        addData(john, Email.CONTENT_ITEM_TYPE, Email.DATA, "john@example.org");
        addData(john, Email.CONTENT_ITEM_TYPE, Email.DATA, " ");
        addData(john, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, "1 Main St");
        addData(john, Website.CONTENT_ITEM_TYPE, Website.URL, "http://john.example.org");
        addData(john, Website.CONTENT_ITEM_TYPE, Website.URL, "");
        addData(john, Note.CONTENT_ITEM_TYPE, Note.NOTE, "friend");
        addData(john, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme", Organization.TITLE, "CEO");
        // A real 3 by 2 PNG encoded with ImageIO, so getPhoto can decode it and report a width of
        // 3.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        ContentValues photo = new ContentValues();
        photo.put(Photo.PHOTO, png.toByteArray());
        addData(john, Photo.CONTENT_ITEM_TYPE, photo);
        // Two contacts without data: John exactly, for the exact-name lookup, and Ann, who has no
        // photo.
        addContact("John", "john2");
        addContact("Ann", "ann");
    }

    /**
     * filterContactsByName matches regardless of case, so john finds both Johns (2), and an empty
     * filter returns all 3. The cursors are closed after counting.
     */
    @Test
    public void lookups() {
        Cursor filtered = mHelper.filterContactsByName("john", null, null, null);
        assertEquals(2, filtered.getCount());
        filtered.close();
        Cursor all = mHelper.filterContactsByName("", null, null, null);
        assertEquals(3, all.getCount());
        all.close();

        // getContactsByName is expected to match the whole name, so John returns only john2 and
        // not John Smith.
        List<ContactInfo> byName = mHelper.getContactsByName("John");
        assertEquals(1, byName.size());
        assertEquals("john2", byName.get(0).lookupKey);

        // A third way of writing the stored number still matches after normalization, while 000
        // matches nothing.
        List<ContactInfo> byNumber = mHelper.getContactsByNumber("+7 912 345-67-89");
        assertEquals(1, byNumber.size());
        assertEquals("John Smith", byNumber.get(0).displayName);
        assertTrue(mHelper.getContactsByNumber("000").isEmpty());

        assertEquals("John Smith", mHelper.getContactByUri(ContactInfo.getLookupUri("john")).displayName);
        assertEquals("Ann", mHelper.getContactByLookup("ann").displayName);
        // A repeated lookup returns the same instance, and an unknown key gives null.
        assertSame(mHelper.getContactByLookup("ann"), mHelper.getContactByLookup("ann"));
        assertNull(mHelper.getContactByLookup("nobody"));
    }

    @Test
    public void details() {
        ContactInfo john = mHelper.getContactByLookup("john");
        List<ContactInfo.Number> numbers = john.getNumbers();
        // The three stored rows give two numbers. 8 (912) 345-67-89 and +79123456789 both become
        // +79123456789 and keep the first row's Mobile label, and 555-0100 loses its dash to
        // become 5550100 with the label Work.
        assertEquals(2, numbers.size());
        assertEquals("+79123456789", numbers.get(0).number);
        assertEquals("Mobile", numbers.get(0).label);
        assertEquals("5550100", numbers.get(1).number);
        assertEquals("Work", numbers.get(1).label);

        // The blank email and the empty website from setUp are expected to be left out of these
        // lists.
        assertEquals("[john@example.org]", john.getEmails().toString());
        assertEquals("[1 Main St]", john.getAddresses().toString());
        assertEquals("[http://john.example.org]", john.getWebsites().toString());
        assertEquals("[friend]", john.getNotes().toString());
        ContactInfo.Organization organization = john.getOrganizations().get(0);
        assertEquals("Acme", organization.getName());
        assertEquals("CEO", organization.getPosition());

        // The photo is decoded from the stored PNG (width 3) and the same object comes back on the
        // next call; a contact without a photo row gives null.
        assertEquals(3, john.getPhoto().getWidth());
        assertSame(john.getPhoto(), john.getPhoto());
        assertNull(mHelper.getContactByLookup("ann").getPhoto());
        assertEquals(Uri.parse("content://com.android.contacts/contacts/lookup/john"), john.getLookupUri());
    }

    /**
     * The second half shows that a null lookup result is cached too. While a consumer is
     * subscribed, an insert is expected to clear the cache before the consumer runs, so the
     * consumer's own lookup already finds new. After the only consumer is removed, the cached null
     * for later stays in place until clearCache.
     */
    @Test
    public void changesClearTheCachesWhileSubscribed() {
        assertNull(mHelper.getContactByLookup("new"));
        final Object[] seen = new Object[1];
        Runnable consumer = new Runnable() {
            @Override
            public void run() { seen[0] = mHelper.getContactByLookup("new"); }
        };
        mHelper.getDataChangedSrc().add(consumer);
        addContact("New", "new");
        assertNotNull(seen[0]);

        mHelper.getDataChangedSrc().remove(consumer);
        // Removing the only consumer must unregister the helper's observer on
        // Contacts.CONTENT_URI.
        assertTrue(shadowOf(mResolver).getContentObservers(Contacts.CONTENT_URI).isEmpty());
        assertNull(mHelper.getContactByLookup("later"));
        addContact("Later", "later");
        assertNull(mHelper.getContactByLookup("later"));
        mHelper.clearCache();
        assertNotNull(mHelper.getContactByLookup("later"));
    }

    /**
     * With false, each call builds new objects: the ContactInfo, its photo and its list of
     * numbers.
     */
    @Test
    public void withoutCacheEveryCallReadsTheProvider() {
        ContactsHelperImp helper = new ContactsHelperImp(mContext, false);
        assertNotSame(helper.getContactByLookup("john"), helper.getContactByLookup("john"));
        ContactInfo john = helper.getContactByLookup("john");
        assertNotSame(john.getPhoto(), john.getPhoto());
        assertNotSame(john.getNumbers(), john.getNumbers());
    }

    /**
     * In the first case, an 11-digit number with a leading 8 loses its formatting and becomes +7
     * followed by the rest. Text containing letters comes back unchanged, and empty stays empty.
     * isNumber is expected to accept a partial number with +, a space and a bracket, and to reject
     * a single digit and anything that starts with a letter.
     */
    @Test
    public void numbers() {
        assertEquals("+79123456789", ContactInfo.normalizeNumber("8 (912) 345-67-89"));
        assertEquals("+15550100", ContactInfo.normalizeNumber("+1 555 0100"));
        assertEquals("call 12", ContactInfo.normalizeNumber("call 12"));
        assertEquals("", ContactInfo.normalizeNumber(""));
        assertTrue(ContactInfo.isNumber("+7 (9"));
        assertFalse(ContactInfo.isNumber("1"));
        assertFalse(ContactInfo.isNumber("a12"));
    }
}
