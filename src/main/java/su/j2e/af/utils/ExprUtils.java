/*
 * Null fallback; both arguments are evaluated before the call is made.
 */
package su.j2e.af.utils;

public class ExprUtils {

    public static <T> T ifNotNull(T value, T otherwise) {
        return value != null ? value : otherwise;
    }
}
