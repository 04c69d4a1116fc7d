/*
 * Shows a feedback window with three drawn smiley buttons, a comment field and a phone field that
 * appears only while the contact box is ticked. A press on a smiley stores the rating and redraws
 * the three buttons. It then runs submit, which trims the text fields, passes everything to
 * Main.sendWeeklyFeedback and starts a one-shot Swing timer that ends in closePop. Two volatile
 * flags order the flow: submitting lets only the first press submit, and closedFired lets only the
 * first closePop stamp and save the config and run the onClose callback.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaTextField;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Weekly feedback dialog.
 *
 * UI flow:
 *  1) User rates with big smiley buttons (1=bad, 2=meh, 3=good). Selecting a
 *     smiley immediately submits and closes — there is no Send button step.
 *  2) We call {@link Main#sendWeeklyFeedback(int, String, boolean, String)}
 *     and record the prompt timestamp.
 *  3) We show a brief "Thank you" message for ~2 seconds, then close
 *     automatically.
 *
 * If the user closes the dialog without selecting a smiley, we still update
 * the last-prompt timestamp.
 */
public class FeedbackDialog extends JaAdvancedWindow {

    /**
     * 0 means nothing is chosen yet; paintComponent colours a smiley only when this field equals
     * its value, so at 0 none is coloured.
     */
    private int selectedRating = 0;          // 1=bad, 2=meh, 3=good
    private JLabel subtitle;
    private JLabel smileySad;
    private JLabel smileyMeh;
    private JLabel smileyHappy;
    private JLabel commentLabel;
    private JaTextField commentField;
    private JCheckBox contactCheck;
    private JLabel phoneLabel;
    private JaTextField phoneField;
    /**
     * Set once by submit and never cleared, so every later smiley press and submit call returns at
     * once.
     */
    private volatile boolean submitting = false;
    private final Runnable onClose;
    /**
     * Becomes true on the first closePop, which then does the stamping, saving and callback; later
     * calls skip all three.
     */
    private volatile boolean closedFired = false;

    public FeedbackDialog(Runnable onCloseCallback) {
        // The title is phrase 603 and the window is owned by Main.jaMainForm at 640x440; the (0,0)
        // position is replaced when createContent centres the window.
        super(Translator.TranslateString(PhrasesConstants.PHRASES[603]),
                Main.jaMainForm, new Point(0, 0), new Dimension(640, 440));
        this.onClose = onCloseCallback;
        createContent();
    }

    private void createContent() {
        // Passing null centres the window on the screen; always-on-top keeps it above other
        // windows.
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);

        JPanel panel = new JPanel();
        JaTheme.setPanelUI(panel);

        subtitle = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[604]));
        JaTheme.setLabelUI(subtitle);
        subtitle.setHorizontalAlignment(SwingConstants.CENTER);
        subtitle.setFont(JaTheme.labelFont.deriveFont(16f));

        // Three drawn smileys (sad, neutral, happy).
        smileySad = buildSmileyLabel(1);
        // The buttons are built while selectedRating is still 0, so all three start with the thin
        // border and the grey background.
        smileyMeh = buildSmileyLabel(2);
        smileyHappy = buildSmileyLabel(3);

        commentLabel = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[605]));
        JaTheme.setLabelUI(commentLabel);
        commentLabel.setFont(JaTheme.labelFont.deriveFont(13f));
        commentLabel.setForeground(new Color(140, 140, 140));

        commentField = new JaTextField(Translator.TranslateString(PhrasesConstants.PHRASES[608]));
        commentField.setPreferredSize(new Dimension(500, JaTheme.itemHeight));
        // ── Optional contact opt-in checkbox ──────────────────────────────
        // When the user ticks this, we reveal a phone input below.
        contactCheck = new JCheckBox(Translator.TranslateString(PhrasesConstants.PHRASES[606]));
        contactCheck.setBackground(JaTheme.panelBackgroundColor);
        contactCheck.setForeground(JaTheme.labelForegroundColor);
        contactCheck.setFont(JaTheme.labelFont.deriveFont(14f));
        contactCheck.setFocusable(false);
        contactCheck.setOpaque(true);
        contactCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This listener reads phoneLabel and phoneField, which are assigned only further
                // down; that works because it runs on clicks after createContent has finished.
                boolean show = contactCheck.isSelected();
                phoneLabel.setVisible(show);
                phoneField.setVisible(show);
                // GroupLayout leaves out invisible components by default, so revalidate is needed
                // for the phone rows to take or give back space, and repaint clears the old
                // pixels.
                getContainer().revalidate();
                getContainer().repaint();
            }
        });

        phoneLabel = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[611]));
        JaTheme.setLabelUI(phoneLabel);
        phoneLabel.setFont(JaTheme.labelFont.deriveFont(13f));
        phoneLabel.setForeground(new Color(140, 140, 140));
        // Hidden at start, so under GroupLayout's default handling neither phone row takes space
        // until the box is ticked.
        phoneLabel.setVisible(false);

        phoneField = new JaTextField(Translator.TranslateString(PhrasesConstants.PHRASES[608]));
        phoneField.setPreferredSize(new Dimension(500, JaTheme.itemHeight));
        phoneField.setVisible(false);

        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // The smiley row is three fixed 110-pixel labels spaced 20 apart (3*110 + 2*20 = 370
        // pixels). Stretchable zero-minimum gaps on each side keep that row centred at any width,
        // while every other row stretches to the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(subtitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.CENTER, layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(smileySad, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                            .addGap(20, 20, 20)
                            .addComponent(smileyMeh, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                            .addGap(20, 20, 20)
                            .addComponent(smileyHappy, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(commentLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(commentField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(contactCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(phoneLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(phoneField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        // Rows stack top to bottom at fixed heights, with the smileys fixed at 110 high. The gap
        // before the last container gap has a minimum of 10 and can grow without limit, so spare
        // height collects at the bottom.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(subtitle, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(smileySad, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                    .addComponent(smileyMeh, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                    .addComponent(smileyHappy, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(commentLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(commentField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(contactCheck, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(phoneLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(phoneField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, 10, Short.MAX_VALUE)
                .addContainerGap()
        );

        // The whole form is shown through JaAdvancedWindow's container; the checkbox listener
        // above revalidates that same container.
        getContainer().setViewportView(panel);
    }

    // ── Drawn smiley buttons ──────────────────────────────────────────────

    private static final Color SMILEY_BG = new Color(50, 50, 50, 250);
    /**
     * Unselected smileys share SMILEY_BG, and a selection colour replaces it only on the smiley
     * whose value equals selectedRating. The border colour is also the colour the face is drawn
     * in.
     */
    private static final Color SMILEY_BORDER = new Color(250, 250, 250, 255);
    private static final Color SMILEY_BG_SAD_SEL = new Color(200, 40, 40, 250);     // red
    private static final Color SMILEY_BG_MEH_SEL = new Color(220, 130, 20, 250);    // orange
    private static final Color SMILEY_BG_HAPPY_SEL = new Color(50, 160, 60, 250);   // green
    /**
     * The border is 1 pixel normally and 2 pixels on the chosen smiley; see selectRating.
     */
    private static final int SMILEY_BORDER_PX = 1;
    private static final int SMILEY_BORDER_SEL_PX = 2;

    /** Builds a drawn smiley button. value: 1=sad, 2=meh, 3=happy. */
    private JLabel buildSmileyLabel(final int value) {
        JLabel lbl = new JLabel() {
            // paintComponent does not call super, so the label paints no text or icon of its own.
            // It fills its whole area with the chosen background and draws the face, and Swing
            // paints the line border on top afterwards.
            @Override
            protected void paintComponent(Graphics g) {
                Color bg = SMILEY_BG;
                if (selectedRating == value) {
                    if (value == 1) bg = SMILEY_BG_SAD_SEL;
                    else if (value == 2) bg = SMILEY_BG_MEH_SEL;
                    else if (value == 3) bg = SMILEY_BG_HAPPY_SEL;
                }
                // Drawing happens on a copy from g.create(), so the antialiasing hint and the
                // 3-pixel stroke set later do not carry over to the Graphics that Swing uses for
                // the border. The copy is disposed at the end.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(bg);
                g2.fillRect(0, 0, getWidth(), getHeight());
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                drawSmileyFace(g2, getWidth(), getHeight(), value);
                g2.dispose();
            }
        };
        // Being opaque matches paintComponent filling every pixel, so Swing does not need to paint
        // the parent behind the label.
        lbl.setOpaque(true);
        lbl.setBorder(BorderFactory.createLineBorder(SMILEY_BORDER, SMILEY_BORDER_PX));
        lbl.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Once submitting is set, later presses change neither the rating nor the
                // highlight.
                if (submitting) return;
                // The rating is stored before submit runs, because submit reads selectedRating to
                // send it.
                selectRating(value);
                // Auto-submit: send and close immediately on selection.
                submit();
            }
        });
        return lbl;
    }

    /**
     * The face scales with the shorter side minus 24 pixels of margin, using integer percentages.
     * For a 110x110 label: size is 86, x and y are 12, eyeSize is max(6, 8) = 8, eyeY is 12+30 =
     * 42, the left eye starts at x 12+24-4 = 32 and the right eye at 12+61-4 = 69. The mouth line
     * sits at mouthY 12+53 = 65, with a box 37 wide and 18 high starting at x 12+24 = 36.
     */
    private static void drawSmileyFace(Graphics2D g, int w, int h, int type) {
        int size = Math.min(w, h) - 24;
        int x = (w - size) / 2;
        int y = (h - size) / 2;

        g.setColor(SMILEY_BORDER);
        // The 3-pixel stroke shapes the outline and the mouth; the eyes are filled ovals, so the
        // stroke does not change them.
        g.setStroke(new BasicStroke(3f));
        g.drawOval(x, y, size, size);

        int eyeSize = Math.max(6, size / 10);
        int eyeY = y + (size * 35 / 100);
        int leftX = x + (size * 28 / 100) - eyeSize / 2;
        int rightX = x + (size * 72 / 100) - eyeSize / 2;
        g.fillOval(leftX, eyeY, eyeSize, eyeSize);
        g.fillOval(rightX, eyeY, eyeSize, eyeSize);

        int mouthY = y + (size * 62 / 100);
        int mouthW = size * 44 / 100;
        int mouthX = x + (size - mouthW) / 2;
        int mouthH = size * 22 / 100;

        // Java arcs start at 3 o'clock and run counter-clockwise. Start 180 with extent 180 traces
        // the lower half of a box centred on mouthY, giving a smile; start 0 with extent 180
        // traces the upper half of a box 2 pixels below mouthY, giving a frown. Any type other
        // than 1 or 3 gets the flat line at mouthY + mouthH/2.
        if (type == 3) {
            // Happy: U-shaped curve
            g.drawArc(mouthX, mouthY - mouthH / 2, mouthW, mouthH, 180, 180);
        } else if (type == 1) {
            // Sad: inverted U-shaped curve
            g.drawArc(mouthX, mouthY + 2, mouthW, mouthH, 0, 180);
        } else {
            // Neutral: straight line
            g.drawLine(mouthX, mouthY + mouthH / 2, mouthX + mouthW, mouthY + mouthH / 2);
        }
    }

    /**
     * Gives the chosen smiley the 2-pixel border and the other two 1 pixel; a value outside 1..3
     * leaves all three thin. All three are repainted because their background depends on
     * selectedRating, and the previous choice must lose its colour.
     */
    private void selectRating(int v) {
        selectedRating = v;
        smileySad.setBorder(BorderFactory.createLineBorder(SMILEY_BORDER,
                v == 1 ? SMILEY_BORDER_SEL_PX : SMILEY_BORDER_PX));
        smileyMeh.setBorder(BorderFactory.createLineBorder(SMILEY_BORDER,
                v == 2 ? SMILEY_BORDER_SEL_PX : SMILEY_BORDER_PX));
        smileyHappy.setBorder(BorderFactory.createLineBorder(SMILEY_BORDER,
                v == 3 ? SMILEY_BORDER_SEL_PX : SMILEY_BORDER_PX));
        smileySad.repaint();
        smileyMeh.repaint();
        smileyHappy.repaint();
    }

    private void submit() {
        if (submitting) return;
        submitting = true;
        // Both fields are trimmed and null becomes an empty string, so sendWeeklyFeedback gets
        // non-null text. The phone is read even when the contact box is unticked and the field is
        // hidden.
        String comment = commentField.getText();
        if (comment == null) comment = ""; else comment = comment.trim();
        boolean allowContact = contactCheck.isSelected();
        String phone = phoneField.getText();
        if (phone == null) phone = ""; else phone = phone.trim();
        // Called from the mouse handler, so it runs on the Swing event thread and must return
        // before the thank-you text can appear.
        Main.sendWeeklyFeedback(selectedRating, comment, allowContact, phone);
        // Record the prompt timestamp here as well.
        if (Main.appConfig != null) {
            // This only sets the value in memory; it is written to file in closePop, which stamps
            // the time again.
            Main.appConfig.setLastFeedbackPromptMillis(System.currentTimeMillis());
        }
        if (subtitle != null) {
            // Phrase 610 replaces the subtitle while the dialog stays open for the delay.
            subtitle.setText(Translator.TranslateString(PhrasesConstants.PHRASES[610]));
        }
        // A javax.swing.Timer fires on the event dispatch thread; with setRepeats(false) it calls
        // finishAndClose once, 2000 ms after the press.
        Timer delayClose = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                finishAndClose();
            }
        });
        delayClose.setRepeats(false);
        delayClose.start();
    }

    private void finishAndClose() {
        // Exceptions from closePop are swallowed here, so a failed close does not escape from the
        // timer callback.
        try {
            closePop();
        } catch (Exception ignore) { }
    }

    /**
     * Override closePop so any close path goes through us exactly once:
     *  - Always update lastFeedbackPromptMillis.
     *  - Save config synchronously so the timestamp persists immediately.
     *  - Then delegate to the super close.
     *  - Finally fire the onClose callback after the window is closed.
     */
    @Override
    public void closePop() {
        // On any call after the first, only the window close runs, with no new timestamp, save or
        // callback.
        if (closedFired) {
            super.closePop();
            return;
        }
        // Set before the save, so later calls take the short path above even if saving throws.
        closedFired = true;
        try {
            if (Main.appConfig != null) {
                // Also covers the "user closed without rating" path.
                Main.appConfig.setLastFeedbackPromptMillis(System.currentTimeMillis());
                // The save runs on the calling thread before the window closes; any exception from
                // the stamping or the save is ignored, and the close still goes ahead.
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        } catch (Exception ignore) { }
        super.closePop();
        // Fire onClose after the window has closed.
        if (onClose != null) {
            try {
                onClose.run();
            } catch (Exception ignore) { }
        }
    }
}
