package de.evbelor.login;

/**
 * Scores the strength of a password
 */
public final class PasswordCheck {

	private PasswordCheck(){
	}

	/**
	 * Scores a password by its length (up to 12 characters) and by the classes of characters it holds
	 * (lower case, upper case, digit, other).
	 * @param password the password
	 * @return the score from 0 (weak) to 1 (strong)
	 */
	public static double check(String password){
		if (password == null || password.length() == 0) return 0;
		boolean lower = false, upper = false, digit = false, other = false;
		for (char ch : password.toCharArray()){
			if (Character.isLowerCase(ch)) lower = true;
			else if (Character.isUpperCase(ch)) upper = true;
			else if (Character.isDigit(ch)) digit = true;
			else other = true;
		}
		int classes = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
		return Math.min(password.length(), 12) / 12.0 * 0.6 + classes / 4.0 * 0.4;
	}
}
