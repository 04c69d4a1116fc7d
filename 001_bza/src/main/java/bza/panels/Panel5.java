/*
 * Shows the account name and then one of two texts, depending on whether the config file under
 * Main.ROOT exists: where the settings were saved, or that the file was not found. finalizeIt
 * builds this HTML text, and the label stays empty until it is called.
 */
package bza.panels;

import bza.Main;
import bza.language.Translator;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/*
 * Step 5: tells where the registration was saved; JMain's Finalize button ends the wizard
 */
public class Panel5 extends javax.swing.JPanel {

    private JLabel jLabel1;

    public Panel5() {
        setBackground(java.awt.Color.WHITE);
        setLayout(new java.awt.BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jLabel1 = new JLabel();
        jLabel1.setVerticalAlignment(JLabel.TOP);
        add(jLabel1);
    }

    public void finalizeIt() {
        File config = new File(Main.ROOT, Main.CONFIG_FILE);
        String vall = "<html><p>" + Translator.Translate("Username:") + Main.USERNAME + "<br><br>";
        // isFile is false both for a missing path and for a directory of that name, and both cases
        // give the not-found text.
        if (config.isFile()) {
            vall += Translator.Translate("Your registration is complete. Settings saved in:") + "<br>" + config.getPath() + "<br><br>"
                    + Translator.Translate("Press Finalize to start using Backsound.");
        } else {
            vall += Translator.Translate("Could not find property file.") + "<br>" + config.getPath();
        }
        jLabel1.setText(vall + "</p></html>");
    }
}
