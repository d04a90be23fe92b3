/*
 * Holds one contact's core fields, set once at construction, and fetches everything else (numbers,
 * emails, addresses, websites, notes, organizations, photo) on each call through an
 * ExtInfoProvider passed in by same-package code. Static helpers build a lookup Uri from a lookup
 * key and clean or test phone-number strings. Number and Organization are the value types the
 * provider returns.
 */
package su.j2e.af.system.contacts;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ContactInfo {

  public static Uri getLookupUri(String lookupKey) {
    return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
  }


  /**
   * Keeps only the characters PhoneNumberUtils counts as non-separators, returns the input
   * unchanged if any other letter appears, and gives "" for null or empty input. Example: "8 912
   * 345-67-89" becomes "89123456789", which has 11 characters starting with 8, so the leading 8 is
   * replaced by "+7", giving "+79123456789".
   */
  @SuppressWarnings("unused")
  public static String normalizeNumber(String number) {
    if (TextUtils.isEmpty(number)) return "";
    final StringBuilder sb = new StringBuilder(number.length());
    for (char c : number.toCharArray()) {
      if (PhoneNumberUtils.isNonSeparator(c)) {
        sb.append(c);
      }
      else if (Character.isLetter(c)) { return number; }
    }
    if (sb.length() == 11 && sb.charAt(0) == '8') {
      sb.replace(0, 1, "+7");
    }
    return sb.toString();
  }


  /**
   * Any letter gives false, and at least two digits are needed; s must not be null. Example: "1-2"
   * is true, "+1" is false with only one digit, and "12a" is false.
   */
  public static boolean isNumber(String s) {
    int digitCount = 0;
    for (char c : s.toCharArray()) {
      if (Character.isLetter(c)) return false;
      if (Character.isDigit(c)) digitCount++;
    }
    return digitCount >= 2;
  }


  public static class Number {

    public final String number;
    public final String label;


    public Number(String number, String label) {
      this.number = number;
      this.label = label;
    }
  }

  public static class Organization implements Serializable {

    private String name = "";
    private String position = "";


    public String getName() { return name;}

    public String getPosition() {return position;}

    /**
     * Null or whitespace-only values are ignored, so the previous value stays; both fields start
     * as an empty string.
     */
    public void setName(String name) {
      if (isValid(name)) this.name = name;
    }

    public void setPosition(String position) {
      if (isValid(position)) this.position = position;
    }


    private boolean isValid(String s) {
      return s != null && TextUtils.getTrimmedLength(s) > 0;
    }
  }


  public final long id;
  @Nullable public final String lookupKey;
  @NonNull public final String displayName;
  public final boolean hasNumbers;
  public final boolean starred;
  public final long lastContacted;
  @Nullable public final Uri photoUri;
  @Nullable public final Uri photoThumbUri;
  private Uri mLookupUri;

  private final ExtInfoProvider mExtInfoProvider;


  /**
   * A null display name becomes an empty string, and a null or empty photo string becomes a null
   * Uri instead of being parsed.
   */
  ContactInfo(long id, String lookupKey, String displayName,
              boolean hasNumbers, boolean starred, long lastContacted,
              String photoUri, String photoThumbUri,
              ExtInfoProvider extInfoProvider) {
    this.id = id;
    this.lookupKey = lookupKey;
    this.displayName = displayName != null ? displayName : "";
    this.hasNumbers = hasNumbers;
    this.starred = starred;
    this.lastContacted = lastContacted;

    this.photoUri = !TextUtils.isEmpty(photoUri) ? Uri.parse(photoUri) : null;
    this.photoThumbUri = !TextUtils.isEmpty(photoThumbUri) ? Uri.parse(photoThumbUri) : null;
    mExtInfoProvider = extInfoProvider;
  }


  /**
   * Built on the first call and reused afterwards.
   */
  public Uri getLookupUri() {
    if (mLookupUri == null) mLookupUri = getLookupUri(lookupKey);
    return mLookupUri;
  }

  public List<Number> getNumbers() {return mExtInfoProvider.getNumbers(this);}

  public List<String> getEmails() { return mExtInfoProvider.getEmails(this); }

  public List<String> getAddresses() { return mExtInfoProvider.getAddresses(this); }

  public List<String> getWebsites() { return mExtInfoProvider.getWebsites(this); }

  public List<String> getNotes() { return mExtInfoProvider.getNotes(this); }

  public List<Organization> getOrganizations() { return mExtInfoProvider.getOrganizations(this); }

  public Bitmap getPhoto() {
    return mExtInfoProvider.getContactPhoto(this);
  }


  /**
   * Supplies the data ContactInfo does not store. Each getter in ContactInfo forwards to it with
   * itself as the argument, and ContactInfo caches none of the results.
   */
  interface ExtInfoProvider {

    List<Number> getNumbers(ContactInfo ci);

    List<String> getEmails(ContactInfo ci);

    List<String> getAddresses(ContactInfo ci);

    List<String> getWebsites(ContactInfo ci);

    List<String> getNotes(ContactInfo ci);

    List<Organization> getOrganizations(ContactInfo ci);

    Bitmap getContactPhoto(ContactInfo ci);
  }
}
