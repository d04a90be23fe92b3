/*
 * Declares contact queries that need the READ_CONTACTS permission, plus the column names and
 * cursor positions for the core contact fields that ContactInfo holds. The photo column names are
 * null when PHOTO_SUPPORTED is false, that is, below Honeycomb.
 */
package su.j2e.af.system.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;

import java.util.List;

import su.j2e.af.function.VoidSource;

@SuppressWarnings("WeakerAccess")
public interface ContactsHelper {

  boolean PHOTO_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

  String C_CONTACT_ID = Contacts._ID;
  String C_LOOKUP_KEY = Contacts.LOOKUP_KEY;
  String C_DISPLAY_NAME = Contacts.DISPLAY_NAME;
  String C_HAS_PHONE_NUMBER = Contacts.HAS_PHONE_NUMBER;
  String C_STARRED = Contacts.STARRED;
  String C_LAST_TIME_CONTACTED = Contacts.LAST_TIME_CONTACTED;
  /**
   * On platforms below Honeycomb this is null, as is the thumbnail column below, so a projection
   * holding it would then contain null.
   */
  @SuppressLint("InlinedApi")
  String C_PHOTO_URI = PHOTO_SUPPORTED ? Contacts.PHOTO_URI : null;
  @SuppressLint("InlinedApi")
  String C_PHOTO_THUMBNAIL_URI = PHOTO_SUPPORTED ? Contacts.PHOTO_THUMBNAIL_URI : null;

  /**
   * Positions named to match the C_ columns above in the same order, for reading a cursor whose
   * projection lists those columns that way.
   */
  int I_CONTACT_ID = 0;
  int I_LOOKUP_KEY = 1;
  int I_DISPLAY_NAME = 2;
  int I_HAS_NUMBER = 3;
  int I_STARRED = 4;
  int I_LAST_TIME_CONTACTED = 5;
  int I_PHOTO_URI = 6;
  int I_PHOTO_THUMBNAIL_URI = 7;


  @RequiresPermission(Manifest.permission.READ_CONTACTS)
  Cursor filterContactsByName(String filter,
                              String selection,
                              String[] selectionArgs,
                              String sortOrder);


  /**
   * The list results are marked non-null, while the single-contact lookups below may return null.
   */
  @RequiresPermission(Manifest.permission.READ_CONTACTS)
  @NonNull
  List<ContactInfo> getContactsByNumber(String number);


  @RequiresPermission(Manifest.permission.READ_CONTACTS)
  @NonNull
  List<ContactInfo> getContactsByName(String name);


  @RequiresPermission(Manifest.permission.READ_CONTACTS)
  @Nullable
  ContactInfo getContactByUri(Uri uri);


  @RequiresPermission(Manifest.permission.READ_CONTACTS)
  @Nullable
  ContactInfo getContactByLookup(String lookupKey);


  VoidSource getDataChangedSrc();


  void clearCache();

}
