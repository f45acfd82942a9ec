/*
 * Shows a modal dialog that asks for a new password twice, scores the strength of the first entry
 * as it is typed, and on save writes the new password into the given EpSystemUser object.
 * showPasswordDialog blocks until the dialog closes and returns that same user, or null if the
 * dialog was cancelled or closed from the window. All texts come from the static fields of
 * EpLogin, so they reflect what adoptLocalization set before construction. Nothing is saved to
 * disk here; the caller decides what to do with the returned user.
 */
package de.evbelor.components.login;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.evbelor.login.PasswordCheck;
import de.evbelor.login.model.EpSystemUser;
import de.evbelor.utils.Tools;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog to change the password of a system user
 */
public class EpPassword extends JDialog {
	/**
	 * Set to null by cancel or by closing the window; showPasswordDialog returns whatever this
	 * holds after the dialog closes.
	 */
	private EpSystemUser user;

	private PasswordScorePanel pwScore = new PasswordScorePanel();
	private JPasswordField pw1 = new JPasswordField();
	private JPasswordField pw2 = new JPasswordField();

	private AbstractAction saveAction = new AbstractAction(EpLogin.login_password_change_save){
		public void actionPerformed(ActionEvent arg0) {
			String tmpPw1 = new String(pw1.getPassword());
			String tmpPw2 = new String(pw2.getPassword());
			String error = null;
			// The rules are checked in order: both entries must match, the new password must
			// differ from the current one, admin may not have an empty password, and spaces are
			// not allowed; only the first failing rule is reported.
			if (tmpPw1.equals(tmpPw2)){
				// matchLogin with the new entry is true when it equals the current password, so
				// reusing the old password is rejected.
				if (user.matchLogin(user.getUsername(), pw1.getPassword())){
					error = EpLogin.login_password_change_different;
				} else if (user.getUsername().equals("admin") && tmpPw1.equals("")){
					error = EpLogin.login_password_change_empty;
				} else if (tmpPw1.indexOf(' ')!=-1){
					error = EpLogin.login_password_change_invalid;
				} else {
					// Sets both the stored and the logged in password so updateSystemUserPassword
					// can save it, and marks the password as changed.
					user.setPassword(pw1.getPassword());
					user.setLoggedInPassword(pw1.getPassword());
					user.setPwHasBeenChanged(true);
					
					setVisible(false);
					dispose();
				}
			} else {
				error = EpLogin.login_password_change_unequal;
			}
			if (error!=null) JOptionPane.showMessageDialog(getOwner(), error);
			// Both fields are cleared after every attempt, including a failed one, so the user
			// must type both again.
			pw1.setText("");
			pw2.setText("");
		}
	};

	private AbstractAction cancelAction = new AbstractAction(EpLogin.login_password_change_cancel){
		public void actionPerformed(ActionEvent arg0) {
			user=null;
			setVisible(false);
			dispose();
		}
	};
	private JButton saveBtn = new JButton(saveAction);
	private JButton cancelBtn = new JButton(cancelAction);

	public EpPassword(EpSystemUser user, Frame owner){
		super(owner, true);	
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(EpLogin.login_password_change_title);
		this.user=user;
		
		//closing the window is a cancel
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				// Only clears the result; DISPOSE_ON_CLOSE closes the window itself.
				EpPassword.this.user=null;
			}
		});
		
		// The score is recomputed on every edit of the first field; the repeat field is not
		// scored.
		pw1.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				pwScore.setScore(PasswordCheck.check(new String(pw1.getPassword())));				
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				pwScore.setScore(PasswordCheck.check(new String(pw1.getPassword())));				
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				pwScore.setScore(PasswordCheck.check(new String(pw1.getPassword())));				
			}
		});

		pw2.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				super.keyReleased(e);
				// Enter in the repeat field triggers save, so the check runs only once both
				// entries are typed.
				if(e.getKeyCode() == KeyEvent.VK_ENTER) saveBtn.doClick(); 
			}
		});
		
		Container c = getContentPane();
		FormLayout layout = new FormLayout("5dlu, pref, 10dlu, fill:100dlu, 5dlu ", "5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu");
		c.setLayout(layout);

		JLabel warnLabel = new JLabel(EpLogin.login_password_change_warning);
		warnLabel.setForeground(Color.RED);
		warnLabel.setFont(warnLabel.getFont().deriveFont(Font.BOLD));
		c.add(warnLabel, new CellConstraints(2,2,3,1));
		c.add(new JLabel(EpLogin.login_password_change_user), new CellConstraints(2,4));
		// Shows the description followed by the user name in parentheses, for example
		// "Administrator (admin)".
		c.add(new JLabel(user.getDescription()+" ("+user.getUsername()+")"), new CellConstraints(4,4));
		c.add(new JLabel(EpLogin.login_password_change_pw_score), new CellConstraints(2,6));
		c.add(pwScore, new CellConstraints(4,6));
		c.add(new JLabel(EpLogin.login_password_change_newpw), new CellConstraints(2,8));
		c.add(pw1, new CellConstraints(4,8));
		c.add(new JLabel(EpLogin.login_password_change_repeatpw), new CellConstraints(2,10));
		c.add(pw2, new CellConstraints(4,10));
		
		c.add(saveBtn, new CellConstraints(2,12));
		c.add(cancelBtn, new CellConstraints(4,12));
		
		pack();
	}

	private EpSystemUser getUser(){
		return user;
	}

	/**
	 * Shows the password change dialog
	 * @param u the user whose password is changed
	 * @param owner the parent frame which generates the dialog
	 */
	public static EpSystemUser showPasswordDialog(EpSystemUser u, Frame owner){
		EpPassword pw = new EpPassword(u, owner);

		Tools.centerComponent(pw, owner);
		pw.setVisible(true);
		// Runs only after the modal dialog has closed; it returns the same user object, now
		// updated, or null after a cancel.
		return pw.getUser();
	}
}
