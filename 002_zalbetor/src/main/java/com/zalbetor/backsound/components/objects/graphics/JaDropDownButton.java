/*
 * A themed button that shows the current choice and, when clicked, opens a popup menu of string
 * items just below itself. Each item's listener first sets the button text and then calls
 * actionTriggered, the hook a subclass overrides to react to a choice. createPopup rebuilds the
 * menu from scratch and skips null entries. The first item passed to the constructor becomes the
 * default text that resetText restores.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.components.uis.JaMenuItemUI;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Button showing the current choice; a click pops up the list of items,
 * choosing one calls actionTriggered with it.
 */
public class JaDropDownButton extends JButton {

    private final JPopupMenu popup = new JPopupMenu();
    private String defaultText = "";
    /**
     * -1 sets no minimum, so the popup is then exactly as wide as the button.
     */
    private int popupWidth = -1;

    public JaDropDownButton(String[] items) {
        JaTheme.setButtonUI(this);
        setFont(JaTheme.buttonFont);
        createPopup(items);
        if (items != null && items.length > 0 && items[0] != null) defaultText = items[0];
        setText(defaultText);
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (popup.getComponentCount() > 0) {
                    // The popup is at least as wide as the button: with popupWidth 200 and a
                    // 120-pixel button it is 200 wide. Its height is the menu's preferred height.
                    // An empty menu is not shown at all.
                    popup.setPopupSize(Math.max(popupWidth, getWidth()), popup.getPreferredSize().height);
                    popup.show(JaDropDownButton.this, 0, getHeight());
                }
            }
        });
    }

    /** Called when the user chose an item; by default shows it as the button text. */
    protected void actionTriggered(String val) {
        setText(val);
    }

    public void createPopup(String[] items) {
        popup.removeAll();
        if (items == null) return;
        // The item is final so that the anonymous listener below can capture its text.
        for (final String item : items) {
            if (item == null) continue;
            JMenuItem itm = new JMenuItem(item);
            itm.setUI(new JaMenuItemUI());
            // Each item keeps its natural width, but its height is forced to the theme's row
            // height.
            itm.setPreferredSize(new Dimension(itm.getPreferredSize().width, JaTheme.itemHeight));
            itm.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setText(item); // the choice shows also where a subclass does not call super (WiringTab)
                    actionTriggered(item);
                }
            });
            popup.add(itm);
        }
    }

    /**
     * Only the popup width and the items change; the button's shown text and default text stay as
     * they are.
     */
    public void setNewPopupWidth(String[] items, int width) {
        popupWidth = width;
        createPopup(items);
    }

    public void resetText() {
        setText(defaultText);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // the drop-down arrow at the right
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(JaTheme.buttonTextColor);
        // A downward triangle centred half a height in from the right edge, with a half-width of
        // one fifth of the height. For a 30-pixel-high button, s=6 and the centre is (w-15, 15),
        // so the corners are (w-21,12), (w-9,12) and (w-15,18).
        int s = getHeight() / 5, cx = getWidth() - getHeight() / 2, cy = getHeight() / 2;
        g2.fillPolygon(new int[]{cx - s, cx + s, cx}, new int[]{cy - s / 2, cy - s / 2, cy + s / 2}, 3);
        g2.dispose();
    }
}
