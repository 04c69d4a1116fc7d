/*
 * Opens a window for reporting the given song and sends the choice to the server. The reasons come
 * from one translated string split on "|", one radio button each in a ButtonGroup, so at most one
 * can be selected; a separate check box can be ticked with or without a reason. On send,
 * sendReport needs a reason or the check box, disables the button and posts the report to
 * "songs/report" with this window as listener. Either gotResult closes the window; a JSON reply
 * that reports no internet first shows the no-internet message.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * The "report this song" window: the user picks what is wrong with the playing song and it is sent to the server
 */
public class SongReport extends JaAdvancedWindow implements NetQueueListener {

    /**
     * The reported song; its file name is both shown in the text and sent as "song".
     */
    private final SoundSource song;
    private final JRadioButton[] reasons;
    private final JCheckBox noLike;
    private final JButton send;

    /**
     * Centred on screen and kept on top; the position passed to the superclass is replaced by
     * setLocationRelativeTo.
     */
    public SongReport(SoundSource song) {
        super(Translator.TranslateString(PhrasesConstants.PHRASES[532]), Main.jaMainForm, new Point(0, 0),
                new Dimension(420, JaTheme.reportWindowHeight));
        this.song = song;
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);

        JPanel panel = new JPanel();
        JaTheme.setPanelUI(panel);
        JLabel text = new JLabel("<html>" + Translator.TranslateString(PhrasesConstants.PHRASES[530]) + "<br><br>" + song.getFileName() + "</html>");
        JaTheme.setLabelUI(text);
        JLabel question = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[529]));
        JaTheme.setLabelUI(question);

        // One radio button per "|"-separated part: a string "A|B|C" gives three buttons, each laid
        // out on its own row below.
        String[] options = Tools.parseStringArray(Translator.TranslateString(PhrasesConstants.PHRASES[528]), "|");
        reasons = new JRadioButton[options.length];
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < options.length; i++) {
            reasons[i] = new JRadioButton(options[i]);
            themeToggle(reasons[i]);
            group.add(reasons[i]);
        }
        noLike = new JCheckBox(Translator.TranslateString(PhrasesConstants.PHRASES[531]));
        themeToggle(noLike);

        send = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[532]));
        JaTheme.setButtonUI(send);
        send.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendReport();
            }
        });

        // Horizontally the rows share one column with the send button aligned right; vertically
        // they stack, each control one item height tall with 10 px gaps around the check box.
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(text, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(question, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(text)
                .addGap(10)
                .addComponent(question, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE);
        for (JRadioButton reason : reasons) {
            horizontal.addComponent(reason, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            vertical.addComponent(reason, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE);
        }
        horizontal.addComponent(noLike, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(send, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vertical.addGap(10)
                .addComponent(noLike, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                .addGap(10)
                .addComponent(send, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                .addContainerGap();
        layout.setHorizontalGroup(layout.createSequentialGroup().addContainerGap().addGroup(horizontal).addContainerGap());
        layout.setVerticalGroup(vertical);

        // The built panel becomes the view of the window's container rather than being added
        // directly.
        getContainer().setViewportView(panel);
    }

    /**
     * Gives radio buttons and the check box the theme's label colours and font, makes them
     * non-opaque so the panel background shows, and keeps them from taking focus.
     */
    private static void themeToggle(JToggleButton b) {
        b.setBackground(JaTheme.panelBackgroundColor);
        b.setForeground(JaTheme.labelForegroundColor);
        b.setFont(JaTheme.labelFont);
        b.setFocusable(false);
        b.setOpaque(false);
    }

    private void sendReport() {
        String reason = null;
        // The ButtonGroup allows only one selected button, so at most one reason is found.
        for (JRadioButton r : reasons) {
            if (r.isSelected()) {
                reason = r.getText();
            }
        }
        // With neither a reason nor the check box nothing is sent and the button stays enabled.
        if (reason == null && !noLike.isSelected()) {
            return;
        }
        // Disabled before sending so a second click cannot send the report twice; it is not
        // enabled again because the reply closes the window.
        send.setEnabled(false);
        JSONObject json = new JSONObject();
        // org.json's append stores each value inside a JSON array under its key; "reason" is ""
        // when only the check box is ticked and "no_like" is "1" or "0".
        json.append("username", Main.appConfig.getAccountUser());
        json.append("song", song.getFileName());
        json.append("reason", reason != null ? reason : "");
        json.append("no_like", noLike.isSelected() ? "1" : "0");
        Main.SendServerCommand(new JSONQueueItem(json, this, "songs/report"));
    }

    @Override
    public void gotResult(JSONObject result) {
        // Every JSON reply closes the window; only an offline one shows the message first.
        if (!NetQueue.isInternet(result)) {
            Main.popNoInternetMessage();
        }
        closePop();
    }

    /**
     * A PropertyList reply also just closes the window.
     */
    @Override
    public void gotResult(PropertyList result) {
        closePop();
    }
}
