package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void phoneRuleAcceptsNineDigitsWithOptionalZeroOrCountryCode() {
        assertTrue(StringUtils.isValidPhoneNumber("501234567", "+966"));
        assertTrue(StringUtils.isValidPhoneNumber("0501234567", "+966"));
        assertTrue(StringUtils.isValidPhoneNumber("966501234567", "+966"));

        assertFalse(StringUtils.isValidPhoneNumber("50123456", "+966"));
        assertFalse(StringUtils.isValidPhoneNumber("1501234567", "+966"));
        assertFalse(StringUtils.isValidPhoneNumber("+966501234567", "+966"));
        assertFalse(StringUtils.isValidPhoneNumber("971501234567", "+966"));
        assertFalse(StringUtils.isValidPhoneNumber("50123456a", "+966"));
    }
}
