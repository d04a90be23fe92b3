/*
 * Builds android Bundle objects by chaining put calls on one wrapped Bundle and returning it from
 * build. The static from shortcuts each make a one-entry Bundle. Every put writes straight into
 * the wrapped Bundle, so build can be called at any point and returns that same instance.
 */
package su.j2e.af.system;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleBuilder {

  private final Bundle mBundle;

  @SuppressWarnings("SpellCheckingInspection")
  public static Bundle from(String key, String value) {
    return new BundleBuilder().put(key, value).build();
  }

  public static Bundle from(String key, int value) {
    return new BundleBuilder().put(key, value).build();
  }

  public static Bundle from(String key, int[] value) {
    return new BundleBuilder().put(key, value).build();
  }

  public static Bundle from(String key, String[] value) {
    return new BundleBuilder().put(key, value).build();
  }

  public static Bundle from(String key, ArrayList<String> value) {
    return new BundleBuilder().put(key, value).build();
  }

  @SuppressWarnings("SpellCheckingInspection")
  public static Bundle from(String key, Serializable value) {
    return new BundleBuilder().put(key, value).build();
  }


  public BundleBuilder() {
    this(new Bundle());
  }

  /**
   * Wraps the given Bundle rather than a copy, so puts change the caller's Bundle and build
   * returns that same object.
   */
  public BundleBuilder(Bundle bundle) {
    mBundle = bundle;
  }

  public Bundle build() {
    return mBundle;
  }

  public BundleBuilder put(String key, String value) {
    mBundle.putString(key, value);
    return this;
  }

  public BundleBuilder put(String key, int value) {
    mBundle.putInt(key, value);
    return this;
  }

  /**
   * Overloads are picked by static type. A String, String[], int[] or ArrayList<String> goes to
   * its own overload even though each is Serializable, but one held in a Serializable variable
   * lands here.
   */
  public BundleBuilder put(String key, Serializable object) {
    mBundle.putSerializable(key, object);
    return this;
  }

  public BundleBuilder put(String key, String[] stringArray) {
    mBundle.putStringArray(key, stringArray);
    return this;
  }

  public BundleBuilder put(String key, ArrayList<String> stringArrayList) {
    mBundle.putStringArrayList(key, stringArrayList);
    return this;
  }

  public BundleBuilder put(String key, int[] intArray) {
    mBundle.putIntArray(key, intArray);
    return this;
  }

}
