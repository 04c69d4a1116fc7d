package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The Streaming screen: the StreamingSelector tiles (one row of five) and,
 * under them, the content the chosen tile leads to.
 */
public class StreamingPanel extends JPanel {

    public StreamingSelector streamingSelector;

    private final JPanel contentHolder;

    //==The streaming content shown (the index of JaMainForm.setStreamingSelectorIndex), -1 = none
    private int index = -1;

    public StreamingPanel() {
        JaTheme.setPanelUI(this);
        setLayout(new BorderLayout(0, 4));

        streamingSelector = new StreamingSelector();
        streamingSelector.setPreferredSize(new Dimension(100, JaTheme.itemHeight + 46 + 4));
        add(streamingSelector, BorderLayout.NORTH);

        contentHolder = new JPanel(new BorderLayout());
        contentHolder.setOpaque(false);
        add(contentHolder, BorderLayout.CENTER);
    }

    public void setIndex(int idx) {
        index = idx;
    }

    public Dimension getContentHolderSize() {
        return new Dimension(getWidth(), Math.max(0, getHeight() - streamingSelector.getPreferredSize().height - 4));
    }

    public void setContentHolderView(JComponent c) {
        contentHolder.removeAll();
        if (c != null) {
            contentHolder.add(c, BorderLayout.CENTER);
        }
        contentHolder.revalidate();
        contentHolder.repaint();
    }

    /**
     * Leads to the first tile's content when nothing is shown yet.
     */
    public void makeFirstTabSelected() {
        if (index < 0 && contentHolder.getComponentCount() == 0) {
            streamingSelector.leadToSelectedIndex(0);
        }
    }

    public boolean isLoaded() {
        return streamingSelector.isLoaded();
    }

    public void setToHome() {
        streamingSelector.setToHome();
    }
}
