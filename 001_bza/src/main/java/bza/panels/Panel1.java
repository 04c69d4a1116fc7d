/*
 * Builds the subscribe form as a two-column grid of translated labels and 30-column text fields,
 * one row per key, and stars the first REQUIRED rows. isReadyToGo checks those rows before the
 * form may be sent; makePHPMap then returns every field, trimmed, under its key.
 */
package bza.panels;

import bza.language.Translator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/*
 * Step 1: the subscribe form
 */
public class Panel1 extends javax.swing.JPanel {

    /**
     * KEYS, LABELS and fields share their indexes, so a new entry in one array needs its partner
     * at the same place in the other.
     */
    private static final String[] KEYS = {"company", "name", "email", "phone", "address", "city"};
    private static final String[] LABELS = {"Company:", "Contact name:", "E-mail:", "Phone:", "Address:", "City:"};
    /**
     * Only the first three entries of KEYS are checked, so moving a key in front of them changes
     * which fields are required.
     */
    private static final int REQUIRED = 3; // company, name and e-mail
    private JTextField[] fields = new JTextField[KEYS.length];

    public Panel1() {
        setBackground(java.awt.Color.WHITE);
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(4, 8, 4, 8);
        gc.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < KEYS.length; i++) {
            gc.gridy = i;
            gc.gridx = 0;
            add(new JLabel(Translator.Translate(LABELS[i]) + (i < REQUIRED ? " *" : "")), gc);
            gc.gridx = 1;
            fields[i] = new JTextField(30);
            add(fields[i], gc);
        }
        gc.gridy = KEYS.length;
        add(new JLabel("* " + Translator.Translate("required")), gc);
    }

    public boolean isReadyToGo() {
        for (int i = 0; i < REQUIRED; i++) {
            // Whitespace alone counts as empty. The first empty required field, in array order,
            // gets the message and the focus.
            if (fields[i].getText().trim().isEmpty()) {
                JOptionPane.showMessageDialog(null, Translator.Translate("Please fill in:") + " " + Translator.Translate(LABELS[i]));
                fields[i].requestFocus();
                return false;
            }
        }
        return true;
    }

    public Map<String, String> makePHPMap() {
        Map<String, String> mp = new HashMap<String, String>();
        for (int i = 0; i < KEYS.length; i++) {
            mp.put(KEYS[i], fields[i].getText().trim());
        }
        return mp;
    }
}
