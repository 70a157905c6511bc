/*
 * Static string helpers: hex-encoded message digests, joining, UTC date formatting, and extracting
 * text after or before the last separator. Also provides blank checks and case-insensitive
 * comparison that tolerate null.
 */
package com.appsee;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.jcodec.AbstractMP4MuxerTrack;
import org.jcodec.RefPicMarkingIDR;

class StringUtils {

  public final static String digestToHex(byte[] data) throws Exception {
    MessageDigest md;
    md = MessageDigest.getInstance(AbstractMP4MuxerTrack.I(""));
    md.update(data);
    byte byteData[] = md.digest();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < byteData.length; i++) {
      // Masking with 0xff maps a negative byte into 0..255, so -1 becomes "ff" rather than a
      // sign-extended value. The loop then prepends the pad string until each byte has at least
      // two characters.
      String hex = Integer.toHexString(0xff & byteData[i]);
      while (hex.length() < 2)
        hex = RefPicMarkingIDR.I("") + hex;
      sb.append(hex);
    }
    return sb.toString();
  }

  /**
   * Returns null, not an empty string, for a null or empty iterable. Otherwise it returns the
   * first item followed by each later item prefixed with the delimiter, so a, b, c with "," gives
   * "a,b,c".
   */
  public static String join(final Iterable<String> list, final String delimiter) {
    if (list != null && list.iterator().hasNext()) {
      Iterator<String> it = list.iterator();
      StringBuilder sb = new StringBuilder();
      sb.append(it.next());
      while (it.hasNext()) {
        sb.append(delimiter + it.next());
      }
      return sb.toString();
    }
    return null;
  }

  public static String formatUtc(Date date) {
    // Building the formatter per call means no SimpleDateFormat instance, which is not
    // thread-safe, is shared between callers.
    SimpleDateFormat sdf = new SimpleDateFormat(RefPicMarkingIDR.I(""), Locale.ENGLISH);
    sdf.setTimeZone(TimeZone.getTimeZone(AbstractMP4MuxerTrack.I("")));
    return sdf.format(date);
  }

  /**
   * Returns null for null or blank input or when the separator is absent. Otherwise it returns
   * everything after its last occurrence, lower-cased.
   */
  public static String getFileExtension(String value) {
    if ((value == null) || (isBlankString(value)))
      return null;

    final int index = value.lastIndexOf(RefPicMarkingIDR.I(""));

    if (index < 0)
      return null;

    return value.substring(index + 1).toLowerCase();
  }

  public static boolean isBlank(CharSequence value) {
    return (value == null)
            ? true
            : isBlankString(value.toString());
  }

  public static String getPrefix(String value) {
    if ((value == null) || (isBlankString(value)))
      return null;

    final int index = value.lastIndexOf(AbstractMP4MuxerTrack.I(""));
    String prefix;

    // An index of 0 also gives null, so a separator only at the very start yields no prefix.
    if (index >= 1)
      prefix = value.substring(0, index);
    else {
      prefix = null;
    }

    return prefix;
  }

  /**
   * Two nulls count as equal and one null as unequal. Otherwise both sides are trimmed and
   * lower-cased before comparing.
   */
  public static boolean equalsIgnoreCase(String str1, String str2) {
    if ((str1 == null) && (str2 == null)) {
      return true;
    }
    if ((str1 == null) || (str2 == null)) {
      return false;
    }
    return str1.trim().toLowerCase().equals(str2.trim().toLowerCase());
  }

  public final static String hashString(String s) throws Exception {
    // getBytes() uses the platform default charset, so the hash of non-ASCII text can depend on
    // it.
    return digestToHex(s.getBytes());
  }

  public static boolean isBlankString(String value) {
    return (value == null) || (value.length() == 0) || (value.trim().length() == 0);
  }
}
