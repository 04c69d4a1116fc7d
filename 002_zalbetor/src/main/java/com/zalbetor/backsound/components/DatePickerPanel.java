/*
 * Builds a Swing panel for editing one GregorianCalendar with a month grid of day buttons, hour,
 * minute and second steppers and, in weekday mode, seven toggle buttons. Month, day and time
 * handlers first change the calendar and then call updateDate, which rebuilds the grid, the three
 * time fields and the month label from it. Weekday toggles instead rebuild the calendar from the
 * selected header buttons and do not redraw. The picker type given to the constructor decides
 * which controls are visible, and GroupLayout collapses the hidden ones. Callers read the value
 * with getDate and can replace it with setDate, which also redraws.
 */
package com.zalbetor.backsound.components;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.graphics.JaDateTimePicker;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.utils.Tools;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Dots 0–6 form a header row and dots 7–48 form a six-by-seven day grid. A grid cell's row is
 * (index-7)/7 and its column is (index-7)%7, counted from the calendar's first day of week. For
 * example, dot 30 is in row 3, column 2.
 */
public class DatePickerPanel extends JPanel
{

    /**
     * Month label text, rewritten on every updateDate by formatting the calendar with
     * JaDateTimePicker.SDF.
     */
    private final JLabel dateLabel;
    /**
     * 49 buttons, each named with its own index as a decimal string; clicked parses that name to
     * tell header buttons from grid cells and to find a cell's row.
     */
    private final JButton[] dots;
    /**
     * Hour display; it is read-only, so its text changes only when updateDate rewrites it after a
     * stepper press.
     */
    private final JTextField hours;
    /**
     * Minute display, read-only like hours and refreshed only by updateDate.
     */
    private final JTextField minutes;
    /**
     * Second display, read-only like hours and refreshed only by updateDate.
     */
    private final JTextField seconds;
    /**
     * The edited value. It starts at the moment of construction and carries the time of day
     * unchanged through every month and day navigation.
     */
    private final Calendar calendar = new GregorianCalendar();
    /**
     * Index in dots of the cell showing the calendar's day of month. updateDate writes it, and
     * clicked reads it; it stays 0 until the first updateDate runs.
     */
    private int selDot;
    /**
     * Kept so clicked can tell whether a header press should toggle a weekday.
     */
    private final JaDateTimePicker.DATE_PICKER_TYPE datePickerType;

    /**
     * initialize date-picker-panel
     *
     * @param date date (null=today)
     * @param pickerType picker-type
     */
    public DatePickerPanel(Date date, JaDateTimePicker.DATE_PICKER_TYPE pickerType)
    {
        datePickerType = pickerType;

        // Fixed size derived from the theme's item height and reused as the preferred size, so
        // layout managers keep it. For example, an itemHeight of 30 gives 216 by 185 pixels.
        this.setSize(JaTheme.itemHeight * 7 + 6, JaTheme.itemHeight * 6 + 5);
        this.setPreferredSize(this.getSize());
        JaTheme.setPanelUI(this);
        // With a null date the calendar keeps the construction moment, so the picker opens on the
        // current date and time.
        if (date != null)
        {
            calendar.setTime(date);
        }

        dateLabel = new JLabel();
        dateLabel.setForeground(JaTheme.itemTextColor);
        dateLabel.setHorizontalAlignment(JLabel.CENTER);
        dateLabel.setOpaque(false);
        dateLabel.setFont(JaTheme.textfieldFont);
        // Width is five cells plus 12 pixels, for example 162 pixels at an itemHeight of 30. The
        // arrow buttons take the remaining two cell widths of the top row.
        dateLabel.setSize(JaTheme.itemHeight * 5 + 12, JaTheme.itemHeight);
        dateLabel.setPreferredSize(dateLabel.getSize());

        JButton left = new JButton("<");
        JButton right = new JButton(">");

        left.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        left.setPreferredSize(left.getSize());
        JaTheme.setButtonUI(left);

        right.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        right.setPreferredSize(right.getSize());
        JaTheme.setButtonUI(right);

        // 7 header buttons plus 42 cells, which is six weeks of seven days. The largest month
        // needs at most 6 leading cells plus 31 days, 37 cells in all, so it always fits.
        dots = new JButton[49];
        // Only weekday mode asks for the preselected days; the result is a list of 1-based day
        // numbers compared with each header index plus one below.
        ArrayList<Integer> dows = (pickerType == JaDateTimePicker.DATE_PICKER_TYPE.WEEKDAYS)
                ? JaDateTimePicker.DateToDOW(date) : null;

        for (int i = 0; i < 49; i++)
        {
            dots[i] = new JButton();

            dots[i].setSize(JaTheme.itemHeight, JaTheme.itemHeight);
            dots[i].setPreferredSize(dots[i].getSize());

            JaTheme.setButtonUI(dots[i]);

            // The name is the only link from a button back to its position; clicked depends on it
            // being the plain index.
            dots[i].setName(Integer.toString(i));

            if (i < 7)
            {
                // Header labels are read from Main.WEEKDAYS starting at index 1, so entry 0 of
                // that array is never shown here.
                dots[i].setText(Main.WEEKDAYS[i + 1]);
                // Headers are clickable only in weekday mode. Disabled buttons fire no action
                // events, so clicked's weekday branch is reached only then.
                dots[i].setEnabled(pickerType == JaDateTimePicker.DATE_PICKER_TYPE.WEEKDAYS);
                // In time mode the header row is hidden along with the grid, which leaves only the
                // steppers.
                dots[i].setVisible(pickerType != JaDateTimePicker.DATE_PICKER_TYPE.TIME);

                // The dows null check guards the weekday case. Header i is preselected when its
                // 1-based number i+1 appears in the list.
                if (pickerType == JaDateTimePicker.DATE_PICKER_TYPE.WEEKDAYS && dows != null && dows.contains(i + 1))
                {
                    dots[i].setSelected(true);
                }
            }
            else
            {
                // Day cells show only in plain date mode; time mode and weekday mode both hide the
                // whole grid.
                dots[i].setVisible(pickerType != JaDateTimePicker.DATE_PICKER_TYPE.TIME && pickerType != JaDateTimePicker.DATE_PICKER_TYPE.WEEKDAYS);
            }

            // Every dot, header or cell, routes its press into clicked with itself as the sender,
            // and clicked then branches on the button's name.
            dots[i].addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    clicked((JButton) e.getSource());
                }
            });
        }

        hours = new JTextField();
        minutes = new JTextField();
        hours.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        hours.setPreferredSize(hours.getSize());
        minutes.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        minutes.setPreferredSize(minutes.getSize());
        hours.setFont(JaTheme.textfieldFont);
        minutes.setFont(JaTheme.textfieldFont);
        // The fields are not editable, so typed text can never disagree with the calendar; values
        // change only through the stepper buttons.
        hours.setEditable(false);
        minutes.setEditable(false);
        hours.setHorizontalAlignment(JLabel.CENTER);
        minutes.setHorizontalAlignment(JLabel.CENTER);

        seconds = new JTextField();
        seconds.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        seconds.setPreferredSize(seconds.getSize());
        seconds.setFont(JaTheme.textfieldFont);
        seconds.setEditable(false);
        seconds.setHorizontalAlignment(JLabel.CENTER);

        // Six stepper buttons in pairs: even indexes decrement and odd indexes increment. As wired
        // below, pair 0/1 steps hours, 2/3 minutes and 4/5 seconds.
        JButton[] timeBtns = new JButton[6];

        for (int i = 0; i < 6; i++)
        {

            timeBtns[i] = new JButton();

            timeBtns[i].setSize(JaTheme.itemHeight, JaTheme.itemHeight);
            timeBtns[i].setPreferredSize(timeBtns[i].getSize());
            JaTheme.setButtonUI(timeBtns[i]);

            // Alternating labels match the wiring below, where the even button of each pair passes
            // -1 and the odd one passes +1.
            if (i % 2 == 0)
            {
                timeBtns[i].setText("-");
            }
            else
            {
                timeBtns[i].setText("+");
            }
        }

        // Hour minus; Calendar.add carries across midnight, so the date shown can change too.
        timeBtns[0].addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                changeHour(-1);
            }
        });
        // Hour plus; stepping past 23 moves the calendar to the next day.
        timeBtns[1].addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                changeHour(1);
            }
        });
        // Minute minus; stepping below 0 borrows from the hour.
        timeBtns[2].addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                changeMinute(-1);
            }
        });
        // Minute plus; stepping past 59 carries into the hour.
        timeBtns[3].addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                changeMinute(1);
            }
        });
        // Second minus; stepping below 0 borrows from the minute.
        timeBtns[4].addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                changeSecond(-1);
            }
        });
        // Second plus; stepping past 59 carries into the minute.
        timeBtns[5].addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                changeSecond(1);
            }
        });

        // Calendar.add on MONTH keeps the day of month where it can and clamps it otherwise. For
        // example, March 31 minus one month gives February 28, or February 29 in a leap year.
        left.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                calendar.add(Calendar.MONTH, -1);
                updateDate();
            }
        });
        // Moving forward a month clamps the same way: January 31 plus one month lands on the last
        // day of February.
        right.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                calendar.add(Calendar.MONTH, 1);
                updateDate();
            }
        });

        // Month navigation makes no sense without the grid, so it is hidden in both weekday and
        // time modes.
        if (pickerType == JaDateTimePicker.DATE_PICKER_TYPE.WEEKDAYS || pickerType == JaDateTimePicker.DATE_PICKER_TYPE.TIME)
        {
            right.setVisible(false);
            left.setVisible(false);
            dateLabel.setVisible(false);
        }

        // Weekday mode shows only the header row, so all time controls are hidden as well.
        if (pickerType == JaDateTimePicker.DATE_PICKER_TYPE.WEEKDAYS)
        {
            for (JButton b : timeBtns)
            {
                b.setVisible(false);
            }
            hours.setVisible(false);
            minutes.setVisible(false);
            seconds.setVisible(false);

            // Changes only the current height, to 100 pixels; the preferred size set at the top of
            // the constructor is left as it was.
            setSize(getWidth(), 100);
        }

        // GroupLayout honors component visibility by default, so hidden buttons and fields take no
        // space. That lets one layout definition serve every picker mode.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontal axis: the navigation row, then a parallel stack of rows. Each row starts with
        // a 5 pixel gap and has 1 pixel between cells, with 3 pixels between the hour group and
        // the minute group. A trailing gap that can grow to Short.MAX_VALUE absorbs any extra
        // width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addPreferredGap(ComponentPlacement.RELATED, 5, 5)
                                .addComponent(left, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addComponent(dateLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addComponent(right, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                                                        .addPreferredGap(ComponentPlacement.RELATED, 5, 5)
                                                        .addComponent(dots[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[6], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                                .addGroup(layout.createSequentialGroup()
                                                        .addPreferredGap(ComponentPlacement.RELATED, 5, 5)
                                                        .addComponent(dots[7], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[8], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[9], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[10], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[11], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[12], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[13], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                                .addGroup(layout.createSequentialGroup()
                                                        .addPreferredGap(ComponentPlacement.RELATED, 5, 5)
                                                        .addComponent(dots[14], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[15], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[16], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[17], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[18], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[19], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[20], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                                .addGroup(layout.createSequentialGroup()
                                                        .addPreferredGap(ComponentPlacement.RELATED, 5, 5)
                                                        .addComponent(dots[21], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[22], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[23], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[24], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[25], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[26], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[27], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                                .addGroup(layout.createSequentialGroup()
                                                        .addPreferredGap(ComponentPlacement.RELATED, 5, 5)
                                                        .addComponent(dots[28], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[29], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[30], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[31], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[32], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[33], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[34], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                                .addGroup(layout.createSequentialGroup()
                                                        .addPreferredGap(ComponentPlacement.RELATED, 5, 5)
                                                        .addComponent(dots[35], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[36], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[37], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[38], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[39], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[40], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[41], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                                .addGroup(layout.createSequentialGroup()
                                                        .addPreferredGap(ComponentPlacement.RELATED, 5, 5)
                                                        .addComponent(dots[42], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[43], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[44], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[45], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[46], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[47], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(dots[48], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                                .addGroup(layout.createSequentialGroup()
                                                        .addPreferredGap(ComponentPlacement.RELATED, 5, 5)
                                                        .addComponent(timeBtns[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(hours, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(timeBtns[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 3, 3)
                                                        .addComponent(timeBtns[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(minutes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(timeBtns[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                                .addGroup(layout.createSequentialGroup()
                                                        .addPreferredGap(ComponentPlacement.RELATED, 5, 5)
                                                        .addComponent(timeBtns[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(seconds, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                                        .addComponent(timeBtns[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )

                                )
                                .addGap(0, 0, Short.MAX_VALUE)
                        )
        );
        // Vertical axis: the rows are stacked with 1 pixel gaps, each row baseline-aligned. The
        // label is fixed at itemHeight, and a bottom container gap of 1 pixel up to
        // Short.MAX_VALUE takes any extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(left, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(right, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(dots[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[6], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(dots[7], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[8], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[9], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[10], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[11], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[12], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[13], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(dots[14], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[15], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[16], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[17], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[18], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[19], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[20], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(dots[21], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[22], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[23], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[24], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[25], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[26], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[27], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(dots[28], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[29], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[30], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[31], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[32], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[33], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[34], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(dots[35], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[36], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[37], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[38], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[39], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[40], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[41], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(dots[42], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[43], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[44], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[45], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[46], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[47], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dots[48], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(timeBtns[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(hours, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(timeBtns[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(timeBtns[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(minutes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(timeBtns[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(ComponentPlacement.RELATED, 1, 1)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(timeBtns[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(seconds, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(timeBtns[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addContainerGap(1, Short.MAX_VALUE)
                        )
        );

        // First fill of the grid, time fields and label. clicked needs it before any press,
        // because it relies on numeric cell texts and on selDot.
        updateDate();
    }

    /**
     * Redraws the panel from the calendar in three passes over the grid: trailing days of the
     * previous month, every day of the current month, then leading days of the next month until
     * dot 48. It ends by writing the time fields and the label.
     */
    private void updateDate()
    {
        // Works on a clone, so moving to day 1 and stepping through the month leaves the selected
        // date untouched.
        Calendar tmpCalendar = (Calendar) calendar.clone();

        // First day of week comes from the calendar's locale, for example Calendar.SUNDAY (1) or
        // Calendar.MONDAY (2). It fixes which column day 1 lands in.
        int firstDayOfWeek = tmpCalendar.getFirstDayOfWeek();

        tmpCalendar.set(Calendar.DAY_OF_MONTH, 1);

        // Number of leading cells, 0 to 6. A month starting on Wednesday (4) with Monday (2) as
        // first day gives 2. A month starting on Sunday (1) with Monday first gives -1, which is
        // wrapped to 6 below.
        int firstDay = tmpCalendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
        if (firstDay < 0)
        {
            firstDay += 7;
        }

        // Length of the previous month, taken from a clone moved back one month. The clamping of
        // add keeps this valid, since March 31 becomes February 28 or 29, whose actual maximum is
        // that month's length.
        Calendar prev = (Calendar) calendar.clone();
        prev.add(Calendar.MONTH, -1);
        int maxm = prev.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Makes maxm+1 the first leading number. With a 30-day previous month and firstDay 2, maxm
        // becomes 28, so dots 7 and 8 show 29 and 30.
        maxm -= firstDay;

        int i;
        // Leading cells always fall in dots 7 to 12, the first grid row, and show numbers of at
        // least 23. clicked relies on this.
        for (i = 0; i < firstDay; i++)
        {
            dots[i + 7].setSelected(false);
            dots[i + 7].setText(Integer.toString(maxm + i + 1));
        }

        // Today is fetched fresh on each redraw so the green marker follows the real date.
        Calendar today = Calendar.getInstance();
        // Steps forward a month to get the exclusive end of the loop, then back to day 1 of the
        // shown month. Both instants keep the calendar's time of day, so comparing them counts
        // exactly the month's days.
        tmpCalendar.add(Calendar.MONTH, 1);
        Date firstDayInNextMonth = tmpCalendar.getTime();
        tmpCalendar.add(Calendar.MONTH, -1);
        Date day = tmpCalendar.getTime();
        int n = 0;
        // One pass per day of the shown month. n counts the days processed, so the day being drawn
        // is n+1 and its cell is i+n+7, where i equals firstDay after the first loop.
        while (day.before(firstDayInNextMonth))
        {
            // Keeps the index inside the 49 buttons; a month never needs more than dot 43 (6
            // leading cells plus 31 days plus 7 headers, minus one).
            if (i + n + 7 < 49)
            {
                dots[i + n + 7].setText(Integer.toString(n + 1));
                dots[i + n + 7].setSelected(false);

                // Compares day of year and year together, so the same day in another year is not
                // marked as today.
                if (tmpCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                        && tmpCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR))
                {
                    dots[i + n + 7].setForeground(Color.GREEN);
                }
                else
                {
                    dots[i + n + 7].setForeground(Color.DARK_GRAY);
                }
                // The cell matching the calendar's day of month is selected and its index is
                // remembered in selDot for clicked. All other current-month cells get a black
                // background.
                if (n + 1 == calendar.get(Calendar.DAY_OF_MONTH))
                {
                    dots[i + n + 7].setSelected(true);
                    selDot = i + n + 7;
                }
                else
                {
                    dots[i + n + 7].setBackground(Color.BLACK);
                }
            }
            n++;
            tmpCalendar.add(Calendar.DAY_OF_MONTH, 1);
            day = tmpCalendar.getTime();
        }

        // Fills the cells left after the month with 1, 2, 3 and onward. The first value is
        // k-n-i-6, which equals 1 when k is n+i+7. A 28-day February starting in column 0 ends at
        // dot 34, so dots 35 to 48 show 1 to 14.
        for (int k = n + i + 7; k < 49; k++)
        {
            dots[k].setText(Integer.toString(k - n - i - 6));
            dots[k].setSelected(false);
        }

        // Time fields show HOUR_OF_DAY, so the range is 0 to 23; each value is formatted by
        // Tools.leadingZero.
        hours.setText(Tools.leadingZero(Integer.toString(calendar.get(Calendar.HOUR_OF_DAY))));
        minutes.setText(Tools.leadingZero(Integer.toString(calendar.get(Calendar.MINUTE))));
        seconds.setText(Tools.leadingZero(Integer.toString(calendar.get(Calendar.SECOND))));

        // Label shows the full calendar value through JaDateTimePicker.SDF, so it changes on time
        // steps as well as on month steps.
        dateLabel.setText(JaDateTimePicker.SDF.format(calendar.getTime()));
    }

    /**
     * Calendar.add carries over into the date, for example 23:30 plus one hour gives 00:30 on the
     * next day. The following redraw then shows the new day, or the new month, in the grid.
     */
    private void changeHour(int by)
    {
        calendar.add(Calendar.HOUR_OF_DAY, by);
        updateDate();
    }

    /**
     * Same carrying rule as changeHour: 10:59 plus one minute gives 11:00, then everything is
     * redrawn.
     */
    private void changeMinute(int by)
    {
        calendar.add(Calendar.MINUTE, by);
        updateDate();
    }

    /**
     * Same carrying rule at the second level: 59 seconds plus one gives 0 in the next minute.
     */
    private void changeSecond(int by)
    {
        calendar.add(Calendar.SECOND, by);
        updateDate();
    }

    /**
     * Handles presses on any of the 49 dots. A grid cell moves the calendar to the shown day,
     * possibly in the neighbouring month. A header press in weekday mode toggles that weekday and
     * rebuilds the calendar from the selected weekdays.
     */
    private void clicked(JButton sender)
    {
        if (sender != null)
        {
            try
            {
                // The button's name is its index in dots, as set in the constructor.
                int clckName = Integer.parseInt(sender.getName());

                // Index 7 or more means a day cell; its text is the day number drawn by
                // updateDate.
                if (clckName > 6)
                {
                    //number button
                    int clkVal = Integer.parseInt(sender.getText());
                    int currName = Integer.parseInt(dots[selDot].getName());
                    int currVal = Integer.parseInt(dots[selDot].getText());

                    // In the first grid row, dots 7 to 13, current-month days are at most 7 and
                    // leading cells show at least 23, so a value above 7 means the previous month.
                    // For example, dot 8 showing 30 moves back a month and sets day 30.
                    if (clckName < 14 && clkVal > 7)
                    {
                        //new location has date before current date
                        //go to previous month
                        calendar.add(Calendar.MONTH, -1);
                        // The add above may clamp the day first. The set then uses a number read
                        // from the previous month's real tail, so it is always a valid day there.
                        calendar.set(Calendar.DAY_OF_MONTH, clkVal);
                        updateDate();
                    }
                    else if (clckName > 27 && clkVal < 15)
                    {
                        //new location has date after current date
                        //go to next month
                        calendar.add(Calendar.MONTH, 1);
                        // From dot 28 on, a current-month day is at least 22 minus firstDay, so 16
                        // or more, while trailing cells show at most 14; a value under 15
                        // therefore means the next month. The number is valid in any month.
                        calendar.set(Calendar.DAY_OF_MONTH, clkVal);
                        updateDate();
                    }
                    else
                    {
                        //go to the day
                        calendar.set(Calendar.DAY_OF_MONTH, clkVal);
                        // Every leading and trailing cell is caught by the two branches above, so
                        // here clkVal is always a day of the shown month and only the day of month
                        // changes.
                        updateDate();
                    }

                }
                else if (datePickerType == JaDateTimePicker.DATE_PICKER_TYPE.WEEKDAYS)
                {
                    //weekday button : toggle selected
                    sender.setSelected(!sender.isSelected());
                    // Rebuilds the whole weekday list from all seven headers after the toggle, as
                    // 1-based numbers, rather than adding or removing just the pressed one.
                    ArrayList<Integer> dows = new ArrayList<>();
                    for (int i = 0; i < 7; i++)
                    {
                        if (dots[i].isSelected())
                        {
                            dows.add(i + 1);
                        }
                    }
                    // The calendar takes the date built by JaDateTimePicker.DOWToDate from the
                    // list. No redraw follows, because the grid and time controls are hidden in
                    // this mode.
                    calendar.setTime(JaDateTimePicker.DOWToDate(dows));
                }
            }
            catch (NumberFormatException e)
            {
                // A name or text that is not a number is only printed. Every parse runs before the
                // calendar is changed, so the date is left as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Calendar.getTime returns a new Date each call, so callers cannot alter the panel's calendar
     * through the result.
     */
    public Date getDate()
    {
        return calendar.getTime();
    }

    /**
     * Replaces both date and time and redraws the grid, fields and label; the weekday header
     * selections are not touched.
     */
    public void setDate(Date date)
    {
        calendar.setTime(date);
        updateDate();
    }

}
