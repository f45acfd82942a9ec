/*
 * Asks for a passphrase in a modal dialog and passes it to SftpContainer.init on a background
 * thread. A second thread polls the shared volatile unlockStatus every 100 ms until it leaves
 * UNLOCK_RUNNING. Then, on the event thread, it either hides the dialog (success or cancel) or
 * shows the error text and re-enables input for another try. Cancel, Escape and the window close
 * all end up in the windowClosing handler, which marks the attempt cancelled and interrupts both
 * threads. open blocks on the modal setVisible and returns the final unlockStatus.
 */
package de.evbelor.components.ssh;

import de.evbelor.components.WindowUtils;
import de.evbelor.net.sftp.EvbeLorSftpException;
import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class SftpUnlockDialog extends JDialog {

    /**
     * UNLOCK_RUNNING is both the initial state and the state while an init call is in progress.
     */
    public static final int UNLOCK_RUNNING = -1;
    public static final int UNLOCK_SUCCESS = 0;
    public static final int UNLOCK_FAILED = 1;
    public static final int UNLOCK_CANCELLED = 2;
    private SftpContainer sftpContainer;

    /**
     * Defaults that adoptLocalization replaces; they are read when a dialog is built, so they must
     * be set before open is called.
     */
    private static String STRING_DIALOG_TITLE = "Login evbeLor";
    private static String STRING_PASSPHRASE = "evbeLor String";
    private static String STRING_PASSPHRASE_ERROR = "<html><font color=red>Invalid evbeLor String</font></html>";
    private static String STRING_BUTTON_OK = "OK";
    private static String STRING_BUTTON_CANCEL = "Cancel";

    public static void adoptLocalization(Messages msg) {
        STRING_DIALOG_TITLE = msg.getString("sftpunlock.dialog.title");
        STRING_PASSPHRASE = msg.getString("sftpunlock.dialog.passphrase");
        STRING_PASSPHRASE_ERROR = msg.getString("sftpunlock.dialog.error");
        STRING_BUTTON_OK = msg.getString("sftpunlock.dialog.ok");
        STRING_BUTTON_CANCEL = msg.getString("sftpunlock.dialog.cancel");
    }

    private SftpUnlockDialog(Dialog owner, SftpContainer sftpContainer) {
        super(owner, "Secure Connection", true);
        this.sftpContainer = sftpContainer;
        prepareDialog();
    }

    private SftpUnlockDialog(Frame owner, SftpContainer sftpContainer) {
        super(owner, true);
        this.sftpContainer = sftpContainer;
        prepareDialog();
    }

    private void prepareDialog() {
        // Overrides the title passed by the Dialog-owner constructor with the localized title.
        setTitle(STRING_DIALOG_TITLE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // A success is left as is, but an attempt still running or a failed one becomes
                // cancelled. Setting the status before interrupting lets the polling loop, which
                // ignores interrupts, see a non-running state and stop.
                if (unlockStatus == UNLOCK_RUNNING || unlockStatus == UNLOCK_FAILED) {
                    unlockStatus = UNLOCK_CANCELLED;
                }
                if (unlockThread != null) {
                    unlockThread.interrupt();
                    unlockThread = null;
                }
                if (unlockWaitThread != null) {
                    unlockWaitThread.interrupt();
                    unlockWaitThread = null;
                }
            }
        });
        createContents();
    }

    private JPasswordField inputPassphrase;
    private JLabel labelInfo;
    private JButton btnOK, btnCancel;
    private Thread unlockThread;
    private Thread unlockWaitThread;
    /**
     * Volatile because it is written by the worker thread and the event thread and read by the
     * polling thread.
     */
    private volatile int unlockStatus = UNLOCK_RUNNING;

    private void createContents() {

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout(10, 10));

        JPanel pnlContent = new JPanel(new GridLayout(2, 1, 5, 0));
        contentPane.add(pnlContent, BorderLayout.CENTER);
        labelInfo = new JLabel(STRING_PASSPHRASE);
        pnlContent.add(labelInfo);
        inputPassphrase = new JPasswordField();
        inputPassphrase.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                // Enter and Escape go through doClick, so the keyboard uses the same handlers as
                // the OK and Cancel buttons.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    btnOK.doClick();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    btnCancel.doClick();
                }
            }
        });

        pnlContent.add(inputPassphrase);
        inputPassphrase.setPreferredSize(new Dimension(250, inputPassphrase.getPreferredSize().height));

        JPanel pnlButtons = new JPanel();
        contentPane.add(pnlButtons, BorderLayout.SOUTH);
        btnOK = new JButton(STRING_BUTTON_OK);
        btnOK.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                tryUnlock(inputPassphrase.getPassword());
            }
        });
        pnlButtons.add(btnOK);

        btnCancel = new JButton(STRING_BUTTON_CANCEL);
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                unlockStatus = UNLOCK_CANCELLED;
                // The status is set first; the dispatched WINDOW_CLOSING then runs the close
                // handler and the dialog's default close operation.
                dispatchEvent(new WindowEvent(SftpUnlockDialog.this, WindowEvent.WINDOW_CLOSING));
            }
        });
        pnlButtons.add(btnCancel);

        pack();
        inputPassphrase.requestFocus();
        // open later calls setLocationRelativeTo, which sets the dialog's location again after
        // this centering.
        WindowUtils.centerComponent(this, getOwner());
    }

    private void tryUnlock(final char[] password) {
        if (password != null) {
            // Input and OK stay disabled while init runs, so only one attempt runs at a time;
            // Cancel stays enabled.
            inputPassphrase.setEnabled(false);
            btnOK.setEnabled(false);
            unlockThread = new Thread() {

                @Override
                public void run() {
                    try {
                        // init runs off the event thread so the dialog stays responsive; success
                        // is recorded only if init returns without throwing EvbeLorSftpException.
                        sftpContainer.init(new String(password));
                        unlockStatus = UNLOCK_SUCCESS;
                    } catch (final EvbeLorSftpException ex) {
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                // The error message box is shown on the event thread, because
                                // Swing components must be used from it.
                                JOptionPane.showMessageDialog(SftpUnlockDialog.this, ex.getLocalizedMessage());
                            }
                        });
                        unlockStatus = UNLOCK_FAILED;
                    }
                    unlockThread = null;
                }
            };

            unlockWaitThread = new Thread() {

                @Override
                public void run() {
                    // Polls every 100 ms; interruptions are swallowed, so only a change of status
                    // ends the loop.
                    while (unlockStatus == UNLOCK_RUNNING) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                        }
                    }
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            // Hiding the dialog on success or cancel releases the blocked
                            // setVisible in open. On failure the error label is shown and input is
                            // re-enabled for a retry.
                            if (unlockStatus == UNLOCK_SUCCESS || unlockStatus == UNLOCK_CANCELLED) {
                                setVisible(false);
                            } else {
                                labelInfo.setText(STRING_PASSPHRASE_ERROR);
                                btnOK.setEnabled(true);
                                inputPassphrase.setEnabled(true);
                            }
                        }
                    });
                    unlockWaitThread = null;
                }
            };

            // The status is reset before the threads start; left at UNLOCK_FAILED from an earlier
            // try, it would let the polling loop exit at once.
            unlockStatus = UNLOCK_RUNNING;
            unlockThread.start();
            unlockWaitThread.start();
        }
    }

    public static int open(Component c, SftpContainer sftpContainer) {
        SftpUnlockDialog d = new SftpUnlockDialog(JOptionPane.getFrameForComponent(c), sftpContainer);
        d.setLocationRelativeTo(c);
        d.setVisible(true);
        // Read after the modal dialog is hidden; the close handler has already turned a running or
        // failed state into UNLOCK_CANCELLED.
        return d.unlockStatus;
    }

    public static int open(Dialog owner, SftpContainer sftpContainer) {
        SftpUnlockDialog d = new SftpUnlockDialog(owner, sftpContainer);
        d.setLocationRelativeTo(owner);
        d.setVisible(true);
        return d.unlockStatus;
    }
}
