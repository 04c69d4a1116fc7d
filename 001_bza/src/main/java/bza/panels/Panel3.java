/*
 * Lists genres as three-column check boxes in a scroll pane and asks Main for the list on creation
 * unless Main.isLocal is set. FillList rebuilds the boxes from an id-to-name Properties, sorted by
 * name. setSelections ticks the boxes whose id is a key of the given Properties. selectedSize and
 * getSelections read the ticked ids back, for the caller's check of at least six and for sending.
 */
package bza.panels;

import bza.Main;
import bza.language.Translator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
 * Step 4: genre selection, a check box for every genre the server lists
 */
public class Panel3 extends javax.swing.JPanel {

    private JPanel boxes;
    private ArrayList<JCheckBox> genres = new ArrayList<JCheckBox>();

    public Panel3() {
        setBackground(java.awt.Color.WHITE);
        setLayout(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(new JLabel(Translator.Translate("You must select at least 6 genres.")), BorderLayout.NORTH);
        boxes = new JPanel(new GridLayout(0, 3));
        boxes.setBackground(java.awt.Color.WHITE);
        JScrollPane scr = new JScrollPane(boxes);
        scr.setPreferredSize(new java.awt.Dimension(620, 320));
        add(scr, BorderLayout.CENTER);
        if (!Main.isLocal) {
            Main.askGenres(); // its answer also brings the industry step (Panel4)
        }
    }

    public void FillList(Properties props) {
        // Clearing both the panel and the list first lets FillList run again without leaving
        // duplicate boxes.
        boxes.removeAll();
        genres.clear();
        // Each box shows the genre name and keeps the genre id as its action command;
        // getSelections and setSelections work only with these ids.
        for (String id : props.stringPropertyNames()) {
            JCheckBox box = new JCheckBox(props.getProperty(id));
            box.setActionCommand(id);
            box.setBackground(java.awt.Color.WHITE);
            genres.add(box);
        }
        genres.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        for (JCheckBox box : genres) {
            boxes.add(box);
        }
        boxes.revalidate();
        boxes.repaint();
    }

    public void setSelections(Properties props) {
        for (JCheckBox box : genres) {
            box.setSelected(props.containsKey(box.getActionCommand()));
        }
    }

    public int selectedSize() {
        int sz = 0;
        for (JCheckBox box : genres) {
            if (box.isSelected()) {
                sz++;
            }
        }
        return sz;
    }

    public String getSelections() {
        String rezz = "";
        for (JCheckBox box : genres) {
            if (box.isSelected()) {
                // Each id is followed by the delimiter, so two ticks give id1, delimiter, id2,
                // delimiter, with the trailing one included; no ticks give an empty string.
                rezz += box.getActionCommand() + Main.SIR_DELIMITER;
            }
        }
        return rezz;
    }
}
