/*
 * Two separate regex checks; a null email is treated as invalid by both.
 */
package app.sdk.util;

import java.util.regex.Pattern;

/**
 * Email checks for the account screens: isInvalid finds what can never be in an address
 * (blanks, non-ASCII), isValid tests the form name@domain.tld.
 */
public class EmailValidator {

    private static final Pattern ILLEGAL = Pattern.compile("[\\s\\x00-\\x1f\\x7f-\\uffff]");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isInvalid(String email) {
        return email == null || ILLEGAL.matcher(email).find();
    }

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
