/*
 * Builds a window-based side menu of four translated, iconed buttons stacked top to bottom, and
 * reports selections to listeners as "SideMenuItemClicked" property changes. The constructor
 * creates the buttons, sizes them through resizeLinks and lays them out with a GroupLayout. A
 * click goes through executeMenuSelect, which selects the clicked button, clears one other
 * selected button on a background thread, and fires 1, or fires -1 if the button was already
 * selected. setSelectedIndex selects a button from code and fires 1 or 0 depending on its focus
 * flag. All of these read and change the shared links array.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.components.objects.graphics.JaMenuButton;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaWindow;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;

/**
 * Panel which contains the side menu with the navigation buttons.
 */
@SuppressWarnings("serial")
public class SideMenuPanel extends JaWindow {

    /**
     * Buttons in top-to-bottom order, so an index here is the index used by setSelectedIndex and
     * getSelectedIndex; null until constructMenu fills it.
     */
    public JaMenuButton[] links;

    /**
     * Set after the first resize pass so that later passes through setSize don't add a second
     * listener to each button, which would run executeMenuSelect twice per click.
     */
    private boolean linksListening;

    public SideMenuPanel(Frame owner, Point location, Dimension size) {
        super(owner, location, size);
        constructMenu();
    }

    private void resizeLinks() {
        if(links != null) {
            // Integer division: a window 402 pixels high with four buttons gives 100 each, leaving
            // 2 pixels unused.
            int itemHeight = getHeight() / links.length;

            for(final JaMenuButton link : links) {
                // Rebuilds the button's own font as bold at the same face and size.
                link.setFont(new Font(link.getFont().getFontName(), Font.BOLD, link.getFont().getSize()));
                link.setSize(getWidth() - 1, itemHeight);
                link.setPreferredSize(link.getSize());
                link.setMaximumSize(link.getSize());
                // The name becomes the button text; executeMenuSelect compares names to tell
                // buttons apart and sends the name as the event's old value, so two buttons with
                // the same label would count as one.
                link.setName(link.getText());
                link.setToolTip(link.getText());
                if (!linksListening) {
                    link.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            executeMenuSelect(e);
                        }
                    });
                }
            }
            linksListening = true;
        }
    }

    private void constructMenu() {
        getPanel().setBorder(null);
        getPanel().setBackground(JaTheme.buttonBackgroundColor);

        links = new JaMenuButton[4];
        links[0] = new JaMenuButton(Translator.TranslateString(PhrasesConstants.PHRASES[463]));
        links[1] = new JaMenuButton(Translator.TranslateString(PhrasesConstants.PHRASES[485]));
        links[2] = new JaMenuButton(Translator.TranslateString(PhrasesConstants.PHRASES[379]));
        links[3] = new JaMenuButton(Translator.TranslateString(PhrasesConstants.PHRASES[428]));

        // Must run before the layout below, since each button's preferred size is set here and the
        // layout fixes every button at that size; it also attaches the click listeners.
        resizeLinks();

        links[0].setIcon(new ImageIcon(getClass().getResource("/resources/home.png")));
        links[1].setIcon(new ImageIcon(getClass().getResource("/resources/magnifier.png")));
        links[2].setIcon(new ImageIcon(getClass().getResource("/resources/spotify.png")));
        links[2].setShowSparkles(true);
        links[3].setIcon(new ImageIcon(getClass().getResource("/resources/mymusic.png")));

        // Buttons share one leading-aligned column horizontally and follow one another in a single
        // vertical sequence.
        GroupLayout backgroundPanelLayout = new GroupLayout(getPanel());
        getPanel().setLayout(backgroundPanelLayout);
        backgroundPanelLayout.setHorizontalGroup(
                backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(backgroundPanelLayout.createSequentialGroup()
                                .addGroup(backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(links[0], GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(links[1], GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(links[2], GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(links[3], GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        backgroundPanelLayout.setVerticalGroup(
                backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(backgroundPanelLayout.createSequentialGroup()
                                .addComponent(links[0], GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(links[1], GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(links[2], GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(links[3], GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
        );
        setVisible(true);
    }

    /**
     * tt is sent as the event's old value and i as its new value.
     */
    private void fireIt(String tt, int i) {
        firePropertyChange("SideMenuItemClicked", tt, i);
    }

    private void executeMenuSelect(ActionEvent e) {
        final JaMenuButton executor = (JaMenuButton) e.getSource();

        // An unselected button is selected right away on the calling thread, while deselecting the
        // previous button and firing 1 happen on a new thread; an already selected button stays
        // selected and fires -1.
        if (!executor.isSelected()) {
            executor.setSelected(true);

            new Thread() {
                @Override
                public void run() {
                    // Stops at the first other selected button it finds.
                    for (JaMenuButton link : links) {
                        if (!link.getName().equals(executor.getName())) {
                            if (link.isSelected()) {
                                link.setSelected(false);
                                break;
                            }
                        }
                    }
                    executor.invalidate();
                    fireIt(executor.getName(), 1);
                }
            }.start();
        } else {
            fireIt(executor.getName(), -1);
        }
    }

    public void setSelectedIndex(int idx) {
        setSelectedIndex(idx, true);
    }

    /**
     * Deselects every other button and fires once, with the button's name and 1 when withFocus is
     * true or 0 otherwise; an idx outside the array's range deselects all buttons and fires
     * nothing.
     */
    public void setSelectedIndex(int idx, boolean withFocus) {
        if(links != null) {
            for (int i = 0; i < links.length; i++) {
                if (i != idx) {
                    links[i].setSelected(false);
                } else {
                    links[i].setSelected(true);
                    firePropertyChange("SideMenuItemClicked", links[i].getName(), (withFocus ? 1 : 0));
                }
            }
        }
    }

    /**
     * Returns the first selected index, or -1 when none is selected or the buttons are not built
     * yet.
     */
    public int getSelectedIndex() {
        if(links != null) {
            for (int i = 0; i < links.length; i++) {
                if (links[i].isSelected()) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Refits the buttons to the new window size; no listeners are added again because
     * linksListening is already true after construction.
     */
    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        resizeLinks();
    }
}
