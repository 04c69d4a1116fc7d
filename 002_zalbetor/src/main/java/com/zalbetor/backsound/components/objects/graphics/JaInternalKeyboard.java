/*
 * Shows an always-on-top on-screen keyboard window of 49 buttons that sends input to a target text
 * component chosen through setRaiser. Each button stores its index as its name. actionPerformed
 * parses that index, and ExecuteCode2 turns it into a synthetic key event, a caret move, a cancel
 * that restores the text saved by setRaiser, a confirm that sends Enter, or a zoom toggle.
 * getKeyboardFinalSize recomputes the static BUTTON_SIZE before every layout build, so the window
 * size, the GroupLayout sizes and the painted swipe arrows all scale together. The label across
 * the top row works as a drag handle, and its position on release is written back to the
 * application configuration.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.Main;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Listens to its own buttons: createContent registers this window as the action listener of all 49
 * of them.
 */
public class JaInternalKeyboard extends JaWindow implements ActionListener   {
    /**
     * Mutable and shared by every instance. getKeyboardFinalSize overwrites it from the theme item
     * height (48 when zoomed, 40 if that height is not positive), and createContent and
     * drawSwipeArrows read it afterwards, so it must be updated before the layout is built.
     */
    public static int BUTTON_SIZE = 40;
    public static final int TEXT_HEIGHT = 20;
    /**
     * Base for the small container gaps in the layout, which use BUTTON_GAP-5 up to BUTTON_GAP-2,
     * that is 1 to 4 pixels.
     */
    public static final int BUTTON_GAP = 6;

    /**
     * Labels for buttons 0 to 39 in four rows of ten. ExecuteCode2 types the first character of
     * the entry at the pressed button's index, so each entry should be a single character and the
     * order must match the button layout.
     */
    public static final String keys[] = {
        "1","2","3","4","5","6","7","8","9","0",
        "Q","W","E","R","T","Y","U","I","O","P",
        "A","S","D","F","G","H","J","K","L","'",
        "Z","X","C","V","B","N","M","-", "_", "."};

    /**
     * Parallel to keys by index: forty entries, one virtual key code for each label.
     */
    public static final int keysEvents[] = {
         KeyEvent.VK_1,
         KeyEvent.VK_2,
         KeyEvent.VK_3,
         KeyEvent.VK_4,
         KeyEvent.VK_5,
         KeyEvent.VK_6,
         KeyEvent.VK_7,
         KeyEvent.VK_8,
         KeyEvent.VK_9,
         KeyEvent.VK_0,
         KeyEvent.VK_Q,
         KeyEvent.VK_W,
         KeyEvent.VK_E,
         KeyEvent.VK_R,
         KeyEvent.VK_T,
         KeyEvent.VK_Y,
         KeyEvent.VK_U,
         KeyEvent.VK_I,
         KeyEvent.VK_O,
         KeyEvent.VK_P,
         KeyEvent.VK_A,
         KeyEvent.VK_S,
         KeyEvent.VK_D,
         KeyEvent.VK_F,
         KeyEvent.VK_G,
         KeyEvent.VK_H,
         KeyEvent.VK_J,
         KeyEvent.VK_K,
         KeyEvent.VK_L,
         KeyEvent.VK_BACK_QUOTE,
         KeyEvent.VK_Z,
         KeyEvent.VK_X,
         KeyEvent.VK_C,
         KeyEvent.VK_V,
         KeyEvent.VK_B,
         KeyEvent.VK_N,
         KeyEvent.VK_M,
         KeyEvent.VK_MINUS,
         KeyEvent.VK_UNDERSCORE,
         KeyEvent.VK_PERIOD,
                           };

    /**
     * Component that receives the generated events and text. While it is null, ExecuteCode2
     * ignores every button.
     */
    private JComponent raiser;
    /**
     * Text of the target at the time setRaiser was called; the cancel button restores it.
     */
    private String oldValue;
    /**
     * Text tracked by ExecuteCode as it appends and deletes characters. It starts empty and
     * setRaiser resets it to oldValue.
     */
    private String currentValue;
    /**
     * Top-row label used as the drag handle and as the area the swipe arrows are painted over.
     */
    private JLabel hinter;
    /**
     * Kept so the panel's doLayout can centre the space bar under the "5" key and its paint can
     * place the arrows above that key.
     */
    private JButton spaceButton;
    private JButton fiveButton;
    /**
     * Mouse position inside the hinter at press time; dragFrame measures movement from this point.
     */
    private Point initialClick;
    /**
     * Set true while ExecuteCode runs and false when it finishes.
     */
    private boolean actionFromKeyboard;
    private final String okButtonTitle;
    /**
     * Pending delayed change notice; each typed character replaces it.
     */
    private Timer timer;

    /**
     * getKeyboardFinalSize supplies the window size and, as a side effect, sets BUTTON_SIZE before
     * createContent uses it. The keyboard position stored in the configuration is passed to the
     * base window.
     */
    public JaInternalKeyboard(Frame owner,String ttl) {
        super(owner,Main.appConfig.getKeyboardMouse(),getKeyboardFinalSize());
        // Must be assigned before createContent, because the confirm button reads it to choose
        // between text and the accept icon.
        okButtonTitle = ttl;
        // Stays empty until setRaiser copies the target's text.
        currentValue = "";
        createContent();
        actionFromKeyboard = false;
    }

    @Override
    public void closePop() {
    }

    /**
     * Example: with an item height of 40 and zoom off, the result is 40*10+20 by 40*6+30, that is
     * 420 x 270. With zoom on, 48 gives 500 x 318. Ten button widths cover the key columns and six
     * heights cover the header, four key rows and the bottom row. A null configuration skips the
     * zoom check.
     */
    public static Dimension getKeyboardFinalSize() {
        BUTTON_SIZE = JaTheme.itemHeight;
        if (Main.appConfig!= null && Main.appConfig.isKeyboardZoomedOn()) { BUTTON_SIZE = 48; }
        // Falls back to 40 when the theme height is zero or negative, so the window and the
        // buttons never get a non-positive size.
        if (BUTTON_SIZE <= 0) BUTTON_SIZE = 40;
        return new Dimension(BUTTON_SIZE * 10 + 20, BUTTON_SIZE * 6 + 30);
    }

    /**
     * Moves the window by the pointer's offset from the point pressed in the hinter. The thisX and
     * thisY terms cancel, so the horizontal move is p.x - initialClick.x. Example: pressed at
     * (30,10) and dragged to (45,4) moves the window 15 right and 6 up. The hinter moves with the
     * window, so every later drag event is measured against the same initialClick. mousePressed
     * must run first to set that point.
     */
    private void dragFrame(Point p) {
       int thisX = this.getLocation().x;
       int thisY = this.getLocation().y;
       // Determine how much the mouse moved since the initial click
       int xMoved = (thisX + p.x) - (thisX + initialClick.x);
       int yMoved = (thisY + p.y) - (thisY + initialClick.y);
       // Move frame to this position
       int X = thisX + xMoved;
       int Y = thisY + yMoved;
       setLocation(X, Y);
    }

    /**
     * Stores the window's screen position in the configuration and writes the property file, so
     * the keyboard reopens at that spot. It runs on every mouse release over the hinter, even when
     * there was no drag.
     */
    private void setNewKeyboardLocation() {
      Main.appConfig.setKeyboardMouse(getLocationOnScreen());
      Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    /**
     * Paints a circle with a short stem above it, plus a left and a right arrow, all centred on
     * (cx, cy) and scaled from BUTTON_SIZE. Example with BUTTON_SIZE 40: h = 32*75/100 = 24 and r
     * = 12-3 = 9. The circle is 18 wide, the stem is 4 tall, and each arrow is 24 long with
     * 6-pixel heads, starting 4 pixels outside the circle.
     */
    private void drawSwipeArrows(Graphics g, int cx, int cy) {
        // Draws on a copy of the Graphics, so the hint, colour and stroke do not leak to the
        // caller; the finally block disposes the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.WHITE);
            g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // Arrow length based on button size
            int h = (BUTTON_SIZE - 8) * 75 / 100;
            int r = h / 2 - 3;
            // Circle
            g2.drawOval(cx - r, cy - r, r * 2, r * 2);
            // Vertical line top
            g2.drawLine(cx, cy - r, cx, cy - r - h / 5);
            int arrLen = h; // full arrow length
            // Left-pointing arrow
            int lx1 = cx - r - 4;
            int lx2 = lx1 - arrLen;
            g2.drawLine(lx1, cy, lx2, cy);
            g2.drawLine(lx2, cy, lx2 + h / 4, cy - h / 4);
            g2.drawLine(lx2, cy, lx2 + h / 4, cy + h / 4);
            // Right-pointing arrow
            int rx1 = cx + r + 4;
            int rx2 = rx1 + arrLen;
            g2.drawLine(rx1, cy, rx2, cy);
            g2.drawLine(rx2, cy, rx2 - h / 4, cy - h / 4);
            g2.drawLine(rx2, cy, rx2 - h / 4, cy + h / 4);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Builds the bordered panel, the hinter label and all 49 buttons, then places them with
     * GroupLayout in six rows. The rows are a header (zoom, hinter, backspace, close), four rows
     * of ten character keys, and a bottom row with the caret arrows, "&", "@", confirm and space.
     * The zoom button calls this again after emptying the panel, so each call replaces every
     * component and every field it sets.
     */
    private void createContent() {
        JPanel    bordered = new JPanel() {
            @Override
            public void paint(Graphics g) {
                // Children are painted first, so the arrows and the outline end up on top of the
                // hinter label.
                super.paint(g);
                try {
                    // The horizontal centre comes from the "5" key and the vertical centre from
                    // the hinter, so the arrows sit in the header above that key. Any failure
                    // while drawing them is swallowed, so the border is still drawn.
                    if (fiveButton != null && hinter != null) {
                        int cx = fiveButton.getX() + fiveButton.getWidth()/2;
                        int cy = hinter.getY() + hinter.getHeight()/2;
                        drawSwipeArrows(g, cx, cy);
                    }
                } catch (Exception ignored) {}
                // One-pixel grey outline; w-1 and h-1 keep the right and bottom edges inside the
                // visible area.
                g.setColor(new Color(90, 90, 90));
                int w = getWidth();
                int h = getHeight();
                g.drawRect(0, 0, w - 1, h - 1);
            }
            @Override
            public void doLayout() {
                // Runs after GroupLayout has placed the children and shifts only the space bar
                // sideways so its centre matches the centre of the "5" key. This overrides the
                // fixed offset given in the horizontal group.
                super.doLayout();
                try {
                    // center the space bar below the five key
                    if (fiveButton != null && spaceButton != null) {
                        int target = fiveButton.getX() + fiveButton.getWidth()/2;
                        spaceButton.setLocation(target - spaceButton.getWidth()/2, spaceButton.getY());
                    }
                } catch (Exception ignored) {}
            }
        };
        JaTheme.setPanelUI(bordered);
        // The panel takes the window size already set by the constructor or by the zoom toggle.
        bordered.setSize(getSize());
        bordered.setPreferredSize(getSize());
        setPanel(bordered);
        // Removes whatever the window holds before adding the new panel, so a rebuild does not
        // leave the previous panel in place.
        removeAll();
        add(bordered);
        // Blank, transparent and borderless, so only the arrows painted by the panel show in it.
        hinter   = new JLabel();
        JaTheme.setLabelUI(hinter);
        hinter.setIcon(null);
        hinter.setText("");
        hinter.setOpaque(false);
        hinter.setBorder(BorderFactory.createEmptyBorder(0, 0 , 0, 0));
        // Press records the grab point, drag moves the window, and release saves the new position.
        hinter.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                //OS Independent way of getting last mousepoint
                initialClick = e.getPoint();
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                setNewKeyboardLocation();
            }
        });
        hinter.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                dragFrame(e.getPoint());
            }
        });
        // Indices 0 to 39 are the character keys. Indices 40 to 48 are confirm, close, zoom,
        // space, backspace, left, right, "&" and "@". Each index becomes the button's name and is
        // decoded again by actionPerformed, so these numbers must agree with ExecuteCode2.
        final JButton[] buttons = new JButton[49];
        for (int i = 0 ; i < buttons.length ; i++) {
            // Only button 44 (backspace) gets a painter that also draws a left-pointing triangle
            // near its left edge.
            if (i != 44) {
                buttons[i] = new JButton() {
                    @Override
                    protected void paintComponent(Graphics g) {
                        // Fills the whole button with the pressed, hover or normal colour, then
                        // lets the superclass draw the text or icon over it.
                        // setContentAreaFilled(false) below stops the superclass from painting its
                        // own background over this fill.
                        if (getModel().isPressed()) g.setColor(JaTheme.buttonPressedColor);
                        else if (getModel().isRollover()) g.setColor(JaTheme.buttonHoverColor);
                        else g.setColor(JaTheme.buttonForegroundColor);
                        g.fillRect(0,0, getWidth(), getHeight());
                        super.paintComponent(g);
                    }
                };
            } else  {
                buttons[i] = new JButton() {
                    @Override
                    protected void paintComponent(Graphics g) {
                        if (getModel().isPressed()) g.setColor(JaTheme.buttonPressedColor);
                        else if (getModel().isRollover()) g.setColor(JaTheme.buttonHoverColor);
                        else g.setColor(JaTheme.buttonForegroundColor);
                        g.fillRect(0,0, getWidth(), getHeight());
                        super.paintComponent(g);
                        g.setColor(JaTheme.buttonTextColor);
                        // Triangle with its tip at x 6 and its base at x 14, 16 pixels tall and
                        // centred vertically.
                        g.fillPolygon(new int[]{6, 14, 14}, new int[]{getHeight()/2, getHeight()/2+8, getHeight()/2-8}, 3);
                    }
                };
            }
            buttons[i].setContentAreaFilled(false);
            buttons[i].setOpaque(true);
            buttons[i].setFont(JaTheme.labelFont);
            buttons[i].setHorizontalTextPosition(SwingConstants.CENTER);
            buttons[i].setHorizontalAlignment(SwingConstants.CENTER);
            buttons[i].setBorder(BorderFactory.createLineBorder(JaTheme.labelBackgroundColor, 2));
            buttons[i].setBackground(JaTheme.labelBackgroundColor);
            buttons[i].setForeground(JaTheme.labelForegroundColor);
            buttons[i].setCursor(JaTheme.MOUSE_CURSOR_HAND);
            if (i < 40) {
                buttons[i].setText(keys[i]);
                // Index 4 is the "5" key, the reference point for centring the space bar and the
                // swipe arrows.
                if (i==4) fiveButton = buttons[i];
                // The apostrophe, "-", "_" and "." keys get a font 6 points larger so the small
                // glyphs stay readable.
                if (i==29 || i==37 || i==38 || i==39) {
                    buttons[i].setFont(buttons[i].getFont().deriveFont(buttons[i].getFont().getSize2D()+6.0f));
                }
            } else {
                switch(i) {
                    case 40:
                        // A null or empty title shows the accept icon instead of text.
                        if(okButtonTitle == null || okButtonTitle.isEmpty()) {
                            JaUtils.setAcceptIcon(buttons[i]);
                        } else {
                            buttons[i].setText(okButtonTitle);
                        }
                        break;
                    case 41:
                        JaUtils.setCloseIcon(buttons[i]);
                        break;
                    case 42:
                        buttons[i].setText("ZOOM");
                        break;
                    case 43:
                        buttons[i].setText("SPACE");
                        spaceButton = buttons[i];
                        break;
                    case 44:
                        if (Main.appConfig.isKeyboardZoomedOn()) {
                            buttons[i].setText("BACK");
                        } else {
                            buttons[i].setText("BACK");
                        }
                        break;
                    case 45:
                        // The caret arrows use theme icons when available and fall back to text
                        // arrows otherwise.
                        if(JaTheme.BACK_ICON != null) buttons[i].setIcon(JaTheme.BACK_ICON);
                        else buttons[i].setText("<-");
                        break;
                    case 46:
                        if(JaTheme.FORWARD_ICON != null) buttons[i].setIcon(JaTheme.FORWARD_ICON);
                        else buttons[i].setText("->");
                        break;
                    case 47:
                        buttons[i].setText("&");
                        buttons[i].setFont(buttons[i].getFont().deriveFont(buttons[i].getFont().getSize2D()+6.0f));
                        break;
                    case 48:
                        buttons[i].setText("@");
                        buttons[i].setFont(buttons[i].getFont().deriveFont(buttons[i].getFont().getSize2D()+6.0f));
                        break;
                }
            }

            // The name carries the index that actionPerformed parses.
            buttons[i].setName(Integer.toString(i));
            buttons[i].addActionListener(this);
        }
        // Every component gets PREFERRED_SIZE as its minimum and maximum and a preferred size that
        // is a multiple of BUTTON_SIZE, so component sizes are fixed and only the trailing
        // container gaps can stretch.
        GroupLayout layout = new GroupLayout(getPanel());
        getPanel().setLayout(layout);

        // The space bar starts three button widths from the left and is three widths wide;
        // doLayout later recentres it under the "5" key.
        int SPACE_LEFT = BUTTON_SIZE * 3; // gap to the left of the space button

        // The header row has zoom (2 widths), hinter (5), backspace (2) and close (1), matching
        // the ten key columns. Each column is a parallel group holding one key from each row. The
        // left arrow lines up with column 0, the right arrow with column 1, "&" with column 6 and
        // "@" with column 7. Confirm starts one width into the block of columns 7 to 9, so it
        // covers columns 8 and 9.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(BUTTON_GAP-4, BUTTON_GAP-2)
                    .addGap(SPACE_LEFT, SPACE_LEFT, SPACE_LEFT)
                .addComponent(buttons[43], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE * 3, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(BUTTON_GAP-4, BUTTON_GAP-2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(buttons[42], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE * 2, GroupLayout.PREFERRED_SIZE)
                            .addComponent(hinter, GroupLayout.PREFERRED_SIZE, BUTTON_SIZE * 5, GroupLayout.PREFERRED_SIZE)
                            .addComponent(buttons[44], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE * 2, GroupLayout.PREFERRED_SIZE)
                            .addComponent(buttons[41], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                            )
                    .addComponent(buttons[45], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE * 1, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(buttons[0], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttons[10], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttons[20], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttons[30], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(buttons[1], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttons[11], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttons[21], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttons[31], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addComponent(buttons[46], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE * 1, GroupLayout.PREFERRED_SIZE)
                            )
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(buttons[2], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(buttons[12], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(buttons[22], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(buttons[32], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(buttons[3], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[13], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[23], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[33], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(buttons[4], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[14], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[24], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[34], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(buttons[5], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[15], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[25], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[35], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(buttons[6], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[16], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[26], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[36], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttons[47], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE))))
                              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(buttons[7], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(buttons[17], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(buttons[27], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(buttons[37], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(buttons[48], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(buttons[8], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(buttons[18], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(buttons[28], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(buttons[38], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(buttons[9], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(buttons[19], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(buttons[29], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(buttons[39], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                        )
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(BUTTON_SIZE, BUTTON_SIZE, BUTTON_SIZE)
                                        .addComponent(buttons[40], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE * 2, GroupLayout.PREFERRED_SIZE)
                                        )
                                )
                        )
                    )
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

        // Top to bottom: the header row, a small gap, the four key rows back to back, another
        // small gap, then the bottom row of arrows, "&", "@", confirm and space. Every row is
        // BUTTON_SIZE tall.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(BUTTON_GAP-5, BUTTON_GAP-4)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(hinter,GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[42], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[44], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[41], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    )
                .addContainerGap(BUTTON_GAP-4, BUTTON_GAP-2)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttons[0], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[1],GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[2], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[3], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[4], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[5], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[6], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[7], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[8], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[9], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttons[10], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[11],GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[12], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[13], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[14], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[15], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[16], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[17], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[18], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[19], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttons[20], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[21],GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[22], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[23], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[24], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[25], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[26], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[27], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[28], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[29], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttons[30], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[31],GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[32], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[33], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[34], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[35], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[36], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[37], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[38], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[39], GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap(BUTTON_GAP-4, BUTTON_GAP-2)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttons[45],GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[46],GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[47],GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[48],GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[40],GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[43],GroupLayout.PREFERRED_SIZE, BUTTON_SIZE, GroupLayout.PREFERRED_SIZE)))
            ))
        );
        // Keeps the keyboard usable while application-modal dialogs are open and keeps it above
        // other windows.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        this.setAlwaysOnTop(true);
    }

    /**
     * Sets the component that receives keyboard input and saves its current text, both for cancel
     * and as the starting currentValue. The checks run in the order JaTextField, JaTextBox,
     * JTextField, and the first match wins. For any other type, oldValue keeps its previous value,
     * which is null if it was never set.
     */
    public void setRaiser(JComponent comp) {
        raiser = comp;
        if (comp instanceof JaTextField) oldValue = ((JaTextField) comp).getText();
        else
        if (comp instanceof JaTextBox) oldValue = ((JaTextBox) comp).getText();
        else
        if (comp instanceof JTextField) oldValue = ((JTextField) comp).getText();
        currentValue = oldValue;
    }

    private void closeKeyboard() {
      if (raiser != null) {

      }
      dispose();
    }

    /**
     * Cancels any pending notice and schedules a new one 100 ms later on a new java.util.Timer. A
     * fast series of keys therefore produces a single notice after the last key.
     */
    private void delayedRaiseChange() {
        if (timer != null) timer.cancel();
        timer = new Timer();
         timer.schedule( new TimerTask() {
             @Override
             public void run() {
                 // Runs on the timer's own thread and notifies only caret text boxes, with code 2.
                 if (raiser != null && raiser instanceof JaTextBoxWithCaret) {
                     ((JaTextBoxWithCaret) raiser).raiseChange(2);
                 }
             }
         }, 100);
    }

    /**
     * Sends a change notice with the given code. JaTextField targets only get raiseChange and keep
     * their text. JaTextBox targets first receive the whole text. A null raiser and other types
     * are ignored.
     */
    private void raiseChangeToRaiser(String text, int val) {
        if (raiser == null) return;
        if (raiser instanceof JaTextField) ((JaTextField) raiser).raiseChange(val);
        else
        if (raiser instanceof JaTextBox) {
            ((JaTextBox) raiser).setText(text);
            ((JaTextBox) raiser).raiseChange(val);
        }
    }

    /**
     * Performs one button's action on the raiser. Character keys, space, "&" and "@" only pick a
     * character, and the shared tail dispatches it as KEY_TYPED and schedules a delayed notice.
     * The other buttons act directly: confirm and cancel close the window, zoom rebuilds it,
     * backspace sends a key press and release, and the arrows move the caret within the text
     * bounds.
     */
    private synchronized void ExecuteCode2(int idx) {
        if (raiser == null) return;
        // '|' is a marker meaning no character was chosen; no button types '|'. Index 4, for
        // example, sets '5' and is dispatched, while index 44 leaves '|' and is not.
        KeyEvent key = new KeyEvent(raiser,KeyEvent.KEY_TYPED ,0l, 0, 0, '|');
        if (idx >= 0 && idx < 40) {
            key.setKeyChar(keys[idx].charAt(0));
        } else
        if (idx == 40) { //Done
            // Confirm sends only an Enter key release, with no press or typed event, and then
            // disposes the keyboard.
            raiser.dispatchEvent(new KeyEvent(raiser, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER));
            dispose();
        } else
        if (idx == 41) { //Cancelled
            // Cancel puts back the text saved by setRaiser. Each else-if chain acts on its first
            // matching type only. Caret text boxes, or else other JaTextBox targets, are notified
            // with code -1.
            if (raiser instanceof JTextField) ((JTextField) raiser).setText(oldValue);
            else
            if (raiser instanceof JaTextBox) ((JaTextBox) raiser).setText(oldValue);
            if (raiser instanceof JaTextBoxWithCaret)  ((JaTextBoxWithCaret) raiser).raiseChange(-1);
            else
            if (raiser instanceof JaTextBox)  ((JaTextBox) raiser).raiseChange(-1);
            dispose();
        } else
        if (idx==42) { //STD/ZOOMED
            // Toggles zoom and saves it, then resizes through the overridden setSize and rebuilds
            // every component. getKeyboardFinalSize must run before createContent because it
            // updates BUTTON_SIZE, which the new layout reads.
            Main.appConfig.setKeyboardZoomedOn(!Main.appConfig.isKeyboardZoomedOn());
            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            setSize(getKeyboardFinalSize());
            getPanel().removeAll();
            createContent();
        } else
        if (idx == 43) { //SPACE
            key.setKeyChar(' ');
        } else
        if (idx == 44) { //BACK SPACE
            // Backspace is sent as a key press and release with no typed event, so the '|' marker
            // remains and no delayed notice is scheduled.
            raiser.dispatchEvent(new KeyEvent(raiser,KeyEvent.KEY_PRESSED ,System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE));
            raiser.dispatchEvent(new KeyEvent(raiser,KeyEvent.KEY_RELEASED ,System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE));
        } else
        if (idx == 45) { //LEFT
               // Moves the caret one step left and stops at 0. Plain JaTextBox targets have no
               // caret and are left alone.
               if (raiser instanceof JaTextBoxWithCaret)  {
                   int cpoz = ((JaTextBoxWithCaret) raiser).getCaretPosition();
                   if (cpoz > 0) ((JaTextBoxWithCaret) raiser).setCaretPosition(cpoz -1);
               } else
               if (raiser instanceof JaTextBox)  {
                   // no caret to move
               } else
               if (raiser instanceof JaTextField)  {
                    int cpoz = ((JaTextField) raiser).getCaretPosition();
                    if (cpoz > 0) ((JaTextField) raiser).setCaretPosition(cpoz -1);
               }
        } else
        if (idx == 46) { //RIGHT
               // Moves the caret one step right and stops at the end of the text. With text "AB"
               // and the caret at 2, nothing changes.
               if (raiser instanceof JaTextBoxWithCaret)  {
                   int cpoz = ((JaTextBoxWithCaret) raiser).getCaretPosition();
                   if (cpoz < ((JaTextBoxWithCaret) raiser).getText().length()) ((JaTextBoxWithCaret) raiser).setCaretPosition(cpoz +1);
               } else
               if (raiser instanceof JaTextBox)  {
                   // no caret to move
               } else
               if (raiser instanceof JaTextField)  {
                    int cpoz = ((JaTextField) raiser).getCaretPosition();
                    if (cpoz < ((JaTextField) raiser).getText().length()) ((JaTextField) raiser).setCaretPosition(cpoz +1);
               }
        } else
        if (idx == 47) { //& sign
          key.setKeyChar('&');
        }  else
        if (idx == 48) { // @ sign
          key.setKeyChar('@');
        }
        // Only a chosen character reaches the raiser. The change notice follows 100 ms later and
        // is replaced if another key arrives first.
        if (key.getKeyChar() != '|')  {
          raiser.dispatchEvent(key);
          delayedRaiseChange();
        }
    }

    /**
     * Handles a button index while keeping its own copy of the text in currentValue and sending
     * whole strings to targets without a caret. Caret text boxes get a typed event plus an
     * immediate change notice with code 2; other targets go through raiseChangeToRaiser.
     * actionFromKeyboard is true for the duration of the call.
     */
    private synchronized void ExecuteCode(int idx) {
        actionFromKeyboard = true;
        if (idx >= 0 && idx < 40) {
            currentValue = currentValue + keys[idx];
            if (raiser != null) {
                if (raiser instanceof JaTextBoxWithCaret)  {
                    try {
                        // Exceptions from the dispatched event are swallowed, so the change notice
                        // still runs.
                        raiser.dispatchEvent(new KeyEvent(raiser,KeyEvent.KEY_TYPED ,0l, 0, 0, keys[idx].charAt(0)));
                    } catch (Exception ex) {}
                    ((JaTextBoxWithCaret) raiser).raiseChange(2);
                } else raiseChangeToRaiser(currentValue, 2);
            }
        } else
        if (idx == 40) {
            if (raiser != null) {
               // Unlike the character branch, confirm disposes the window even when there is no
               // raiser.
               raiser.dispatchEvent(new KeyEvent(raiser, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER));
            }
            dispose();
        } else
        if (idx == 41) {
            // Restores oldValue. JTextField targets get the text set directly; others go through
            // raiseChangeToRaiser with code -1.
            if (raiser != null) {
                if (raiser instanceof JTextField) {
                    ((JTextField) raiser).setText(oldValue);
                    ((JaTextBoxWithCaret) raiser).raiseChange(-1);
                } else
                raiseChangeToRaiser(oldValue, -1);
            }
            dispose();
        } else
        if (idx==42) { //STD/ZOOMED
            Main.appConfig.setKeyboardZoomedOn(!Main.appConfig.isKeyboardZoomedOn());
            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            setSize(getKeyboardFinalSize());
            getPanel().removeAll();
            createContent();
        } else
        if (idx == 43) { //SPACE
            // JTextField targets receive a typed space; others get the whole updated currentValue.
            currentValue = currentValue + " ";
            if (raiser != null) {
                if (raiser instanceof JTextField) {
                    raiser.dispatchEvent(new KeyEvent(raiser,KeyEvent.KEY_TYPED ,0l, 0, 0, ' '));
                } else
                    raiseChangeToRaiser(currentValue, 2);
            }
        } else
        if (idx == 44) { //BACK SPACE
            // Removes the last character if there is one: "AB" becomes "A", and an empty value
            // stays empty.
            if (!currentValue.isEmpty()) { currentValue = currentValue.substring(0, currentValue.length() -1); }
                // A null raiser fails the instanceof test, and raiseChangeToRaiser returns at once
                // for null.
                if (raiser instanceof JTextField) {
                    raiser.dispatchEvent(new KeyEvent(raiser,KeyEvent.KEY_PRESSED ,System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE));
                    raiser.dispatchEvent(new KeyEvent(raiser,KeyEvent.KEY_RELEASED ,System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE));
                } else
                raiseChangeToRaiser(currentValue, 2);
        }
        actionFromKeyboard = false;
    }

    /**
     * Keeps the bottom-right corner fixed by moving the window left and up by the amount it grows.
     * Example: going from 420 x 270 to 500 x 318 gives dx = 80 and dy = 48, so the origin moves 80
     * left and 48 up; shrinking moves it back the other way.
     */
    @Override
    public void setSize(Dimension d) {
        int dx = d.width - getWidth();
        int dy = d.height - getHeight();
        super.setSize(d);
        setLocation(getX()-dx, getY()-dy);
    }

    /**
     * Returns the text tracked by setRaiser and ExecuteCode; ExecuteCode2 does not update it.
     */
    public String getCurrentText() {
        return currentValue;
    }

    /**
     * Maps a click to its button index through the name set in createContent and runs
     * ExecuteCode2. Events from anything other than a JButton with a name are ignored, but the
     * window is brought to the front in every case.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e!= null && e.getSource() != null && e.getSource() instanceof JButton) {
            String name = ((JButton) e.getSource()).getName();
            if (name != null && !name.isEmpty()) {
                int idx;
                try {
                    // A name that is not a number becomes -1, which matches no branch in
                    // ExecuteCode2 and so types nothing.
                    idx = Integer.parseInt(name);
                } catch (Exception ex) { idx = -1; }
                ExecuteCode2(idx);
            }
        }
        // Called after every button action, so the keyboard stays in front of the window the
        // events were sent to.
        toFront();
    }
}
