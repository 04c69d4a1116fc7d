/*
 * Builds and runs a modal, undecorated Swing dialog that edits a weekly schedule value: seven
 * day-of-week toggle buttons plus hour, minute and second fields with minus and plus buttons. The
 * constructor only stores the value to edit, and showDialog builds the widgets, fills them from
 * that value, centres the dialog and blocks until a button hides it. While the dialog is open,
 * every button and field edit is passed straight to the held value object, and the text or
 * selection it returns is written back into the widgets. Accept parses all three fields into the
 * value and returns that same object, while cancel discards it and returns null.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class JaWeeklyDateChooser
{
    /**
     * Object being edited and later returned by showDialog; day toggles, the step buttons and
     * field parsing all call its methods directly, and cancelIt sets it to null.
     */
    private JaWeeklyDateObject value;
    /**
     * Created anew on each generateDialog call; closeDialog hides this instance, which ends the
     * blocking show call in showDialog.
     */
    protected JDialog         dialog;
    
    // Controllers
    private final JButton     sundayBtn          = new JButton();
    /**
     * The seven day buttons are fields rather than locals because toggleDay must reach them from
     * outside generateDialog, both to toggle one day and to refresh all seven.
     */
    private final JButton     mondayBtn          = new JButton();
    private final JButton     tuesdayBtn         = new JButton();
    private final JButton     wednesdayBtn       = new JButton();
    private final JButton     thursdayBtn        = new JButton();
    private final JButton     fridayBtn          = new JButton();
    private final JButton     saturdayBtn        = new JButton();

    /**
     * Step buttons only pass a sign to the update methods, so each click moves its unit by one
     * step through the value object.
     */
    private final JButton     minusHourBtn       = new JButton();
    private final JButton     plusHourBtn        = new JButton();
    private final JButton     minusMinuteBtn     = new JButton();
    private final JButton     plusMinuteBtn      = new JButton();
    private final JButton     minusSecondsBtn    = new JButton();
    private final JButton     plusSecondsBtn     = new JButton();

    /**
     * Text fields shared by the key listeners, the update methods and the validate methods; each
     * keeps showing the text the value object returns after a change.
     */
    private final JTextField  hoursField         = new JTextField();
    private final JTextField  minutesField       = new JTextField();
    private final JTextField  secondsField       = new JTextField();

    /**
     * Constructor
     * 
     * @param oldValue
     *            value to display as old value
     */
    public JaWeeklyDateChooser(JaWeeklyDateObject oldValue)
    {
        // Only the reference is stored, and no widget exists yet; generateDialog reads this value
        // when showDialog runs, so a null here fails there with a NullPointerException on the
        // first getter call.
        value = oldValue;
    }

    /**
     * Display the dialog and return the chosen value, or null if cancelled
     */
    public JaWeeklyDateObject showDialog()
    {
        // generate GUI
        generateDialog();

        // select screen place
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Halving by right shift centres the dialog; for example, a 1920 by 1080 screen and a 426
        // by 182 dialog give x = 960 - 213 = 747 and y = 540 - 91 = 449. This has to follow
        // generateDialog, whose pack call sets the dialog size.
        dialog.setLocation((d.width >> 1) - (dialog.getWidth() >> 1), (d.height >> 1) - (dialog.getHeight() >> 1));
        dialog.setAlwaysOnTop(true);
        // The dialog is created modal, so this call blocks until closeDialog hides it, either from
        // accept or from cancel.
        dialog.show();
        dialog.requestFocus();

        // Returns the same object passed to the constructor, now changed by every edit made in the
        // dialog, or null if cancelIt ran.
        return value;
    }

    /**
     * Generate the dialog GUI & functions
     */
    private void generateDialog()
    {
        // The third argument makes the dialog modal, which is what lets showDialog wait here for
        // the user's choice before returning value.
        dialog = new JDialog(Main.jaMainForm, Translator.TranslateString(PhrasesConstants.PHRASES[537]), true);
        dialog.setUndecorated(true);
        // Day buttons are about one and a half item heights, less two pixels, with integer
        // division; for example, an itemHeight of 30 gives 30 + 15 - 2 = 43, and 25 gives 25 + 12
        // - 2 = 35.
        int daySize = JaTheme.itemHeight + JaTheme.itemHeight / 2 - 2;

        // Views
        JPanel content = new JPanel();
        // Fixed panel size that pack uses as the preferred size of the dialog content, and so also
        // the dialog size the centring step reads.
        content.setSize(426, 182);
        content.setPreferredSize(content.getSize());
        JaTheme.setPanelUI(content);

        JButton cancelBtn = new JButton();
        JButton acceptBtn = new JButton();

        hoursField.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        hoursField.setPreferredSize(hoursField.getSize());
        hoursField.setFont(JaTheme.textfieldFont);
        hoursField.setHorizontalAlignment(JTextField.CENTER);
        
        minutesField.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        minutesField.setPreferredSize(minutesField.getSize());
        minutesField.setFont(JaTheme.textfieldFont);
        minutesField.setHorizontalAlignment(JTextField.CENTER);
        
        secondsField.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        secondsField.setPreferredSize(secondsField.getSize());
        secondsField.setFont(JaTheme.textfieldFont);
        secondsField.setHorizontalAlignment(JTextField.CENTER);

        // Main.WEEKDAYS is indexed directly by the Calendar day constants, which run from SUNDAY =
        // 1 to SATURDAY = 7, so the array needs at least eight entries; index 0 is not read here.
        sundayBtn.setText(Main.WEEKDAYS[Calendar.SUNDAY]);
        mondayBtn.setText(Main.WEEKDAYS[Calendar.MONDAY]);
        tuesdayBtn.setText(Main.WEEKDAYS[Calendar.TUESDAY]);
        wednesdayBtn.setText(Main.WEEKDAYS[Calendar.WEDNESDAY]);
        thursdayBtn.setText(Main.WEEKDAYS[Calendar.THURSDAY]);
        fridayBtn.setText(Main.WEEKDAYS[Calendar.FRIDAY]);
        saturdayBtn.setText(Main.WEEKDAYS[Calendar.SATURDAY]);

        minusHourBtn.setText("-");
        plusHourBtn.setText("+");
        minusMinuteBtn.setText("-");
        plusMinuteBtn.setText("+");
        minusSecondsBtn.setText("-");
        plusSecondsBtn.setText("+");
        
        cancelBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        cancelBtn.setPreferredSize(cancelBtn.getSize());

        acceptBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        acceptBtn.setPreferredSize(acceptBtn.getSize());

        JaTheme.setButtonUI(cancelBtn);
        JaTheme.setButtonUI(acceptBtn);

        // Load icons
        JaUtils.setCloseIcon(cancelBtn);
        JaUtils.setAcceptIcon(acceptBtn);

        // Each control gets the same setSize and setPreferredSize pair, because GroupLayout below
        // sizes components by their preferred size.
        sundayBtn.setSize(daySize, daySize);
        sundayBtn.setPreferredSize(sundayBtn.getSize());
        JaTheme.setButtonUI(sundayBtn);

        mondayBtn.setSize(daySize, daySize);
        mondayBtn.setPreferredSize(mondayBtn.getSize());
        JaTheme.setButtonUI(mondayBtn);

        tuesdayBtn.setSize(daySize, daySize);
        tuesdayBtn.setPreferredSize(tuesdayBtn.getSize());
        JaTheme.setButtonUI(tuesdayBtn);

        wednesdayBtn.setSize(daySize, daySize);
        wednesdayBtn.setPreferredSize(wednesdayBtn.getSize());
        JaTheme.setButtonUI(wednesdayBtn);

        thursdayBtn.setSize(daySize, daySize);
        thursdayBtn.setPreferredSize(thursdayBtn.getSize());
        JaTheme.setButtonUI(thursdayBtn);

        fridayBtn.setSize(daySize, daySize);
        fridayBtn.setPreferredSize(fridayBtn.getSize());
        JaTheme.setButtonUI(fridayBtn);

        saturdayBtn.setSize(daySize, daySize);
        saturdayBtn.setPreferredSize(saturdayBtn.getSize());
        JaTheme.setButtonUI(saturdayBtn);

        minusHourBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        minusHourBtn.setPreferredSize(minusHourBtn.getSize());
        JaTheme.setButtonUI(minusHourBtn);

        plusHourBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        plusHourBtn.setPreferredSize(plusHourBtn.getSize());
        JaTheme.setButtonUI(plusHourBtn);
        
        minusMinuteBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        minusMinuteBtn.setPreferredSize(minusMinuteBtn.getSize());
        JaTheme.setButtonUI(minusMinuteBtn);

        plusMinuteBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        plusMinuteBtn.setPreferredSize(plusMinuteBtn.getSize());
        JaTheme.setButtonUI(plusMinuteBtn);
        
        minusSecondsBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        minusSecondsBtn.setPreferredSize(minusSecondsBtn.getSize());
        JaTheme.setButtonUI(minusSecondsBtn);

        plusSecondsBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        plusSecondsBtn.setPreferredSize(plusSecondsBtn.getSize());
        JaTheme.setButtonUI(plusSecondsBtn);

        // Layout
        GroupLayout contentLayout = new GroupLayout(content);
        content.setLayout(contentLayout);
        // Horizontal plan: the row of seven day buttons, then a row of three minus, field, plus
        // groups set 21 pixels in from the left and split by wider unrelated gaps, and the accept
        // and cancel buttons pushed to the right edge by a gap that can grow without limit.
        contentLayout.setHorizontalGroup(
        contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentLayout.createSequentialGroup()
                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(contentLayout.createSequentialGroup()
                        .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(contentLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(sundayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(mondayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(tuesdayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(wednesdayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(thursdayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(fridayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(saturdayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE))
                            .addGroup(contentLayout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(minusHourBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(hoursField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(plusHourBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(minusMinuteBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(minutesField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(plusMinuteBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(minusSecondsBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(secondsField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(plusSecondsBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                            )
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, contentLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(acceptBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cancelBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertical plan: the day row, then the time row below an unrelated gap, then a gap of at
        // least the related size that prefers 32 pixels and can stretch, then the accept and
        // cancel row, with container gaps at the top and bottom.
        contentLayout.setVerticalGroup(
        contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sundayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                    .addComponent(mondayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tuesdayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                    .addComponent(wednesdayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                    .addComponent(thursdayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fridayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE)
                    .addComponent(saturdayBtn, GroupLayout.PREFERRED_SIZE, daySize, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(minusHourBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    .addComponent(hoursField, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    .addComponent(plusHourBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    .addComponent(minusMinuteBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    .addComponent(minutesField, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    .addComponent(plusMinuteBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    .addComponent(minusSecondsBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    .addComponent(secondsField, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    .addComponent(plusSecondsBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 32, Short.MAX_VALUE)
                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    .addComponent(acceptBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // populate old value(s)
        hoursField.setText(value.getDateHour());
        // Widgets are filled from value after layout and before any listener is attached, so
        // setting the initial text and selection triggers no handler.
        minutesField.setText(value.getDateMinute());
        secondsField.setText(value.getDateSecond());
        sundayBtn.setSelected(value.isDaySelected(Calendar.SUNDAY));
        mondayBtn.setSelected(value.isDaySelected(Calendar.MONDAY));
        tuesdayBtn.setSelected(value.isDaySelected(Calendar.TUESDAY));
        wednesdayBtn.setSelected(value.isDaySelected(Calendar.WEDNESDAY));
        thursdayBtn.setSelected(value.isDaySelected(Calendar.THURSDAY));
        fridayBtn.setSelected(value.isDaySelected(Calendar.FRIDAY));
        saturdayBtn.setSelected(value.isDaySelected(Calendar.SATURDAY));

        // Functions
        sundayBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Each day button passes its own Calendar constant, and toggleDay uses that
                // constant to pick both the button and the day to flip in value.
                toggleDay(Calendar.SUNDAY);
            }
        });
        mondayBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                toggleDay(Calendar.MONDAY);
            }
        });
        tuesdayBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                toggleDay(Calendar.TUESDAY);
            }
        });
        wednesdayBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                toggleDay(Calendar.WEDNESDAY);
            }
        });
        thursdayBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                toggleDay(Calendar.THURSDAY);
            }
        });
        fridayBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                toggleDay(Calendar.FRIDAY);
            }
        });
        saturdayBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                toggleDay(Calendar.SATURDAY);
            }
        });
        
        cancelBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                cancelIt();
            }
        });

        // Accept commits all three fields before hiding, so text that no digit key release has
        // validated yet, such as a deletion or a paste, is still parsed. A field that does not
        // parse falls back to the value's current unit.
        acceptBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Order matters only for side effects: all three validations run before
                // closeDialog releases the blocking show call, so showDialog returns a value that
                // already holds the typed numbers.
                validateHour();
                validateMinute();
                validateSecond();
                closeDialog();
            }
        });

        minusHourBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Only the sign of the argument is used by the update methods, so -1 and 1 here
                // just choose between decrease and increase.
                updateHourBy(-1);
            }
        });
        plusHourBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                updateHourBy(1);
            }
        });

        minusMinuteBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                updateMinuteBy(-1);
            }
        });
        plusMinuteBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                updateMinuteBy(1);
            }
        });
        
        minusSecondsBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                updateSecondBy(-1);
            }
        });
        plusSecondsBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                updateSecondBy(1);
            }
        });
        
        // Only keyReleased does work. It validates on the digit row keys VK_0 to VK_9, codes 0x30
        // to 0x39, so numeric keypad digits, Backspace and Delete do not trigger validation until
        // accept.
        hoursField.addKeyListener(new KeyListener(){
            
            @Override
            public void keyTyped(KeyEvent e)
            {
                // do nothing
            }
            
            @Override
            public void keyPressed(KeyEvent e)
            {
                // do nothing
            }
            
            @Override
            public void keyReleased(KeyEvent e)
            {
                // The key code of the released key, not the field text, decides whether to
                // validate; the field text itself is read inside validateHour.
                int val = e.getKeyCode();
                if(val >= KeyEvent.VK_0 && val <= KeyEvent.VK_9)
                {
                    validateHour();
                }
            }
        });

        minutesField.addKeyListener(new KeyListener(){
            
            @Override
            public void keyTyped(KeyEvent e)
            {
                // do nothing
            }
            
            @Override
            public void keyPressed(KeyEvent e)
            {
                // do nothing
            }
            
            @Override
            public void keyReleased(KeyEvent e)
            {
                // Same digit row check as for the hours field, this time sending the minutes text
                // to validateMinute.
                int val = e.getKeyCode();
                if(val >= KeyEvent.VK_0 && val <= KeyEvent.VK_9)
                {
                    validateMinute();
                }
            }
        });
        
        secondsField.addKeyListener(new KeyListener(){
            
            @Override
            public void keyTyped(KeyEvent e)
            {
                // do nothing
            }
            
            @Override
            public void keyPressed(KeyEvent e)
            {
                // do nothing
            }
            
            @Override
            public void keyReleased(KeyEvent e)
            {
                // Same digit row check, sending the seconds text to validateSecond.
                int val = e.getKeyCode();
                if(val >= KeyEvent.VK_0 && val <= KeyEvent.VK_9)
                {
                    validateSecond();
                }
            }
        });

        // The panel is the whole content pane. Because the dialog is undecorated, no title bar is
        // added, and pack sizes the dialog to the panel's preferred size.
        dialog.getContentPane().add(content);
        dialog.pack();
    }

    /**
     * updateHourBy
     * 
     * @param i
     *            positive or negative plot
     */
    private void updateHourBy(int i)
    {
        // Positive steps up and negative steps down, one step each regardless of size, so
        // updateHourBy(5) acts like updateHourBy(1) and 0 changes nothing. The field shows
        // whatever string the value object returns.
        if(i > 0)
        {
            hoursField.setText(value.increaseHour());
        }
        else
        {
            if(i < 0)
            {
                hoursField.setText(value.decreaseHour());
            }
        }
    }
    
    /**
     * updateMinuteBy
     * 
     * @param i
     *            positive or negative plot
     */
    private void updateMinuteBy(int i)
    {
        // Same sign-only dispatch as updateHourBy, applied to the minute through value and shown
        // in minutesField.
        if(i > 0)
        {
            minutesField.setText(value.increaseMinute());
        }
        else
        {
            if(i < 0)
            {
                minutesField.setText(value.decreaseMinute());
            }
        }
    }

    /**
     * updateSecondBy
     * 
     * @param i
     *            positive or negative plot
     */
    private void updateSecondBy(int i)
    {
        // Same sign-only dispatch, applied to the second through value and shown in secondsField.
        if(i > 0)
        {
            secondsField.setText(value.increaseSecond());
        }
        else
        {
            if(i < 0)
            {
                secondsField.setText(value.decreaseSecond());
            }
        }
    }

    /**
     * closeDialog
     */
    private void closeDialog()
    {
        // Hiding the modal dialog returns control to the show call in showDialog, which then
        // returns value.
        dialog.hide();
    }

    /**
     * cancelIt
     */
    private void cancelIt()
    {
        // Nulling value before hiding is what makes showDialog return null on cancel; edits
        // already made on the object stay on it, but the caller receives no reference.
        value = null;
        closeDialog();
    }

    /**
     * toggleDay
     * 
     * @param day
     *            id day to toggle
     */
    private void toggleDay(int day)
    {
        // Maps the Calendar constant to its button, and the button's selection follows the return
        // of value.toggleDay, which selects it only when that return is 1. A constant outside
        // SUNDAY to SATURDAY matches no case, so no toggle runs for it.
        switch(day)
        {
            case Calendar.SUNDAY:
                sundayBtn.setSelected(value.toggleDay(day) == 1);
            break;

            case Calendar.MONDAY:
                mondayBtn.setSelected(value.toggleDay(day) == 1);
            break;

            case Calendar.TUESDAY:
                tuesdayBtn.setSelected(value.toggleDay(day) == 1);
            break;

            case Calendar.WEDNESDAY:
                wednesdayBtn.setSelected(value.toggleDay(day) == 1);
            break;

            case Calendar.THURSDAY:
                thursdayBtn.setSelected(value.toggleDay(day) == 1);
            break;

            case Calendar.FRIDAY:
                fridayBtn.setSelected(value.toggleDay(day) == 1);
            break;

            case Calendar.SATURDAY:
                saturdayBtn.setSelected(value.toggleDay(day) == 1);
            break;
        }
        // validate
        if(value.isDistinctDayOfWeek())
        {
            // When value reports isDistinctDayOfWeek, all seven buttons are read again from
            // getDows, whose indexes 0 to 6 are the Calendar constants minus one; for example,
            // MONDAY = 2 reads index 1. This brings every button in line with the list, not only
            // the one just clicked.
            sundayBtn.setSelected(value.getDows().get(0) == 1);
            mondayBtn.setSelected(value.getDows().get(1) == 1);
            tuesdayBtn.setSelected(value.getDows().get(2) == 1);
            wednesdayBtn.setSelected(value.getDows().get(3) == 1);
            thursdayBtn.setSelected(value.getDows().get(4) == 1);
            fridayBtn.setSelected(value.getDows().get(5) == 1);
            saturdayBtn.setSelected(value.getDows().get(6) == 1);
        }// end if
    }// endToggleDay

    /**
     * validateHour
     */
    private void validateHour()
    {
        // Reads the raw field text. An empty or non-numeric string, including text with spaces,
        // makes parseInt throw, and the catch branch handles it.
        String val = hoursField.getText();
        try
        {
            // A parsed number goes to value.setHour, and the field then shows the string that call
            // returns rather than the typed text.
            int h = Integer.parseInt(val);
            hoursField.setText(value.setHour(h));
        }
        catch(NumberFormatException e)
        {
            // On bad input the stack trace is printed and the field is reset to the value's
            // current hour, so the field never keeps text that did not parse.
            e.printStackTrace();
            hoursField.setText(value.getDateHour());
        }
    }

    /**
     * validateMinute
     */
    private void validateMinute()
    {
        String val = minutesField.getText();
        try
        {
            // Minute text follows the same path as the hour: the parsed number goes to
            // value.setMinute and the field shows the returned string.
            int h = Integer.parseInt(val);
            minutesField.setText(value.setMinute(h));
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
            // On a parse failure the field is reset to the value's current minute after the stack
            // trace is printed.
            minutesField.setText(value.getDateMinute());
        }
    }

    /**
     * validateSecond
     */
    private void validateSecond()
    {
        String val = secondsField.getText();
        try
        {
            // Second text follows the same path: the parsed number goes to value.setSecond and the
            // field shows the returned string.
            int h = Integer.parseInt(val);
            secondsField.setText(value.setSecond(h));
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
            // On a parse failure the field is reset to the value's current second after the stack
            // trace is printed.
            secondsField.setText(value.getDateSecond());
        }
    }
}
