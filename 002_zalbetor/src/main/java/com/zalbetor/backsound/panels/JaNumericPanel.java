/*
 * Shows a numeric keypad: a label on top and a 3×4 grid of twelve buttons (1–9, then 0, C and >),
 * all drawn by one custom button UI. Digit buttons append to the stored value through setValue,
 * which shows either the raw text or one asterisk per character. C empties both the value and the
 * label. The > button fires a property change named "JaNumericPanel" that carries the current
 * value, which is how a listener receives the finished entry.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonUI;

public class JaNumericPanel extends JPanel {

  /**
   * Raw entered text. The label may show only asterisks, so read this field through getValue. It
   * is null until the constructor calls setValue.
   */
  private String _value;
  public JLabel textField;
  /**
   * Indices 0–8 hold digits 1–9, index 9 holds "0", index 10 holds "C" and index 11 holds ">". The
   * layout groups rely on this order to build the rows.
   */
  public JButton[] btns;
  /**
   * Read only inside setValue, so the masking choice cannot change after construction.
   */
  private final boolean isMasked;

  /**
   * initialize must run first so that textField exists before setValue writes to it. isMasked is
   * assigned afterwards, and nothing reads it until a click or the setValue call below.
   */
  public JaNumericPanel(Dimension d, String initialValue, boolean masked) {
    initialize(d);

    isMasked = masked;
    setValue(initialValue);
  }

  private void initialize(Dimension d) {
    setSize(d);
    setPreferredSize(d);

    JaTheme.setPanelUI(this);

    btns = new JButton[12];
    // At this point _value is still null, so the label starts empty until the constructor's
    // setValue fills it.
    textField = new JLabel(_value);
    textField.setFocusable(false);
    textField.setBackground(JaTheme.buttonBackgroundColor);
    textField.setForeground(JaTheme.buttonTextColor);

    // Width is split into three columns after 40 px of margins and gaps, and height into five rows
    // (label plus four button rows) after 60 px. For example, 300×400 gives 86×68 buttons and a
    // 280 px wide label.
    int btnW = (d.width - 40) / 3;
    int btnH = (d.height - 60) / 5;

    textField.setSize(d.width - 20, btnH);
    textField.setPreferredSize(textField.getSize());

    // All twelve buttons share one UI instance. paint reads every piece of state from the button
    // it is given, so sharing is harmless.
    JaNumericButtonUI nbu = new JaNumericButtonUI();

    for (int i = 0; i < 12; i++) {
      btns[i] = new JButton();
      btns[i].setSize(btnW, btnH);
      btns[i].setPreferredSize(btns[i].getSize());

      if (i < 9) {
        btns[i].setText(Integer.toString(i+1));
      } else if (i == 9) {
        btns[i].setText("0");
      } else if (i == 10) {
        btns[i].setText("C");
      } else if (i == 11) {
        btns[i].setText(">");
      }
      btns[i].setFont(JaTheme.buttonFont);
      btns[i].setMargin(new Insets(0, 0, 0, 0));
      btns[i].setBorder(BorderFactory.createEmptyBorder());
      btns[i].setBackground(JaTheme.buttonBackgroundColor);
      btns[i].setForeground(JaTheme.buttonForegroundColor);
      btns[i].setBorderPainted(false);
      btns[i].setFocusable(false);
      // With fill and border painting turned off, the background comes only from
      // JaNumericButtonUI.paint.
      btns[i].setContentAreaFilled(false);
      btns[i].setCursor(JaTheme.MOUSE_CURSOR_HAND);
      btns[i].setUI(nbu);
      btns[i].addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          Object o = e.getSource();
          if (o instanceof JButton) {
            // The action is picked by the button's text, so renaming a button label changes what
            // it does.
            String v = ((JButton)o).getText();
            if (v != null && !v.isEmpty()) {
              if (v.equals("C")) {
                // The label and value are cleared directly rather than through setValue. The
                // result is an empty label whether or not masking is on.
                textField.setText("");
                _value = "";
              } else if (v.equals(">")) {
                popExe();
              } else {
                // Appends the pressed digit and redraws through setValue, which reapplies the
                // mask. For example, "12" plus "3" becomes "123", shown as "***" when masked.
                setValue(_value + v);
              }
            }
          }
        }
      });
    }

    // Horizontally the label spans the full width, and below it each row of three buttons sits at
    // its preferred size with related gaps between them.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);

    layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(textField)
                  .addGroup(layout.createSequentialGroup()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addGroup(layout.createSequentialGroup()
                              .addComponent(btns[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(btns[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(btns[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                          .addGroup(layout.createSequentialGroup()
                              .addComponent(btns[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(btns[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(btns[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                          .addGroup(layout.createSequentialGroup()
                              .addComponent(btns[6], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(btns[7], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(btns[8], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                          .addGroup(layout.createSequentialGroup()
                              .addComponent(btns[9], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(btns[10], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(btns[11], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                          .addGap(0, 0, Short.MAX_VALUE)))
            .addContainerGap()));
    // Vertically the label comes first and then four baseline-aligned button rows. The closing
    // container gap stretches, so extra height goes to the bottom.
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
              .addComponent(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(btns[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(btns[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(btns[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(btns[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(btns[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(btns[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(btns[6], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(btns[7], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(btns[8], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(btns[9], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(btns[10], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(btns[11], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
  }

  private void popExe() {
    // Because the old value is passed as null, the event fires every time, even when the same
    // value is submitted twice in a row.
    firePropertyChange("JaNumericPanel", null, _value);
  }

  public String getValue() {
    return _value;
  }

  /**
   * Stores the raw value and updates the label. A null or empty value shows an empty label when
   * masked; when unmasked the value is passed to the label unchanged.
   */
  public void setValue(String value) {
    _value = value;

    if (isMasked) {
      String vl = "";

      // Writes one asterisk per character, so "4071" is shown as "****".
      if (value != null && value.length() > 0) {
        for (int i = 0; i < value.length(); i++) {
          vl += "*";
        }
      }

      textField.setText(vl);
    } else {
      textField.setText(value);
    }
  }

  /**
   * Paints a button as a filled rectangle or rounded rectangle coloured by its state, then draws
   * centred text and an optional icon, using JaTheme settings throughout.
   */
  class JaNumericButtonUI extends BasicButtonUI {

    public JaNumericButtonUI() {
    }

    @Override
    public void paint(Graphics g, JComponent c) {
      AbstractButton b = (AbstractButton)c;
      Point origin = new Point(0, 0);

      if (b.isVisible() && g != null) {
        // Hints are set on a copy of the Graphics, so the caller's graphics is left unchanged. The
        // copy is released at the end.
        Graphics2D g2 = (Graphics2D)g.create();

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

        GradientPaint gp;
        Color cl;

        // The enabled/selected choice sets the base colours. Pressed then overrides it, and
        // rollover overrides it only when not pressed, using a brighter selected colour when the
        // button is also selected. A disabled button ignores all of these states.
        if (b.isEnabled()) {
          if (!b.isSelected()) {
            gp = new GradientPaint(origin, JaUtils.brighter(JaTheme.buttonBackgroundColor), new Point(origin.x, origin.y + b.getSize().height), JaTheme.buttonBackgroundColor);
            cl = JaTheme.buttonBackgroundColor;
          } else {
            gp = new GradientPaint(origin, JaTheme.buttonSelectedColor, new Point(origin.x, origin.y + b.getSize().height), JaUtils.darker(JaTheme.buttonSelectedColor));
            cl = JaTheme.buttonSelectedColor;
          }

          if (b.getModel().isPressed()) {
            gp = new GradientPaint(origin, JaTheme.buttonPressedColor, new Point(origin.x + b.getSize().width, origin.y + b.getSize().height), JaUtils.brighter(JaTheme.buttonPressedColor));
            cl = JaTheme.buttonPressedColor;
          } else if (b.getModel().isRollover()) {
            gp = new GradientPaint(origin, JaUtils.brighter(JaTheme.buttonHoverColor), new Point(origin.x, origin.y + b.getSize().height), JaTheme.buttonHoverColor);
            cl = JaTheme.buttonHoverColor;
            if (b.isSelected()) {
              gp = new GradientPaint(origin, JaUtils.brighter(JaTheme.buttonSelectedColor), new Point(origin.x + b.getSize().width, origin.y + b.getSize().height), JaTheme.buttonSelectedColor);
              cl = JaUtils.brighter(JaTheme.buttonSelectedColor);
            }
          }
        } else {
          gp = new GradientPaint(origin, JaTheme.buttonDisabledColor, new Point(origin.x + b.getSize().width, origin.y + b.getSize().height), JaUtils.brighter(JaTheme.buttonDisabledColor));
          cl = JaTheme.buttonDisabledColor;
        }

        // JaTheme.buttonIsGradient decides whether the gradient or the solid colour from the state
        // choice fills the shape.
        if (JaTheme.buttonIsGradient) {
          g2.setPaint(gp);
        } else {
          g2.setColor(cl);
        }

        if (JaTheme.buttonIsRounded) {
          // Width and height are reduced by one so the shape's right and bottom edges fall inside
          // the component's bounds.
          g2.fill(new RoundRectangle2D.Double(origin.x, origin.y, b.getSize().width - 1, b.getSize().height - 1, JaTheme.buttonRounding, JaTheme.buttonRounding));
        } else {
          g2.fill(new Rectangle2D.Double(origin.x, origin.y, b.getSize().width - 1, b.getSize().height - 1));
        }

        //*** TEXT
        gp = new GradientPaint(origin, JaTheme.buttonForegroundColor, new Point(origin.x + b.getSize().width, origin.y + b.getSize().height), JaUtils.darker(JaTheme.buttonForegroundColor));
        cl = JaTheme.buttonForegroundColor;
        if (JaTheme.buttonIsGradient) {
          g2.setPaint(gp);
        } else {
          g2.setColor(cl);
        }

        // The text colour is the theme text colour, darkened when the button is disabled.
        if (b.isEnabled()) {
          g2.setColor(JaTheme.buttonTextColor);
        } else {
          g2.setColor(JaUtils.darker(JaTheme.buttonTextColor));
        }
        g2.setFont(b.getFont());

        if (b.getText() != null && !b.getText().isEmpty()) {
          // Metrics come from JaTheme.buttonFont, the same font this panel sets on every button,
          // so the measurements match the font drawn with.
          FontMetrics fm = g2.getFontMetrics(JaTheme.buttonFont);
          String val = JaUtils.computeShownString(b.getText(), fm, b.getSize().width);
          // Centres the string's bounds vertically and adds the ascent to get the baseline. For
          // example, height 68, string height 20 and ascent 15 give (68−20)/2+15 = 39.
          int yy = origin.y + ((b.getSize().height - (int)fm.getStringBounds(val, g2).getHeight()) / 2) + fm.getAscent();

          if (b.getHorizontalTextPosition() == SwingConstants.LEFT) {
            g2.drawString(val, origin.x + 4, yy);
          } else {
            // Horizontal centring: on an 86 px button with text 10 px wide, x = (86−10)/2 = 38.
            g2.drawString(val, origin.x + (b.getSize().width - fm.stringWidth(val)) / 2, yy);
          }
        }

        //*** ICON
        if (b.getIcon() != null) {
          // The icon is centred horizontally by default. It moves to x = 4 only when the button
          // has text and is wider than its height plus JaTheme.itemHeight.
          int xx = (b.getWidth() - b.getIcon().getIconWidth()) / 2;

          if ((b.getText() != null && !b.getText().isEmpty()) && b.getWidth() > b.getHeight() + JaTheme.itemHeight) {
            xx = 4;
          }

          int yy = (b.getHeight() - b.getIcon().getIconHeight()) / 2;

          b.getIcon().paintIcon(null, g2, xx, yy);
        }

        g2.dispose();
      }
    }
  }
}
