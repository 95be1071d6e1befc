/*
 * Stand-in for StringMatcher of the woozzu android library, which no package registry serves.
 * match(value, keyword) tells whether value starts with keyword, ignoring case.
 */
package com.woozzu.android.util;

public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        return value.toUpperCase().startsWith(keyword.toUpperCase());
    }
}
