/*
 * Shows a modal dialog with a bold message, a masked PIN field and an on-screen keypad of ten
 * digit keys plus a C key that edit that field. OK copies the field text into result and hides the
 * dialog, while Cancel clears result and hides it. open builds the dialog for the frame of a
 * component and blocks in setVisible(true) until it is hidden, then disposes it and returns
 * result. The static label strings are read while the constructor runs, so adoptLocalization must
 * be called before the dialog is built.
 */
package de.evbelor.components.pin;

import de.evbelor.components.JButtonBar;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PinEntryDialog extends JDialog {

    public static String pinentry_dialog_pin = "PIN";
    public static String pinentry_dialog_ok = "OK";
    public static String pinentry_dialog_cancel = "Cancel";

    /**
     * Replaces the default labels with the localized texts; dialogs built earlier keep the labels
     * they were built with.
     */
    public static void adoptLocalization(Messages msg) {
        pinentry_dialog_pin = msg.getString("pinentry.dialog.pin");
        pinentry_dialog_ok = msg.getString("pinentry.dialog.ok");
        pinentry_dialog_cancel = msg.getString("pinentry.dialog.cancel");
    }

    private String result;
    private JPasswordField pin;

    public PinEntryDialog(Frame f, String message) {
        super(f, "PIN Entry", true);

        JPanel pnlDisplay = new JPanel();
        pnlDisplay.setLayout(new GridBagLayout());
        GridBagConstraints gb = new GridBagConstraints();
        gb.insets = new Insets(2, 2, 2, 2);
        // Each cell gets the same horizontal weight, so the three keypad columns share any extra
        // width equally.
        gb.weightx = 1.0/3.0;
        gb.fill = GridBagConstraints.BOTH;

        //the message
        gb.gridx = 0;
        gb.gridwidth = 3;
        JLabel messageLabel = new JLabel(message);
        messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
        pnlDisplay.add(messageLabel, gb);

        //the input
        gb.gridx = 0;
        gb.gridwidth = 1;
        pnlDisplay.add(new JLabel(pinentry_dialog_pin), gb);
        gb.gridx = 1;
        gb.gridwidth = 2;
        pin = new JPasswordField();
        pnlDisplay.add(pin, gb);

        //keys
        gb.gridwidth = 1;
        for (int i = 0; i < 10; i++) {
            // i%3 cycles gridx through 0, 1, 2, putting three keys in each row of the keypad.
            gb.gridx = i%3;
            // Maps the loop index to the key digit: i = 0..8 gives keys 1..9, and i = 9 gives key
            // 0 (in column 9%3 = 0).
            final int val = i<9 ? i + 1 :0;
            JButton keyButton = new JButton(new AbstractAction(Integer.toString(val)) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Rebuilds the text from getPassword and appends the digit at the end,
                    // whatever the caret position.
                    pin.setText(new String(pin.getPassword()) + val);
                }
            });
            keyButton.setPreferredSize(new Dimension(80, 50));
            pnlDisplay.add(keyButton, gb);
            keyButton.setFocusPainted(false);
        }

        // clear button: deletes the character before the caret
        gb.gridx = 2;
        // The C key goes in column 2, in the same row as the 0 key that was placed in column 0.
        JButton keyClearButton = new JButton(new AbstractAction("C") {

            @Override
            public void actionPerformed(ActionEvent e) {
                int caretPos = pin.getCaretPosition();
                // With the caret at the start there is no character before it, so substring(0, -1)
                // below would throw.
                if(caretPos==0){
                    return;
                }
                String set = new String(pin.getPassword());
                // Example: text "1234" with caret 2 gives left "1" and rest "34", so the field
                // becomes "134".
                String left = set.substring(0, caretPos-1);
                set = left + set.substring(caretPos);
                pin.setText(set);
            }
        });
        pnlDisplay.add(keyClearButton, gb);

        AbstractAction okAct = new AbstractAction(pinentry_dialog_ok) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty field yields "", which is distinct from the null that Cancel or a
                // title-bar close leaves.
                result = new String(pin.getPassword());
                setVisible(false);
            }
        };

        AbstractAction cancelAct = new AbstractAction(pinentry_dialog_cancel) {

            @Override
            public void actionPerformed(ActionEvent e) {
                result = null;
                setVisible(false);
            }
        };

        JButton okButton = new JButton(okAct);
        JButtonBar buttonBar = new JButtonBar(120);
        buttonBar.setRightButtons(okButton, cancelAct);
        // Makes Enter in the dialog trigger OK.
        getRootPane().setDefaultButton(okButton);

        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(pnlDisplay, BorderLayout.CENTER);
        c.add(buttonBar, BorderLayout.SOUTH);

        pack();
    }

    public String getResult() {
        return result;
    }

    public static String open(Component c, String message) {
        PinEntryDialog d = new PinEntryDialog(JOptionPane.getFrameForComponent(c), message);
        d.setLocationRelativeTo(c);
        // Blocks here because the dialog is modal, until OK, Cancel or the window close hides it.
        d.setVisible(true);
        d.dispose();
        return d.result;
    }
}
