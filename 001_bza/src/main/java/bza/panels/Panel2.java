/*
 * Shows a bold message line above a top-aligned text label; the label holds a translated wait text
 * from creation. setMessage writes the bold line, and jLabel2 is public so callers can replace the
 * text below it.
 */
package bza.panels;

import bza.language.Translator;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/*
 * Step 2: activation, shows the account the server issued
 */
public class Panel2 extends javax.swing.JPanel {

    private JLabel jLabel1;
    public JLabel jLabel2;

    public Panel2() {
        setBackground(java.awt.Color.WHITE);
        setLayout(new BorderLayout(0, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jLabel1 = new JLabel();
        jLabel1.setFont(jLabel1.getFont().deriveFont(java.awt.Font.BOLD));
        jLabel2 = new JLabel(Translator.Translate("Registering, please wait..."));
        jLabel2.setVerticalAlignment(JLabel.TOP);
        add(jLabel1, BorderLayout.NORTH);
        add(jLabel2, BorderLayout.CENTER);
    }

    public void setMessage(String mess) {
        jLabel1.setText(mess);
    }
}
