/*
 * Builds and immediately shows a two-item popup for one JaImageItem, placed to the left of a
 * screen point. The chosen action is forwarded to Main.jaMainForm. Items are matched by their
 * name, which holds the translated label. The first item calls streamSelectedTop(1), and the
 * second calls showMoreOnSelectedTop with the item's title. The popup is placed with the same
 * formula as the song item menu, using a 300-pixel width.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.tables.JaImageItem;
import com.zalbetor.backsound.components.uis.JaMenuItemUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JaTopsMenu extends JPopupMenu implements ActionListener {

    /**
     * Its title is what the More action passes to the main form.
     */
    private final JaImageItem jsi;
    private static final int WINDOW_WIDTH = 300;
    private Point popPoint;

    public JaTopsMenu(Point p, JaImageItem itm) {
        this.jsi = itm;
        // Construction also shows the popup, because createMainMenu ends with show.
        createPopup(p);
    }

    private void createPopup(Point p) {
        this.setLocation(computeLocationBasedOn(p));
        this.setSize(computeDimension());
        this.setOpaque(true);
        createMainMenu();
    }

    private void createMainMenu() {
        removeAll();

        JMenuItem itm = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[500])); // Download & Stream
        itm.setSize(JaTopsMenu.WINDOW_WIDTH, JaTheme.itemHeight);
        itm.setMaximumSize(itm.getSize());
        itm.setMinimumSize(itm.getSize());
        itm.setPreferredSize(itm.getSize());
        itm.addActionListener(this);
        itm.setOpaque(false);
        // The name is the key actionPerformed compares against, so it must equal the translated
        // phrase used there.
        itm.setName(Translator.TranslateString(PhrasesConstants.PHRASES[500]));
        itm.setUI(new JaMenuItemUI());
        add(itm);

        itm = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[266])); // More...
        itm.setSize(JaTopsMenu.WINDOW_WIDTH, JaTheme.itemHeight);
        itm.setMaximumSize(itm.getSize());
        itm.setMinimumSize(itm.getSize());
        itm.setPreferredSize(itm.getSize());
        itm.addActionListener(this);
        itm.setOpaque(false);
        itm.setName(Translator.TranslateString(PhrasesConstants.PHRASES[266]));
        itm.setUI(new JaMenuItemUI());
        add(itm);

        // Shows at popPoint, which computeLocationBasedOn set before this call.
        show(Main.jaMainForm, popPoint.x, popPoint.y);
    }

    /**
     * Example: p = (900, 400), form at (100, 50) and itemHeight 30 give (900 - 300 - 10 - 100, 400
     * - 50 + 15) = (490, 365). The form must be showing for getLocationOnScreen.
     */
    private Point computeLocationBasedOn(Point p) {
        popPoint = new Point();
        popPoint.setLocation(p.getX() - JaTopsMenu.WINDOW_WIDTH - 10 - Main.jaMainForm.getLocationOnScreen().x,
                p.getY() - Main.jaMainForm.getLocationOnScreen().y + (JaTheme.itemHeight / 2));
        return popPoint;
    }

    private static Dimension computeDimension() {
        return new Dimension(JaTopsMenu.WINDOW_WIDTH, (JaTheme.itemHeight * 6) + 10);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e != null) {
            if (e.getSource() instanceof JMenuItem) {
                String title = ((JMenuItem) e.getSource()).getName();
                if (title.equals(Translator.TranslateString(PhrasesConstants.PHRASES[491]))) { // Download
                    // Each forwarded call is skipped when Main.jaMainForm is null; the popup still
                    // hides below.
                    if (Main.jaMainForm != null) {
                        Main.jaMainForm.downloadSelectedTop(1);
                    }
                } else if (title.equals(Translator.TranslateString(PhrasesConstants.PHRASES[500]))) { // Stream & Download
                    if (Main.jaMainForm != null) {
                        Main.jaMainForm.streamSelectedTop(1);
                    }
                } else if (title.equals(Translator.TranslateString(PhrasesConstants.PHRASES[266]))) { // More...
                    if (Main.jaMainForm != null) {
                        Main.jaMainForm.showMoreOnSelectedTop(jsi.getTitle());
                    }
                }
            }
        }
        // Runs on every path, so the menu closes after any click or a null event.
        this.setVisible(false);
    }
}
