package de.evbelor.login;

import de.evbelor.login.model.EpSystemUser;
import de.evbelor.login.model.EpSystemUserPool;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Access to the user database of the evbeLor (GET /webif/SecurityModule)
 */
public class SecurityAdapter {
	private URL baseURL;
	private int mode;

	/** An entry of the user list */
	public static class UserListItem {
		public final String username;

		public UserListItem(String username){
			this.username = username;
		}

		public String toString(){
			return username;
		}
	}

	/**
	 * @param baseURL the base URL of the evbeLor
	 * @param mode the access mode (no effect)
	 */
	public SecurityAdapter(URL baseURL, int mode){
		this.baseURL = baseURL;
		this.mode = mode;
	}

	/** @return the visible users; empty if the user database cannot be loaded */
	public UserListItem[] getSystemUserList(){
		List<UserListItem> list = new ArrayList<UserListItem>();
		try {
			for (Object o : loadUserPool().getDocument().getRootElement().getChildren("user")){
				Element user = (Element) o;
				if (!"false".equals(user.getAttributeValue("visible"))){
					list.add(new UserListItem(user.getAttributeValue("username")));
				}
			}
		} catch (IOException e) {
			return new UserListItem[0];
		}
		return list.toArray(new UserListItem[list.size()]);
	}

	/**
	 * Logs a system user in
	 * @return the user, or null if username or password are wrong
	 * @throws IOException if the user database cannot be loaded
	 */
	public EpSystemUser doSystemLogin(String username, char[] password) throws IOException {
		for (EpSystemUser user : loadUserPool().getUserArray()){
			if (user.matchLogin(username, password)) return user;
		}
		return null;
	}

	private EpSystemUserPool loadUserPool() throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(baseURL, "/webif/SecurityModule").openConnection();
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK){
				throw new IOException("HTTP " + con.getResponseCode() + " " + con.getURL());
			}
			try (InputStream is = con.getInputStream()) {
				return new EpSystemUserPool(is);
			} catch (JDOMException e) {
				throw new IOException(e);
			}
		} finally {
			con.disconnect();
		}
	}
}
