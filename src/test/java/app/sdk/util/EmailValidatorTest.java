package app.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The email checks of the login, register and reset screens. */
public class EmailValidatorTest {

    @Test
    public void blanksAndNonAsciiCanNeverBeInAnAddress() {
        // A plus sign, dots and subdomains pass isInvalid, which looks only at blanks and
        // non-ASCII characters.
        assertFalse(EmailValidator.isInvalid("ann.lee+x@mail.example.com"));
        assertTrue(EmailValidator.isInvalid("ann lee@x.com"));
        assertTrue(EmailValidator.isInvalid("ann@x.com\n"));
        assertTrue(EmailValidator.isInvalid("änn@x.com"));
        assertTrue(EmailValidator.isInvalid(null));
    }

    @Test
    public void anAddressIsNameAtDomainDotTld() {
        assertTrue(EmailValidator.isValid("ann.lee+x@mail.example.com"));
        assertFalse(EmailValidator.isValid("ann@x"));
        assertFalse(EmailValidator.isValid("@x.com"));
        assertFalse(EmailValidator.isValid("ann@@x.com"));
        // A one-letter top-level domain is too short for isValid.
        assertFalse(EmailValidator.isValid("ann@x.c"));
        assertFalse(EmailValidator.isValid(null));
    }
}
