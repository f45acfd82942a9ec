package de.evbelor.login.model;

import de.pelravan.globals.HashUtils;

import org.jdom.Element;

/**
 * A system user, backed by its user element of the ep2users document
 */
public class EpSystemUser {
	private Element user;
	private char[] loggedInPassword = null;
	private boolean pwHasBeenChanged = false;

	EpSystemUser(Element user){
		this.user = user;
	}

	public String getUsername(){
		return user.getAttributeValue("username");
	}

	public String getDescription(){
		return user.getAttributeValue("name");
	}

	/** @return the id of the user, used as BMX login id */
	public String getLoginId(){
		return user.getAttributeValue("id");
	}

	/**
	 * Checks the given credentials against this user
	 * @return true if the username is this user's and the hash of the password matches the stored one
	 */
	public boolean matchLogin(String username, char[] password){
		String hash = user.getAttributeValue("password");
		if (username == null || password == null || hash == null) return false;
		return username.equals(getUsername()) && hash.equalsIgnoreCase(HashUtils.doHash(username, new String(password)));
	}

	/** Writes the hash of the new password into the user element */
	public void setPassword(char[] password){
		user.setAttribute("password", HashUtils.doHash(getUsername(), new String(password)));
		user.setAttribute("changepw", "false");
	}

	/** Keeps the password of the login in memory (never written to the user element) */
	public void setLoggedInPassword(char[] password){
		loggedInPassword = password.clone();
	}

	public char[] getLoggedInPassword(){
		return loggedInPassword;
	}

	public void setPwHasBeenChanged(boolean changed){
		pwHasBeenChanged = changed;
	}

	/** @return true if the user has to change the password */
	public boolean changePassword(){
		return "true".equals(user.getAttributeValue("changepw"));
	}
}
