/*
 * A Swing list that keeps JaListItem rows in a JaListModel, draws them with JaCellRenderer, and
 * turns mouse releases into property-change events. On each release checkMouseKeys maps the point
 * to a row, then to a button strip at the row's edges chosen by buttonsType. It replaces the click
 * count with a negative *_PRESSED code when a strip is hit, toggles the item's own selection flag,
 * and fires firePropertyChange with the list's name, the item and that value. An optional options
 * badge drawn in paint stores its bounds in hitOptions, which the tooltip and click handlers both
 * test, and the popup built by setOptionsParams reports choices with OPTION_VALUE.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.uis.JaMenuItemUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class JaList extends JList implements JaListClass {

	/**
	 * Public route to firePropertyChange, which is protected in Component, so outside code can
	 * raise events on this list.
	 */
	public void fireEvent(String name, Object oldval, Object newval) {
		firePropertyChange(name, oldval, newval);
	}

	/**
	 * Button layouts read by checkMouseKeys to decide which strips of a row act as buttons; for
	 * example HAS_BOTH_BUTTONS puts remove at the far right and add in the cell-height strip just
	 * left of it.
	 */
	public static final int HAS_NO_BUTTONS = 0;
	public static final int HAS_ADD_BUTTON = 1;
	public static final int HAS_REMOVE_BUTTON = 2;
	public static final int HAS_BOTH_BUTTONS = 3;
	public static final int HAS_DOWNLOAD_BUTTON = 4;
	public static final int HAS_PLAY_DOWNLOAD_BUTTON = 5;
	public static final int HAS_DOWNLOAD_REMOVE_BUTTON = 6;
	public static final int HAS_PLAY_BUTTON = 7;
	public static final int HAS_HOME_BUTTON = 8;
	public static final int HAS_HOME_AND_REMOVE_BUTTON = 9;

	/**
	 * Values that replace the click count as the event's new value; all are negative, so listeners
	 * can tell them from real click counts of 1 or more.
	 */
	public static final int HOME_PRESSED = -11;
	public static final int REMOVE_PRESSED = -3;
	public static final int ADD_PRESSED = -4;
	public static final int ICON_PRESSED = -5;
	public static final int DOWNLOAD_PRESSED = -6;
	public static final int OPTIONS_PRESSED = -7;
	public static final int OPTION_VALUE = -8;
	public static final int PLAY_PRESSED = -9;

	private final JaListModel jlm;
	private final JaCellRenderer jcr;
	/**
	 * Point of the last release, set at the start of checkMouseKeys.
	 */
	private Point mouseXY;
	private boolean loading;
	private int buttonsType = HAS_NO_BUTTONS;
	private boolean _options = false;
	/**
	 * Set by any drag; the following release only clears it, so ending a drag on a row fires no
	 * click event.
	 */
	private boolean isDragging = false;
	private JPopupMenu _popup;
	/**
	 * Bounds of the options badge as last painted; it is only assigned in paint while _options is
	 * true.
	 */
	private Rectangle hitOptions;
	/**
	 * Text centred over the list while the options badge is off; clear() resets it to null.
	 */
	private String backgroundMessage = null;

	/**
	 * Row currently flashed, or -1 when none.
	 */
	private int flashIndex = -1;

	/**
	 * Selects the row and repaints, then a one-shot timer deselects it. The timer reads flashIndex
	 * when it fires rather than the index passed here, so if a second call comes within the delay,
	 * the first timer clears the newer row and resets the field to -1.
	 */
	public void flashItem(final int index) {
		this.flashIndex = index;
		// An out-of-range index selects nothing but is still stored, so isFlashing reports it
		// until the timer runs.
		if (index >= 0 && index < jlm.getSize()) {
			((JaListItem) jlm.getItems().get(index)).setSelected(true);
		}
		repaint();

		// حذف flash بعد 150ms
		Timer timer = new Timer(150, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (flashIndex >= 0 && flashIndex < jlm.getSize()) {
					((JaListItem) jlm.getItems().get(flashIndex)).setSelected(false);
				}
				flashIndex = -1;
				repaint();
			}
		});
		// Without this the timer would repeat every 150 ms.
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * True only for the index last passed to flashItem, until its timer fires.
	 */
	public boolean isFlashing(int index) {
		return flashIndex == index;
	}

	public JaList() {
		setBorder(null);
		setOpaque(true);
		// Every hit test in this class treats row i as spanning y from height*i to height*(i+1),
		// so all rows must keep this fixed height.
		setFixedCellHeight((int) JaTheme.itemHeight);

		jlm = new JaListModel();
		jcr = new JaCellRenderer();

		setCellRenderer(jcr);
		setModel(jlm);
		setCursor(JaTheme.MOUSE_CURSOR_HAND);
		setBackground(JaTheme.itemBackgroundColor);

		// Clicks are handled on release only, and the click count comes from that release event.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (isDragging) {
					isDragging = false;
					return;
				}
				checkMouseKeys(e);
			}
		});
		addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseDragged(MouseEvent e) {
				isDragging = true;
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				checkToolTips(e.getPoint());
			}
		});
	}

	public int getButtonsType() {
		return buttonsType;
	}

	/**
	 * Also passes the value to the model so both hold the same layout.
	 */
	public void setButtonsType(int buttonsType) {
		this.buttonsType = buttonsType;
		if (jlm != null)
			jlm.setButtonsType(buttonsType);
	}

	/**
	 * Resets the drag-and-drop highlight on every item; no repaint is requested here.
	 */
	public void clearDropHighlighted() {
		if (jlm != null)
			for (JaListItem jli : jlm.getItems()) {
				jli.setDragAndDropHighlighted(false);
			}

	}

	/**
	 * Indexes outside 0..size-1 are ignored.
	 */
	public void setDropHighlight(int index) {
		if (jlm != null && index >= 0 && index < jlm.getSize())
			jlm.setDropHighLight(index);

	}

	@Override
	public Point getToolTipLocation(MouseEvent event) {
		return JaUtils.getToolTipLocation(event, this);
	}

	/**
	 * Starts with an empty tooltip, so a point that matches nothing shows none; a hit on the
	 * options badge takes priority over the rows.
	 */
	private void checkToolTips(Point p) {
		this.setToolTipText("");

		if (_options && hitOptions.contains(p)) {
			setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[152]));
			return;
		}

		int index = locationToIndex(p);
		// locationToIndex returns the nearest row even for points below the last one; the bounds
		// check turns those into -1.
		if (index != -1 && !getCellBounds(index, index).contains(p)) {
			index = -1;
		}
		if (index != -1) {
			// dec is the row height. With dec 40, width 300 and index 2, the row band is y 81..119
			// and the right-hand button is x 260..298.
			final int dec = getFixedCellHeight();

			if (getName() != null && getName().equals("PLAYLISTS")) {
				// The second row of a list named PLAYLISTS gets its own tooltip; a remove-button
				// hit checked afterwards overrides it.
				if (index == 1) {
					setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[453]));
				}
				if (buttonsType == HAS_BOTH_BUTTONS) {

					if (((p.getY() >= ((dec) * index) + 1) && (p.getY() <= (dec * (index + 1)) - 1))
							&& ((p.getX() >= (getWidth() - dec)) && (p.getX() <= (getWidth() - 2)))) {
						setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[452]));
					} else if (((p.getY() >= ((dec) * index) + 1) && (p.getY() <= (dec * (index + 1)) - 1))
							&& ((p.getX() >= (getWidth() - dec * 2)) && (p.getX() <= (getWidth() - dec - 5)))) {
					}
				} else if (buttonsType == HAS_REMOVE_BUTTON) {
					if (((p.getY() >= ((dec) * index) + 1) && (p.getY() <= (dec * (index + 1)) - 1))
							&& ((p.getX() >= (getWidth() - dec)) && (p.getX() <= (getWidth() - 2)))) {
						setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[452]));
					}
				} else if (buttonsType == HAS_ADD_BUTTON) {
					if (((p.getY() >= ((dec) * index) + 1) && (p.getY() <= (dec * (index + 1)) - 1))
							&& ((p.getX() >= (getWidth() - dec)) && (p.getX() <= (getWidth() - 2)))) {
					}
				} else if (buttonsType == HAS_DOWNLOAD_BUTTON) {
					if (((p.getY() >= ((dec) * index) + 1) && (p.getY() <= (dec * (index + 1)) - 1))
							&& ((p.getX() >= (getWidth() - dec)) && (p.getX() <= (getWidth() - 2)))) {
					}
				}
			}
		}
	}

	/**
	 * Hides the popup, then fires with the chosen item's name as the old value and OPTION_VALUE as
	 * the new value.
	 */
	private void fireEvent(String itemval) {
		if (_popup != null)
			_popup.setVisible(false);
		firePropertyChange(getName(), itemval, OPTION_VALUE);
	}

	private void checkMouseKeys(MouseEvent e) {
		int index = 0;
		int clicks = e.getClickCount();
		mouseXY = e.getPoint();
		// A click on the badge opens the popup just below the visible top, so it follows
		// scrolling. It returns without touching any row.
		if (_options && hitOptions.contains(mouseXY)) {
			if (_popup != null)
				_popup.show(this, (int) (this.getWidth() - 3 - JaTheme.itemHeight),
						this.getVisibleRect().y + 7);
			return;
		}
		index = locationToIndex(e.getPoint());

		if (index != -1 && !getCellBounds(index, index).contains(mouseXY)) {
			index = -1;
		}

		if (index != -1) {
			JaListItem it = (JaListItem) jlm.getItems().get(index);

			if (it != null) {
				final int dec = getFixedCellHeight();
				// Each case compares the release point with the row's button strips. Only a hit
				// replaces clicks, so a miss keeps the real click count.
				switch (buttonsType) {
				case HAS_NO_BUTTONS:

					break;
				case HAS_REMOVE_BUTTON:
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (getWidth() - dec)) && (e.getX() <= (getWidth() - 2)))) {
						clicks = REMOVE_PRESSED;
					}
					break;
				case HAS_ADD_BUTTON:
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (getWidth() - dec)) && (e.getX() <= (getWidth() - 2)))) {
						clicks = ADD_PRESSED;
					}
					break;
				case HAS_BOTH_BUTTONS:
					// Remove is tested first. With dec 40 and width 300, add covers x 220..255 and
					// remove covers x 260..298, leaving a 5-pixel gap between them.
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (getWidth() - dec)) && (e.getX() <= (getWidth() - 2)))) {
						clicks = REMOVE_PRESSED;
						break;
					}
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (getWidth() - dec * 2)) && (e.getX() <= (getWidth() - dec - 5)))) {
						clicks = ADD_PRESSED;
					}
					break;

				case HAS_DOWNLOAD_BUTTON:
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (getWidth() - dec)) && (e.getX() <= (getWidth() - 2)))) {
						clicks = DOWNLOAD_PRESSED;
					}
					break;
				case HAS_PLAY_DOWNLOAD_BUTTON:
					// The right strip downloads and the left strip from x 10 plays. The third
					// branch checks only y, so any other point in the row also downloads.
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (getWidth() - dec)) && (e.getX() <= (getWidth() - 2)))) {
						clicks = DOWNLOAD_PRESSED;
					} else if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (10)) && (e.getX() <= (10 + JaTheme.itemHeight)))) {
						clicks = PLAY_PRESSED;
					} else if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))) {
						clicks = DOWNLOAD_PRESSED;
					}
					break;
				case HAS_DOWNLOAD_REMOVE_BUTTON:
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (getWidth() - dec)) && (e.getX() <= (getWidth() - 2)))) {
						clicks = REMOVE_PRESSED;
						break;
					}
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (getWidth() - dec * 2)) && (e.getX() <= (getWidth() - dec - 5)))) {
						clicks = DOWNLOAD_PRESSED;
					}
					break;
				case HAS_PLAY_BUTTON:
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (getWidth() - dec)) && (e.getX() <= (getWidth() - 2)))) {
						clicks = PLAY_PRESSED;
					}
					break;
				case HAS_HOME_BUTTON:
					// The home strip sits at the left edge, x 4 to 4+itemHeight.
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (4)) && (e.getX() <= (4 + JaTheme.itemHeight)))) {
						clicks = HOME_PRESSED;
					}
					break;
				case HAS_HOME_AND_REMOVE_BUTTON:
					if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (4)) && (e.getX() <= (4 + JaTheme.itemHeight)))) {
						clicks = HOME_PRESSED;
					} else if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
							&& ((e.getX() >= (getWidth() - dec)) && (e.getX() <= (getWidth() - 2)))) {
						clicks = REMOVE_PRESSED;
					}
					break;
				}
				// Runs after the switch, so ICON_PRESSED overrides any button code whose strip
				// overlaps the icon strip at x 5..5+dec.
				if (it.getIcon() != null) {
					if (!(buttonsType == HAS_HOME_BUTTON || buttonsType == HAS_HOME_AND_REMOVE_BUTTON)) {
						if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
								&& ((e.getX() >= (5)) && (e.getX() <= (5 + dec)))) {
							clicks = ICON_PRESSED;
						}
					}
				}
				if (it.getIcon() != null) {
					if (buttonsType == HAS_HOME_BUTTON || buttonsType == HAS_HOME_AND_REMOVE_BUTTON) {
						// the icon sits right after the home button
						final int spi = 5 + (int) JaTheme.itemHeight;
						if (((e.getY() >= ((dec) * index) + 1) && (e.getY() <= (dec * (index + 1)) - 1))
								&& ((e.getX() >= (spi)) && (e.getX() <= (spi + dec)))) {
							clicks = ICON_PRESSED;
						}
					}
				}

				// This branch takes single clicks and every negative code, so a button press also
				// toggles the row. In single-selection mode the list is cleared first, so the item
				// always ends up selected.
				if (clicks < 2) {
					if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
						jlm.clearSelection();
					((JaListItem) jlm.getItems().get(index))
							.setSelected(!((JaListItem) jlm.getItems().get(index)).isSelected());
				} else {
					if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
						jlm.clearSelection();
					// A double click selects the item; three or more clicks only clear the other
					// rows in single-selection mode.
					if (clicks == 2) {
						((JaListItem) jlm.getItems().get(index)).setSelected(true);
					}
				}
				// Listeners receive the list's name, the clicked item as the old value, and the
				// click count or code as the new value.
				firePropertyChange(getName(), it, clicks);
			}
			repaint();
		}
	}

	public void Sort() {
		if (jlm != null)
			jlm.Sort();
	}

	public void Shuffle() {
		if (jlm != null)
			jlm.Shuffle();
	}

	/**
	 * Also drops the background message, so an emptied list shows no leftover text.
	 */
	public void clear() {
		backgroundMessage = null;
		if (jlm != null)
			jlm.clear();
	}

	public boolean hasItem(JaListItem jli) {
		if (jlm != null)
			return jlm.hasItem(jli);
		return false;
	}

	public void addItem(JaListItem jli) {
		if (jlm != null)
			jlm.add(jli);
	}

	public void addItemTo(JaListItem jli, int index) {
		if (jlm != null)
			jlm.addTo(jli, index);
	}

	public void removeItem(JaListItem jli) {
		if (jlm != null)
			jlm.remove(jli);
	}

	public int getItemIndex(JaListItem jli) {
		if (jlm != null)
			return jlm.indexOf(jli);
		return -1;
	}

	/**
	 * Queued on the event thread; it reattaches this list as the viewport view, then revalidates
	 * and repaints so the scroll pane lays it out again.
	 */
	private void animateList(final JScrollPane holder) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				holder.setViewportView(JaList.this);
				holder.revalidate();
				holder.repaint();
			}
		});
	}

	/**
	 * hldr must be non-null, because the queued task uses it later.
	 */
	public void setLoading(boolean st, JScrollPane hldr) {
		loading = st;
		animateList(hldr);
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Reads the item's own flag and returns false for out-of-range indexes.
	 */
	public boolean getSelectionFor(int index) {
		if (jlm != null && (index >= 0 && index < jlm.getSize()))
			return ((JaListItem) jlm.getItems().get(index)).isSelected();
		return false;
	}

	@Override
	public void setSelectionFor(int index, boolean st) {
		if (jlm != null)
			jlm.setSelectionFor(index, st);
	}

	@Override
	public void clearSelection() {
		if (jlm != null)
			jlm.clearSelection();
	}

	public ArrayList<JaListItem> getSelectedItems() {
		if (jlm != null)
			return jlm.getSelectedItems();
		return null;
	}

	@Override
	public int getItemsSize() {
		if (jlm != null)
			return jlm.getSize();
		return 0;
	}

	/**
	 * No range check here, unlike getSelectionFor, so index must lie within 0..getItemsSize()-1.
	 */
	public JaListItem getItemAt(int index) {
		if (jlm != null)
			return (JaListItem) jlm.getItems().get(index);
		return null;
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Filling the whole component before super.paint gives the area below the last row the
		// item background.
		g2.setColor(JaTheme.itemBackgroundColor);
		g2.fillRect(0, 0, this.getWidth(), this.getHeight());
		super.paint(g);
		if (_options || backgroundMessage != null) {
			String val = null;
			if (_options)
				val = Translator.TranslateString(PhrasesConstants.PHRASES[370]).toUpperCase();
			else
				val = backgroundMessage;
			g2.setFont(JaTheme.itemFont);
			FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
			int yy = (int) (fm.getStringBounds(val, g2).getHeight());
			int xx = fm.stringWidth(val);

			if (_options) {
				g2.setColor(JaTheme.buttonForegroundColor);
				// The stored rectangle matches the filled shape, so clicks and tooltips hit
				// exactly what is drawn. With text width 60 and height 15, width 300 and visible y
				// 0, it is x 230, y 5, 65 wide and 50 high.
				hitOptions = new Rectangle(this.getWidth() - 10 - xx, this.getVisibleRect().y + 5, xx + 5, (yy * 3) + 5);
				g2.fillRoundRect(this.getWidth() - 10 - xx, this.getVisibleRect().y + 5, xx + 5, (yy * 3) + 5, 6, 6);
				g2.setColor(JaTheme.buttonTextColor);
				g2.drawString(val, this.getWidth() - 0 - xx, this.getVisibleRect().y + yy + 3 + yy);
			} else {
				g2.setColor(JaTheme.itemTextColor);
				// Centres the message. With width 300 and text width 100, x is 100.
				xx = (this.getWidth() / 2 - xx / 2);
				yy = (this.getHeight() / 2 - yy / 2);
				g2.drawString(val, xx, yy);
			}
			g2.dispose();
		}
	}

	public boolean isOptions() {
		return _options;
	}

	/**
	 * Repaint after turning this on: hitOptions is set only by paint, yet both mouse handlers read
	 * it whenever the flag is true.
	 */
	public void setOptions(boolean _options) {
		this._options = _options;
	}

	/**
	 * Each call with a non-empty array replaces the popup. A null or empty array keeps the
	 * previous one.
	 */
	public void setOptionsParams(String[] opts) {
		if (opts != null && opts.length > 0) {
			_popup = new JPopupMenu();
			_popup.setLocation(this.getWidth() - 3 - (int) JaTheme.itemHeight, 7);
			_popup.setSize(300, ((int) JaTheme.itemHeight) * opts.length);
			_popup.setOpaque(true);

			for (String opt : opts) {
				JMenuItem itm = new JMenuItem(opt);
				// Fixing all three sizes makes each menu entry as tall as a list row.
				itm.setSize(_popup.getWidth(), JaTheme.itemHeight);
				itm.setMaximumSize(itm.getSize());
				itm.setMinimumSize(itm.getSize());
				itm.setPreferredSize(itm.getSize());
				itm.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Reads the item's name when the action fires; that name is set to the
						// option text below.
						fireEvent((((JMenuItem) e.getSource()).getName()));
					}
				});
				itm.setOpaque(false);
				itm.setName(opt);
				itm.setUI(new JaMenuItemUI());
				_popup.add(itm);
			}
		}
	}

	public String getBackgroundMessage() {
		return backgroundMessage;
	}

	/**
	 * No repaint is triggered, and the text shows only while the options badge is off.
	 */
	public void setBackgroundMessage(String backgroundMessage) {
		this.backgroundMessage = backgroundMessage;
	}

}
