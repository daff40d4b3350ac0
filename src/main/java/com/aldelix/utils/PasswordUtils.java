package com.aldelix.utils;

/**
 * Password composition rule: at least three of the four kinds of character (uppercase letter,
 * lowercase letter, digit, special character). The minimum length of 8 is checked by the callers.
 */
public class PasswordUtils {

	public static boolean isPassWordCompliant(String password) {
		boolean hasUpper = false;
		boolean hasLower = false;
		boolean hasDigit = false;
		boolean hasSpecial = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (Character.isUpperCase(c))
				hasUpper = true;
			else if (Character.isLowerCase(c))
				hasLower = true;
			else if (Character.isDigit(c))
				hasDigit = true;
			else if (!Character.isLetter(c))
				hasSpecial = true;
		}
		int kinds = 0;
		if (hasUpper) kinds++;
		if (hasLower) kinds++;
		if (hasDigit) kinds++;
		if (hasSpecial) kinds++;
		return kinds >= 3;
	}
}
