/*
 * Joins two arrays into a new array that has the runtime type of the first.
 */
package su.j2e.af.utils;

import java.util.Arrays;

public class ArrayUtils {

    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
