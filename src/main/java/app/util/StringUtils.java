/*
 * Two stateless helpers, one for string suffixes and one for phone number checks.
 */
package app.util;

public class StringUtils {
	
	public static String lastChars(String s, int x) {
			
		if (s.length() >= x) {
			return s.substring(s.length() - x);
		}
		
		return null;
	}

	public static boolean isValidPhoneNumber(String phoneNumber, String countryCode) {
		// The country code loses its first character, so "+44" accepts 9 digits, 0 plus 9 digits,
		// or 44 plus 9 digits.
		String pattern = "(^[0-9]{9}$)|(^0[0-9]{9}$)|(^" + countryCode.substring(1) + "[0-9]{9}$)";
		return phoneNumber.matches(pattern);
	}
}
