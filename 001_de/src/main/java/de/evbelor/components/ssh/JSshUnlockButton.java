/*
 * Swing button with a lock icon that opens an SFTP unlock dialog for its container and follows
 * that container's readiness. It listens to the container so that ready and unready notices
 * disable and enable it, and it handles its own clicks.
 */
package de.evbelor.components.ssh;

import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.net.sftp.SftpContainerListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class JSshUnlockButton extends JButton implements SftpContainerListener, ActionListener {

    private SftpContainer sftpContainer;

    public JSshUnlockButton(String text) {
        super(text, new ImageIcon(JSshUnlockButton.class.getClassLoader().getResource("de/evbelor/components/ssh/lock.gif")));
        addActionListener(this);
    }

    /**
     * Sets the SFTP container for this button to unlock. The control gets deactivated if the container
     * is already initialized.
     *
     * @param sftpContainer SFTP container to unlock
     */
    public void setSftpContainer(SftpContainer sftpContainer) {
        // Detaching from the old container stops its later events from toggling this button.
        if (this.sftpContainer != null) {
            this.sftpContainer.removeSftpContainerListener(this);
        }
        this.sftpContainer = sftpContainer;
        // With a null container the enabled state is left unchanged.
        if (this.sftpContainer != null) {
            // Matches the container's current readiness before listening for later changes.
            setEnabled(sftpContainer != null && !sftpContainer.isReady());
            this.sftpContainer.addSftpContainerListener(this);
        }
    }

    @Override
    public void sftpConnectionReady() {
        setEnabled(false);
    }

    @Override
    public void sftpConnectionUnready() {
        setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int result = SftpUnlockDialog.open(this, sftpContainer);
        // After a cancelled dialog the button is enabled so the user can try again.
        if (result == SftpUnlockDialog.UNLOCK_CANCELLED) {
            setEnabled(true);
        }
    }
}
