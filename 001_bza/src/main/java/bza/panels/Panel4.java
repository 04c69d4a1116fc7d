/*
 * Shows the industry names as a single-selection list and asks Main for them on creation. FillList
 * keeps the ids and the list model in the same order, sorted by name without regard to case, so
 * getSelectedID can map the selected row back to its id.
 */
package bza.panels;

import bza.Main;
import bza.language.Translator;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/*
 * Step 3: industry selection from the server's list
 */
public class Panel4 extends javax.swing.JPanel {

    private JList<String> jList1;
    private DefaultListModel<String> names = new DefaultListModel<String>();
    private ArrayList<String> ids = new ArrayList<String>();

    public Panel4() {
        setBackground(java.awt.Color.WHITE);
        setLayout(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(new JLabel(Translator.Translate("Please select your industry:")), BorderLayout.NORTH);
        jList1 = new JList<String>(names);
        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scr = new JScrollPane(jList1);
        scr.setPreferredSize(new java.awt.Dimension(620, 320));
        add(scr, BorderLayout.CENTER);
        Main.askBranches();
    }

    public void FillList(Properties props) {
        names.clear();
        ids.clear();
        ids.addAll(props.stringPropertyNames());
        // Sorting the ids by their names before filling the model keeps index i of ids matching
        // row i of the list, which getSelectedID relies on.
        ids.sort((a, b) -> props.getProperty(a).compareToIgnoreCase(props.getProperty(b)));
        for (String id : ids) {
            names.addElement(props.getProperty(id));
        }
    }

    public String getSelectedID() {
        int idx = jList1.getSelectedIndex();
        // Gives null when no row is selected.
        return idx == -1 ? null : ids.get(idx);
    }
}
