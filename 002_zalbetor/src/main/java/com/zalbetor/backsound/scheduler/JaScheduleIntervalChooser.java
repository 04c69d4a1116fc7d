/*
 * Shows a modal, undecorated dialog where the user picks weekdays and a start time, plus an end
 * time unless the interval is for an announcement, and writes every edit straight into the
 * JaIntervalObject passed to the constructor. showDialog builds the components in generateDialog,
 * centres the dialog and blocks until okButtonPressed or cancelIt hides it, then returns the
 * object, or null after cancel. Times are stored as seconds of the day, hours * 3600 + minutes *
 * 60. Typed text, the on-screen keyboard and the plus and minus buttons all feed that encoding,
 * and typed values are clamped by checkStringValidity.
 */
package com.zalbetor.backsound.scheduler;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.graphics.JaTextField;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * One instance serves one dialog session: construct it with the interval to edit, call showDialog
 * once, and read the returned reference after the modal call ends.
 */
public class JaScheduleIntervalChooser {

    /**
     * Created fresh by each generateDialog call, so showDialog must run before closeDialog, which
     * would otherwise dereference null.
     */
    protected JDialog dialog;
    /**
     * The interval being edited in place; every listener reads and writes it directly, and
     * cancelIt replaces it with null so showDialog reports a cancel.
     */
    private JaIntervalObject result;
    /**
     * One toggle per day; the array index doubles as the button name and as the index into
     * result.getDows(), so all three must stay in the same order.
     */
    private final JButton[] daysBtn = new JButton[7];
    private JaTextField hoursStartField;
    private JaTextField minutesStartField;
    private JaTextField hoursEndField;
    private JaTextField minutesEndField;
    private JLabel label3;
    private JLabel label2;
    /**
     * When true, the end-time row is hidden, the panel is shorter and okButtonPressed skips every
     * end-time check.
     */
    private boolean isIntervalForAnAnnouncement;

    /**
     * Edits a full interval with both start and end times shown and validated.
     */
    public JaScheduleIntervalChooser(JaIntervalObject result) {
        this.result = result;
        this.isIntervalForAnAnnouncement = false;
    }

    /**
     * Passing true limits the dialog to a start time plus days, as used for announcements.
     */
    public JaScheduleIntervalChooser(JaIntervalObject result, boolean intervalForAnnouncement) {
        this.result = result;
        this.isIntervalForAnAnnouncement = intervalForAnnouncement;
    }

    /**
     * Because the JDialog is created modal, show() blocks the calling thread until closeDialog
     * hides the dialog, so the return line sees the final state: the edited object on accept, or
     * null after cancel.
     */
    public JaIntervalObject showDialog() {
        generateDialog();

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the dialog with shifts by one bit as halving, e.g. a 1920x1080 screen and a
        // 430x240 dialog give x = 960 - 215 = 745 and y = 540 - 120 = 420; it needs the size that
        // pack() set in generateDialog.
        dialog.setLocation((d.width >> 1) - (dialog.getWidth() >> 1),
                (d.height >> 1) - (dialog.getHeight() >> 1));

        dialog.setAlwaysOnTop(true);
        dialog.show();
        dialog.requestFocus();

        // On accept this is the same object the constructor received, already changed by the
        // listeners; on cancel the caller gets null, but its own object still holds whatever edits
        // were made before the cancel.
        return result;
    }

    /**
     * Also disposes the shared JaTheme.internalKeyboard when one exists, so a keyboard opened for
     * one of the fields does not stay on screen after the dialog goes.
     */
    public void closeDialog() {
        if (JaTheme.internalKeyboard != null) {
            JaTheme.internalKeyboard.dispose();
        }
        dialog.hide();
    }

    /**
     * Clearing result before closing matters: showDialog returns this field once the modal show()
     * call returns.
     */
    private void cancelIt() {
        result = null;
        closeDialog();
    }

    /**
     * Builds every component, wires the listeners to result, lays them out with GroupLayout and
     * packs; the initial field texts and day selections are read from result, so it must be
     * non-null here.
     */
    private void generateDialog() {
        dialog = new JDialog(Main.jaMainForm, Translator.TranslateString(PhrasesConstants.PHRASES[537]), true);
        dialog.setUndecorated(true);
        // Day buttons are one and a half item heights minus two pixels, using integer division,
        // e.g. itemHeight 40 gives 40 + 20 - 2 = 58.
        int daySize = (JaTheme.itemHeight + (JaTheme.itemHeight / 2)) - 2;

        JPanel panel = new JPanel();
        // 430 pixels wide; the announcement variant drops the end-time row, hence 190 instead of
        // 240 pixels high.
        panel.setSize(430, isIntervalForAnAnnouncement ? 190 : 240);
        panel.setPreferredSize(panel.getSize());
        JaTheme.setPanelUI(panel);

        // Each of the four fields overrides raiseChange; only the value 3 acts, copying the
        // internal keyboard's text into the field and merging the clamped number into result, and
        // nothing happens when no keyboard exists.
        hoursStartField = new JaTextField(null) {
            @Override
            public void raiseChange(int vl) {
                switch (vl) {
                    case 3:
                        if (JaTheme.internalKeyboard != null) {
                            hoursStartField.setText(JaTheme.internalKeyboard.getCurrentText());
                            // Only the hour is replaced; the existing minute is read back from the
                            // stored start time so it survives, e.g. start 36000 (10:00) with
                            // minute 30 kept and text "14" gives 14 * 3600 + 30 * 60 = 52200.
                            int hours = checkStringValidity(hoursStartField.getText(), 0, 23);
                            int minutes = JaScheduleObject.getMinutesFromIntSeconds(result.getStartTime());
                            result.setStartTime((hours * 3600) + (minutes * 60));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Typing updates result on every key release and then rewrites the field with the clamped
        // number, so "99" becomes "23" and an emptied field becomes "0" immediately.
        hoursStartField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                int hours = checkStringValidity(hoursStartField.getText(), 0, 23);
                int minutes = JaScheduleObject.getMinutesFromIntSeconds(result.getStartTime());
                result.setStartTime((hours * 3600) + (minutes * 60));
                hoursStartField.setText(Integer.toString(hours));
            }
        });

        // Same keyboard handling as the start-hour field, but reading and writing the end time.
        hoursEndField = new JaTextField(null) {
            @Override
            public void raiseChange(int vl) {
                switch (vl) {
                    case 3:
                        if (JaTheme.internalKeyboard != null) {
                            hoursEndField.setText(JaTheme.internalKeyboard.getCurrentText());
                            int hours = checkStringValidity(hoursEndField.getText(), 0, 23);
                            int minutes = JaScheduleObject.getMinutesFromIntSeconds(result.getEndTime());
                            result.setEndTime((hours * 3600) + (minutes * 60));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        hoursEndField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                int hours = checkStringValidity(hoursEndField.getText(), 0, 23);
                int minutes = JaScheduleObject.getMinutesFromIntSeconds(result.getEndTime());
                result.setEndTime((hours * 3600) + (minutes * 60));
                hoursEndField.setText(Integer.toString(hours));
            }
        });

        // Minute fields clamp to 0..59 and keep the stored hour, the mirror of the hour fields.
        minutesStartField = new JaTextField(null) {
            @Override
            public void raiseChange(int vl) {
                switch (vl) {
                    case 3:
                        if (JaTheme.internalKeyboard != null) {
                            minutesStartField.setText(JaTheme.internalKeyboard.getCurrentText());
                            // The hour comes from the stored start time rather than from
                            // hoursStartField's text, so result is the single source of truth for
                            // both halves.
                            int hours = JaScheduleObject.getHoursFromIntSeconds(result.getStartTime());
                            int minutes = checkStringValidity(minutesStartField.getText(), 0, 59);
                            result.setStartTime((hours * 3600) + (minutes * 60));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        minutesStartField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                // Any seconds part of the stored time is dropped here, because the value is
                // rebuilt from hours and minutes only.
                int hours = JaScheduleObject.getHoursFromIntSeconds(result.getStartTime());
                int minutes = checkStringValidity(minutesStartField.getText(), 0, 59);
                result.setStartTime((hours * 3600) + (minutes * 60));
                minutesStartField.setText(Integer.toString(minutes));
            }
        });

        minutesEndField = new JaTextField(null) {
            @Override
            public void raiseChange(int vl) {
                switch (vl) {
                    case 3:
                        if (JaTheme.internalKeyboard != null) {
                            minutesEndField.setText(JaTheme.internalKeyboard.getCurrentText());
                            int hours = JaScheduleObject.getHoursFromIntSeconds(result.getEndTime());
                            int minutes = checkStringValidity(minutesEndField.getText(), 0, 59);
                            result.setEndTime((hours * 3600) + (minutes * 60));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        minutesEndField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                int hours = JaScheduleObject.getHoursFromIntSeconds(result.getEndTime());
                int minutes = checkStringValidity(minutesEndField.getText(), 0, 59);
                result.setEndTime((hours * 3600) + (minutes * 60));
                minutesEndField.setText(Integer.toString(minutes));
            }
        });

        // Kept as fields so okButtonPressed can turn the start label (label2) or the end label
        // (label3) red when validation fails.
        label2 = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[336]));
        label3 = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[335]));
        JaTheme.setLabelUI(label2);
        JaTheme.setLabelUI(label3);

        JButton cancelBtn = new JButton();
        JButton acceptBtn = new JButton();
        cancelBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        cancelBtn.setPreferredSize(cancelBtn.getSize());
        acceptBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        acceptBtn.setPreferredSize(acceptBtn.getSize());
        JaTheme.setButtonUI(cancelBtn);
        JaTheme.setButtonUI(acceptBtn);
        JaUtils.setCloseIcon(cancelBtn);
        JaUtils.setAcceptIcon(acceptBtn);

        hoursStartField.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        hoursStartField.setPreferredSize(hoursStartField.getSize());
        hoursStartField.setFont(JaTheme.textfieldFont);
        hoursStartField.setHorizontalAlignment(JTextField.CENTER);
        hoursStartField.setShowClearButton(false);
        // Fields start from the decoded hour and minute of result, e.g. end time 63000 shows 17
        // and 30.
        hoursStartField.setText(Integer.toString(JaScheduleObject.getHoursFromIntSeconds(result.getStartTime())));
        minutesStartField.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        minutesStartField.setPreferredSize(minutesStartField.getSize());
        minutesStartField.setFont(JaTheme.textfieldFont);
        minutesStartField.setHorizontalAlignment(JTextField.CENTER);
        minutesStartField.setShowClearButton(false);
        minutesStartField.setText(Integer.toString(JaScheduleObject.getMinutesFromIntSeconds(result.getStartTime())));
        hoursEndField.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        hoursEndField.setPreferredSize(hoursEndField.getSize());
        hoursEndField.setFont(JaTheme.textfieldFont);
        hoursEndField.setHorizontalAlignment(JTextField.CENTER);
        hoursEndField.setShowClearButton(false);
        hoursEndField.setText(Integer.toString(JaScheduleObject.getHoursFromIntSeconds(result.getEndTime())));
        minutesEndField.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        minutesEndField.setPreferredSize(minutesEndField.getSize());
        minutesEndField.setFont(JaTheme.textfieldFont);
        minutesEndField.setHorizontalAlignment(JTextField.CENTER);
        minutesEndField.setShowClearButton(false);
        minutesEndField.setText(Integer.toString(JaScheduleObject.getMinutesFromIntSeconds(result.getEndTime())));

        // Four step buttons of each kind, indexed 0 start hour, 1 start minute, 2 end hour, 3 end
        // minute; changeField relies on this mapping through the button name.
        JButton[] minuses = new JButton[4];
        JButton[] pluses = new JButton[4];
        // A single loop over the seven days also creates the step buttons for its first four
        // iterations, which is why those are guarded by the array length.
        for (int i = 0; i < daysBtn.length; i++) {
            // The label comes from Main.WEEKDAYS at the index that convertDayOfWeekIterationToDoW
            // gives for this position, while the selection state and the stored flag use the raw
            // position i.
            daysBtn[i] = new JButton(Main.WEEKDAYS[JaScheduleObject.convertDayOfWeekIterationToDoW(i)]);
            daysBtn[i].setSize(daySize, daySize);
            daysBtn[i].setPreferredSize(daysBtn[i].getSize());
            // The name carries the index, because toggleDay receives only the event and parses the
            // source button's name to find the day.
            daysBtn[i].setName(Integer.toString(i));
            JaTheme.setButtonUI(daysBtn[i]);
            daysBtn[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    toggleDay(e);
                }
            });
            // A day starts selected when its entry in result.getDows() is above zero, so any
            // positive value counts as on.
            daysBtn[i].setSelected(result.getDows().get(i) > 0);

            // The name set on the next lines is the same number the day button gets, but
            // changeField interprets it as one of the four time parts.
            if (i < minuses.length) {
                minuses[i] = new JButton("-");
                minuses[i].setName(Integer.toString(i));
                minuses[i].setSize(JaTheme.itemHeight, JaTheme.itemHeight);
                minuses[i].setPreferredSize(minuses[i].getSize());
                JaTheme.setButtonUI(minuses[i]);
                minuses[i].addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        changeField(e, -1);
                    }
                });
            }

            if (i < pluses.length) {
                pluses[i] = new JButton("+");
                pluses[i].setName(Integer.toString(i));
                pluses[i].setSize(JaTheme.itemHeight, JaTheme.itemHeight);
                pluses[i].setPreferredSize(pluses[i].getSize());
                JaTheme.setButtonUI(pluses[i]);
                pluses[i].addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        changeField(e, 1);
                    }
                });
            }
        }

        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelIt();
            }
        });
        acceptBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButtonPressed();
            }
        });

        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);

        // Horizontally there is a row of seven day buttons, then a label row per time with minus,
        // field and plus for the hour, a wider gap, and the same for the minute; the accept and
        // cancel buttons are pushed to the right by a stretchable gap.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addContainerGap()
                                                                .addComponent(daysBtn[0], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(daysBtn[1], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(daysBtn[2], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(daysBtn[3], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(daysBtn[4], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(daysBtn[5], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(daysBtn[6], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addContainerGap()
                                                                .addComponent(label2, GroupLayout.PREFERRED_SIZE, 90, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(minuses[0], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(hoursStartField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(pluses[0], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(minuses[1], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(minutesStartField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(pluses[1], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addContainerGap()
                                                                .addComponent(label3, GroupLayout.PREFERRED_SIZE, 90, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(minuses[2], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(hoursEndField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(pluses[2], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(minuses[3], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(minutesEndField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(pluses[3], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                        ))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(GroupLayout.Alignment.TRAILING,
                                                layout.createSequentialGroup()
                                                        .addGap(0, 0, Short.MAX_VALUE)
                                                        .addComponent(acceptBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                        .addComponent(cancelBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                                )
                                .addContainerGap()
                        )
        );

        // Vertically the rows stack as days, start time, end time, then a gap of at least 32
        // pixels that can grow, and finally the accept and cancel buttons above the bottom
        // container gap.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(daysBtn[0], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(daysBtn[1], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(daysBtn[2], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(daysBtn[3], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(daysBtn[4], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(daysBtn[5], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(daysBtn[6], GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(label2, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(minuses[0], GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(hoursStartField, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(pluses[0], GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(minuses[1], GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(minutesStartField, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(pluses[1], GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(label3, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(minuses[2], GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(hoursEndField, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(pluses[2], GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(minuses[3], GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(minutesEndField, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(pluses[3], GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 32, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(cancelBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(acceptBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                )
                                .addContainerGap()
                        )
        );

        // The end-time row's components stay in the layout but are hidden; together with the
        // shorter panel this gives the announcement variant without a second layout.
        if (isIntervalForAnAnnouncement) {
            label3.setVisible(false);
            hoursEndField.setVisible(false);
            minutesEndField.setVisible(false);
            minuses[2].setVisible(false);
            pluses[2].setVisible(false);
            minuses[3].setVisible(false);
            pluses[3].setVisible(false);
        }

        dialog.getContentPane().add(panel);
        // pack() sizes the dialog from the panel's preferred size, which showDialog needs for
        // centring.
        dialog.pack();
    }

    /**
     * Checks are applied in order and the first failure returns with the dialog left open; only
     * when all pass is closeDialog reached, leaving result as the accepted value.
     */
    private void okButtonPressed() {
        // Resets only the end label's colour; the start label keeps any red from an earlier failed
        // attempt.
        label3.setForeground(JaTheme.labelForegroundColor);
        if (result != null) {
            // An invalid start time marks the start label red and keeps the dialog open.
            if (!JaScheduleObject.isIntSecondsValid(result.getStartTime())) {
                label2.setForeground(Color.red);
                return;
            }
            // With no day selected, the conversion yields no entries and the press is ignored
            // without any visual mark.
            if (JaIntervalObject.convertDowsToActualDoWIds(result).size() < 1) {
                return;
            }
            // Announcements have no end time, so these checks are skipped entirely for them.
            if (!isIntervalForAnAnnouncement) {
                if (!JaScheduleObject.isIntSecondsValid(result.getEndTime())) {
                    label3.setForeground(Color.red);
                    return;
                }
                // 43200 is 12 * 3600, the encoding of 12:00; when both times are at or before it,
                // an end not after the start is rejected, e.g. start 10:00 (36000) and end 09:00
                // (32400).
                if ((result.getStartTime() >= result.getEndTime()) && (result.getEndTime() <= 43200) && (result.getStartTime() <= 43200)) {
                    label3.setForeground(Color.red);
                    return;
                }
                // The same rule for both times at or after 12:00, e.g. start 20:00 (72000) and end
                // 14:00 (50400) is rejected. A start after 12:00 with an end before it, such as
                // 20:00 to 08:00, passes both checks and is accepted.
                if ((result.getStartTime() >= result.getEndTime()) && (result.getEndTime() >= 43200) && (result.getStartTime() >= 43200)) {
                    label3.setForeground(Color.red);
                    return;
                }
            }
        }
        closeDialog();
    }

    /**
     * Clicking a day flips its selected state by hand, since a plain JButton does not toggle
     * selection by itself, and mirrors it into result as 1 or 0.
     */
    private void toggleDay(ActionEvent ae) {
        // The index is parsed from the button name set in generateDialog; a name that is not a
        // number is printed and leaves i at -1, which the range check then ignores.
        String itt = ((JButton) ae.getSource()).getName();
        int i = -1;
        try {
            i = Integer.parseInt(itt);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if ((i >= 0) && (i < daysBtn.length)) {
            daysBtn[i].setSelected(!daysBtn[i].isSelected());
            // Writes at the same position i that generateDialog read the initial state from,
            // keeping the list and the buttons aligned.
            result.getDows().set(i, daysBtn[i].isSelected() ? 1 : 0);
        }
    }

    /**
     * Adds step, +1 or -1, to the time part chosen by the source button's name, wrapping within
     * its range, then stores the rebuilt time in result and refreshes that field's text.
     */
    private void changeField(ActionEvent ae, int step) {
        String itt = ((JButton) ae.getSource()).getName();
        int i = -1;
        try {
            i = Integer.parseInt(itt);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Only names 0..3 map to a time part; anything else, including a failed parse, does
        // nothing.
        if ((i >= 0) && (i < 4)) {
            int hours;
            int minutes;
            switch (i) {
                case 0:
                    hours = JaScheduleObject.getHoursFromIntSeconds(result.getStartTime());
                    minutes = JaScheduleObject.getMinutesFromIntSeconds(result.getStartTime());
                    // Hours wrap around the day: 23 + 1 gives 24 and becomes 0, and 0 - 1 gives -1
                    // and becomes 23.
                    hours += step;
                    if (hours < 0) {
                        hours = 23;
                    } else {
                        if (hours >= 24) {
                            hours = 0;
                        }
                    }
                    result.setStartTime((hours * 3600) + (minutes * 60));
                    hoursStartField.setText(Integer.toString(hours));
                    break;
                case 1:
                    hours = JaScheduleObject.getHoursFromIntSeconds(result.getStartTime());
                    minutes = JaScheduleObject.getMinutesFromIntSeconds(result.getStartTime());
                    // Minutes wrap without carrying into the hour, so 10:59 plus one gives 10:00,
                    // not 11:00.
                    minutes += step;
                    if (minutes < 0) {
                        minutes = 59;
                    } else {
                        if (minutes > 59) {
                            minutes = 0;
                        }
                    }
                    result.setStartTime((hours * 3600) + (minutes * 60));
                    minutesStartField.setText(Integer.toString(minutes));
                    break;
                case 2:
                    // The end-time cases repeat the start-time logic, reading and writing
                    // result.getEndTime() and the end fields.
                    hours = JaScheduleObject.getHoursFromIntSeconds(result.getEndTime());
                    minutes = JaScheduleObject.getMinutesFromIntSeconds(result.getEndTime());
                    hours += step;
                    if (hours < 0) {
                        hours = 23;
                    } else {
                        if (hours >= 24) {
                            hours = 0;
                        }
                    }
                    result.setEndTime((hours * 3600) + (minutes * 60));
                    hoursEndField.setText(Integer.toString(hours));
                    break;
                case 3:
                    hours = JaScheduleObject.getHoursFromIntSeconds(result.getEndTime());
                    minutes = JaScheduleObject.getMinutesFromIntSeconds(result.getEndTime());
                    minutes += step;
                    if (minutes < 0) {
                        minutes = 59;
                    } else {
                        if (minutes > 59) {
                            minutes = 0;
                        }
                    }
                    result.setEndTime((hours * 3600) + (minutes * 60));
                    minutesEndField.setText(Integer.toString(minutes));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parses s and clamps it to min..max, e.g. with 0..23 "7" gives 7, "30" gives 23, and "-5"
     * gives 0.
     */
    public static int checkStringValidity(String s, int min, int max) {
        int r = -1;
        try {
            r = Integer.parseInt(s);
        } catch (Exception e) {
            // Any parse failure, including null or empty text, becomes -1, which is below min for
            // every caller in this class and so is returned as min.
            r = -1;
        }
        // Below min returns min and above max returns max, so the result is always within the
        // range whenever min <= max.
        if (r >= min) {
            if (r <= max) {
                return r;
            } else {
                return max;
            }
        } else {
            return min;
        }
    }

}
