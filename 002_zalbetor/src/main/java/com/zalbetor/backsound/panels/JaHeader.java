/*
 * Builds the main window's header bar: a logo, a room selector, a progress bar with a cancel
 * button and a row of window buttons, all placed with GroupLayout. paintComponent adds a fading
 * status message, an UPDATES label, a version line and either an ad image or a digital clock.
 * Mouse presses record a grab point, drags move the main frame through dragFrame, and releases go
 * to checkAdsHitted, which sends the click to the ad, the updates view or adHitted. Other code
 * drives the header through addNotif, showFadingMessage and the notification center. Those calls
 * share fields such as internalMessage, fadeAl and raiser with paintComponent.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.notifications.NotificationCenter;
import com.zalbetor.backsound.components.notifications.NotificationItem;
import com.zalbetor.backsound.components.objects.Cancelable;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.adware.AWHandler;
import com.zalbetor.backsound.components.objects.graphics.DigitalClock;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.components.objects.graphics.JaLoadingBar;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.uis.JaProgressBarUI;
import com.zalbetor.backsound.components.uis.JaTabbedPaneUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class JaHeader extends JPanel {

    /**
     * Padding from the edges and size of the UPDATES label in the header's
     * bottom-right corner.
     */
    private static final int NOTIFICATION_BUTTON_PADDING = 8;
    /**
     * The clickable area for the label extends 120 px further left than this size, because the
     * text grows leftward from its right-anchored edge.
     */
    private static final int NOTIFICATION_BUTTON_SIZE = JaTheme.itemHeight;

    /**
     * Point in header coordinates where the last mouse press landed; dragFrame measures each drag
     * from it.
     */
    private Point initialClick;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton5;
    private JButton uitlegBtn;
    private JButton cancelBtn;
    private JaDropDownButton jComboBox1;
    private JLabel jLabel1;
    private JProgressBar progress;
    /**
     * Drives the message fade, one step every 10 ms; a new fade stops and replaces it.
     */
    private Timer fadeTimer;
    /**
     * Current alpha of the status message, kept within 0..255 by the timer.
     */
    private int fadeAl;
    /**
     * +1 fades the message in and leaves it shown; -1 fades it out and then clears
     * internalMessage.
     */
    private int fadeDirection;
    /**
     * Text drawn by paintComponent; null means no message, and the fade timer stops itself when it
     * sees null.
     */
    private String internalMessage;
    private Color internalColor;

    private JaLoadingBar dragLoader;
    private DigitalClock digitalClock;

    /**
     * When non-null, this image is painted in place of the clock and clicks are tested against its
     * drawn bounds.
     */
    private Image adObject;
    
    // Maximum size for the ad banner in the header. Larger images are scaled down to fit.
    private static final int AD_MAX_WIDTH  = 300;
    /**
     * With these limits a 600x96 image is drawn at 300x48; a 200x50 image keeps its size, because
     * images are never enlarged.
     */
    private static final int AD_MAX_HEIGHT = 96;
    /**
     * Gap in pixels between the ad image and the top edge, shared by painting and hit testing.
     */
    private static final int AD_TOP_MARGIN = 2;

    /**
     * Set for one second by popFade when a longer pop starts; popFade skips a new one while it is
     * set.
     */
    private boolean longPopDelay;

    private boolean toFade = false;
    /**
     * Set by a drag and reset by the next press, so the release that ends a drag does not count as
     * a click.
     */
    private boolean dragging = false;

    private boolean updateLinked = false;
    private boolean showNoInternet = false;

    public NotificationCenter notifCenter;

    /**
     * Target of the cancel button; the button is shown only while this is non-null. Only
     * addCancelableNotif sets it, so it keeps its value across later addNotif calls.
     */
    private Cancelable raiser;

    public JaHeader(Dimension d) {
        // The size is set before createContent because the clock's first rectangle is computed
        // from getWidth and getHeight.
        this.setSize(d);
        this.setPreferredSize(d);

        this.longPopDelay = false;

        this.internalMessage = null;
        createContent();
        raiser = null;
        
        // Created after createContent; paintComponent and the click handlers check it for null.
        notifCenter = new NotificationCenter();
        notifCenter.setAlwaysOnTop(true);
    }

    /**
     * Creates every child component, sizes each one to JaTheme.itemHeight squares or fixed widths,
     * lays them out, and wires the button, mouse and drag handlers. It ends by starting the clock.
     */
    private void createContent() {
        this.jLabel1 = new JLabel();
        this.jButton1 = new JButton();
        this.jButton1.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        this.jButton1.setPreferredSize(this.jButton1.getSize());
        JaTheme.setButtonUI(jButton1);
        this.cancelBtn = new JButton();
        this.cancelBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        this.cancelBtn.setPreferredSize(this.cancelBtn.getSize());
        JaTheme.setButtonUI(this.cancelBtn);
        JaUtils.setCloseIcon(cancelBtn);
        this.jButton2 = new javax.swing.JButton();
        this.jButton3 = new javax.swing.JButton();
        this.progress = new JProgressBar();
        progress.setBorder(null);
        progress.setUI(new JaProgressBarUI());
        progress.setBorderPainted(false);
        progress.setStringPainted(true);
        progress.setBorder(null);
        progress.setOpaque(false);
        progress.setOrientation(JProgressBar.HORIZONTAL);
        progress.setFont(JaTheme.labelFont);
        progress.setBackground(JaTheme.labelBackgroundColor);
        progress.setForeground(JaTheme.labelForegroundColor);
        progress.setFocusable(false);
        progress.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        // Only the release event is handled, so a click on the bar opens the download queue panel
        // when Main.DQ exists.
        progress.addMouseListener(new MouseListener(){
            public void mouseClicked(MouseEvent e) {}
            public void mousePressed(MouseEvent e) {}
            public void mouseReleased(MouseEvent e) {
                // Clicking the progress bar shows the download queue panel.
                if(Main.DQ != null) Main.DQ.forceShowDownloadingPanel();
            }
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
        });
        progress.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        // A choice in the drop-down goes straight to changeToRoom with the chosen name.
        this.jComboBox1 = new JaDropDownButton(Tools.getRoomNames()){
            @Override
            protected void actionTriggered(String val){
                changeToRoom(val);
            }
        };
        this.jButton5 = new JButton();
        this.uitlegBtn = new JButton();

        // Placeholder icons are applied only when the theme provides one; jButton3 is given the
        // settings icon later on.
        if (JaTheme.BUTTON_EMPTY != null) {
            this.jButton2.setIcon(JaTheme.BUTTON_EMPTY);
            this.jButton1.setIcon(JaTheme.BUTTON_EMPTY);
            this.jButton3.setIcon(JaTheme.BUTTON_EMPTY);
            this.jButton5.setIcon(JaTheme.BUTTON_EMPTY);
        }
        this.uitlegBtn.setIcon(JaTheme.HELP_ICON);

        this.jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        // With no rooms or a single room there is nothing to switch to, so the selector starts
        // hidden; refreshRoomsCombo checks this again.
        if(Main.jaRoomInstances == null || Main.jaRoomInstances.size() <= 1) this.jComboBox1.setVisible(false);

        this.jLabel1.setSize(200, 52);
        this.jLabel1.setPreferredSize(this.jLabel1.getSize());
        this.jLabel1.setBorder(null);
        // The logo is loaded from the classpath and scaled to 200x52 so it matches the label's
        // fixed size.
        this.jLabel1.setIcon(new ImageIcon(new ImageIcon(getClass().getResource("/resources/logo.png")).getImage().getScaledInstance(200, 52, Image.SCALE_SMOOTH)));
        this.jComboBox1.setSize(200, JaTheme.itemHeight);
        this.jComboBox1.setPreferredSize(this.jComboBox1.getSize());
        this.jComboBox1.setMaximumSize(this.jComboBox1.getSize());
        this.jButton1.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        this.jButton1.setPreferredSize(this.jButton1.getSize());
        this.jButton1.setMinimumSize(this.jButton1.getSize());
        this.jButton1.setMaximumSize(this.jButton1.getSize());
        this.jButton2.setPreferredSize(this.jButton1.getSize());
        this.jButton2.setMinimumSize(this.jButton1.getSize());
        this.jButton2.setMaximumSize(this.jButton1.getSize());
        this.jButton2.setSize(this.jButton1.getSize());
        this.jButton5.setSize(this.jButton1.getSize());
        this.jButton5.setPreferredSize(this.jButton1.getSize());
        this.jButton5.setMinimumSize(this.jButton1.getSize());
        this.jButton5.setMaximumSize(this.jButton1.getSize());
        this.jButton3.setSize(JaTheme.itemHeight*1, JaTheme.itemHeight);
        this.jButton3.setPreferredSize(this.jButton3.getSize());
        this.jButton3.setMinimumSize(this.jButton3.getSize());
        this.jButton3.setMaximumSize(this.jButton3.getSize());
        this.uitlegBtn.setPreferredSize(this.jButton1.getSize());
        this.uitlegBtn.setMinimumSize(this.jButton1.getSize());
        this.uitlegBtn.setMaximumSize(this.jButton1.getSize());

        this.progress.setSize(270, JaTheme.itemHeight);
        this.progress.setPreferredSize(this.progress.getSize());

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontal layout, left to right: a column holding the logo and the room selector, a
        // stretchable gap of at least 28, the progress bar with the cancel button, another
        // stretchable gap, then the help, settings, minimize, maximize and close buttons, and a
        // trailing container gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(0)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(this.jLabel1, GroupLayout.DEFAULT_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.jComboBox1, 0, 200, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(this.progress)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(this.cancelBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(this.uitlegBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jButton3, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jButton2, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jButton5, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jButton1, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    )
                )
                
                .addContainerGap()));
        // Vertical layout: the button row sits level with the logo, then a stretchable gap of at
        // least 26, then a bottom row holding the progress bar, the cancel button and the room
        // selector.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(0)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(this.uitlegBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(this.jButton3, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(this.jButton2, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(this.jButton5, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(this.jButton1, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                    .addComponent(this.jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 26, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(this.progress, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(this.cancelBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                    )
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(this.jComboBox1))
                )
                .addContainerGap()));

        this.jLabel1.setHorizontalAlignment(SwingConstants.LEFT);

        JaTheme.setPanelUI(this);
        this.setBackground(JaTheme.roomColor[0]);
        // Progress and cancel stay hidden until addNotif shows them.
        this.progress.setVisible(false);
        this.cancelBtn.setVisible(false);
        // Starting value until the first mouse press replaces it.
        initialClick = getLocation();

        this.jLabel1.setOpaque(false); // make pure background

        JaTheme.setButtonUI(this.jButton1);
        JaTheme.setButtonUI(this.jButton2);
        JaTheme.setButtonUI(this.jButton3);
        JaTheme.setButtonUI(this.jButton5);
        JaTheme.setButtonUI(this.uitlegBtn);

        // jButton1 acts as close, jButton5 as maximize and jButton2 as minimize; their handlers
        // below match these icons.
        JaUtils.setCloseIcon(this.jButton1);
        JaUtils.setMaximizeIcon(this.jButton5);

        this.jComboBox1.setOpaque(false);
        this.jComboBox1.setCursor(JaTheme.MOUSE_CURSOR_HAND);

        // The close button ends the application, passing through the feedback dialog when Main
        // reports one as due.
        this.jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final Runnable doShutdown = new Runnable() {
                    public void run() { Main.shutDown("User shutdown."); }
                };
                // Show the feedback dialog if it is due, handing it the
                // shutdown to run; otherwise shut down directly.
                boolean shown = Main.showFeedbackDialogIfDue(doShutdown);
                if (!shown) doShutdown.run();
            }
        });

        JaUtils.setMinimizeIcon(this.jButton2);

        this.cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(raiser != null) raiser.Stop();
            }
        });
        // Minimizes the main frame by iconifying it.
        this.jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Main.jaMainForm.setState(javax.swing.JFrame.ICONIFIED);
            }
        });
        // The settings button toggles the side panel.
        this.jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Main.jaMainForm.showHideSidePanel();
            }
        });
        this.jButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(Main.jaMainForm!=null) Main.jaMainForm.maximizeWindow();
            }
        });
        this.uitlegBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(Main.jaMainForm!=null) Main.jaMainForm.popUitleg();
            }
        });
        
        this.jButton3.setIcon(JaTheme.SETTINGS_ICON);

        // A press stores the grab point for dragFrame and clears the drag flag; a release is
        // routed to checkAdsHitted.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                initialClick = e.getPoint();
                dragging = false;
            }
            
            @Override
            public void mouseReleased(MouseEvent e){
                checkAdsHitted(e);
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // The window can be dragged only when it is not maximized, so a maximized window
                // cannot be moved from the header.
                if(Main.jaMainForm != null && !Main.jaMainForm.isWindowMaximized()){
                    dragFrame(e.getPoint());
                    dragging = true;
                }
            }
        });
        
        // The initial room name comes from appConfig's room list, while refreshRoomsCombo reads
        // Main.jaRoomInstances.
        if(Main.currentRoomId >= 0) this.jComboBox1.setText(Main.appConfig.getRooms().get(Main.currentRoomId).getRoomName());
        digitalClock = new DigitalClock(this);
        // Starting clock box, computed from the panel size: width 1000 and height 120 give x = 500
        // - 125 = 375, y = 120 - 30 - itemHeight, and a 250x30 box. refreshClock later replaces
        // it.
        digitalClock.setRect(new Rectangle((this.getWidth()/2)-(this.getWidth()/8), this.getHeight()-(this.getHeight()/4) - JaTheme.itemHeight*1, this.getWidth()/4, this.getHeight()/4));
        digitalClock.Start();

    }
    
    /**
     * Centers a fixed 100x36 clock box 11 px from the top; a width of 1000 gives x = 450.
     */
    public void refreshClock(int wdt){
        int xx = wdt/2 - 50;
        if(digitalClock != null) digitalClock.setRect(new Rectangle(xx, 11, 100, 36));
    }

    /**
     * Rebuilds the selector's popup from the current room names, then shows it and sets the
     * current room's name only when there is more than one room.
     */
    public void refreshRoomsCombo() {
        this.jComboBox1.createPopup(Tools.getRoomNames());
        if(Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 1){
            this.jComboBox1.setVisible(true);
            if(Main.currentRoomId >= 0) this.jComboBox1.setText(Main.jaRoomInstances.get(Main.currentRoomId).getRoomName());
        }else this.jComboBox1.setVisible(false);
    }
    
    /**
     * Finds the first room whose name matches case-insensitively. If it is already current,
     * returns without changing anything; otherwise it switches the main form to that room and
     * recolors the header with roomColor indexed by the room ID. That ID must therefore be a valid
     * index into roomColor. The selector text is then read from Main.currentRoomId as the switch
     * left it. Null or empty names, a single room or a null main form do nothing.
     */
    public void changeToRoom(String roomName) {
        if(roomName != null && !roomName.isEmpty()){
            if(Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 1){
                for(JaRoomInstance jaRoomInstance : Main.jaRoomInstances){
                    if(jaRoomInstance.getRoomName().equalsIgnoreCase(roomName)){
                        if(Main.jaMainForm != null){
                            if(jaRoomInstance.getID() != Main.currentRoomId){
                                Main.jaMainForm.switchToRoom(jaRoomInstance);
                                this.setBackground(JaTheme.roomColor[jaRoomInstance.getID()]);
                                if(Main.currentRoomId >= 0) this.jComboBox1.setText(Main.jaRoomInstances.get(Main.currentRoomId).getRoomName());
                                this.repaint();
                            }else return;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves the main frame by the pointer's offset from the grab point; thisX and thisY cancel
     * out, so xMoved = p.x - initialClick.x. A press at (100,20) dragged to (130,25) moves the
     * frame 30 right and 5 down. Because the header moves with the frame, the grab point stays
     * under the pointer for the next event.
     */
    private void dragFrame(Point p){
        int thisX = Main.jaMainForm.getLocation().x;
        int thisY = Main.jaMainForm.getLocation().y;

        int xMoved = (thisX + p.x) - (thisX + initialClick.x);
        int yMoved = (thisY + p.y) - (thisY + initialClick.y);

        int X = thisX + xMoved;
        int Y = thisY + yMoved;
        Main.jaMainForm.setNewLocation(X, Y);
    }

    /**
     * Scales the image to fit within AD_MAX_WIDTH x AD_MAX_HEIGHT while keeping its aspect ratio,
     * capping the scale at 1.0.
     */
    private Dimension computeAdDrawSize(Image img) {
        int nativeW = img.getWidth(null);
        int nativeH = img.getHeight(null);
        // Image.getWidth and getHeight return -1 while the size is not yet known, and a 0x0 size
        // then keeps the ad from being drawn or hit.
        if (nativeW <= 0 || nativeH <= 0) return new Dimension(0, 0);
        double scale = Math.min(1.0, Math.min(AD_MAX_WIDTH / (double) nativeW,
                                              AD_MAX_HEIGHT / (double) nativeH));
        return new Dimension((int)Math.round(nativeW * scale),
                             (int)Math.round(nativeH * scale));
    }

    /**
     * Runs on every mouse release. An ad hit wins first; after a drag nothing more happens. A hit
     * on the UPDATES label opens the updates view, and any other click calls adHitted only when
     * there is no ad image.
     */
    private void checkAdsHitted(MouseEvent me){
        boolean addhitted = false;
        // Click on the ad image.
        if(adObject != null) {
            // Uses the same size, centering and 220-px clamp as paintComponent, so the hit box
            // matches what is drawn; change both together.
            Dimension adSize = computeAdDrawSize(adObject);
            int adDrawX = this.getWidth()/2 - adSize.width/2;
            // 220 keeps the ad to the right of the 200-px logo column.
            if (adDrawX < 220) adDrawX = 220;
            if (me.getY() >= AD_TOP_MARGIN && me.getY() <= AD_TOP_MARGIN + adSize.height
                    && me.getX() >= adDrawX && me.getX() <= adDrawX + adSize.width
                    && adObject != null) {
                addhitted = true;
                Main.jaMainForm.adHitted();
            }
        }
        
        if(addhitted || dragging) return;
        // Click on the UPDATES label in the bottom-right corner of the header.
        if(me.getX() >= getWidth() - NOTIFICATION_BUTTON_PADDING - NOTIFICATION_BUTTON_SIZE - 120
                && me.getX() <= getWidth() - NOTIFICATION_BUTTON_PADDING
                && me.getY() >= getHeight() - NOTIFICATION_BUTTON_PADDING - NOTIFICATION_BUTTON_SIZE
                && me.getY() <= getHeight() - NOTIFICATION_BUTTON_PADDING){
            if(Main.jaMainForm != null){
                if(notifCenter != null) notifCenter.clearAndClose();
                // Opening the updates view closes the notification popup, marks every update as
                // seen and closes the on-screen keyboard if one is open.
                AWHandler.markAllUpdatesSeen();
                if(JaTheme.internalKeyboard != null) JaTheme.internalKeyboard.dispose();
                // Clear the currently highlighted side menu entries.
                if(Main.jaMainForm.sideMenuPanel.links != null)
                    for(int i = 0; i < Main.jaMainForm.sideMenuPanel.links.length; i++)
                        Main.jaMainForm.sideMenuPanel.links[i].setSelected(false);
                // Opens the side menu entry whose title is translated phrase 243; the sub tab is
                // chosen afterward.
                Main.jaMainForm.dispatchSideMenuEvent(
                        Translator.TranslateString(PhrasesConstants.PHRASES[243]),
                        false);
                // On the next EDT turn, select the matching sub menu tab and
                // hide the tab strip.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if(Main.jaMainForm.subMenuPane != null){
                            for(int i = 0; i < Main.jaMainForm.subMenuPane.getTabCount(); i++){
                                if(Main.jaMainForm.subMenuPane.getTitleAt(i).equals(Translator.TranslateString(PhrasesConstants.PHRASES[427]))){
                                    Main.jaMainForm.subMenuPane.setSelectedIndex(i);
                                    ((JaTabbedPaneUI)Main.jaMainForm.subMenuPane.getUI()).setShowTab(false);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }else{
            // Reached for clicks outside the label that are not drags; with an ad present, a click
            // that misses the ad does nothing.
            if(adObject == null) Main.jaMainForm.adHitted();
        }
    }

    private void fadeOutMessage() { }

    /**
     * Paints on a copy of the Graphics, so the rendering hints and colors set here do not reach
     * the caller's context; the copy is disposed at the end.
     */
    @Override
    public void paintComponent(Graphics g){
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g.create();

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        if(showNoInternet){
        }

        if(internalMessage != null){
            g2.setColor(internalColor);
            g2.setFont(JaTheme.labelFont);
            FontMetrics fm = g2.getFontMetrics(JaTheme.labelFont);

            // The text is shortened by JaUtils.computeShownString to the width computed here
            // before it is centered.
            String mesg = JaUtils.computeShownString(internalMessage, fm, this.getWidth()-2*(NOTIFICATION_BUTTON_PADDING - NOTIFICATION_BUTTON_SIZE));

            Point p = new Point((this.getWidth()-20)/2, this.getHeight()/2);
            // Centers the text within width - 20: with width 1000 and text 200 px wide, x = (980 -
            // 200) / 2 = 390. The baseline sits near the bottom, raised 2 px when drawn.
            p.x = (this.getWidth()-20 - fm.stringWidth(mesg))/2;
            p.y = this.getHeight() - (int)fm.getStringBounds(mesg, g2).getHeight() + 15;

            g2.drawString(mesg, p.x, p.y - 2);
        }

        // The UPDATES label is anchored at the bottom-right of the header
        // with a fixed padding from the edges.
        int xx = this.getWidth() - NOTIFICATION_BUTTON_PADDING - NOTIFICATION_BUTTON_SIZE;
        int yy = this.getHeight() - NOTIFICATION_BUTTON_PADDING - NOTIFICATION_BUTTON_SIZE;

        g2.setFont(JaTheme.buttonFont);
        FontMetrics fm = g2.getFontMetrics(JaTheme.buttonFont);
        // The count is read from notifCenter, the same source the click handler uses.
        int notifCount = (notifCenter != null) ? notifCenter.getNotificationsCount() : 0;
        String updLabel = "UPDATES (" + notifCount + ")";
        int labelW = fm.stringWidth(updLabel);
        int labelX = xx + NOTIFICATION_BUTTON_SIZE - labelW;
        int labelY = yy + fm.getAscent();
        // Highlighted when there are notifications, muted white otherwise.
        if(notifCount > 0)
            g2.setColor(new java.awt.Color(0x1e, 0xd7, 0x60, 250));
        else
            g2.setColor(new java.awt.Color(255, 255, 255, 128));
        g2.drawString(updLabel, labelX, labelY);


        // A small version line is drawn 10 px below the logo label, 8 px from its left edge.
        if(jLabel1 != null){
            g2.setColor(JaTheme.buttonTextColor);
            g2.setFont(JaTheme.itemFont.deriveFont(8f));
            String version = "27.1.1";
            int vx = jLabel1.getLocation().x + 8;
            int vy = jLabel1.getLocation().y + jLabel1.getHeight() + 10;
            g2.drawString(version, vx, vy);
        }
        
        // The ad takes the clock's place; the clock is drawn when there is no ad or when
        // Main.noNetCheck is set.
        if(adObject != null && !Main.noNetCheck){
            Dimension adSize = computeAdDrawSize(adObject);
            // Center horizontally in the header, but never left of x = 220.
            xx = this.getWidth()/2 - adSize.width/2;
            if (xx < 220) xx = 220;
            g2.drawImage(adObject, xx, AD_TOP_MARGIN, adSize.width, adSize.height, this);
        }
        else{
            if(digitalClock != null) digitalClock.drawClock(g2);
        }
        g2.dispose();
    }

    /**
     * Shows or hides a separate loading bar. It is centered horizontally over the main frame and
     * vertically on the header's middle, using screen coordinates.
     */
    public void showDragLoader(boolean visible){
        if(visible){
            if(dragLoader == null) dragLoader = new JaLoadingBar();
            Point p;
            try {
                // getLocationOnScreen throws when the frame is not showing, so the catch puts the
                // loader at a fixed (200, 10) instead.
                p = Main.jaMainForm.getLocationOnScreen();
                int loaderWidth = JaTheme.itemHeight * 4;
                int x = p.x + (Main.jaMainForm.getWidth() - loaderWidth) / 2;
                int y = p.y + this.getHeight()/2 - dragLoader.getHeight()/2;
                dragLoader.setLocation(x, y);
            } catch (Exception ex) {
                dragLoader.setLocation(200, 10);
            }
            dragLoader.setValue(-1);
            dragLoader.setVisible(true);
        }else{
            if(dragLoader != null) dragLoader.setVisible(false);
        }
    }

    /**
     * Starts a status message fade on the event thread, posting it there when called from another
     * thread.
     */
    public void showFadingMessage(final String message, final boolean longer) {
        final Runnable start = new Runnable() {
            public void run() {
                // fading message...
                internalMessage = message;
                internalColor = JaTheme.itemSelectedTextColor;
                longPopDelay = longer;
                toFade = !longer;

                updateLinked = false;

                // Stops any running fade so two timers never change fadeAl at the same time.
                if (fadeTimer != null && fadeTimer.isRunning()) fadeTimer.stop();

                // A longer message fades in from alpha 20, two steps per 10 ms tick, reaching 255
                // after about 118 ticks (about 1.2 s) and then staying. A short one starts at 255
                // and loses one step per tick, so it clears after 255 ticks (about 2.6 s).
                if (longer) {
                    fadeDirection = +1;
                    fadeAl = 20;
                }
                else {
                    fadeDirection = -1;
                    fadeAl = 255;
                }

                internalColor = new Color(internalColor.getRed(), internalColor.getGreen(), internalColor.getBlue(), fadeAl);

                repaint();

                fadeTimer	= new javax.swing.Timer(10, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // If the message was cleared elsewhere, the timer stops instead of
                        // repainting nothing.
                        if (internalMessage == null) {
                            fadeTimer.stop();
                            return;
                        }

                        if (fadeDirection > 0) {
                            fadeAl += 2;
                            if (fadeAl >= 255) {
                                fadeAl= 255;
                                fadeTimer.stop();
                            }
                        } else {
                            fadeAl--;
                            if (fadeAl <= 0) {
                                fadeAl = 0;
                                internalMessage = null;
                                fadeTimer.stop();
                            }
                        }

                        internalColor = new Color(internalColor.getRed(), internalColor.getGreen(), internalColor.getBlue(), fadeAl);
                        repaint();

                    }
                });

                fadeTimer.start();
                
            }
        };
        if(SwingUtilities.isEventDispatchThread()) start.run();
        else SwingUtilities.invokeLater(start);
    }
    
    /**
     * With longer set, raises longPopDelay for one second through a single-shot timer and
     * repaints. Only the non-longer path hands msg and trigger to the notification center and
     * shows it.
     */
    private void popFade(String msg, NotificationItem.TRIGGER_TYPE trigger, boolean longer){
        if(!longPopDelay && longer){
            longPopDelay = true;
            repaint();
            Timer longPopTimer = new Timer(1000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    longPopDelay = false;
                    if(Main.jaMainForm != null) Main.jaMainForm.headerPanel.invalidate();
                }
            });
            longPopTimer.setRepeats(false);
            longPopTimer.start();
        }
        if(!longer){
            if(notifCenter != null){
                notifCenter.addNotification(msg, trigger);
                notifCenter.setVisible(true);
            }
        }
    }

    /**
     * Calls popFade with longer false, so the message goes to the notification center.
     */
    public void longPopFade(String msg, NotificationItem.TRIGGER_TYPE t){
        popFade(msg, t, false);
        updateLinked = true;
    }

    /**
     * Only repaints; the count drawn in the label is read from notifCenter during painting.
     */
    public void setUpdatesCount(int n) {
        repaint();
    }

    /**
     * Removes update-type entries from the notification center, hides it and repaints the label
     * count.
     */
    public void clearUpdatesDisplay() {
        if(notifCenter != null){
            notifCenter.clearUpdatesType();
            notifCenter.setVisible(false);
        }
        repaint();
    }

    /**
     * raiser is set before addNotif so that the cancel button's visibility reflects the new
     * sender.
     */
    public void addCancelableNotif(final int value, final String message, boolean now, Cancelable sender){
        this.raiser = sender;
        addNotif(value, message, now);
    }

    /**
     * value selects the action: -10 sends message to the notification center, -3 starts a longer
     * pop, -1 shows an indeterminate bar, 0..100 shows a determinate bar at that percentage, and
     * any other value hides and resets the bar. With now true the work runs on the caller's
     * thread, which should then be the event thread; otherwise it is posted to the event queue.
     */
    public void addNotif(final int value, final String message, boolean now){
        // Logs each call's arguments to standard output.
        System.out.println("DBG-8 JaHeader.addNotif ENTRY value=" + value + " msg=[" + message + "] now=" + now + " progress=" + progress);
        if(now){
            if(value == -10) popFade(message, NotificationItem.TRIGGER_TYPE.NONE, false);
            else if(value == -3) popFade(message, NotificationItem.TRIGGER_TYPE.NONE, true);
            else if(value == -1){ // indeterminate progress bar; it stays until another action is taken.
                fadeOutMessage();
                progress.setVisible(true);
                cancelBtn.setVisible(raiser != null);
                progress.setIndeterminate(true);
                progress.setString(message);
            }
            else if(value >=0 && value <= 100){ // no more indeterminate
                fadeOutMessage();
                progress.setIndeterminate(false);
                progress.setString(message);
                progress.setValue(value);
                progress.setVisible(true);
                cancelBtn.setVisible(raiser != null);
            }
            else{ // all off
                fadeOutMessage();
                progress.setVisible(false);
                cancelBtn.setVisible(false);
                progress.setString("");
                progress.setValue(0);
            }
        }
        else
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    if(value == -10) popFade(message, NotificationItem.TRIGGER_TYPE.NONE, false);
                    else if(value == -1){ // indeterminate progress bar; it stays until another action is taken.
                        fadeOutMessage();
                        progress.setVisible(true);
                        cancelBtn.setVisible(raiser != null);
                        progress.setIndeterminate(true);
                        progress.setString(message);
                    }
                    else if(value >=0 && value <= 100){ // no more indeterminate
                        fadeOutMessage();
                        progress.setIndeterminate(false);
                        progress.setString(message);
                        progress.setValue(value);
                        progress.setVisible(true);
                        cancelBtn.setVisible(raiser != null);
                    }
                    else{ // all off
                        fadeOutMessage();
                        progress.setVisible(false);
                        cancelBtn.setVisible(false);
                        progress.setString("");
                        progress.setValue(0);
                    }
                }
        });
    }
    
    /**
     * Does not repaint; the image appears on the next paint of the header.
     */
    public void setAdObject(Image adObject){
        this.adObject = adObject;
    }

    public boolean isShowNoInternet() {
        return showNoInternet;
    }

    /**
     * Repaints so the next paintComponent sees the new flag.
     */
    public void setShowNoInternet(boolean showNoInternet) {
        this.showNoInternet = showNoInternet;
        this.invalidate();
        this.repaint();
    }
    
}
