/*
 * Shows a scrollable grid of five labelled image tiles that switch the main form between streaming
 * sources. A mouse release on the table becomes a flat tile index, which goes to
 * leadToSelectedIndex. For most tiles that method closes the on-screen keyboard, stops running
 * panel work and tells Main.jaMainForm which view to show. The selectedItem field remembers the
 * last switch, so clicking the same tile again does nothing. The loaded flag is raised once the
 * table reports itself through a property change, and at that point the first tile is marked
 * selected.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.tables.JaBruteImageTable;
import com.zalbetor.backsound.components.tables.JaImageItem;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

public class StreamingSelector extends JScrollPane implements PropertyChangeListener {
	/**
	 * Public field; the items it holds are cast to JaImageItem by setSelectedIndex and
	 * propertyChange.
	 */
	public JaBruteImageTable table;

	/**
	 * Set true by propertyChange when the table fires its named event, and can be reset from
	 * outside through setLoaded.
	 */
	private boolean loaded = false;

	/**
	 * Last source switched to, or -1 before any switch; leadToSelectedIndex compares against it to
	 * skip repeat clicks. It stores 0, 1, 3 or 4, which is not always the tile index: tile 2
	 * stores 1.
	 */
	private int selectedItem = -1;

	public StreamingSelector() {
		// Only vertical scrolling is offered; the horizontal bar never appears, so the columns are
		// sized to the viewport width further down.
		super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		createContent();
	}

	private void createContent() {
		// A themed scrollbar one item height wide replaces the default; setSize comes first
		// because the preferred size is copied from it.
		JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
		scrollBar.setSize(JaTheme.itemHeight, 100);
		scrollBar.setPreferredSize(scrollBar.getSize());
		scrollBar.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
		scrollBar.setOpaque(false);
		scrollBar.setBorder(null);
		this.setVerticalScrollBar(scrollBar);
		// One wheel or arrow step scrolls by one item height.
		this.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight);

		this.setOpaque(false);
		// The viewport is made transparent as well, so the pane shows what is painted behind it.
		this.getViewport().setOpaque(false);
		this.getViewport().setBorder(null);

		// table
		table = new JaBruteImageTable(5, false);
		// The table reports readiness through a property change, handled by propertyChange below.
		table.addPropertyChangeListener(this);
		table.setBorder(null);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(true);
		table.setCellSelectionEnabled(true);

		// Tiles are added in a fixed order, and their position is the index that
		// leadToSelectedIndex switches on, so reordering these blocks changes what each tile does.
		JaImageItem imageItem = new JaImageItem();
		imageItem.setTitle(Translator.TranslateString(PhrasesConstants.PHRASES[567]));
		imageItem.setShowLabel(true);
		imageItem.loadImageFromResource("/resources/streamingpl.png");
		table.addItem(imageItem);

		imageItem = new JaImageItem();
		imageItem.setTitle(Translator.TranslateString(PhrasesConstants.PHRASES[568]));
		imageItem.setShowLabel(true);
		imageItem.loadImageFromResource("/resources/topselector.png");
		table.addItem(imageItem);

		imageItem = new JaImageItem();
		imageItem.setTitle(Translator.TranslateString(PhrasesConstants.PHRASES[569]));
		imageItem.setShowLabel(true);
		imageItem.loadImageFromResource("/resources/spotify.png");
		table.addItem(imageItem);

		imageItem = new JaImageItem();
		imageItem.setTitle(Translator.TranslateString(PhrasesConstants.PHRASES[614]));
		imageItem.setShowLabel(true);
		imageItem.loadImageFromResource("/resources/ai.png");
		table.addItem(imageItem);

		imageItem = new JaImageItem();
		imageItem.setTitle(Translator.TranslateString(PhrasesConstants.PHRASES[570]));
		imageItem.setShowLabel(true);
		imageItem.loadImageFromResource("/resources/nederlandfm.png");
		table.addItem(imageItem);

		this.setViewportView(table);

		// Each row is one item height plus 46 pixels; with an itemHeight of 40, for example, a row
		// is 86 pixels tall.
		int tabHeight = JaTheme.itemHeight + 46;
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setRowHeight(tabHeight);

		// Acting on release means the tile under the pointer when the button is let go is the one
		// chosen, even if the press began elsewhere.
		table.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				leadToSelectedItem(e);
			}
		});
	}

	/**
	 * Marks only the tile at idx as selected and clears the rest; an idx outside 0 to size-1
	 * clears them all. The repaint makes the new marks visible.
	 */
	public void setSelectedIndex(int idx) {
		for (int i = 0; i < table.getItems().size(); i++)
			((JaImageItem) table.getItems().get(i)).setSelected(i == idx);

		table.repaint();
	}

	/**
	 * Acts on a flat tile index; values other than 0 to 4 are ignored. Tile 1 only asks the main
	 * form for its tops tab and leaves selectedItem unchanged, so it runs on every click. The
	 * other tiles send a view index that skips tile 1: tile 2 sends 1, tile 3 sends 2 and tile 4
	 * sends 3.
	 */
	public void leadToSelectedIndex(int val) {
		switch (val) {
			case 0: {
				if (selectedItem != 0) {
					// close the virtual keyboard
					if (JaTheme.internalKeyboard != null)
						JaTheme.internalKeyboard.dispose();

					// stop running panel processes
					if (Main.jaMainForm != null)
						Main.jaMainForm.killAllPanelsProcesses();

					if (Main.jaMainForm != null)
						Main.jaMainForm.setStreamingSelectorIndex(0);

					selectedItem = 0;
				}
				break;
			}
			case 1: {
				if (Main.jaMainForm != null)
					Main.jaMainForm.selectTopsTab();

				break;
			}
			case 2: {
				if (selectedItem != 1) {
					// close the virtual keyboard
					if (JaTheme.internalKeyboard != null)
						JaTheme.internalKeyboard.dispose();

					// stop running panel processes
					if (Main.jaMainForm != null)
						Main.jaMainForm.killAllPanelsProcesses();

					if (Main.jaMainForm != null)
						Main.jaMainForm.setStreamingSelectorIndex(1);

					selectedItem = 1;
				}
				break;
			}
			case 3: {
				if (selectedItem != 3) {
					// close the virtual keyboard
					if (JaTheme.internalKeyboard != null)
						JaTheme.internalKeyboard.dispose();

					// stop running panel processes
					if (Main.jaMainForm != null)
						Main.jaMainForm.killAllPanelsProcesses();

					if (Main.jaMainForm != null)
						Main.jaMainForm.setStreamingSelectorIndex(2);

					selectedItem = 3;
				}
				break;
			}
			case 4: {
				if (selectedItem != 4) {
					// close the virtual keyboard
					if (JaTheme.internalKeyboard != null)
						JaTheme.internalKeyboard.dispose();

					// open the Nederland.FM website
					Tools.openURL("http://www.nederland.fm/");
					// Pauses the current player of every room before the panels are stopped.
					stopAllRooms();

					// stop running panel processes
					if (Main.jaMainForm != null)
						Main.jaMainForm.killAllPanelsProcesses();

					if (Main.jaMainForm != null)
						Main.jaMainForm.setStreamingSelectorIndex(3);

					selectedItem = 4;
				}
				break;
			}
		}
	}

	/**
	 * Turns the release point into the flat index row * columnCount + col. For example, row 0,
	 * column 3 gives 3, while with five columns row 1, column 0 gives 5, which leadToSelectedIndex
	 * ignores. A point below the last row gives row -1, and then nothing happens.
	 */
	private void leadToSelectedItem(MouseEvent e) {
		int index = table.rowAtPoint(e.getPoint());
		int col = table.columnAtPoint(e.getPoint());

		int val = -1;
		if (index != -1)
			val = index * table.getColumnCount() + col;

		if (val != -1)
			leadToSelectedIndex(val);
	}

	/**
	 * The empty body drops any border passed in, including one the look and feel installs, so the
	 * pane stays borderless.
	 */
	public void setBorder(Border b) {
	}

	/**
	 * Does nothing when the room list is null or empty.
	 */
	private void stopAllRooms() {
		if (Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 0) {
			for (JaRoomInstance jri : Main.jaRoomInstances)
				jri.pauseCurrentPlayer();
		}
	}

	/**
	 * Only the event named after the table class counts; it marks the first tile as selected,
	 * which needs at least one item already in the table.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt != null && evt.getPropertyName() != null) {
			if (evt.getPropertyName().equals("JaBruteImageTable")) {
				loaded = true;
				((JaImageItem) table.getItems().get(0)).setSelected(true);
			}
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Puts the table back as the viewport view, replacing any other view set on this pane; nothing
	 * happens if the table was never built.
	 */
	public void setToHome() {
		if (table != null)
			this.setViewportView(table);
	}
}
