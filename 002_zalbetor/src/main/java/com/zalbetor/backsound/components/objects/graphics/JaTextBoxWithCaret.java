/*
 * A text field that paints a clear cross, search icon or keyboard icon in a square at its right
 * end, draws a grey watermark while empty, and opens the on-screen keyboard held in
 * JaTheme.internalKeyboard. Physical mouse releases, mimeClick and mimeClickWithKeyboard all go
 * through forceFocus, which uses the click position to choose between clearing the text and
 * showing the keyboard, then reports the outcome through raiseChange. The suppressKeyboard flag is
 * a one-shot switch: silentFocus or setSuppressKeyboard arm it, and the next checkForKeyboard call
 * consumes it instead of showing the keyboard. Instances of this class share one keyboard window
 * and rebind it to themselves.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class JaTextBoxWithCaret extends JTextField {
	
	public static final int ICON_NONE = 0;
	public static final int ICON_SEARCH = 1;
	public static final int ICON_KEYBOARD = 2;
	
	public static final int SHOW_KEYBOARD = 1;
	public static final int PRESSED_KEYBOARD = 2;
	public static final int PRESSED_KEYS = 3;
	public static final int PRESSED_CLEAR = 4;
	
	/**
	 * When 0, a click on the clear area empties the text; when 1, that click keeps the text and
	 * paint shows the search or keyboard icon instead of the cross, even while text is present.
	 */
	public int MAIN_SEARCH = 0;
	private boolean showClearButton;
	private int iconType;
	private String watermarkText;
	private boolean hasAutocomplete;
	/**
	 * Title handed to every JaInternalKeyboard this field creates.
	 */
	private final String okButtonTitle;

	/*
	 * true = het virtuele toetsenbord NIET tonen bij de volgende focus()/mimeClick() aanroep
	 */
	private boolean suppressKeyboard = false;

	/**
	 * Arms (true) or disarms the one-shot skip read by checkForKeyboard; a later physical mouse
	 * release always disarms it again.
	 */
	public void setSuppressKeyboard(boolean suppress) {
		this.suppressKeyboard = suppress;
	}

	public JaTextBoxWithCaret(String ttl) {
		super();
		okButtonTitle = ttl;
		this.iconType = ICON_NONE;
		this.watermarkText = "";
		this.hasAutocomplete = false;
		initContent();
	}
	
	private void initContent() {
		this.setShowClearButton(true);
		setBackground(JaTheme.textfieldBackgroundColor);
		setForeground(JaTheme.textfieldForegroundColor);
		setFont(JaTheme.textfieldFont);
		setDoubleBuffered(true);

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				suppressKeyboard = false; // fysieke muis-klik: toont het scherm-toetsenbord altijd
				forceFocus(e);
			}
		});
		this.setCaret(new JaCaret());
	}
	
	/**
	 * Places the keyboard 245 px right of the field's left screen edge and one pixel below its
	 * bottom, and only for fields with autocomplete. getLocationOnScreen throws if the field is
	 * not showing, and the catch absorbs that, so positioning is simply skipped.
	 */
	private void checkKeyboardPosition() {
		try {
			if (hasAutocomplete && JaTheme.internalKeyboard != null) {
				Point p = getLocationOnScreen();
				p.x += 245;
				p.y += getHeight() + 1;
				JaTheme.internalKeyboard.setLocation(p);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Simulates a left click at (0,0), which lies outside the right-hand clear square for any
	 * field wider than it is tall, so it takes the show-keyboard path. Unlike
	 * mimeClickWithKeyboard it leaves suppressKeyboard as is, so after silentFocus or
	 * setSuppressKeyboard(true) this call focuses without a keyboard.
	 */
	public void mimeClick() {
		forceFocus(new MouseEvent(this, 0, System.currentTimeMillis(), 0, 0, 0, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Takes focus without calling forceFocus; the armed flag stays set until the next mimeClick
	 * consumes it or a physical click clears it.
	 */
	public void silentFocus() {
		suppressKeyboard = true;
		requestFocus();
		requestFocusInWindow();
	}

	public void mimeClickWithKeyboard() {
		suppressKeyboard = false;
		forceFocus(new MouseEvent(this, 0, System.currentTimeMillis(), 0, 0, 0, 1, false, MouseEvent.BUTTON1));
	}
	
	private void checkForKeyboard() {
		// A set flag is cleared and the keyboard skipped, so suppression lasts for exactly one
		// call.
		if (suppressKeyboard) {
			suppressKeyboard = false;
			return;
		}
		// A keyboard is recreated only when none exists or the existing one is hidden; a visible
		// one is reused and just rebound below.
		if (JaTheme.internalKeyboard == null || !JaTheme.internalKeyboard.isVisible()) {
			JaTheme.internalKeyboard = new JaInternalKeyboard(null, okButtonTitle);
			JaTheme.internalKeyboard.setVisible(false);
			checkKeyboardPosition();
		}

		// Binds the keyboard to this field, taking it over from whichever field raised it before.
		JaTheme.internalKeyboard.setRaiser(this);
		
		if (!JaTheme.internalKeyboard.isVisible()) {
			JaTheme.internalKeyboard.setVisible(true);
		}
		JaTheme.internalKeyboard.toFront();
	}
	
	private void forceFocus(MouseEvent evt) {
		// The clear area is the rightmost square as wide as the field is tall: in a 200x30 field,
		// clicks at x > 170 land here, and only while the clear button is enabled.
		if (evt.getX() > (this.getWidth() - this.getHeight()) && this.isShowClearButton()) {
			boolean kbHidden = JaTheme.internalKeyboard == null || !JaTheme.internalKeyboard.isVisible();
			// With a keyboard icon, text present and no visible keyboard, the square acts as a
			// keyboard button; in every other case it clears.
			if (iconType == JaTextBoxWithCaret.ICON_KEYBOARD && !getText().isEmpty() && kbHidden) {
				checkForKeyboard();
				this.raiseChange(JaTextBoxWithCaret.SHOW_KEYBOARD);
			} else {
				// Only a field with MAIN_SEARCH 0 loses its text; PRESSED_CLEAR and the Enter
				// release are sent either way.
				if (MAIN_SEARCH == 0) {
					this.setText("");
				}
				this.raiseChange(JaTextBoxWithCaret.PRESSED_CLEAR);
				// Synthetic Enter key release, so key listeners react to the clear as if the user
				// had confirmed the input.
				this.dispatchEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER));
				checkForKeyboard();
			}
		} else {
			checkForKeyboard();
			this.raiseChange(JaTextBoxWithCaret.SHOW_KEYBOARD);
		}		
		this.requestFocus();
		this.requestFocusInWindow();
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		if (this.isVisible()) {
			if (this.showClearButton) {
				final boolean keyboardHidden = JaTheme.internalKeyboard == null || !JaTheme.internalKeyboard.isVisible();
				// An icon replaces the cross for search or keyboard icon types when the field is
				// empty, or for the keyboard icon while no keyboard is visible; the keyboard icon
				// falls back to the search icon when JaTheme.KEYBOARD_ICON is null.
				if ((iconType == JaTextBoxWithCaret.ICON_SEARCH || iconType == JaTextBoxWithCaret.ICON_KEYBOARD) && 
					(getText().isEmpty() || (iconType == JaTextBoxWithCaret.ICON_KEYBOARD && keyboardHidden))) {
					if (iconType == JaTextBoxWithCaret.ICON_KEYBOARD && JaTheme.KEYBOARD_ICON != null) {
						JaTheme.KEYBOARD_ICON.paintIcon(this, g2, 0+this.getSize().width-JaTheme.itemHeight, 0);
					} else {
						if (JaTheme.SEARCH_ICON != null) {
							JaTheme.SEARCH_ICON.paintIcon(this, g2, 0+this.getSize().width-JaTheme.itemHeight, 0);
						}
					}
				} else {
					// With text present, MAIN_SEARCH 1 still shows the icon, so such a field with
					// a search or keyboard icon type never shows the cross.
					if ((iconType == JaTextBoxWithCaret.ICON_SEARCH || iconType == JaTextBoxWithCaret.ICON_KEYBOARD) && MAIN_SEARCH == 1) {
						if (iconType == JaTextBoxWithCaret.ICON_KEYBOARD && JaTheme.KEYBOARD_ICON != null) {
							JaTheme.KEYBOARD_ICON.paintIcon(this, g2, 0+this.getSize().width-JaTheme.itemHeight, 0);
						} else {
							if (JaTheme.SEARCH_ICON != null) {
								JaTheme.SEARCH_ICON.paintIcon(this, g2, 0+this.getSize().width-JaTheme.itemHeight, 0);
							}
						}
					} else {
						g2.setColor(Color.DARK_GRAY);
						// Cross in a dark circle inset 4 px inside the right square of side
						// height: for a 200x30 field the circle sits at (174,4) with diameter 22,
						// its centre is (185,15), and the white strokes run from (181,11) to
						// (189,19) and from (189,11) to (181,19).
						Point cntr = new Point(0+this.getSize().width-this.getSize().height/2, 0+this.getSize().height/2);
						g2.fillOval(0+this.getSize().width-this.getSize().height+4, 4, this.getSize().height-8, this.getSize().height-8);
					
						g2.setColor(Color.WHITE);
						g2.setStroke(new BasicStroke(3f));
						g2.draw(new Line2D.Float(cntr.x-4, cntr.y-4, cntr.x+4, cntr.y+4));
						g2.draw(new Line2D.Float(cntr.x+4, cntr.y-4, cntr.x-4, cntr.y+4));
					}
				}
			} else {
				if (iconType != JaTextBoxWithCaret.ICON_NONE) {
					
				}
			}
			
			if (getText().isEmpty() && !watermarkText.isEmpty()) {
				g2.setColor(new Color(100, 100, 100, 200));
				g2.setFont(getFont());
				FontMetrics fm = g2.getFontMetrics();
				// Centres the baseline within one itemHeight row: with itemHeight 30, text height
				// 16 and ascent 12, yy = 7 + 12 = 19. The width passed on leaves room for the icon
				// square plus 10 px.
				int yy = 0+(JaTheme.itemHeight-(int)fm.getStringBounds(watermarkText, g2).getHeight())/2+fm.getAscent();
				String val = JaUtils.computeShownString(watermarkText, fm, this.getWidth()-JaTheme.itemHeight-10);
				g2.drawString(val, 5, yy);
			}
			
			g2.dispose();
		}
	}
	
	/**
	 * Hand cursor over the right strip of width JaTheme.itemHeight, both edges included, and the
	 * text cursor elsewhere; setCursor runs only when the cursor would change.
	 */
	public void checkForHandCursor(MouseEvent e) {
		if (e.getX() >= this.getSize().width-JaTheme.itemHeight && e.getX() <= this.getSize().width) {
			if (this.getCursor() != JaTheme.MOUSE_CURSOR_HAND) {
				this.setCursor(JaTheme.MOUSE_CURSOR_HAND);
			}
		} else if (this.getCursor() != JaTheme.MOUSE_CURSOR_TEXT) {
			this.setCursor(JaTheme.MOUSE_CURSOR_TEXT);
		}
	}
	
	/**
	 * Receives SHOW_KEYBOARD or PRESSED_CLEAR from forceFocus; the body is empty here, so an
	 * overriding subclass is where those events take effect.
	 */
	public void raiseChange(int val) {
		
	}

	public boolean isShowClearButton() {
		return showClearButton;
	}

	public void setShowClearButton(boolean showClearButton) {
		this.showClearButton = showClearButton;
		// A right padding of 5 plus itemHeight keeps text out from under the icon square. The icon
		// type is read only at this point, so setIconType must come before
		// setShowClearButton(false) for the padding to match.
		if (this.showClearButton) {
			this.setBorder(BorderFactory.createCompoundBorder(null, BorderFactory.createEmptyBorder(5, 5, 5, 5+JaTheme.itemHeight)));
		} else {
			if (iconType == JaTextBoxWithCaret.ICON_NONE) {
				this.setBorder(BorderFactory.createCompoundBorder(null, BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			} else {
				this.setBorder(BorderFactory.createCompoundBorder(null, BorderFactory.createEmptyBorder(5, 5, 5, 5+JaTheme.itemHeight)));
			}
		}
	}

	public int getIconType() {
		return iconType;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	public String getWatermarkText() {
		return watermarkText;
	}

	public void setWatermarkText(String watermarkText) {
		this.watermarkText = watermarkText;
	}

	public boolean isHasAutocomplete() {
		return hasAutocomplete;
	}

	public void setHasAutocomplete(boolean hasAutocomplete) {
		this.hasAutocomplete = hasAutocomplete;
	}
	
}
