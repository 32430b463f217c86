// Stand-in for utilcode 1.x RegexUtils (registry serves only 1.30.7, AndroidX-based): the simple mobile number rule.
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {
    // 11 digits starting with 1
    public static boolean isMobileSimple(CharSequence input) {
        return input != null && Pattern.matches("^1\\d{10}$", input);
    }
}
