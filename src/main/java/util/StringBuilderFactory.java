/*
 * Wraps new StringBuilder(start) so a caller can chain appends onto a seeded builder.
 */
package util;

public class StringBuilderFactory {

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }
}
