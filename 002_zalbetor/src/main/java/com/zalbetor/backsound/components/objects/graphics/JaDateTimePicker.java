/*
 * A popup window that lets the user pick a date and time, a time of day or a set of weekdays, and
 * writes the result into the button that opened it. The constructor stacks a DatePickerPanel of
 * the chosen type above an OK button and sizes the content to the picker plus one item row. It
 * places the window just below the sender when the sender is on screen, and otherwise centres it
 * on the owner. OK formats the picker's Date according to the type, sets it as the sender's text
 * and closes the window. A weekday set travels as a Date whose millisecond value is a bit mask:
 * DOWToDate builds it and DateToDOW reads it back.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.DatePickerPanel;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Popup window hosting a DatePickerPanel; OK writes the picked value back as the sender's text.
 */
public class JaDateTimePicker extends JaAdvancedWindow {

    public enum DATE_PICKER_TYPE { DATETIME, TIME, WEEKDAYS }

    public static final SimpleDateFormat SDF = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    public static final SimpleDateFormat SDFS = new SimpleDateFormat("HH:mm");        // daily
    public static final SimpleDateFormat SDFS1 = new SimpleDateFormat("mm:ss");       // hourly
    public static final SimpleDateFormat SDFS2 = new SimpleDateFormat("EEEE @HH:mm"); // weekly
    public static final SimpleDateFormat SDFS3 = new SimpleDateFormat("d @HH:mm");    // monthly

    private final JButton sender;
    private final DatePickerPanel picker;
    private final DATE_PICKER_TYPE type;

    public JaDateTimePicker(JButton sender, Frame owner, Date from, String title, DATE_PICKER_TYPE type) {
        super(title, owner, null, new Dimension(JaTheme.itemHeight * 7 + 30, JaTheme.itemHeight * 9));
        this.sender = sender;
        this.type = type;
        picker = new DatePickerPanel(from, type);
        // the size its layout needs (the hidden rows of a TIME or WEEKDAYS picker take no room)
        picker.setPreferredSize(picker.getLayout().preferredLayoutSize(picker));
        picker.setSize(picker.getPreferredSize());

        JButton ok = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[49]));
        ok.setPreferredSize(new Dimension(picker.getWidth(), JaTheme.itemHeight));
        JaTheme.setButtonUI(ok);
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                accept();
            }
        });

        JPanel content = new JPanel(new BorderLayout(0, 4));
        JaTheme.setPanelUI(content);
        content.add(picker, BorderLayout.CENTER);
        content.add(ok, BorderLayout.SOUTH);
        // The height is the picker, plus one item row for OK, plus the 4-pixel vertical gap of the
        // BorderLayout, so both parts fit exactly.
        content.setSize(picker.getWidth(), picker.getHeight() + JaTheme.itemHeight + 4);
        content.setPreferredSize(content.getSize());
        addAndFitWindowToComponent(content);

        // getLocationOnScreen throws when the component is not showing, so the window is anchored
        // under the sender only when it is on screen.
        if (sender != null && sender.isShowing()) {
            Point p = sender.getLocationOnScreen();
            setLocation(p.x, p.y + sender.getHeight());
        } else {
            setLocationRelativeTo(owner);
        }
        setAlwaysOnTop(true);
    }

    private void accept() {
        Date d = picker.getDate();
        String text;
        if (type == DATE_PICKER_TYPE.WEEKDAYS) {
            StringBuilder sb = new StringBuilder();
            // Each set day becomes its name from Main.WEEKDAYS followed by one space; trim removes
            // the last space. Days 2 and 4 give the two names separated by a single space.
            for (int i : DateToDOW(d)) sb.append(Main.WEEKDAYS[i]).append(' ');
            text = sb.toString().trim();
        } else if (type == DATE_PICKER_TYPE.TIME) {
            text = SDFS.format(d);
        } else {
            text = SDF.format(d);
        }
        if (sender != null) sender.setText(text);
        closeWindow();
    }

    /** The weekdays (1..7, Sunday first, as Main.WEEKDAYS) encoded in a Date made by DOWToDate. */
    public static ArrayList<Integer> DateToDOW(Date d) {
        ArrayList<Integer> dows = new ArrayList<>();
        if (d == null) return dows;
        for (int i = 1; i <= 7; i++) {
            // Day i is read from bit i, so bit 0 and any bit above 7 are ignored. A time value of
            // 6 (binary 110) yields [1, 2]; null or 0 yields an empty list.
            if ((d.getTime() & (1L << i)) != 0) dows.add(i);
        }
        return dows;
    }

    /** Encodes a set of weekdays (1..7) as a Date whose time is a bit mask; DateToDOW decodes it. */
    public static Date DOWToDate(ArrayList<Integer> dows) {
        long mask = 0;
        if (dows != null) {
            for (int i : dows) {
                // Numbers outside 1..7 are dropped, and a repeated day sets the same bit again.
                // For example, [1, 2] gives the mask 2 | 4 = 6, a Date 6 ms after the epoch.
                if (i >= 1 && i <= 7) mask |= 1L << i;
            }
        }
        return new Date(mask);
    }
}
