package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.uis.JaTabbedPaneUI;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The OPTIONS tab of one room: its wiring, its EQ and its compressor/limiter, one tab each
 * (side by side they do not fit in the OPTIONS window).
 */
public class RoomPane extends JPanel {

    public RoomPane(JaRoomInstance jri) {
        JaTheme.setPanelUI(this);

        CompressorLimiterPanel compressor = jri.getCompressorLimiterPanel();
        compressor.setOpaque(false);
        compressor.setBorder(BorderFactory.createTitledBorder(new LineBorder(JaTheme.buttonTextColor, 1, true),
                " Compressor / Limiter ", TitledBorder.CENTER, TitledBorder.TOP, JaTheme.buttonFont, JaTheme.buttonTextColor));

        JTabbedPane parts = new JTabbedPane(JTabbedPane.TOP);
        parts.setUI(new JaTabbedPaneUI());
        parts.setFont(JaTheme.buttonFont);
        parts.setFocusable(false);
        parts.add("Wiring", new WiringTab(jri));
        parts.add("EQ", new EQTab(jri));
        parts.add("Compressor / Limiter", compressor);

        setLayout(new BorderLayout());
        add(parts);
    }
}
