/*
 * Shows a modal login dialog. Its editable combo box lists the users returned by the
 * SecurityAdapter, and its login action authenticates the chosen name and typed password through
 * that adapter. showLoginDialog blocks while the dialog is open, then reads the result and, if the
 * user's changePassword() is true, opens EpPassword and returns what that dialog yields. The
 * public static strings hold the texts for both dialogs; adoptLocalization replaces them, and it
 * must run before a dialog is built because the texts are read when labels and actions are
 * created. updateSystemUserPassword works on its own: it reloads a user file through a
 * FileInterface, sets one user's new password and writes the file back.
 */
package de.evbelor.components.login;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.evbelor.components.JButtonBar;
import de.evbelor.login.SecurityAdapter;
import de.evbelor.login.model.EpSystemUser;
import de.evbelor.login.model.EpSystemUserPool;
import de.evbelor.net.sftp.FileInterface;
import de.evbelor.utils.Tools;
import de.evbelor.utils.localization.Messages;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.jdom.output.XMLOutputter;

/**
 * Login dialog for the system users
 */
public class EpLogin extends JDialog {

	/** Text for the login label in the user-id panel */
	public static String useredit_main_username = "Username";

	/** Text for the password label in the user-id panel */
	public static String useredit_main_password = "Password";

	/** Text for the window title */
	static public String dialog_password_title = "Login";

	/** Label text if the login cannot be performed */
	static public String dialog_password_label_no_login_available="Unable to log in at this time!";

	/**  Login failed label text */
	static public String dialog_password_label_error="Username or password not found!";

	/**  Login button text */
	static public String dialog_password_button_login="Login";

	/**  Cancel button text */
	static public String dialog_password_button_cancel="Cancel";

	static public String login_rescue="The user configuration cannot be loaded. Please login as 'admin' with the rescue password";
	static public String login_empty="The user configuration is empty. Please open the ConfigTool to fix this.";

	//---------------------------------------------------------------------------------------------------------------
	//Password Change Dialog
	static public String login_password_save_success = "The new password has been saved!";
	static public String login_password_save_failed = "Unable to save the new password!";
	/**
	 * Texts for the password change dialog; EpPassword reads these fields when it builds its
	 * labels and actions, so a new value only affects dialogs created afterwards.
	 */
	static public String login_password_change_title = "Password";
	static public String login_password_change_warning = "Please choose a new password.";
	static public String login_password_change_user = "User";
	static public String login_password_change_pw_score = "Password Security";
	static public String login_password_change_newpw = "New Password";
	static public String login_password_change_repeatpw = "Repeat Password";
	static public String login_password_change_save = "Save";
	static public String login_password_change_cancel = "Cancel";
	static public String login_password_change_different = "Different";
	static public String login_password_change_empty = "Empty";
	static public String login_password_change_invalid = "Invalid";
	static public String login_password_change_unequal = "Unequal";


	/**
	 * Editable, so the selected item is either a String the user typed or a
	 * SecurityAdapter.UserListItem picked from the list; login() handles both cases.
	 */
	private JComboBox username = new JComboBox();
	private JPasswordField password = new JPasswordField();
	private SecurityAdapter sec;
	/**
	 * Stays null until login() succeeds, so a cancelled or closed dialog makes getUser() return
	 * null.
	 */
	private EpSystemUser returnUser = null;


	/**
	 * The action label is copied from the static text when the instance is created, so a later
	 * adoptLocalization call does not relabel an existing dialog.
	 */
	private AbstractAction login = new AbstractAction(dialog_password_button_login){
		public void actionPerformed(ActionEvent arg0) {
			login();	
		}
	};

	/**
	 * Closes without setting returnUser, which makes showLoginDialog return null.
	 */
	private AbstractAction cancel = new AbstractAction(dialog_password_button_cancel){
		public void actionPerformed(ActionEvent arg0) {
			setVisible(false);
			dispose();	
		}
	};

	/**
	 * These buttons are never added to the layout; the key listener calls doClick on them to fire
	 * the same actions that the button bar shows.
	 */
	private JButton loginBtn = new JButton(login);
	private JButton cancelBtn = new JButton(cancel);

	/**
	 * Each text is replaced with the translation for its key, login.* for the login dialog and
	 * pwchange.* for the password change dialog; login_rescue and login_empty are left as they
	 * are.
	 */
	public static void adoptLocalization(Messages language) {
		useredit_main_username=language.getString("login.username");
		useredit_main_password=language.getString("login.password");
		dialog_password_title=language.getString("login.dialog.title");
		dialog_password_label_no_login_available=language.getString("login.dialog.label.no_login_available");
		dialog_password_label_error=language.getString("login.dialog.label.error");
		dialog_password_button_login=language.getString("login.dialog.button.login");
		dialog_password_button_cancel=language.getString("login.dialog.button.cancel");
		
		login_password_change_title = language.getString("pwchange.dialog.title");
		login_password_change_warning = language.getString("pwchange.dialog.warning");
		login_password_change_user=language.getString("pwchange.dialog.user");
		login_password_change_pw_score=language.getString("pwchange.dialog.pwscore");
		login_password_change_newpw=language.getString("pwchange.dialog.newpw");
		login_password_change_repeatpw=language.getString("pwchange.dialog.repeatpw");
		login_password_change_save=language.getString("pwchange.dialog.save");
		login_password_change_cancel=language.getString("pwchange.dialog.cancel");
		login_password_change_different=language.getString("pwchange.dialog.different");
		login_password_change_empty=language.getString("pwchange.dialog.empty");
		login_password_change_invalid=language.getString("pwchange.dialog.invalid");
		login_password_change_unequal=language.getString("pwchange.dialog.unequal");
		
		login_password_save_success=language.getString("pwchange.dialog.save.success"); 
		login_password_save_failed=language.getString("pwchange.dialog.save.failed");
	}

	/**
	 * Login dialog
	 * @param sec SecurityAdapter direct access to the User-database file
	 * @param owner the parent frame which generates the dialog
	 */
	public EpLogin(SecurityAdapter sec, Frame owner){
		// Modal, so setVisible(true) in showLoginDialog blocks until this dialog is hidden or
		// disposed.
		super(owner, true);
		this.sec=sec;		
		setTitle(dialog_password_title);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		buildInterface(owner);
	}

	/**
	 * Creates an empty dialog without any content; the arguments are ignored.
	 */
	public EpLogin(String title, int defaultCloseOperation){
	}

	private void buildInterface(Frame owner) {
		Container c = getContentPane();
		// Columns are margin, label, gap, input and margin; rows are user name, password and
		// button bar, separated by 5dlu gaps; the CellConstraints below index this grid from 1.
		FormLayout layout = new FormLayout("5dlu, 50dlu, 5dlu, 80dlu, 5dlu", "5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu");
		c.setLayout(layout);
		SecurityAdapter.UserListItem[] list = sec.getSystemUserList();
		username.setEditable(true);
		for (int i = 0; i<list.length; i++){
			username.addItem(list[i]);
		}
		// Leaves the editable field empty instead of preselecting the first listed user.
		username.setSelectedItem("");

		//add ENTER (login) and ESCAPE (cancel) key listener to both inputs (user + password)
		KeyAdapter keyListener = new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				super.keyReleased(e);
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					// Enter and Escape go through doClick, so they behave exactly like clicking
					// the login or cancel button.
					loginBtn.doClick(); 
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE){
					cancelBtn.doClick();
				}
			}
		};
		username.addKeyListener(keyListener);
		password.addKeyListener(keyListener);

		c.add(new JLabel(useredit_main_username), new CellConstraints(2,2));
		c.add(new JLabel(useredit_main_password), new CellConstraints(2,4));
		c.add(username , new CellConstraints(4,2));
		c.add(password , new CellConstraints(4,4));

		JButtonBar button = new JButtonBar(110);
		button.setRightButtons(login, cancel);
		// The button bar spans columns 2 to 4 of row 6, below both inputs.
		c.add(button, new CellConstraints(2,6,3,1));

		pack();		
	}

	/** Method that generates a SystemUser if the given password matches */
	public void login(){
		// Any other item type, such as null, skips both branches and leaves returnUser as it was
		// (normally null), so the failure message is shown.
		Object u = username.getSelectedItem();
		try {
			if(u instanceof String) {	
				returnUser = sec.doSystemLogin((String)u, this.password.getPassword());
			}
			else if (u instanceof SecurityAdapter.UserListItem){
				returnUser = sec.doSystemLogin((((SecurityAdapter.UserListItem)u).username), this.password.getPassword());
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(getOwner(), dialog_password_label_no_login_available);
			return;
		}
		if (returnUser == null){
			JOptionPane.showMessageDialog(getOwner(), dialog_password_label_error);
			// Clearing both fields and refocusing the user box lets the user retry at once.
			username.setSelectedItem("");
			password.setText("");
			username.requestFocus();
		} else {
			// The plain password is kept on the user object; updateSystemUserPassword later reads
			// it back through getLoggedInPassword().
			returnUser.setLoggedInPassword(password.getPassword());
			setVisible(false);
			dispose();
		}
	}


	/** 
	 * Function to get the SystemUser after a login.
	 * @return Returns the generated SystemUser
	 */
	public EpSystemUser getUser(){
		return returnUser;
	}

	/**
	 * Shows the login dialog
	 * @param sec SecurityAdapter direct access to the User-database file
	 * @param owner the parent frame which generates the dialog
	 */
	public static EpSystemUser showLoginDialog(SecurityAdapter sec, Frame owner){
		EpLogin login = new EpLogin(sec, owner);

		Tools.centerComponent(login, owner);
		// Blocks here because the dialog is modal; getUser is read only after it has closed.
		login.setVisible(true);
		EpSystemUser u = login.getUser();
		// EpPassword returns null when it is cancelled, so a user who skips the change gets null
		// from this method as well.
		if (u != null && u.changePassword()){
			//show the password-change dialog
			u = EpPassword.showPasswordDialog(u, owner);
		}
		return u;
	}

	/**
	 * Update the user-file and save the password
	 * @return true if the user-file has been written and the notification sent, false otherwise
	 */
	public static boolean updateSystemUserPassword(final FileInterface fi, final URL baseURL, String userFile, EpSystemUser u) {
		// Returns false if reading or parsing the file fails, if no user has the same name, or if
		// saving fails; every exception is printed and swallowed.
		try {
			final String uf = userFile;
			// The pool is built from the current file content, and its save is overridden to
			// serialize the whole document as XML, write it back to the same path and notify the
			// web interface.
			EpSystemUserPool usr = new EpSystemUserPool(fi.readFromFile(userFile, true)){
				@Override
				public boolean save(EpSystemUser user) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					try {
						(new XMLOutputter()).output(getDocument(), os);
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					try {
						fi.writeToFile(uf, os.toByteArray());
						// A failed notification makes the result false even though the file has
						// already been written.
						if (!Tools.sendHTTPConfigNotification(new URL(baseURL, "/webif/LocalSysMsg"), (short) 32, (byte) 0, "configUserData"))
							return false;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}
			};
			EpSystemUser users[] = usr.getUserArray();
			// Only the first user with a matching name is updated, and the method returns right
			// after saving.
			for(EpSystemUser user: users){
				if(user.getUsername().equals(u.getUsername())){
					// Uses the logged in password, which EpPassword sets when a change is saved,
					// as the new stored password.
					user.setPassword(u.getLoggedInPassword());
					return usr.save(user);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
