/*
 * Builds one room's options panel from its JaRoomInstance: three tabs for wiring, EQ and
 * compressor/limiter, with a row below holding a backup-interval drop-down and a restore button.
 * The compressor panel is taken from the room instance rather than created here, so the tab shows
 * that room's own settings and only its border and opacity are set in this class. Choosing a
 * backup option saves its index as the interval and writes the configuration file at once, and the
 * restore button opens JaBackupedPlaylistsRestorer's online playlist list.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.uis.JaTabbedPaneUI;
import com.zalbetor.backsound.forms.JaBackupedPlaylistsRestorer;
import com.zalbetor.backsound.forms.RoomsWindow;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The OPTIONS tab of one room: its wiring, its EQ and its compressor/limiter, one tab each
 * (side by side they do not fit in the OPTIONS window); below them the online playlist backup: its choice and its restorer.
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

        // Stores the position of the chosen label in RoomsWindow.backupOptions as the interval and
        // saves the configuration at once.
        JaDropDownButton backup = new JaDropDownButton(RoomsWindow.backupOptions.toArray(new String[0])) {
            protected void actionTriggered(String val) {
                Main.appConfig.setBackupInterval(RoomsWindow.backupOptions.indexOf(val));
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        // A stored interval of 3, for example, is shown as the label at index 1.
        backup.setText(RoomsWindow.backupOptions.get(Main.appConfig.getBackupInterval() > 0 ? 1 : 0)); // 0 off; else daily (defaults 2, 3)
        backup.setPreferredSize(new Dimension(300, JaTheme.itemHeight));
        JButton restore = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[78]));
        JaTheme.setButtonUI(restore);
        // Same preferred size as the drop-down, so the two controls line up in the row.
        restore.setPreferredSize(backup.getPreferredSize());
        restore.addActionListener(e -> JaBackupedPlaylistsRestorer.showOnlinePlaylists());
        JPanel backups = new JPanel(new FlowLayout(FlowLayout.LEFT));
        backups.setOpaque(false);
        backups.add(backup);
        backups.add(restore);

        // The tabs fill the centre and the backup row sits at the bottom.
        setLayout(new BorderLayout());
        add(parts);
        add(backups, BorderLayout.SOUTH);
    }
}
