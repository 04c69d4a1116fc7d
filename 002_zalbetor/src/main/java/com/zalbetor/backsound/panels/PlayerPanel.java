/*
 * The bottom player strip: play/pause and skip image buttons, a volume slider with a percent label
 * and icon, elapsed and total time labels around a seek slider, and a small hand-painted area on
 * the right with a cue box (DJ mode only) and a crossfade glyph. The room side pushes playback
 * state in through updatePanel with a PlayerDataObject. User moves on the sliders come back
 * through propertyChange and go to the room instance at Main.currentRoomId in
 * Main.jaRoomInstances. Dragging the panel's bottom edge, or its bottom-right corner, resizes the
 * main window through Main.jaMainForm. A manual skip opens a two-second window during which
 * outside requests to stop the skip button flashing are ignored.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaSlider;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.objects.graphics.ThreadedButton;
import com.zalbetor.backsound.components.visuals.PlayerDataObject;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

/**
 * Registers itself as the property listener of both sliders, so every slider change reaches
 * propertyChange and is told apart by property name.
 */
public class PlayerPanel extends JPanel implements PropertyChangeListener {

  //gui
  public static final int PLAYER_PANEL_HEIGHT = 80;
  /**
   * Used as both width and height of the two buttons, and to work out the vertical gaps in the
   * layout.
   */
  public static final int PLAYER_PANEL_BUTTON_SIZE = 70;
  private ThreadedButton jButton1;
  private ThreadedButton jButton2;
  /**
   * Wall-clock time in milliseconds until which setSkipBlinking(false) is ignored. It is set to
   * now plus 2000 on a skip click and reset to 0 by a one-shot timer. Being volatile, a write on
   * one thread is seen by reads on another.
   */
  private volatile long manualSkipBlinkUntilMs = 0;
  private JLabel jLabel1;
  private JLabel jLabel2;
  /**
   * Right-hand area painted with the cue box and crossfade glyph. Clicks at x 5 to 29 go to the
   * cue player (DJ mode only), and clicks further right go to the crossfade popup.
   */
  private JPanel jPanel1;
  /**
   * Paints the volume icon, vertically centred for an 18-pixel icon.
   */
  private JPanel volIcn;
  /**
   * propertyChange tells the two sliders apart by the same strings that initComponents sets as
   * their names.
   */
  private JaSlider volumeSlider;
  private JaSlider seekSlider;
  private JLabel volumeLabel;

  //data
  private File playingSongFile;
  /**
   * Read by isStreamingPlayerPlaying and cleared by stopStreaming.
   */
  private boolean streamPlaying;
  /**
   * Last status seen in updatePanel. The play button is restyled only when an incoming status
   * differs from this one, so starting at 11 makes the first update with any other status take
   * effect.
   */
  private int playerStatus;


	// Drag state for resizing main window
	private java.awt.Point initialClick = null;
	/**
	 * True when the resize press was also within 15 pixels of the right edge, so the drag changes
	 * width as well as height.
	 */
	private boolean cornerResize = false;

  /**
   * Size is set before initComponents because the layout's vertical gap is computed from
   * getHeight() there. The jPanel1 listeners can only be attached after initComponents has created
   * jPanel1.
   */
  public PlayerPanel(Dimension d) {
    playerStatus = 11;
    this.setSize(d);
    this.setPreferredSize(d);
    initComponents();

    jPanel1.addMouseMotionListener(new MouseMotionListener() {
      @Override
      public void mouseDragged(MouseEvent e) {
      }

      @Override
      public void mouseMoved(MouseEvent e) {
        // The first branch is checked first, so x from 20 to 29 counts as the cue zone, and the
        // crossfade zone in practice runs from 30 to width minus 6. Outside DJ mode the cue zone
        // leaves the previous tooltip in place.
        if(e.getX() >= 5 && e.getX() < 30){
          if(Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode()){
            jPanel1.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[ 287 ]));
          }
        }else if(e.getX() > 20 && e.getX() < jPanel1.getWidth()-5){
            jPanel1.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[ 443 ]));
        }
      }
    });

    jPanel1.addMouseListener(new MouseListener() {
      @Override
      public void mouseClicked(MouseEvent e) {}

      @Override
      public void mousePressed(MouseEvent e) {}

      @Override
      public void mouseReleased(MouseEvent e) {

        // Same hit zones as the tooltip handler. jPanel1 is repainted after toggling the cue
        // player so the cue box colour follows isCuePlayerOn.
        if(e.getX() >= 5 && e.getX() < 30){
          if(Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode()){
            Main.jaMainForm.popCuePlayer();
            jPanel1.repaint();
          }
        }else if(e.getX() > 20 && e.getX() < jPanel1.getWidth()-5){
          Main.jaMainForm.popCrossFade();
        }
      }

      @Override
      public void mouseEntered(MouseEvent e) {}

      @Override
      public void mouseExited(MouseEvent e) {}
    });

    this.addMouseMotionListener(new MouseMotionListener() {
      @Override
      public void mouseDragged(MouseEvent e) {
        // Deltas are start minus current, so dragging down 12 pixels gives difH = -12.
        // initialClick moves to the current point only when resizeMainWindowLive accepts the
        // change, so a rejected movement carries over into the next delta.
        if (initialClick != null && Main.jaMainForm != null) {
          int difH = (int)(initialClick.getY() - e.getY());
          int difW = cornerResize ? (int)(initialClick.getX() - e.getX()) : 0;
          if (Main.jaMainForm.resizeMainWindowLive(difW, difH)) {
            initialClick = e.getPoint();
          }
        }
      }

      @Override
      public void mouseMoved(MouseEvent e) {
        // Cursor zones match mousePressed: the bottom 10 pixels show the height cursor, and that
        // band within 15 pixels of the right edge shows the corner cursor.
        if (e.getButton() == MouseEvent.NOBUTTON) {
          boolean nearBottom = e.getY() >= getHeight() - 10 && e.getY() <= getHeight();
          boolean nearRight = e.getX() >= getWidth() - 15;
          if (nearBottom && nearRight) {
            PlayerPanel.this.setCursor(JaTheme.MOUSE_CURSOR_RESIZE_CORNER);
          } else if (nearBottom) {
            PlayerPanel.this.setCursor(JaTheme.MOUSE_CURSOR_RESIZE_HEIGHT);
          } else {
            PlayerPanel.this.setCursor(JaTheme.MOUSE_CURSOR_NORMAL);
          }
        }
      }
    });

    this.addMouseListener(new MouseListener() {
      @Override
      public void mouseClicked(MouseEvent e) {}

      @Override
      public void mousePressed(MouseEvent e) {
        // A press in the bottom band starts a resize drag. Any other press clears the drag state,
        // so mouseDragged does nothing.
        boolean nearBottom = e.getY() >= getHeight() - 10 && e.getY() <= getHeight();
        boolean nearRight = e.getX() >= getWidth() - 15;
        if (nearBottom) {
          initialClick = e.getPoint();
          cornerResize = nearRight;
        } else {
          initialClick = null;
          cornerResize = false;
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        // The resize is finalized only if a drag was started. The state is then cleared either
        // way.
        if (initialClick != null && Main.jaMainForm != null) {
          Main.jaMainForm.finalizeMainWindowResize();
        }
        initialClick = null;
        cornerResize = false;
      }

      @Override
      public void mouseEntered(MouseEvent e) {}

      @Override
      public void mouseExited(MouseEvent e) {}
    });
  }

  /**
   * Builds and lays out all children, wires the buttons, and loads the starting volume. The six
   * image reads share one try, so a failing read leaves it and every later image null.
   */
  private void initComponents(){
    BufferedImage play1 = null;
    BufferedImage play2 = null;
    BufferedImage play3 = null;
    BufferedImage skip1 = null;
    BufferedImage skip2 = null;
    BufferedImage skip3 = null;

    try{
      play1 = ImageIO.read(PlayerPanel.class.getResourceAsStream("/resources/play_disabled.png"));
      play2 = ImageIO.read(PlayerPanel.class.getResourceAsStream("/resources/play_selected.png"));
      play3 = ImageIO.read(PlayerPanel.class.getResourceAsStream("/resources/play_still.png"));
      skip1 = ImageIO.read(PlayerPanel.class.getResourceAsStream("/resources/next_disabled.png"));
      skip2 = ImageIO.read(PlayerPanel.class.getResourceAsStream("/resources/next_selected.png"));
      skip3 = ImageIO.read(PlayerPanel.class.getResourceAsStream("/resources/next_still.png"));
    }catch(Exception e){
      e.printStackTrace();
    }

    // For each button the still image serves as both normal and second flashing image, and the
    // selected image as the first flashing one.
    jButton1 = new ThreadedButton();
    jButton1.setDisabledImage(play1);
    jButton1.setFlashing1Image(play2);
    jButton1.setFlashing2Image(play3);
    jButton1.setNormalImage(play3);
    jButton1.setSelectedImage(play2);

    jButton2 = new ThreadedButton();
    jButton2.setDisabledImage(skip1);
    jButton2.setFlashing1Image(skip2);
    jButton2.setFlashing2Image(skip3);
    jButton2.setNormalImage(skip3);
    jButton2.setSelectedImage(skip2);
    volumeSlider = new JaSlider(0, JaTheme.KNOB_IMAGE);
    seekSlider = new JaSlider(0, JaTheme.KNOB_IMAGE);
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    volumeLabel = new JLabel("100%");
    jPanel1 = new JPanel() {
      @Override
      public java.awt.Point getToolTipLocation(MouseEvent e) {
        return JaUtils.getToolTipLocation(e, this);
      }

      @Override
      public void paint(Graphics g){
        // Draws on a copy of the graphics so the hints and strokes set here do not leak to the
        // caller. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();  // Rendering quality hints
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

          g2.setStroke(new BasicStroke(3));

        // With borderX = 8 the cue box spans x 3 to 28, 20 pixels tall around the centre line.
        // borderX then becomes 34, so the crossfade glyph runs from x 35 to 61. A negative room id
        // paints in the panel background colour, hiding the glyphs.
        int  borderX = 8;
        if(Main.currentRoomId >= 0){
          if(Main.jaMainForm.isCuePlayerOn()){
            g2.setColor(JaUtils.brighter(JaTheme.itemSelectedTextColor));
          }else{
            g2.setColor(JaTheme.itemTextColor);
          }
        }else{
          g2.setColor(JaTheme.panelBackgroundColor);
        }

        if(Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode()){
          g2.drawRoundRect(borderX-5, (getHeight()/2) - 10, 25, 20, 5, 5);
          g2.setFont(JaTheme.buttonFont.deriveFont(12.0f));
          g2.drawString(Translator.TranslateString(PhrasesConstants.PHRASES[ 286 ]), borderX-4, (getHeight()/2)+4);
        }

        borderX = borderX + 26;

        g2.setStroke(new BasicStroke(3));

        if(Main.currentRoomId >= 0){
          if(Main.jaRoomInstances.get(Main.currentRoomId).isCrossFadeActive()){
            g2.setColor(JaUtils.brighter(JaTheme.itemSelectedTextColor));
          }else{
            g2.setColor(JaTheme.itemTextColor);
          }
        }else{
          g2.setColor(JaTheme.panelBackgroundColor);
        }
        // Two paths with flat ends and diagonal middles cross each other, forming a 16-pixel-tall
        // crossing X. Its colour is brightened while crossfade is active.
        g2.drawLine(borderX+1, (getHeight()/2)-8, borderX+5, (getHeight()/2)-8);
        g2.drawLine(borderX+5, (getHeight()/2)-8, borderX+20, (getHeight()/2)+8);
        g2.drawLine(borderX+20, (getHeight()/2)+8, borderX+25, (getHeight()/2)+8);

        g2.drawLine(borderX+1, (getHeight()/2)+8, borderX+5, (getHeight()/2)+8);
        g2.drawLine(borderX+5, (getHeight()/2)+8, borderX+20, (getHeight()/2)-8);
        g2.drawLine(borderX+20, (getHeight()/2)-8, borderX+25, (getHeight()/2)-8);

        // Thin triangles at the right ends of both paths, tipped at borderX+27, act as arrowheads.
        g2.setStroke(new BasicStroke(1));
        g2.drawLine(borderX+27, (getHeight()/2)-8, borderX + 24, (getHeight()/2)-11);
        g2.drawLine(borderX+27, (getHeight()/2)-8, borderX + 24, (getHeight()/2)-11+6);
        g2.drawLine(borderX+24, (getHeight()/2)-11, borderX + 24, (getHeight()/2)-11+6);

        g2.drawLine(borderX+27, (getHeight()/2)+8, borderX + 24, (getHeight()/2)+11);
        g2.drawLine(borderX+27, (getHeight()/2)+8, borderX + 24, (getHeight()/2)+11-6);
        g2.drawLine(borderX+24, (getHeight()/2)+11, borderX + 24, (getHeight()/2)+11-6);

        g2.dispose();
      }
    };
    jPanel1.setCursor(JaTheme.MOUSE_CURSOR_HAND);
    volIcn = new JPanel(){
      @Override
      public void paint(Graphics g){
        Graphics2D g2 = (Graphics2D) g.create();  // Rendering quality hints
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The icon is loaded on each paint and drawn at y = (height - 18) / 2, e.g. a height of 70
        // gives 26.
        ImageIcon icn = new ImageIcon(this.getClass().getResource("/resources/volume.png"));
        if(icn!=null){
          icn.paintIcon(volIcn, g2, 0, (this.getHeight()-18)/2);
        }
          g2.dispose();
      }
    };

    jPanel1.setOpaque(false);
    volIcn.setOpaque(false);
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel1.setText("00:00");
    jLabel2.setText("00:00");
    jLabel1.setOpaque(false);
    jLabel2.setOpaque(false);


    final int hgt = PLAYER_PANEL_BUTTON_SIZE;

    jButton1.setSize(hgt, hgt);
    jButton1.setPreferredSize(jButton1.getSize());
    jButton2.setSize(hgt, hgt);
    jButton2.setPreferredSize(jButton1.getSize());

    // Both time labels are sized to the width of "00:00:00" in the button font, so times with
    // hours fit without reflowing the layout, even though they start as "00:00".
    jLabel1.setSize((int)(JaTheme.buttonFont.getStringBounds("00:00:00", new FontRenderContext(null,
      RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT)).getWidth()), JaTheme.itemHeight);

    jLabel2.setSize((int) (JaTheme.buttonFont.getStringBounds("00:00:00", new FontRenderContext(null,
      RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT)).getWidth()), JaTheme.itemHeight);
    jLabel1.setPreferredSize(jLabel1.getSize());
    jLabel2.setPreferredSize(jLabel2.getSize());
    volumeSlider.setSize(160, JaTheme.itemHeight);
    volumeSlider.setPreferredSize(volumeSlider.getSize());
    volumeSlider.setName("VOLUME_SLIDER");

    seekSlider.setSize(150, JaTheme.itemHeight);
    seekSlider.setPreferredSize(seekSlider.getSize());
    seekSlider.setName("SEEK_SLIDER");

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 73, Short.MAX_VALUE)
    );
    jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 0, Short.MAX_VALUE)
    );

    volIcn.setSize(18, 18);
    volIcn.setPreferredSize(volIcn.getSize());

    // Left to right: play, skip, volume slider, percent, icon, elapsed time, seek slider, total
    // time, right-hand area. The seek slider has an unbounded maximum width, so it absorbs extra
    // width; the others keep their preferred size.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
             .addContainerGap()
            .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
             .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
             .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
             .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
             .addComponent(volumeSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
             .addComponent(volumeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
             .addComponent(volIcn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
             .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
             .addComponent(seekSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
             .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    ));

    // Uses the height set in the constructor. A height of 80 with 70-pixel buttons gives a 5-pixel
    // gap above and below.
    int decal = (this.getHeight()-hgt)/2;

    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addGap(decal)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING , false)
             .addComponent(jPanel1 , GroupLayout.DEFAULT_SIZE , GroupLayout.DEFAULT_SIZE , Short.MAX_VALUE)
             .addComponent(seekSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             .addComponent(volIcn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             .addComponent(volumeSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             .addComponent(volumeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        )
        .addContainerGap(decal, decal)
    ));
    JaTheme.setPanelUI(this);

    // BINDINGS //

    jButton1.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e){
        // A negative room id means there is no current room, so the click is ignored.
        if(Main.currentRoomId >= 0){
          Main.jaRoomInstances.get(Main.currentRoomId).PlayPauseFromButton();
        }
      }
    });

    jButton2.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e){
        if(Main.currentRoomId >= 0){
          // Flashing starts here, and the two-second window makes setSkipBlinking(false) calls
          // from elsewhere be ignored until the one-shot Swing timer ends it on the event thread.
          manualSkipBlinkUntilMs = System.currentTimeMillis() + 2000;
          jButton2.setFlashing(true);
          Timer stopBlink = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              manualSkipBlinkUntilMs = 0;
              jButton2.setFlashing(false);
            }
          });
          stopBlink.setRepeats(false);
          stopBlink.start();
          Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("PlayerPanel - play/skip button clicked");
        }
      }
    });

    JaTheme.setLabelUI(jLabel1);
    JaTheme.setLabelUI(jLabel2);
    JaTheme.setLabelUI(volumeLabel);

    volumeLabel.setHorizontalAlignment(JLabel.CENTER);
    volumeLabel.setSize(38, JaTheme.itemHeight);
    volumeLabel.setPreferredSize(volumeLabel.getSize());

    //ToolTips
    jButton1.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[ 116 ]));
    jButton2.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[ 439 ]));

    //[access volume level]
    volumeSlider.setValue(Main.appConfig.getRooms().get(Main.currentRoomId).getVolumeLevel());
    volumeLabel.setText(volumeSlider.getValue() + "%");
    // The listener is added after the starting value is set, so loading the saved level does not
    // trigger propertyChange.
    volumeSlider.addPropertyChangeListener(this);

    seekSlider.setValue(0);
    seekSlider.setUpdateWhileDragging(false);
    // As with volume, the listener is attached after the reset to 0, so the reset does not start a
    // seek.
    seekSlider.addPropertyChangeListener(this);

  }

  public File getPlayingSongFile() {
    return playingSongFile;
  }

  /**
   * A null source is ignored. Otherwise the file is recorded and the source handed to the current
   * room for playback.
   */
  public void loadPlayingSongFile(SoundSource fl){
    if(fl!=null){
      playingSongFile = fl.asFile();
      Main.jaRoomInstances.get(Main.currentRoomId).loadSoundSourceToPlay(fl);
    }
  }

  /**
   * A request to start flashing always applies. A request to stop is dropped while a manual skip's
   * two-second window is still open.
   */
  public void setSkipBlinking(boolean st) {
    if (jButton2 != null) {
      if (!st && System.currentTimeMillis() < manualSkipBlinkUntilMs) {
        return;
      }
      jButton2.setFlashing(st);
    }
  }

  /**
   * Stops any flashing and re-enables both buttons. The play button also goes back to its normal
   * image.
   */
  public void resetButtons() {
    if (jButton1 != null) {
      jButton1.setFlashing(false);
      jButton1.setCurrentImage(jButton1.getNormalImage());
      jButton1.setEnabled(true);
    }
    if (jButton2 != null) {
      jButton2.setFlashing(false);
      jButton2.setEnabled(true);
    }
  }

  //Streaming
  public boolean isStreamingPlayerPlaying() {
    return streamPlaying;
  }

  public void loadStreamingId(String id){
  }

  public void stopStreaming(){
    streamPlaying = false;
  }

  /**
   * Each field is compared before it is written, so unchanged values cause no repaint. A null
   * object is ignored.
   */
  public void updatePanel(PlayerDataObject pdo){

    if (pdo != null) {
      if (!jLabel1.getText().equals(pdo.getTimeElapsed())) {
        jLabel1.setText(pdo.getTimeElapsed());
      }
      if (!jLabel2.getText().equals(pdo.getTimeTotal())) {
        jLabel2.setText(pdo.getTimeTotal());
      }
      // The seek knob follows playback only while the user is not dragging it and the room reports
      // it is playing, so a drag is not overwritten mid-move.
      if (seekSlider.getValue() != pdo.getSliderPosition() && !seekSlider.isMouseDragging()
        && Main.jaRoomInstances.get(Main.currentRoomId).isPlaying()) {
        seekSlider.setValue(pdo.getSliderPosition());
      }
      // Status 4 makes the play button flash with phrase 116 as tooltip. Any other status stops
      // flashing and uses phrase 440; statuses 2 and 5 show the first flashing image, all others
      // the normal image.
      if (playerStatus != pdo.getpStatus()) {
        playerStatus = pdo.getpStatus();
        if(playerStatus == 4) {
          jButton1.setFlashing(true);
          jButton1.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[ 116 ]));
        }else {
          jButton1.setFlashing(false);
          jButton1.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[ 440 ]));
          if(playerStatus == 2
            || playerStatus == 5){
            jButton1.setCurrentImage(jButton1.getFlashing1Image());
          }else{
            jButton1.setCurrentImage(jButton1.getNormalImage());
          }
        }
        jButton1.repaint();
      }
      //TracedPercent
      if (seekSlider.getTracedPercent() != pdo.getFadePercent()) {
        seekSlider.setTracedPercent(pdo.getFadePercent());
      }
      if (seekSlider.getBufferPercent() != pdo.getBufferPercent()) {
        seekSlider.setBufferPercent(pdo.getBufferPercent());
      }
    }
  }

  /**
   * When nothing is playing, the room is first asked to push its last properties back to this
   * panel, then the play tooltip is set.
   */
  public void refresh(){
    // Only set PLAY tooltip if song is really stopped
    if (Main.jaRoomInstances.get(Main.currentRoomId).isPlaying()) {
      jButton1.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[ 440 ]));
    } else {
      Main.jaRoomInstances.get(Main.currentRoomId).forceLastPropertiesForPlayingPanel();
      jButton1.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[ 116 ]));
    }
    this.repaint();
    this.invalidate();
  }

  public void repaintRightSide() {
    jPanel1.repaint();
  }

  /**
   * Skipped if the slider does not exist yet or already shows this value.
   */
  public void setSeekTraced(int st){
    if (seekSlider != null && seekSlider.getTracedPercent() != st) {
      seekSlider.setTracedPercent(st);
    }
  }

  /**
   * Sets the slider and writes the same number into the percent label.
   */
  public void setVolumeValue(int val) {
    volumeSlider.setValue(val);
    if (volumeLabel != null) volumeLabel.setText(val + "%");
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt != null) {
      if (evt.getPropertyName().equals("VOLUME_SLIDER")) {
        int newValue = (Integer) evt.getNewValue();
        if (Main.currentRoomId >= 0) {
          boolean isDragging = volumeSlider.isMouseDragging();
          Main.jaRoomInstances.get(Main.currentRoomId).setVolume(newValue, !isDragging);
          if (!isDragging && Main.isRemoteOn()) {
            Main.remote.sendConfig(Main.jaRoomInstances.get(Main.currentRoomId));
          }
        }
        volumeLabel.setText(newValue + "%");
        String ttl = Translator.TranslateString(PhrasesConstants.PHRASES[ 441 ]) + " ("
          + Integer.toString(volumeSlider.getValue()) + "%)";
        volumeSlider.setToolTipText(ttl);
        java.awt.Point p = (java.awt.Point) evt.getOldValue();
        ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(volumeSlider, 0, System.currentTimeMillis(), 0, p.x, p.y, 1, false));
      }else if (evt.getPropertyName().equals("SEEK_SLIDER")) {
        int newValue = (Integer) evt.getNewValue();
        System.err.println("SETTING NEW SEEK PERCENT: " + Integer.toString(newValue));
        if (Main.currentRoomId >= 0) {
          // Seeks are capped below the traced tail: with a traced percent of 15 the limit is 85,
          // so a request for 92 seeks to 85.
          int limit = 100 - seekSlider.getTracedPercent();
          if (newValue > limit) newValue = limit;
          Main.jaRoomInstances.get(Main.currentRoomId).seekCurrentSongByPercent(newValue);
        }
      }
    }
  }
}
