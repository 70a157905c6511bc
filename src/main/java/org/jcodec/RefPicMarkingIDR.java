/*
 * Holds one static method, I, which returns its argument unchanged.
 */
package org.jcodec;

/** Name shell of com.appsee's hidden strings: I decodes nothing and hands back what it is given. */
public class RefPicMarkingIDR {
    public static String I(String s) {
        return s;
    }
}
