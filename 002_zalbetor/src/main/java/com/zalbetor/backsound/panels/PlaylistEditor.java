/*
 * Builds a split-pane playlist editor. The right side holds a navigation list: two fixed entries
 * (a rated-songs view and a local-files view) followed by one entry per playlist file in the
 * playlists folder. The left side swaps among three panels, showing rated or searched songs,
 * imported local .MPB files, or the chosen playlist's songs with an info panel above them. Clicks
 * on the lists arrive as property-change events named after the list, and propertyChange turns
 * them into queue sends, deletions, downloads or reloads. Reloads go through refresh(int), which
 * stores 1 (left) or 2 (right) in the shared refreshWhat field and runs refreshLeft or
 * refreshRight later on the event thread. MP3 import, info-panel loading, streamed-song downloads
 * and online-search parsing each run on separate threads.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.codec.Codec;
import com.zalbetor.backsound.components.lists.DragAndDropHandler;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.lists.JaSearchItem;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.lists.JaSongList;
import com.zalbetor.backsound.components.lists.RatedDragAndDrop;
import com.zalbetor.backsound.components.lists.TouchHandler;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.network.DownloadListener;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.JaPlayingQueueList;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaDragScrollListener;
import com.zalbetor.backsound.components.objects.graphics.JaLink;
import com.zalbetor.backsound.components.objects.graphics.JaLoadingBar;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTextBoxWithCaret;
import com.zalbetor.backsound.components.objects.graphics.JaTextFader;
import com.zalbetor.backsound.components.objects.graphics.JaTextField;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.uis.JaMenuItemUI;
import com.zalbetor.backsound.components.uis.JaMenuUI;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.components.uis.JaSplitPaneUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.scheduler.JaScheduleObject;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;
import com.zalbetor.mp3.ID3Convertor;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Implements PropertyChangeListener to receive click events from its own lists, and Runnable so
 * run() can do the same reload as refresh() on the caller's thread. NetQueueListener and
 * DownloadListener deliver online search results and finished downloads back to the editor.
 */
public class PlaylistEditor extends JSplitPane implements PropertyChangeListener, Runnable, NetQueueListener, DownloadListener {

	/**
	 * Viewport for list1 on the rated panel; while list1 is being filled it shows the theme's
	 * shared loading panel instead.
	 */
	private JScrollPane holderLeft;
	/**
	 * Viewport for the navigation list list2. createContent briefly puts list1 here, and
	 * internallyLoadRated puts list2 back on every rated load.
	 */
	private JScrollPane holderRight;
	/**
	 * Viewport for list3, the songs of the selected playlist.
	 */
	private JScrollPane holderPlaylist;
	/**
	 * Viewport for listLocal; internallyLoadLocalFiles sets it to the loading panel before
	 * refilling.
	 */
	private JScrollPane holderLocal;
	private JaTextBoxWithCaret searchText;
	private JaTextField searchLocal;
	/**
	 * Rated/search results. Its name "RATED_EDIT" is the property name propertyChange routes on,
	 * so renaming the list changes which branch handles its clicks.
	 */
	private JaSongList list1;
	/**
	 * Songs of the selected playlist; name "PLAYLIST_EDIT" selects its propertyChange branch, and
	 * saveCurrentPlaylist writes its order back to the file.
	 */
	private JaSongList list3;
	/**
	 * .MPB files found in the import folder, filtered by searchLocal; name "LOCAL_FILES" selects
	 * its propertyChange branch.
	 */
	private JaSongList listLocal;
	/**
	 * Navigation list named "PLAYLISTS". Index 0 is the rated entry and index 1 the local-files
	 * entry; each later entry's name holds the absolute path of its playlist file. refreshLeft and
	 * several handlers index into it by these positions.
	 */
	private JaList list2;
	/**
	 * One of the three panels swapped in as the split pane's left component by the internallyLoad
	 * methods.
	 */
	private JPanel panelRated;
	private JPanel panelLocal;
	private JPanel panelPlaylist;
	
	private PlaylistInfoPanel infoPanel;
	
	/**
	 * Header of the right panel; it shows fading messages and anchors the loader, which is placed
	 * 100 px to its right.
	 */
	private JaTextFader labelRight;
	/**
	 * Created on first use by internallyLoadRated or showDragLoader and reused afterwards.
	 */
	private JaLoadingBar loader;
	/**
	 * Context popup, rebuilt by createPopup so its playlist submenu reflects the playlists that
	 * exist at build time.
	 */
	private JPopupMenu _popup;
	
	private Thread runner;
	
	/**
	 * 1 means reload the left side, 2 the right side. refresh() writes it before posting its
	 * runnable, and the runnable and run() read it when they execute.
	 */
	private int refreshWhat;
	/**
	 * True only while a reload runs inside refresh's runnable or run(); reported by isLoading.
	 */
	private boolean loading;
	
	/**
	 * When set, the next refreshRight fires a PLAYLISTS event with an Integer old value, which
	 * propertyChange answers with refresh(1). refreshRight then clears the flag, so it triggers
	 * one left reload.
	 */
	public boolean torefreshLeft;
	
	/**
	 * Toggled by clicks on the rated entry; passed to Main.loadFromCacheDistinct and decides
	 * whether entry 0 shows RATED_ICON or UNRATED_ICON.
	 */
	private boolean justRated;
	/**
	 * list2 index of the previous navigation click; a click on entry 0 while this is still 0
	 * toggles justRated.
	 */
	private int lastIndex = 0;
	private int maxPlaylistsPerMenu = 10;
	
	public PlaylistEditor(Dimension d)
	{
		super();
		refreshWhat = 2;
		torefreshLeft = false;
		loading = false;
		justRated = false;
		// One menu column of items should fit the screen height. Example: a screen 1080 px tall
		// with itemHeight 40 gives 27 playlists per menu before createPlaylistMenu starts nesting.
		maxPlaylistsPerMenu = Toolkit.getDefaultToolkit().getScreenSize().height / JaTheme.itemHeight;
	
		// createContent must run first: it sets the size that createPopup reads through getWidth,
		// and it creates the lists the popup handlers use.
		createContent(d);
		createPopup();
	}
	
	public boolean isLoading()
	{
		// True only while a queued reload is running on the event thread, so callers can avoid
		// starting another edit mid-rebuild.
		return loading;
	}

	/**
	 * Once a press turns into a mostly vertical drag of more than 5 px,
	 * tells the list it is being touch-dragged and cancels its drag start,
	 * so the gesture scrolls instead of selecting.
	 */
	private void attachSwipeClickSuppressor(final JaSongList list) {
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The gesture start is kept as client properties on the list itself, so each list
				// passed in tracks its own press without extra fields here.
				list.putClientProperty("swipeStartX", e.getX());
				list.putClientProperty("swipeStartY", e.getY());
				list.putClientProperty("swipeNotified", Boolean.FALSE);
			}
		});
		list.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// notify only once per press
				Object notified = list.getClientProperty("swipeNotified");
				if (Boolean.TRUE.equals(notified)) {
					return;
				}
				Object sx = list.getClientProperty("swipeStartX");
				Object sy = list.getClientProperty("swipeStartY");
				if (sx instanceof Integer && sy instanceof Integer) {
					int dx = Math.abs(e.getX() - ((Integer) sx).intValue());
					int dy = Math.abs(e.getY() - ((Integer) sy).intValue());
					// Example: press at (10,100) and drag to (13,108) gives dx 3 and dy 8, which
					// counts as a vertical swipe. A drag to (20,104) gives dy 4, under the 5 px
					// threshold, so the press still acts as a click or drag.
					if (dy > 5 && dy > dx) {
						list.notifyTouchDragged();
						list.setDragStartIndex(-1);
						list.putClientProperty("swipeNotified", Boolean.TRUE);
					}
				}
			}
		});
	}
	
	/**
	 * Creates the popup with the send/add actions and the playlist submenu.
	 */
	private void createPopup()
	{
		_popup = new JPopupMenu();
		// Uses getWidth(), so this relies on createContent having sized the panel already.
		_popup.setLocation(this.getWidth() - 3 - JaTheme.itemHeight,7);
		_popup.setSize(380, JaTheme.itemHeight * 3);
		_popup.setOpaque(true);
		// Each action item's name is set to the same translated text as its label;
		// firePopupItemEvent compares that name with the same phrases to pick the action, so label
		// and name must stay equal.
		JMenuItem itm = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[406]));
		itm.setSize(_popup.getWidth(), JaTheme.itemHeight);
		itm.setMaximumSize(itm.getSize());
		itm.setMinimumSize(itm.getSize());
		itm.setPreferredSize(itm.getSize());
		itm.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				firePopupItemEvent(((JMenuItem) e.getSource()).getName());
			}
		});
		itm.setOpaque(false);
		itm.setName(Translator.TranslateString(PhrasesConstants.PHRASES[406]));
		itm.setUI(new JaMenuItemUI());
		_popup.add(itm);
		itm = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[405]));
		itm.setSize(_popup.getWidth(), JaTheme.itemHeight);
		itm.setMaximumSize(itm.getSize());
		itm.setMinimumSize(itm.getSize());
		itm.setPreferredSize(itm.getSize());
		itm.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				firePopupItemEvent(((JMenuItem) e.getSource()).getName());
			}
		});
		itm.setOpaque(false);
		itm.setName(Translator.TranslateString(PhrasesConstants.PHRASES[405]));
		itm.setUI(new JaMenuItemUI());
		_popup.add(itm);
		// The submenu is filled once here from the current room's playlists; addNewPlaylist calls
		// createPopup again so a new playlist shows up.
		JMenu mnu = new JMenu(Translator.TranslateString(PhrasesConstants.PHRASES[482]));
		createPlaylistMenu(mnu);
		mnu.setSize(380, JaTheme.itemHeight);
		mnu.setMaximumSize(mnu.getSize());
		mnu.setMinimumSize(mnu.getSize());
		mnu.setPreferredSize(mnu.getSize());
		mnu.setOpaque(false);
		mnu.setName(Translator.TranslateString(PhrasesConstants.PHRASES[482]));
		mnu.setUI(new JaMenuUI());
		_popup.add(mnu);
	}
	
	/**
	 * Fills the playlist menu; when there are too many playlists, the rest
	 * goes into nested submenus.
	 */
	private void createPlaylistMenu(JMenu mnu)
	{	
		// Every item's name is the playlist title; firePopupItemEvent treats any name that is not
		// one of the two action phrases as a playlist title.
		ArrayList<JaSongItem> arrs = Main.musicData.getPlaylistsList(Main.currentRoomId);		
		if(arrs.size() <= maxPlaylistsPerMenu)
		{
			for(JaSongItem js : arrs)
			{
				JMenuItem itm = new JMenuItem(js.getTitle());
				itm.setSize(380, JaTheme.itemHeight);
				itm.setMaximumSize(itm.getSize());
				itm.setMinimumSize(itm.getSize());
				itm.setPreferredSize(itm.getSize());
				itm.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						firePopupItemEvent(((JMenuItem) e.getSource()).getName());
					}
				});
				itm.setOpaque(false);
				itm.setName(js.getTitle());
				itm.setUI(new JaMenuItemUI());
				mnu.add(itm);		
			}
		}
		else
		{
			// Rounds up to whole blocks. Example: maxPlaylistsPerMenu 10 and 25 playlists give
			// 25/10 = 2 with remainder 5, so blocks becomes 3.
			int blocks = arrs.size() / maxPlaylistsPerMenu;
			if(arrs.size() - (maxPlaylistsPerMenu * blocks) > 0)
			{
				blocks ++;		
			}
			// The first block goes straight into mnu, so one submenu fewer than blocks is needed;
			// with 25 playlists and 10 per menu that is 2 submenus.
			JMenu[] chunks = new JMenu[blocks-1];
			
			//first, the flat ones (up to maxPlaylistsPerMenu)
			for(int i=0;i<maxPlaylistsPerMenu;i++)
			{
				JMenuItem itm = new JMenuItem(arrs.get(i).getTitle());
				itm.setSize(380, JaTheme.itemHeight);
				itm.setMaximumSize(itm.getSize());
				itm.setMinimumSize(itm.getSize());
				itm.setPreferredSize(itm.getSize());
				itm.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						firePopupItemEvent(((JMenuItem) e.getSource()).getName());
					}
				});
				itm.setOpaque(false);
				itm.setName(arrs.get(i).getTitle());
				itm.setUI(new JaMenuItemUI());
				mnu.add(itm);
			}
			int cnt = maxPlaylistsPerMenu;
			for(int j=0;j<chunks.length;j++)
			{
				chunks[j] = new JMenu(Translator.TranslateString(PhrasesConstants.PHRASES[266]));
				chunks[j].setSize(380, JaTheme.itemHeight);
				chunks[j].setMaximumSize(chunks[j].getSize());
				chunks[j].setMinimumSize(chunks[j].getSize());
				chunks[j].setPreferredSize(chunks[j].getSize());
				chunks[j].setOpaque(false);
				chunks[j].setName(Translator.TranslateString(PhrasesConstants.PHRASES[266]));
				// The bound check stops the last, partial block at the end of the list. In the
				// 25-playlist example, chunk 0 gets items 10–19 and chunk 1 gets items 20–24.
				for(int i=cnt;i<cnt+maxPlaylistsPerMenu;i++)
				{
					if(i < arrs.size())
					{
						JMenuItem itm = new JMenuItem(arrs.get(i).getTitle());
						itm.setSize(380, JaTheme.itemHeight);
						itm.setMaximumSize(itm.getSize());
						itm.setMinimumSize(itm.getSize());
						itm.setPreferredSize(itm.getSize());
						itm.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
							{
								firePopupItemEvent(((JMenuItem) e.getSource()).getName());
							}
						});
						itm.setOpaque(false);
						itm.setName(arrs.get(i).getTitle());
						itm.setUI(new JaMenuItemUI());
						chunks[j].add(itm);
					}
				}
				// Each later chunk is nested inside the previous one, so the overflow forms a
				// chain of submenus instead of sitting side by side.
				if(j>0)
				{
					chunks[j-1].add(chunks[j]);
				}
				cnt += maxPlaylistsPerMenu;
			}
			// Only the first chunk is attached to mnu; the others are reached through the nesting
			// above.
			mnu.add(chunks[0]);
		}
	}
	
	/**
	 * Displays the popup when we want to show it :).
	 */
	private void displayThePopup()
	{
		if(_popup != null)
		{
			// The pointer is in screen coordinates. For a non-maximized window they are shifted
			// into the main form's coordinates; when maximized they are used unchanged.
			Point p = MouseInfo.getPointerInfo().getLocation();
			if(Main.jaMainForm != null)
			{
				if(!Main.jaMainForm.isWindowMaximized())
				{
					Point mp = Main.jaMainForm.getLocationOnScreen();
					p.y -= mp.y;
					p.x -= mp.x;
				}
			}
			// Places the popup a bit above and left of the pointer. Example: pointer (500,400),
			// form at (100,50), itemHeight 40 gives (390,300).
			p.y -= JaTheme.itemHeight + 10;
			p.x -= 10;
			_popup.show(Main.jaMainForm, p.x, p.y);
		}
	}
	
	/**
	 * Shows a popup listing only the playlists; picking one adds the given song to it.
	 * @param songItem Song to add.
	 */
	private void displayPlaylistOnlyPopup(JaSongItem songItem)
	{
		// Built fresh on every call, unlike _popup, so it lists the playlists as they are at that
		// moment.
		JPopupMenu playlistPopup = new JPopupMenu();
		playlistPopup.setOpaque(true);
		ArrayList<JaSongItem> arrs = Main.musicData.getPlaylistsList(Main.currentRoomId);
		for(JaSongItem js : arrs)
		{
			JMenuItem itm = new JMenuItem(js.getTitle());
			itm.setSize(380, JaTheme.itemHeight);
			itm.setMaximumSize(itm.getSize());
			itm.setMinimumSize(itm.getSize());
			itm.setPreferredSize(itm.getSize());
			itm.setName(js.getTitle());
			itm.setUI(new JaMenuItemUI());
			itm.setOpaque(false);
			// Final copy so the item listeners can read the song.
			final JaSongItem song = songItem;
			itm.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String playlistName = ((JMenuItem) e.getSource()).getName();
					// The playlist file is PLAYLISTS_FOLDER/<menu name>.bpl, matching the names
					// refreshRight lists.
					String tip = playlistName + ".bpl";
					tip = Main.PLAYLISTS_FOLDER + File.separator + tip;
					File f = new File(tip);
					PlaylistObject po = new PlaylistObject(f);
					System.out.println("Adding to playlist: " + playlistName);
					System.out.println("SoundSource: " + song.getSoundSource());
					System.out.println("Json: " + song.getJson());
					// A song with a SoundSource is appended directly. A JSON-only song with a
					// "path" is downloaded first and appended by the callback below. In both cases
					// the file is saved and refreshed right away.
					if(song.getSoundSource() != null)
					{
						po.getSongs().add(song.getSoundSource());
					}
					else if(song.getJson() != null)
					{
						final String finalPlaylistPath = tip;
						JSONObject jsonSong = song.getJson();
						if(jsonSong.has("path"))
						{
							// The callback opens the playlist file again instead of reusing po, so
							// the downloaded file is appended to whatever the playlist holds when
							// the download finishes.
							DownloadItem di = new DownloadItem(jsonSong.get("id").toString(), null, false, new DownloadListener()
							{
								public void downloadedFile(File fl, boolean status, boolean sendToPQ)
								{
									// once downloaded, add the local file to the playlist
									if(status && fl != null && fl.exists())
									{
										PlaylistObject po2 = new PlaylistObject(new File(finalPlaylistPath));
										po2.getSongs().add(new SoundSource(fl, null));
										po2.savePlaylist();
										Main.musicData.refreshPlaylistContent(new File(finalPlaylistPath), po2.getSongs().size());
										PlaylistEditor.this.setInternalFadingMessage("OPGESLAGEN");
									}
								}
							});
							String itemPath = jsonSong.getString("path");
							if(itemPath != null)
							{
								String pth = itemPath;
								// A leading "../" is replaced by the server base, and spaces
								// become %20 for the URL. Example: "../music/Pop/A B.mp3" gives a
								// URL ending in music/Pop/A%20B.mp3.
								if(pth.indexOf("../") == 0)
								{
									pth = pth.substring(3,pth.length());
									pth = "http://www.music-server.example/" + pth;
								}
								di.setUrl(pth.replace(" ", "%20"));
								if(pth.contains("/music/"))
								{
									// The destination keeps the part after "/music/" under
									// MUSIC_FOLDER and turns every "/" into a backslash. Example:
									// "Pop/A B.mp3" becomes MUSIC_FOLDER\Pop\A B.mp3.
									pth = pth.substring(pth.indexOf("/music/") + 7);
									pth = Main.MUSIC_FOLDER + "/" + pth;
									pth = pth.replace("/", "\\");
									di.setDestination(pth);
								}
							}
							// In lite mode no download starts, so the JSON song is not added to
							// the playlist at all.
							if(!Main.isLite())
							{
								Main.DownloadItemNow(di);
								PlaylistEditor.this.setInternalFadingMessage(Translator.TranslateString(PhrasesConstants.PHRASES[11]));
							}
						}
					}
					// Runs for every branch, including the download case, where the song arrives
					// later through the callback.
					po.savePlaylist();
					Main.musicData.refreshPlaylistContent(f, po.getSongs().size());
					PlaylistEditor.this.setInternalFadingMessage("OPGESLAGEN");
					if(Main.jaMainForm != null)
					{
						Main.jaMainForm.refreshEditorIfCase(new SoundSource(f, null));
					}
				}
			});
			playlistPopup.add(itm);
		}
		Point p = MouseInfo.getPointerInfo().getLocation();
		if(Main.jaMainForm != null)
		{
			if(!Main.jaMainForm.isWindowMaximized())
			{
				Point mp = Main.jaMainForm.getLocationOnScreen();
				p.y -= mp.y;
				p.x -= mp.x;
			}
		}
		p.y -= JaTheme.itemHeight + 10;
		p.x -= 10;
		playlistPopup.show(Main.jaMainForm, p.x, p.y);
	}
	
	/**
	 * Raised when the user select on an item in the popup.
	 * @param tip Title to check for.
	 */
	private void firePopupItemEvent(String tip)
	{		
		if(tip != null && !tip.isEmpty())
		{
			// Selection comes from list1 first; list3 is used only when list1 has nothing
			// selected. If list1 is null the list stays empty.
			ArrayList<JaSongItem> sels = new ArrayList<JaSongItem>();
			if(list1 != null)
			{
				sels = list1.getSelectedItems();
				if(sels.size() < 1)
				{
					if(list3 != null)
					{
						sels = list3.getSelectedItems();
					}
				}
			}
			// The two fixed action items are told apart by comparing the clicked name with
			// translated phrases 405 and 406. Both actions do nothing when no song is selected.
			if(tip.equals(Translator.TranslateString(PhrasesConstants.PHRASES[405])))
			{
				if(sels.size() >= 1)
				{
					if(Main.jaMainForm != null)
					{
						Main.jaMainForm.addSongToPQIterating(sels);
					}
				}
			}
			else if(tip.equals(Translator.TranslateString(PhrasesConstants.PHRASES[406])))
			{
				if(sels.size() >= 1)
				{
					if(Main.jaMainForm != null)
					{
						Main.jaMainForm.sendFromPlaylistEditorToPQ(sels, 2);
					}
				}
			}
			else
			{
				// Any other name is taken as a playlist title. "%1" in the message is replaced by
				// that title before the title is turned into the .bpl path.
				String msg = Translator.TranslateString(PhrasesConstants.PHRASES[392]);
				msg = msg.replace("%1", tip);
				tip += ".bpl";
				tip = Main.PLAYLISTS_FOLDER + File.separator + tip;
				File f = new File(tip);
				PlaylistObject po = new PlaylistObject(f);
				if(sels.size() > 0)
				{
					for(JaSongItem jss : sels)
					{
						// Each selected item's SoundSource is appended; JSON-only search results
						// are not downloaded on this path.
						po.getSongs().add(jss.getSoundSource());
					}
				}
				po.savePlaylist();
				Main.musicData.refreshPlaylistContent(f,po.getSongs().size());
				this.setInternalFadingMessage(msg);
				
				// Refreshes the info panel for the playlist, then lets the matching list3 row
				// re-read its genre and size, stopping at the first row whose file equals the
				// playlist file.
				infoPanel.createInfoForPlaylistFile(f);
				for(JaSongItem jsi : list3.getItems())
				{
					if(jsi.getSoundSource().getFile().equals(f))
					{
						jsi.reReadGenreSize();
						break;
					}
				}
			}
			// After a non-empty action, both lists lose their selection and are set back into
			// their scroll panes.
			if(sels != null)
			{
				if(sels.size() > 0)
				{
					if(list1 != null)
					{
						list1.clearSelection();
						holderLeft.setViewportView(list1);
					}
					if(list3 != null)
					{
						list3.clearSelection();
						holderPlaylist.setViewportView(list3);
					}
				}
			}
		}
		
		// The popup is hidden in every case, including a null or empty name.
		if(_popup != null)
		{
			_popup.setVisible(false);
		}
	}
	
	/**
	 * Creates the content of the panel.
	 * @param d Dimension of the panel.
	 */
	private void createContent(Dimension d)
	{
		setSize(d);
		setPreferredSize(d);
		setUI(new JaSplitPaneUI(this));
		// The divider starts at two thirds of the width. Example: a 1200 px pane puts it at 800,
		// leaving the playlist side 400 px.
		setDividerLocation(getWidth() * 2 / 3);
		JPanel panelRight = new JPanel();
		JaTheme.setPanelUI(panelRight);
		holderRight = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		holderRight.setBorder(null);
		holderRight.setOpaque(false);
		holderRight.getViewport().setOpaque(false);
		JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
		sb2.setSize(JaTheme.itemHeight,100);
		sb2.setPreferredSize(sb2.getSize());
		sb2.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
		sb2.setOpaque(false);
		sb2.setBorder(null);
		holderRight.setVerticalScrollBar(sb2);
		// One scroll click moves ten rows.
		holderRight.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight * 10);
		list2 = new JaList();
		list2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list2.setButtonsType(2);
		list2.setName("PLAYLISTS");
		list2.setOpaque(false);
		// The editor hears list2's click events, which arrive under the property name "PLAYLISTS"
		// set just above.
		list2.addPropertyChangeListener(this);
		list2.setDropMode(DropMode.ON);
		// Drops land on an item (DropMode.ON), so songs dragged onto the navigation list target a
		// specific entry.
		list2.setTransferHandler(new RatedDragAndDrop());
		holderRight.setViewportView(list2);
		new TouchHandler(list2, holderRight);
		labelRight = new JaTextFader();
		JaTheme.setLabelUI(labelRight);
		labelRight.setText(Translator.TranslateString(PhrasesConstants.PHRASES[172]));
		labelRight.setHorizontalTextPosition(SwingConstants.LEFT);
		JButton addNew = new JButton();
		addNew.setText(Translator.TranslateString(PhrasesConstants.PHRASES[411]));
		JaTheme.setButtonUI(addNew);
		// Opens the naming dialog; an empty or cancelled title does nothing.
		addNew.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addNewPlaylist();
			}
		});
		if(JaTheme.ADD_ICON != null)
		{
			addNew.setIcon(JaTheme.ADD_ICON);
		}
		GroupLayout layout1 = new GroupLayout(panelRight);
		panelRight.setLayout(layout1);
		layout1.setHorizontalGroup(layout1
			.createParallelGroup(Alignment.LEADING)
			.addComponent(labelRight, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
			.addComponent(holderRight, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
			.addComponent(addNew, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
		);
		layout1.setVerticalGroup(layout1
			.createParallelGroup(Alignment.LEADING)
			.addGroup(layout1.createSequentialGroup()
				.addComponent(labelRight, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(holderRight, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(addNew, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
			)
		);
		setRightComponent(panelRight);
		panelRated = new JPanel();
		JLabel ratedHeader = new JLabel()
		{
			public void paint(Graphics g) 
			{
				super.paint(g);
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC );
				g2.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
				g2.setFont(JaTheme.buttonFont);
				g2.setColor(JaTheme.itemSelectedTextColor); 
				if(isVisible())
				{
					// Computes layout values and a shortened title for the header; only
					// super.paint draws anything.
					int ww = ((getWidth() - getHeight() - 2) / 2 ) - 10;
					int yy = 0 + (getHeight() - (int) fm.getStringBounds("ABC", g2).getHeight()) / 1 + fm.getAscent();
					String title = JaUtils.computeShownString(Translator.TranslateString(PhrasesConstants.PHRASES[372]), fm, ww);
					title = JaUtils.computeShownString(Translator.TranslateString(PhrasesConstants.PHRASES[371]), fm, ww);
				}
			}
		};
		JaTheme.setPanelUI(panelRated);
		list1 = new JaSongList(4,Main.jaRoomInstances.get(Main.currentRoomId));
		list1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list1.setName("RATED_EDIT");
		list1.setOpaque(false);
		list1.addPropertyChangeListener(this);
		// Code 1 is ignored. Codes 2 and 3 pass the text to filterPlaylistList only while the box
		// has focus, and code 4 empties the box before filtering with "".
		searchText = new JaTextBoxWithCaret(Translator.TranslateString(PhrasesConstants.PHRASES[243]))
		{
			public void raiseChange(int vl)
			{
				switch(vl)
				{
				case 1:
					break;
				case 2:
				case 3:
					if(searchText.isFocusOwner())
					{
						filterPlaylistList(searchText.getText());
					}
					break;
				case 4:
					searchText.setText("");
					filterPlaylistList("");
					break;
				}
			}
		};
		searchText.setIconType(2);
		searchText.setWatermarkText(Translator.TranslateString(PhrasesConstants.PHRASES[480]));
		// Enter closes the on-screen keyboard if one is open, then reloads the left side, where
		// internallyLoadRated reads this box's text as the query.
		searchText.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent evt)
			{
				if(evt != null)
				{
					if(evt.getKeyCode() == KeyEvent.VK_ENTER)
					{
						if(JaTheme.internalKeyboard != null)
						{
							JaTheme.internalKeyboard.dispose();
						}
						refresh(1);
					}
				}
			}
		});
		holderLeft = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		holderLeft.setBorder(null);
		holderLeft.setOpaque(false);
		holderLeft.getViewport().setOpaque(false);
		JScrollBar sb1 = new JScrollBar(JScrollBar.VERTICAL);
		sb1.setSize(JaTheme.itemHeight,100);
		sb1.setPreferredSize(sb1.getSize());
		sb1.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
		sb1.setOpaque(false);
		sb1.setBorder(null);
		holderLeft.setVerticalScrollBar(sb1);
		holderLeft.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight * 10);
		// drag-to-scroll for the rated list
		JaDragScrollListener dlRated = new JaDragScrollListener(list1, holderLeft);
		list1.addMouseListener(dlRated);
		list1.addMouseMotionListener(dlRated);
		attachSwipeClickSuppressor(list1);
		new DragAndDropHandler(list1);
		GroupLayout layout2 = new GroupLayout(panelRated);
		panelRated.setLayout(layout2);
		layout2.setHorizontalGroup(layout2
			.createParallelGroup(Alignment.LEADING)
			.addGroup(layout2.createSequentialGroup()
				.addComponent(searchText, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
			)
			.addComponent(ratedHeader, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
			.addComponent(holderLeft, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
		);
		layout2.setVerticalGroup(layout2
			.createParallelGroup(Alignment.LEADING)
			.addGroup(layout2.createSequentialGroup()
				.addContainerGap()
				.addComponent(searchText, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
				.addComponent(ratedHeader, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
				.addComponent(holderLeft, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			)
		);
		// Temporary: internallyLoadRated puts list2 back into holderRight on every rated load.
		holderRight.setViewportView(list1);
		setLeftComponent(panelRated);
		panelPlaylist = new JPanel();
		JaTheme.setPanelUI(panelPlaylist);
		JLabel playlistHeader = new JLabel()
		{
			public void paint(Graphics g) 
			{
				super.paint(g);
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC );
				g2.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
				g2.setFont(JaTheme.buttonFont);
				g2.setColor(JaTheme.itemSelectedTextColor); 
				if(isVisible())
				{
					int xx = (2 + getHeight()) * 2;
					int ww = ((getWidth() - xx - 2) / 2 ) - 10;
					int yy = 0 + (getHeight() - (int) fm.getStringBounds("ABC", g2).getHeight()) / 1 + fm.getAscent();
					String title = JaUtils.computeShownString(Translator.TranslateString(PhrasesConstants.PHRASES[372]), fm, ww);
					title = JaUtils.computeShownString(Translator.TranslateString(PhrasesConstants.PHRASES[371]), fm, ww);
				}
				g2.dispose();
			}
		};
		// Same room instance as list1; mode 5 is also used for listLocal.
		list3 = new JaSongList(5,Main.jaRoomInstances.get(Main.currentRoomId));
		list3.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list3.setName("PLAYLIST_EDIT");
		list3.setOpaque(false);
		list3.addPropertyChangeListener(this);
		new DragAndDropHandler(list3);
		holderPlaylist = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		holderPlaylist.setBorder(null);
		holderPlaylist.setOpaque(false);
		holderPlaylist.getViewport().setOpaque(false);
		JScrollBar sb3 = new JScrollBar(JScrollBar.VERTICAL);
		sb3.setSize(JaTheme.itemHeight,100);
		sb3.setPreferredSize(sb3.getSize());
		sb3.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
		sb3.setOpaque(false);
		sb3.setBorder(null);
		holderPlaylist.setVerticalScrollBar(sb3);
		holderPlaylist.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight * 10);
		// drag-to-scroll, same as for the rated list
		JaDragScrollListener dlPll = new JaDragScrollListener(list3, holderPlaylist);
		list3.addMouseListener(dlPll);
		list3.addMouseMotionListener(dlPll);
		attachSwipeClickSuppressor(list3);
		// Created before any reload, since internallyLoadPlaylist and the popup handlers call it
		// without a null check in some paths.
		infoPanel = new PlaylistInfoPanel();
		GroupLayout layout3 = new GroupLayout(panelPlaylist);
		panelPlaylist.setLayout(layout3);
		layout3.setHorizontalGroup(layout3
			.createParallelGroup(Alignment.LEADING)
			.addGroup(layout3.createSequentialGroup()
				.addContainerGap()
				.addComponent(infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
				.addContainerGap()
			)
			.addComponent(playlistHeader, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
			.addComponent(holderPlaylist, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
		);
		layout3.setVerticalGroup(layout3
			.createParallelGroup(Alignment.LEADING)
			.addGroup(layout3.createSequentialGroup()
				.addContainerGap()
				.addComponent(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(playlistHeader, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
				.addComponent(holderPlaylist, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			)
		);
		
		panelLocal = new JPanel();
		JaTheme.setPanelUI(panelLocal);
		listLocal = new JaSongList(5,Main.jaRoomInstances.get(Main.currentRoomId));
		listLocal.setName("LOCAL_FILES");
		listLocal.setOpaque(false);
		listLocal.addPropertyChangeListener(this);
		searchLocal = new JaTextField(Translator.TranslateString(PhrasesConstants.PHRASES[243]));
		// Enter in the local search box reloads the left side, which refilters listLocal by this
		// text.
		searchLocal.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent evt)
			{
				searchTextKeyReleased(evt);
			}
		});
		holderLocal = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		holderLocal.setBorder(null);
		holderLocal.setOpaque(false);
		holderLocal.getViewport().setOpaque(false);
		JScrollBar sb4 = new JScrollBar(JScrollBar.VERTICAL);
		sb4.setSize(JaTheme.itemHeight,100);
		sb4.setPreferredSize(sb4.getSize());
		sb4.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
		sb4.setOpaque(false);
		sb4.setBorder(null);
		holderLocal.setVerticalScrollBar(sb4);
		holderLocal.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight * 10);
		new TouchHandler(listLocal, holderLocal);
		new DragAndDropHandler(listLocal);
		
		JButton importFiles = new JButton();
		importFiles.setText(Translator.TranslateString(PhrasesConstants.PHRASES[414]));
		JaTheme.setButtonUI(importFiles);
		importFiles.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(new File("."));
				chooser.setDialogTitle(Translator.TranslateString(PhrasesConstants.PHRASES[416]));
				// Files and folders can both be picked, several at once; the MP3 filter applies to
				// files, and folders are expanded below.
				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				chooser.setMultiSelectionEnabled(true);
				chooser.setFileFilter(new FileNameExtensionFilter("MP3 files", "mp3"));
				chooser.setAcceptAllFileFilterUsed(false);
				if(chooser.showOpenDialog(Main.jaMainForm) == JFileChooser.APPROVE_OPTION)
				{
					File[] selected = chooser.getSelectedFiles();
					if(selected != null && selected.length > 0)
					{
						ArrayList<File> allFiles = new ArrayList<>();
						for(File fl : selected)
						{
							// A folder is expanded one level only (no recursion), keeping files
							// whose upper-cased name ends in ".MP3". Example: "a.Mp3" is kept and
							// "a.mp3.txt" is not.
							if(fl.isDirectory())
							{
								File[] dirFiles = fl.listFiles(new FileFilter()
								{
									public boolean accept(File f)
									{
										return f.isFile() && f.getName().toUpperCase().endsWith(".MP3");
									}
								});
								if(dirFiles != null)
								{
									for(File df : dirFiles) allFiles.add(df);
								}
							}
							else if(fl.isFile() && fl.getName().toUpperCase().endsWith(".MP3"))
							{
								allFiles.add(fl);
							}
						}
						if(allFiles.size() > 0)
						{
							// Nothing is imported when no MP3 survived the filter.
							importMP3s(allFiles.toArray(new File[0]));
						}
					}
				}
			}
		});
		
		GroupLayout layout4 = new GroupLayout(panelLocal);
		panelLocal.setLayout(layout4);
		layout4.setHorizontalGroup(layout4
			.createParallelGroup(Alignment.LEADING)
			.addGroup(layout4.createSequentialGroup()
				.addComponent(searchLocal, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(importFiles, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			)
			.addComponent(ratedHeader, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
			.addComponent(holderLocal, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
		);
		layout4.setVerticalGroup(layout4
			.createParallelGroup(Alignment.LEADING)
			.addGroup(layout4.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout4.createParallelGroup(Alignment.BASELINE)
					.addComponent(searchLocal, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
					.addComponent(importFiles, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
				)
				.addComponent(ratedHeader, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
				.addComponent(holderLocal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			)
		);
	}
	
	private void importMP3s(File dir)
	{
		// Convenience form for one folder: lists its MP3 files (non-recursive) and imports them,
		// doing nothing for a missing, non-folder or empty path.
		if(dir == null || !dir.isDirectory() || !dir.exists()) return;
		File[] songs = dir.listFiles(new FileFilter()
		{
			public boolean accept(File pathname)
			{
				return pathname.isFile() && pathname.getName().toUpperCase().endsWith(".MP3");
			}
		});
		if(songs == null || songs.length < 1) return;
		importMP3s(songs);
	}
	
	private void importMP3s(File[] songs)
	{
		// Each call starts its own worker thread; the array is read from that thread, so callers
		// should not change it afterwards.
		if(songs == null || songs.length < 1) return;
		System.out.println("Found " + Integer.toString(songs.length) + " MP3 songs to import.");
		new Thread()
		{
			public void run()
			{
				// Imports go into a subfolder of MUSIC_FOLDER named by translated phrase 415, the
				// same folder internallyLoadLocalFiles lists.
				File dest = new File(Main.MUSIC_FOLDER + File.separator + Translator.TranslateString(PhrasesConstants.PHRASES[415]));
				Tools.tryCreateDir(dest.getAbsolutePath(), "importMP3s", true);
				int missed = 0;
				int imported = 0;
				int i = 0;
				for(File song : songs)
				{
					// Tags are converted before they are read, so getDeepMP3Tags sees the
					// converted form.
					ID3Convertor.convertMP3Tags(song);
					System.out.println("Trying to import " + song.getAbsolutePath());
					Map tags = Tools.getDeepMP3Tags(song);
					// A file with no tags is named from its filename alone. No sample-rate check
					// is made on this path, unlike the tagged path below.
					if(tags == null || tags.isEmpty())
					{
						// no ID3 tags at all — try to parse "Artist - Title" from the filename
						String[] parsed = parseArtistTitleFromFilename(song.getName());
						if(parsed != null)
						{
							// The output name is "AUTHOR - TITLE.MPB" in upper case. Example:
							// "Some Artist - Some Title [x].mp3" becomes "SOME ARTIST - SOME
							// TITLE.MPB".
							File fl = new File(dest.getAbsolutePath() + File.separator + parsed[0].toUpperCase() +
								" - " + parsed[1].toUpperCase() + ".MPB");
							try
							{
								// An existing file with the same name is deleted and replaced, so
								// importing the same song again overwrites it.
								if(fl.exists()) fl.delete();
								fl.createNewFile();
								Codec.EncodeBuffed(song, fl.getAbsolutePath());
								Main.addSongToCache(fl);
								imported++;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								missed++;
							}
						}
						else
						{
							System.out.println("SKIP (no tags, no parseable filename): " + song.getName());
							missed++;
						}
					}
					else
					{
						// Only 44100 or 48000 Hz passes. A file whose tags lack the frequency key
						// gets "" and is skipped and counted as missed.
						String freq = tags.containsKey("mp3.frequency.hz")
							? tags.get("mp3.frequency.hz").toString() : "";
						if(!freq.equals("44100") && !freq.equals("48000"))
						{
							System.out.println("SKIP (sample rate " + freq + "): " + song.getName());
							missed++;
						}
						else
						{
							String author = tags.containsKey("author") ? tags.get("author").toString().trim() : "";
							String title  = tags.containsKey("title")  ? tags.get("title").toString().trim()  : "";
							// A missing author or title is filled from the filename while any tag
							// value that exists is kept. Example: tag title "Song", no author,
							// file "Band - Other.mp3" gives author "Band" and title "Song".
							if(author.isEmpty() || title.isEmpty())
							{
								// one or both tags missing — try to fill from filename
								String[] parsed = parseArtistTitleFromFilename(song.getName());
								if(parsed != null)
								{
									if(author.isEmpty()) author = parsed[0];
									if(title.isEmpty())  title  = parsed[1];
								}
							}
							if(!author.isEmpty() && !title.isEmpty())
							{
								File fl = new File(dest.getAbsolutePath() + File.separator + author.toUpperCase() +
									" - " + title.toUpperCase() + ".MPB");
								try
								{
									if(fl.exists()) fl.delete();
									fl.createNewFile();
									Codec.EncodeBuffed(song, fl.getAbsolutePath());
									Main.addSongToCache(fl);
									imported++;
								}
								catch(Exception e)
								{
									e.printStackTrace();
									missed++;
								}
							}
							else
							{
								System.out.println("SKIP (no author/title): " + song.getName());
								missed++;
							}
						}
					}
					// Progress percent after each file. Example with 3 files: 33, 66, then 100.
					Main.addAppNotification(((i + 1) * 100) / songs.length, Translator.TranslateString(PhrasesConstants.PHRASES[414]), true);
					i++;
				}
				final int finalMissed = missed;
				final int finalImported = imported;
				final File finalDest = dest;
				// UI work after the loop runs on the event thread: report the missed count, notify
				// genres for the import folder, reload the left side, then clear the app
				// notification.
				SwingUtilities.invokeLater(new Runnable() { public void run() {
					if(finalMissed > 0)
					{
						Main.addNotification(Integer.toString(finalMissed) + " " + Translator.TranslateString(PhrasesConstants.PHRASES[417]));
					}
					if(Main.jaMainForm != null)
					{
						Main.jaMainForm.notifyGenresForSong(finalDest);
					}
					refresh(1);
					Main.addAppNotification(-2, "", true);
				}});
				// Printed from the worker thread, so it can appear before the event-thread block
				// above has run.
				System.out.println("Import done: " + finalImported + " imported, " + finalMissed + " skipped.");
			}
		}.start();
	}

	/**
	 * Tries to parse "Artist - Title[...noise]" from a filename like:
	 * "Some Artist - Some Title [site].mp3"
	 * Returns [artist, title] or null if no separator found.
	 */
	private String[] parseArtistTitleFromFilename(String fileName)
	{
		if(fileName == null || fileName.isEmpty()) return null;
		// strip extension
		String name = fileName;
		// The extension check is case-insensitive; other extensions are left in the name.
		if(name.toUpperCase().endsWith(".MP3")) name = name.substring(0, name.length() - 4);
		// strip common site noise tags
		name = name.replaceAll("\\[.*?\\]", "");
		name = name.replaceAll("myfreemp3\\.vip", "");
		name = name.replaceAll("mp3clan", "");
		name = name.trim();
		// Only " - " with spaces on both sides splits, at its first occurrence. Example: "A - B -
		// C" gives ["A", "B - C"], while "A-B" returns null.
		if(!name.contains(" - ")) return null;
		String author = name.substring(0, name.indexOf(" - ")).trim();
		String title  = name.substring(name.indexOf(" - ") + 3).trim();
		// Rejects one-sided names such as "A - " that leave an empty part after trimming.
		if(author.isEmpty() || title.isEmpty()) return null;
		return new String[]{author, title};
	}
	
	private void searchTextKeyReleased(KeyEvent evt)
	{
		if(evt != null)
		{
			if(evt.getKeyCode() == KeyEvent.VK_ENTER)
			{
				if(JaTheme.internalKeyboard != null)
				{
					JaTheme.internalKeyboard.dispose();
				}
				refresh(1);
			}
		}
	}
	
	/**
	 * Renames the selected playlist in list2.
	 */
	private void tryRenameSelectedPlaylist()
	{
		// Only the first selected item is renamed; its name must be the playlist's file path.
		ArrayList<JaListItem> slcts = list2.getSelectedItems();
		int idx = list2.getSelectedIndex();
		if(slcts != null && slcts.size() >= 1)
		{
			String title = JaMessage.showInputMessage(Main.jaMainForm, Translator.TranslateString(PhrasesConstants.PHRASES[401]), true);
			if(title != null && !title.isEmpty())
			{
				// The new title is upper-cased and becomes PLAYLISTS_FOLDER/<TITLE>.bpl.
				title = title.toUpperCase();
				File newPll = new File(Main.PLAYLISTS_FOLDER + File.separator + title + ".bpl");
				if(Main.musicData != null)
				{
					// A false return from renamePlaylist produces the same notification that
					// addNewPlaylist shows for an existing title.
					if(Main.musicData.renamePlaylist(new File(slcts.get(0).getName()), newPll) == false)
					{
						Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[117]));
					}
					else 
					{
						// Capture rename info BEFORE refreshRight for global schedule propagation
						String newName = title;
						String oldFileName = new File(slcts.get(0).getName()).getName();
						String newFileName = newPll.getName();
						
						// Rebuilds list2 from the folder, then reselects the index the renamed
						// entry had before.
						refreshRight();
						if(idx >= 0)
						{
							list2.setSelectionFor(idx, true);
						}
						infoPanel.createInfoForPlaylistFile(newPll);
						// Waits 500 ms and then sets the new name on the event thread, after the
						// info-panel reload started above has had time to post its own title text.
						new Thread()
						{
							public void run()
							{
								Tools.Sleep(500);
								SwingUtilities.invokeLater(new Runnable() {public void run()
								{
									if(infoPanel != null && infoPanel.playlistTitle != null)
									{
										infoPanel.playlistTitle.setText(newName);
										infoPanel.playlistTitle.repaint();
										infoPanel.revalidate();
										infoPanel.repaint();
									}
								}});
							}
						}.start();
						// Genre/playlist processing and the genre holder are refreshed so other
						// views pick up the new name.
						Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("PlaylistEditor.rename");
						if(Main.jaMainForm != null) Main.jaMainForm.refreshGenreHolder();
						// propagate rename to global schedules
						if(Main.appConfig != null && Main.appConfig.getSchedules() != null)
						{
							boolean schedulesChanged = false;
							// Schedule entries are matched by file name, ignoring case, and
							// replaced. Example: an entry "rock.bpl" matches old "ROCK.bpl" and
							// becomes "PARTY.bpl". The config is saved only if at least one entry
							// changed.
							for(JaScheduleObject sch : Main.appConfig.getSchedules())
							{
								if(sch == null || sch.getPlaylists() == null) continue;
								for(int si = 0; si < sch.getPlaylists().size(); si++)
								{
									if(((String) sch.getPlaylists().get(si)).equalsIgnoreCase(oldFileName))
									{
										sch.getPlaylists().set(si, newFileName);
										schedulesChanged = true;
									}
								}
							}
							if(schedulesChanged)
							{
								Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
							}
						}
					}
				}
			}
		}
		else
		{
			// Shown when no playlist entry is selected.
			Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[305]));
		}
	}
	
	/**
	 * Creates a new playlist and adds it.
	 */
	private void addNewPlaylist()
	{
		// The title is upper-cased, and the item's name is the future file path, the same form
		// refreshRight gives playlist entries.
		String title = JaMessage.showInputMessage(Main.jaMainForm, Translator.TranslateString(PhrasesConstants.PHRASES[401]), true);
		if(title != null && !title.isEmpty())
		{
			title = title.toUpperCase();
			JaListItem jli = new JaListItem(title);
			jli.setName(Main.PLAYLISTS_FOLDER + File.separator + title + ".bpl");
			jli.setButtonType(2);
			if(JaTheme.PLAYLIST_ICON != null)
			{
				jli.setIcon(JaTheme.PLAYLIST_ICON);
			}
			if(list2.hasItem(jli) == false)
			{
				try
				{
					File pl = new File(jli.getName());
					// createNewFile returns false when the file already exists, and then nothing
					// else happens.
					if(pl.createNewFile() == true)
					{
						PlaylistObject po = new PlaylistObject(pl);
						// New playlists are saved with privacy set to true.
						po.setPrivacy(true);
						po.savePlaylist();
						if(Main.musicData != null)
						{
							Main.musicData.addPlaylist(pl);
							Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("PlaylistEditor.addNewPlaylist");
						}
						// " (0)" matches the "TITLE (count)" form refreshRight builds for entries.
						jli.setTitle(jli.getTitle() + " (0)");
						list2.addItemTo(jli, 2);
						refresh(2);
						// Rebuilds the popup so the new playlist appears in its submenu.
						createPopup();
						//make sure we stabilize well
						Timer stabilizeTimer = new Timer(250,null);
						stabilizeTimer.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
							{
								stabilizeTimer.stop();
								refresh(2);
							}
						});
						stabilizeTimer.setRepeats(false);
						stabilizeTimer.start();
					}
				}
				catch(Exception e) {};
			}
			else
			{
				Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[117]));
			}
		}
	}
	
	/**
	 * Overrided method to ensure that a border cannot be attached.
	 */
	public void setBorder(Border b) {}
	
	/**
	 * Loads rated songs.
	 */
	private void internallyLoadRated()
	{
		if(loader == null)
		{
			loader = new JaLoadingBar();
		}
		// getLocationOnScreen needs labelRight to be showing; Swing throws
		// IllegalComponentStateException otherwise.
		loader.setLocation(labelRight.getLocationOnScreen().x + 100, labelRight.getLocationOnScreen().y);
		loader.setVisible(true);
		// When the left panel is swapped, the divider keeps its place but is capped at width − 200
		// so the right side keeps at least 200 px. Example: width 1000 and divider 900 give 800.
		if(!getLeftComponent().equals(panelRated))
		{
			int v = getDividerLocation();
			if(v > getWidth() - 200)
			{
				v = getWidth() - 200;
			}
			setLeftComponent(panelRated);
			setDividerLocation(v);
		}
		holderLeft.setViewportView(JaTheme.loadingPanel);
		list1.Clear();
		// Fills list1 from the cache for the current room using the search text and the justRated
		// flag, reporting progress through loader.
		Main.loadFromCacheDistinct(list1, Main.jaRoomInstances.get(Main.currentRoomId).getID(), searchText.getText(), loader, justRated,false);
		// Rated songs sort first; within each group, file names sort ignoring case. Example:
		// unrated "a.mpb" and rated "b.mpb" give b first.
		list1.Sort(new Comparator<JaSongItem>()
		{
			public int compare(JaSongItem o1, JaSongItem o2)
			{
				//places the favorites first
				if(o1.isRated() == o2.isRated())
				{
					//if equal, alphabetically by file name
					return o1.getSoundSource().getFileName().compareToIgnoreCase(o2.getSoundSource().getFileName());
				}
				if(o1.isRated())
				{
					return -1;
				}
				return 1;
			}
		});
		// Duplicates are removed after sorting.
		list1.removeDuplicates();
		// list1 is put back only when there is no search; with a query, the view is left to
		// setLoading or the online search below.
		if(searchText.getText().isEmpty())
		{
			holderLeft.setViewportView(list1);
		}
		// The search box matches the list width, minus one itemHeight (the scroll bar's width)
		// when the bar is visible.
		Dimension d;
		if(holderLeft.getVerticalScrollBar().isVisible())
		{
			d = new Dimension(list1.getWidth() - JaTheme.itemHeight,JaTheme.itemHeight);
		}
		else
		{
			d = new Dimension(list1.getWidth(),JaTheme.itemHeight);
		}
		if(searchText.getWidth() != d.width || searchText.getHeight() != d.height)
		{
			searchText.setPreferredSize(d);
			searchText.setSize(searchText.getPreferredSize());
			searchText.repaint();
		}
		if(loader != null)
		{
			loader.dispose();
		}
		// A query with at most 30 local hits also asks the server; those results are appended to
		// list1 by dinamicallyLoadSearched.
		if(list1.getItems().size() <= 30 && !searchText.getText().isEmpty())
		{
			//few local results: search online as well
			doOnlineSearch(searchText.getText());
		}
		else
		{
			list1.setLoading(false, holderLeft);
		}
		// Reselects the rated entry, returns list2 to the right pane and drops any list3
		// selection, so popup actions use list1's selection.
		list2.setSelectionFor(0, true);
		holderRight.setViewportView(list2);
		if(list3 != null)
		{
			list3.clearSelection();
		}
	}

	/**
	 * Loads local files to the list that has been read from the music folder.
	 */
	private void internallyLoadLocalFiles()
	{
		if(!getLeftComponent().equals(panelLocal))
		{
			int v = getDividerLocation();
			if(v > getWidth() - 200)
			{
				v = getWidth() - 200;
			}
			setLeftComponent(panelLocal);
			setDividerLocation(v);
		}
		holderLocal.setViewportView(JaTheme.loadingPanel);
		listLocal.Clear();
		// Same import folder importMP3s writes to; tryCreateDir makes sure it exists before
		// listing.
		File dir = new File(Main.MUSIC_FOLDER + File.separator + Translator.TranslateString(PhrasesConstants.PHRASES[415]));
		Tools.tryCreateDir(dir.getAbsolutePath(), "internallyLoadLocalFiles", false);
		// The filter fills listLocal as a side effect while listFiles walks the folder; the
		// returned array is not used.
		dir.listFiles(new FileFilter()
		{
			public boolean accept(File pathname)
			{
				// The first ".MPB" must be the last four characters. Example: "song.mpb" passes
				// (index 4 = 8 − 4), "X.MPB.BAK" does not. With text in searchLocal, only names
				// containing it, ignoring case, are added.
				if(pathname.isFile() && pathname.getName().toUpperCase().indexOf(".MPB") == (pathname.getName().length() - 4))
				{
					if(searchLocal.getText().isEmpty())
					{
						JaSongItem jsi = new JaSongItem(pathname, 5, true);
						listLocal.addItem(jsi, true);
					}
					else
					{
						if(pathname.getName().toUpperCase().contains(searchLocal.getText().toUpperCase()))
						{
							JaSongItem jsi = new JaSongItem(pathname, 5, true);
							listLocal.addItem(jsi, true);
						}
					}
					return true;
				}
				return false;
			}
		});
		// The online search runs only when listLocal came out empty and the rated panel's search
		// box holds text; the query sent is searchLocal's text.
		if(listLocal.getItems().size() < 1 && !searchText.getText().isEmpty())
		{
			//nothing found locally
			doOnlineSearch(searchLocal.getText());
		}
		listLocal.Sort();
		listLocal.setLoading(false, holderLocal);
	} 
	
	/**
	 * Loads al songs that is inside a playlist.
	 */
	private void internallyLoadPlaylist(File fl)
	{
		// A missing file or null falls back to the rated view with entry 0 selected.
		if(fl != null && fl.exists())
		{
			if(!getLeftComponent().equals(panelPlaylist))
			{
				int v = getDividerLocation();
				if(v > getWidth() - 200)
				{
					v = getWidth() - 200;
				}
				setLeftComponent(panelPlaylist);
				setDividerLocation(v);
			}
			if(infoPanel != null)
			{
				// Starts the info panel's background reload for this file.
				infoPanel.createInfoForPlaylistFile(fl);
			}
			holderPlaylist.setViewportView(JaTheme.loadingPanel);
			list3.Clear();
			// list3 is cleared and refilled from the playlist file.
			PlaylistObject.loadToJaSongList(fl, list3, false);
			list3.setLoading(false, holderPlaylist);
			if(list1 != null)
			{
				// Clears list1's selection, because firePopupItemEvent prefers list1's selection
				// over list3's.
				list1.clearSelection();
			}
		}
		else
		{
			list2.setSelectionFor(0, true);
			internallyLoadRated();
		}
	}
	
	private void filterPlaylistList(String query)
	{
	}
	
	/**
	 * Refreshes left side of the Editor.
	 */
	private void refreshLeft()
	{
		// Picks the left panel from list2's selection: entry 0 loads rated songs, entry 1 local
		// files, any other entry its playlist file. With nothing selected it falls back to rated.
		// refreshRight always adds two items first, so indexes 0 and 1 exist.
		if(list2.getItemAt(0).isSelected())
		{
			// Selection is cleared before loading and set again after, because internallyLoadRated
			// itself selects entry 0.
			list2.clearSelection();
			internallyLoadRated();
			list2.setSelectionFor(0, true);
		}
		else if(list2.getItemAt(1).isSelected())
		{
			internallyLoadLocalFiles();
			list2.clearSelection();
			list2.setSelectionFor(1, true);
		}
		else
		{
			ArrayList<JaListItem> idxx = list2.getSelectedItems();
			if(idxx != null && idxx.size() > 0)
			{
				// The index is taken before loading so the same entry can be reselected
				// afterwards.
				int idx = list2.getItemIndex(idxx.get(0));
				internallyLoadPlaylist(new File(idxx.get(0).getName()));
				list2.clearSelection();
				list2.setSelectionFor(idx,true);
			}
			else
			{
				list2.clearSelection();
				list2.setSelectionFor(0, true);
				internallyLoadRated();
			}
		}
	}
	
	/**
	 * Refreshes the right editor size.
	 */
	private void refreshRight()
	{
		refreshRight("");
	}
	
	/**
	 * Refreshes the right editor size, optionally 
	 * applying a filter query to only show matching playlists.
	 * 
	 * @param filterQuery (Partial) name of the playlist we are looking for.
	 */
	private void refreshRight(String filterQuery)
	{
		// Remembers the selected index to restore it after the rebuild; no selection (−1) becomes
		// 0.
		int prevSelection = list2.getSelectedIndex();
		if(prevSelection < 0)
		{
			prevSelection = 0;
		}
		// Rebuilds from scratch: the rated entry, the local-files entry, then the playlists. The
		// two fixed entries get button type 0 and playlists type 2.
		list2.clear();
		JaListItem rtd = new JaListItem(Translator.TranslateString(PhrasesConstants.PHRASES[407]));
		rtd.setName(Translator.TranslateString(PhrasesConstants.PHRASES[407]));
		if(justRated)
		{
			if(JaTheme.RATED_ICON != null)
			{
				rtd.setIcon(JaTheme.RATED_ICON);
			}
		}
		else
		{
			if(JaTheme.UNRATED_ICON != null)
			{
				rtd.setIcon(JaTheme.UNRATED_ICON);
			}
		}
		rtd.setSelected(true);
		list2.addItem(rtd);
		list2.getItemAt(0).setButtonType(0);
		JaListItem localfiles = new JaListItem(Translator.TranslateString(PhrasesConstants.PHRASES[412]));
		localfiles.setName(Translator.TranslateString(PhrasesConstants.PHRASES[412]));
		if(JaTheme.LOCAL_FILES_ICON != null)
		{
			localfiles.setIcon(JaTheme.LOCAL_FILES_ICON);
		}
		list2.addItem(localfiles);
		list2.getItemAt(1).setButtonType(0);
		// Only files PlaylistObject accepts as playlists are listed; a missing folder yields null
		// and leaves just the two fixed entries.
		File[] plls = new File(Main.PLAYLISTS_FOLDER).listFiles(new FileFilter()
		{
			public boolean accept(File pathname)
			{
				return PlaylistObject.isFileAPlaylist(pathname);
			}
		});
		if(plls != null && plls.length > 0)
		{
			// Sorted by path using File's natural order.
			Arrays.sort(plls);
			for(File pl : plls)
			{
				if(pl != null && pl.exists())
				{
					// Title is the upper-cased name without ".BPL", plus its song count. Example:
					// "rock.bpl" with 12 songs shows as "ROCK (12)". Each playlist file is read
					// here to count its songs.
					String tit = pl.getName().toUpperCase();
					tit = tit.replace(".bpl".toUpperCase(), "");
					PlaylistObject po = new PlaylistObject(pl);
					tit += " (" + Integer.toString(po.getSongs().size()) + ")";
					//apply filter query
					if(filterQuery != null && !filterQuery.isEmpty())
					{
						// The lower-cased title is checked for the query as given. Example: "rock"
						// matches "ROCK (12)" because the title becomes "rock (12)".
						if(!(tit.toLowerCase().contains(filterQuery)))
						{
							///leave item out
							continue;
						}
					}
					JaListItem jli = new JaListItem(tit);
					jli.setName(pl.getAbsolutePath());
					jli.setButtonType(2);
					if(JaTheme.PLAYLIST_ICON != null)
					{
						jli.setIcon(JaTheme.PLAYLIST_ICON);
					}
					list2.addItem(jli);
				}
			}
		}
		list2.clearSelection();
		//If we're filtering (not initial load), don't change selection —
		//the user just wants to find a playlist, not navigate to results.
		if(filterQuery == null || filterQuery.isEmpty())
		{
			list2.setSelectionFor(prevSelection, true);
		}
		list2.setLoading(false,holderRight);
		// Fires the deferred left reload requested through torefreshLeft, then clears the flag.
		if(torefreshLeft)
		{
			list2.firePropertyChange("PLAYLISTS", 0, 1);
			torefreshLeft = false;
		}
	}
	
	public void goHome()
	{
		// Does nothing when the rated entry is already selected.
		if(!list2.getSelectionFor(0))
		{
			list2.clearSelection();
			list2.setSelectionFor(0, true);
			refresh(1);
		}
	}
	
	public void showDragLoader(boolean visible)
	{
		if(visible)
		{
			if(loader == null)
			{
				loader = new JaLoadingBar();
			}
			loader.setLocation(labelRight.getLocationOnScreen().x + 100, labelRight.getLocationOnScreen().y);
			// Same placement as internallyLoadRated uses, with −1 passed as the loader value.
			loader.setValue(-1);
			loader.setVisible(true);
		}
		else
		{
			if(loader != null)
			{
				loader.setVisible(false);
			}
		}
	}
	
	public void refreshList2ForSoundSource(SoundSource ss)
	{
		// Updates just the title of the list2 entry whose name equals the file's absolute path,
		// without rebuilding the list.
		JaListItem jli = null;
		if(ss == null)
		{
			return;
		}
		if(ss.getFile() != null && ss.getFile().exists())
		{
			// Title is "NAME (count)". Example: "rock.bpl" with 3 songs becomes "ROCK (3)".
			String tit = ss.getFile().getName().replace(".bpl", "");
			tit = tit.toUpperCase();
			PlaylistObject po = new PlaylistObject(ss.getFile());
			tit += " (" + Integer.toString(po.getSongs().size()) + ")";
			jli = new JaListItem(tit);
			jli.setName(ss.getFile().getAbsolutePath());
			jli.setButtonType(2);
			if(JaTheme.PLAYLIST_ICON != null)
			{
				jli.setIcon(JaTheme.PLAYLIST_ICON);
			}
			// Since a size is never negative, this recreates the image for playlists with four
			// songs or fewer.
			if(po.getSongs().size() >= 0 && po.getSongs().size() <= 4)
			{
				Main.musicData.recreateGenreOrPlaylistImage(ss);
			}
			for(int i=0;i<list2.getItemsSize();i++)
			{
				if(list2.getItemAt(i).getName().equals(jli.getName()))
				{
					list2.getItemAt(i).setTitle(jli.getTitle());
					break;
				}
			}
			list2.revalidate();
			list2.repaint();
			return;
		}
	}
	
	/**
	 * Refreshes the right (2) or left (1) side on the event thread.
	 */
	public void refresh(int what)
	{
		// Can be called from worker threads (the import thread and download callbacks do); the
		// reload itself runs on the event thread and reads refreshWhat when it runs.
		refreshWhat = what;
		try
		{
			SwingUtilities.invokeLater(new Runnable(){public void run()
			{
				// loading is set and cleared on the event thread around the reload.
				loading = true;
				if(refreshWhat == 2)
				{
					refreshRight();
				}
				else if(refreshWhat == 1)
				{
					refreshLeft();
				}
				loading = false;
			}});
		}
		catch(Exception e)
		{
			Main.Logger(Main.MESSAGE_TYPE.ERROR, e.toString(), Main.currentRoomId);
		}
	}
	
	public void setSelectedPlaylist(File pl)
	{
		if(list2 != null)
		{
			if(pl != null)
			{
				// The selection is cleared first, so if no entry's path matches (ignoring case),
				// list2 is left with nothing selected.
				list2.clearSelection();
				for(int i=0;i<list2.getItemsSize();i++)
				{
					// A match selects the entry and queues a left reload, which loads that
					// playlist.
					if(list2.getItemAt(i).getName().toUpperCase().equals(pl.getAbsolutePath().toUpperCase()))
					{
						list2.setSelectionFor(i, true);
						refresh(1);
						return;
					}
				}
			}
		}
	}

	/**
	 * Raised when the user made a change in the editor.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Routes by property name, which is the name of the list that fired. The old value is the
		// clicked item and the new value an Integer click code from that list.
		if(evt != null)
		{
			if(evt.getPropertyName() != null)
			{
				if(evt.getPropertyName().equals("RATED_EDIT"))
				{
					// Rated/search rows fall into three groups: a row with a local file, a row
					// that only has server JSON, and any other row.
					JaSongItem jsi = (JaSongItem) evt.getOldValue();
					int clicks = (Integer) evt.getNewValue();
					if(jsi.getSoundSource() != null && jsi.getSoundSource().getFile() != null)
					{
						// Code 99 sends this one song to the playing queue the same way the popup
						// action for phrase 406 does.
						if(clicks == 99)
						{
							ArrayList<JaSongItem> sels = new ArrayList<JaSongItem>();
							sels.add(jsi);
							if(Main.jaMainForm != null)
							{
								Main.jaMainForm.sendFromPlaylistEditorToPQ(sels, 2);
							}
						}
						else if(clicks == 97)
						{
							// Code 97 adds a copy of the song to the queue, marked requested and
							// selected, and clears playNowPending.
							if(Main.jaMainForm != null) Main.jaMainForm.playNowPending = false;
							// Move to PQ as selected/requested item
							JaSongItem pqItem = new JaSongItem(jsi.getSoundSource(), 3, true);
							pqItem.setRequested(true);
							pqItem.setSelected(true);
							if(Main.jaMainForm != null)
							{
								JaPlayingQueueList pq = Main.jaRoomInstances.get(Main.currentRoomId).playList;
								// With more than one queued song and the room's
								// isDownloadedMovedToNext set, the song goes right after the last
								// selected or requested entry. The scan runs from the end down to
								// index 1; index 0 is not checked.
								if(pq.getItems().size() > 1 && Main.jaRoomInstances.get(Main.currentRoomId).isDownloadedMovedToNext())
								{
									int insertPos = 1;
									ArrayList<JaSongItem> pqItems = pq.getItems();
									// Example: queue [current, a, b(requested), c] finds b at 2,
									// so insertPos is 3 and the song lands before c. With no
									// marked entry insertPos stays 1, directly after the first
									// song.
									for(int pi = pqItems.size() - 1; pi >= 1; pi--)
									{
										if(pqItems.get(pi).isSelected() || pqItems.get(pi).isRequested())
										{
											insertPos = pi + 1;
											break;
										}
									}
									// An insert position at or past the end means append.
									if(insertPos >= pqItems.size())
									{
										pq.addItem(pqItem, false);
									}
									else
									{
										pq.addItemAt(pqItem, insertPos, false);
									}
								}
								else
								{
									pq.addItem(pqItem, false);
								}
								Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
								Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[405]), false);
							}
						}
						else if(clicks == 98)
						{
						}
						else if(clicks == 3)
						{
							// Code 3 deletes the song through Main and removes it from list1.
							Main.deleteSoundSource(jsi, false, "PlaylistEditor - rated delete");
							list1.removeItem(jsi);
						}
						else if(jsi.isSelected() && clicks == 1)
						{
						}
					}
					else if(jsi.getJson() != null)
					{
						// JSON-only rows: code 99 sends to the queue as above, while code 97
						// queues a URL-based source built from the JSON path.
						if(clicks == 99)
						{
							ArrayList<JaSongItem> sels = new ArrayList<JaSongItem>();
							sels.add(jsi);
							if(Main.jaMainForm != null)
							{
								Main.jaMainForm.sendFromPlaylistEditorToPQ(sels, 2);
							}
						}
						else if(clicks == 97)
						{
							if(Main.jaMainForm != null) Main.jaMainForm.playNowPending = false;
							// Move to PQ as selected/requested item
							jsi.setRequested(true);
							JSONObject jsonSong = jsi.getJson();
							if(jsonSong != null && jsonSong.has("path"))
							{
								String pth = jsonSong.getString("path");
								if(pth.indexOf("../") == 0)
								{
									pth = pth.substring(3);
									pth = "http://www.music-server.example/" + pth;
								}
								try
								{
									// The path is made into a URL the same way as in the download
									// paths; a malformed one is only printed.
									URL url = new URL(pth.replace(" ", "%20"));
									SoundSource ss = new SoundSource(null, url);
									JaSongItem newItem = new JaSongItem(ss, 4);
									newItem.setRequested(true);
									newItem.setSelected(true);
									if(Main.jaMainForm != null)
									{
										JaPlayingQueueList pq = Main.jaRoomInstances.get(Main.currentRoomId).playList;
										pq.addItem(newItem, false);
										Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
										Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[405]), false);
									}
								}
								catch(Exception urlEx) { urlEx.printStackTrace(); }
							}
						}
					}
					else
					{
						// Rows with neither a local file nor JSON are deselected here before
						// handling the code.
						jsi.setSelected(false);
						if(clicks == -6)
						{
							//see if it is downloaded
							if(jsi.getSoundSource() != null && jsi.getSoundSource().isSourceStreamed())
							{
								// Code −6 on a streamed source shows a fading message and starts a
								// background download.
								if(labelRight != null)
								{
									labelRight.popFadeText(Translator.TranslateString(PhrasesConstants.PHRASES[11]), new Point(100,22));
								}
								new Thread()
								{
									public void run()
									{
										// The source is downloaded into every playlist that
										// contains it, then the downloaded file is looked up by
										// name.
										ArrayList<PlaylistObject> playlists = PlaylistObject.getPlaylistsForSoundSource(jsi.getSoundSource());
										if(playlists.size() > 0)
										{
											for(PlaylistObject po : playlists)
											{
												po.downloadSoundSource(jsi.getSoundSource());
											}
											File fl = Tools.findSongByFileNameFast(jsi.getSoundSource().asFile().getName(), true);
											if(fl != null && fl.exists())
											{
												// A list1 row with the same file name (ignoring
												// case) is rebuilt: the clicked item is removed and
												// a new item on that row's source is inserted at the
												// row's index.
												for(int i=0;i<list1.getItems().size();i++)
												{
													SoundSource ss = ((JaSongItem) list1.getItems().get(i)).getSoundSource();
													if(ss != null)
													{
														if(ss.asFile().getName().equalsIgnoreCase(fl.getName()))
														{
															//replace this source
															list1.removeItem(jsi);
															JaSongItem jni = new JaSongItem(ss, 4);
															list1.addItemAt(jni, i, false);
														}
													}
												}
											}
										}
									}
								}.start();
							}
							else
							{
								JSONObject json = jsi.getJson();
								if(json != null)
								{
									if(json.has("path"))
									{
										DownloadItem di = new DownloadItem(json.get("id").toString(),null,false,Main.jaMainForm);
										String itemPath = json.getString("path");
										if(itemPath != null)
										{
											String pth = itemPath;
											if(pth.indexOf("../") == 0)
											{
												pth = pth.substring(3,pth.length());
												pth = "http://www.music-server.example/" + pth;
											}
											di.setUrl(pth.replace(" ", "%20"));
											if(pth.contains("/music/"))
											{
												pth = pth.substring(pth.indexOf("/music/") + 7);
												pth = Main.MUSIC_FOLDER + "/" + pth;
												pth = pth.replace("/", "\\");
												di.setDestination(pth);
											}
										}
										di.setRaiser(this);
										if(!Main.isLite())
										{
											Main.DownloadItemNow(di);
										}
										else
										{
											JaMessage.showMessage(Main.jaMainForm,3,Translator.TranslateString(PhrasesConstants.PHRASES[472]));
										}
									}
								}
							}
						}
						else if(clicks == 99)
						{
							if(jsi.getJson() != null)
							{
								JSONObject jsonSong = jsi.getJson();
								if(jsonSong.has("path"))
								{
									DownloadItem di = new DownloadItem(jsonSong.get("id").toString(),null,false,Main.jaMainForm);
									String itemPath = jsonSong.getString("path");
									if(itemPath != null)
									{
										String pth = itemPath;
										if(pth.indexOf("../") == 0)
										{
											pth = pth.substring(3,pth.length());
											pth = "http://www.music-server.example/" + pth;
										}
										di.setUrl(pth.replace(" ", "%20"));
										if(pth.contains("/music/"))
										{
											pth = pth.substring(pth.indexOf("/music/") + 7);
											pth = Main.MUSIC_FOLDER + "/" + pth;
											pth = pth.replace("/", "\\");
											di.setDestination(pth);
										}
									}
									di.setSendToPQ(true);
									if(!Main.isLite() && Main.jaMainForm != null)
									{
										Main.jaMainForm.playNowPending = true;
										Main.DownloadItemNow(di);
										Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[11]), false);
									}
								}
							}
						}
						else if(clicks == 97)
						{
							if(Main.jaMainForm != null) Main.jaMainForm.playNowPending = false;
							if(jsi.getJson() != null)
							{
								JSONObject jsonSong = jsi.getJson();
								if(jsonSong.has("path"))
								{
									DownloadItem di = new DownloadItem(jsonSong.get("id").toString(),null,false,Main.jaMainForm);
									String itemPath = jsonSong.getString("path");
									if(itemPath != null)
									{
										String pth = itemPath;
										if(pth.indexOf("../") == 0)
										{
											pth = pth.substring(3,pth.length());
											pth = "http://www.music-server.example/" + pth;
										}
										di.setUrl(pth.replace(" ", "%20"));
										if(pth.contains("/music/"))
										{
											pth = pth.substring(pth.indexOf("/music/") + 7);
											pth = Main.MUSIC_FOLDER + "/" + pth;
											pth = pth.replace("/", "\\");
											di.setDestination(pth);
										}
									}
									di.setSendToPQ(true);
									if(!Main.isLite())
									{
										Main.DownloadItemNow(di);
										Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[11]), false);
									}
								}
							}
						}
					}
				}
				else if(evt.getPropertyName().equals("SEARCHED_LIST"))
				{
					// Results from the search list: code 1 downloads the song and sends it to the
					// queue; code 6 downloads it only. The literal path "Null" marks a result with
					// nothing to download.
					if(evt.getOldValue() instanceof JaSearchItem)
					{
						JaSearchItem i = (JaSearchItem) evt.getOldValue();
						if(i != null)
						{
							int clicks = (Integer) evt.getNewValue();
							if(clicks == 1)
							{
								// The URL and destination are built the same way as in
								// displayPlaylistOnlyPopup; nothing starts in lite mode or without
								// a main form.
								if(!i.getItemPath().equals("Null"))
								{
									DownloadItem di = new DownloadItem(i.getItemId(),null,false,Main.jaMainForm);
									if(i.getItemPath() != null)
									{
										String pth = i.getItemPath();
										if(pth.indexOf("../") == 0)
										{
											pth = pth.substring(3,pth.length());
											pth = "http://www.music-server.example/" + pth;
										}
										di.setUrl(pth.replace(" ", "%20"));
										if(pth.contains("/music/"))
										{
											pth = pth.substring(pth.indexOf("/music/") + 7);
											pth = Main.MUSIC_FOLDER + "/" + pth;
											pth = pth.replace("/", "\\");
											di.setDestination(pth);
										}
									}
									di.setSendToPQ(true);
									if(!Main.isLite() && Main.jaMainForm != null)
									{
										Main.jaMainForm.playNowPending = true;
										Main.DownloadItemNow(di);
										Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[11]), false);
									}
								}
								if(i.isSelected())
								{
								}
							}
							else if(clicks == 6)
							{
								// In lite mode a message dialog is shown instead of downloading.
								if(!i.getItemPath().equals("Null"))
								{
									DownloadItem di = new DownloadItem(i.getItemId(),null,false,Main.jaMainForm);
									if(i.getItemPath() != null)
									{
										String pth = i.getItemPath();
										if(pth.indexOf("../") == 0)
										{
											pth = pth.substring(3,pth.length());
											pth = "http://www.music-server.example/" + pth;
										}
										di.setUrl(pth.replace(" ", "%20"));
										if(pth.contains("/music/"))
										{
											pth = pth.substring(pth.indexOf("/music/") + 7);
											pth = Main.MUSIC_FOLDER + "/" + pth;
											pth = pth.replace("/", "\\");
											di.setDestination(pth);
										}
									}
									di.setRaiser(this);
									if(!Main.isLite())
									{
										Main.DownloadItemNow(di);
									}
									else
									{
										JaMessage.showMessage(Main.jaMainForm,3,Translator.TranslateString(PhrasesConstants.PHRASES[472]));
									}
								}
							}
						}
					}
				}
				else if(evt.getPropertyName().equals("PLAYLISTS"))
				{
					if(evt.getOldValue() != null)
					{
						if(evt.getOldValue() instanceof JaListItem)
						{
							JaListItem raiser = (JaListItem) evt.getOldValue();
							if(evt.getNewValue() instanceof Integer)
							{
								int clicks = (Integer) evt.getNewValue();
								// DEBUG: trace all PLAYLISTS property change events
								System.out.println("PLAYLIST CLICKED - title=" + raiser.getTitle() + " name=" + raiser.getName() + " clicks=" + clicks);
								// Code −5 on the rated entry flips justRated, swaps entry 0's icon
								// to match, selects it and reloads the left side with the new
								// filter.
								if(clicks == -5 && raiser.getName().equals(Translator.TranslateString(PhrasesConstants.PHRASES[407])))
								{
									justRated = !justRated;
									if(justRated)
									{
										if(JaTheme.RATED_ICON != null)
										{
											list2.getItemAt(0).setIcon(JaTheme.RATED_ICON);
										}
									}
									else
									{
										if(JaTheme.UNRATED_ICON != null)
										{
											list2.getItemAt(0).setIcon(JaTheme.UNRATED_ICON);
										}
									}
									list2.setSelectionFor(0, true);
									refresh(1);
								}
								else if(clicks == -3)
								{
									// Code −3 deletes a playlist. When deletion is disabled in the
									// config, only a notification is shown.
									if(Main.appConfig.isDeleteDisabled())
									{
										Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[111]));
										return;
									}
									// The two fixed entries are recognized by name and are never
									// deleted.
									if(raiser.getName().equals(Translator.TranslateString(PhrasesConstants.PHRASES[407])) == false && raiser.getName().equals(Translator.TranslateString(PhrasesConstants.PHRASES[412])) == false)
									{
										File fl = new File(raiser.getName());
										// Proceeds only when the confirmation dialog returns 1.
										// The prompt shows the file name without its .bpl or .BPL
										// ending, upper-cased.
										if(JaMessage.showMessage(null,1,Translator.TranslateString(PhrasesConstants.PHRASES[413]) + " " + fl.getName().replace(".bpl", "").replace(".bpl".toUpperCase(), "").toUpperCase() + "?") == 1)
										{
											fl = null;
											// After the file is deleted, the entry is removed and
											// the rated view selected and reloaded. Genre
											// processing restarts in every room instance, not just
											// the current one.
											PlaylistObject.deletePlaylist(new File(raiser.getName()));
											list2.removeItem(raiser);
											list2.clearSelection();
											list2.setSelectionFor(0, true);
											refresh(1);
											if(Main.jaRoomInstances != null)
											{
												if(Main.jaRoomInstances.size() > 0)
												{
													for(JaRoomInstance jri : Main.jaRoomInstances)
													{
														if(jri != null)
														{
															if(jri.genreList != null)
															{
																jri.genreList.startProcessing("PlaylistEditor.propertyChange");
															}
														}
													}
												}
											}
										}
									}
								}
								else
								{
									// Any other click loads the selected entry. A click on entry 0
									// while lastIndex is still 0 also flips justRated, and that
									// includes the very first click, since lastIndex starts at 0.
									if(lastIndex == 0 && list2.getSelectedIndex() == 0)
									{
										justRated = !justRated;
										if(justRated)
										{
											if(JaTheme.RATED_ICON != null)
											{
												list2.getItemAt(0).setIcon(JaTheme.RATED_ICON);
											}
										}
										else
										{
											if(JaTheme.UNRATED_ICON != null)
											{
												list2.getItemAt(0).setIcon(JaTheme.UNRATED_ICON);
											}
										}
									}
									lastIndex = list2.getSelectedIndex();
									refresh(1);
								}
							}
						}
						else if(evt.getOldValue() instanceof Integer)
						{
							// An Integer old value is what refreshRight fires when torefreshLeft
							// is set; it only triggers a left reload.
							refresh(1);
						}
					}
				}
				else if(evt.getPropertyName().equals("PLAYLIST_EDIT"))
				{
					if(evt.getOldValue() != null && (evt.getOldValue() instanceof JaSongItem))
					{
						JaSongItem raiser = (JaSongItem) evt.getOldValue();
						if(evt.getNewValue() instanceof Integer)
						{							
							int clicks = (Integer) evt.getNewValue();
							// Code 1 on a playlist row does nothing here.
							if(clicks == 1)
							{
								if(raiser.getSoundSource() != null && raiser.isSelected())
								{
								}
							}
							else if(clicks == 3)
							{
								// Code 3 removes the song from list3 and from the selected
								// playlist's file, then updates the count shown in the entry title
								// and in the info panel.
								if(list3 != null && list2 != null)
								{
									ArrayList<JaListItem> idxx = list2.getSelectedItems();
									if(idxx.size() > 0)
									{
										list3.removeItem(raiser);
										File pl = new File(idxx.get(0).getName());
										Main.musicData.removeSoundSourceFromPlaylist(pl, raiser.getSoundSource());
										Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[507]), false);
										// The count comes from list3 after removal. Example: "ROCK
										// (12)" is cut at its last "(" to "ROCK" and becomes "ROCK
										// (11)".
										int songCount = list3.getItems().size();
										String tit = idxx.get(0).getTitle();
										if(tit.contains("("))
										{
											tit = tit.substring(0, tit.lastIndexOf("(")).trim();
										}
										tit += " (" + Integer.toString(songCount) + ")";
										idxx.get(0).setTitle(tit);
										if(infoPanel != null && infoPanel.playlistDetails != null)
										{
											infoPanel.playlistDetails.setText(Translator.TranslateString(PhrasesConstants.PHRASES[564]) + Integer.toString(songCount));
										}
									}
								}
							}
						}
					}
				}
				else if(evt.getPropertyName().equals("LOCAL_FILES"))
				{
					if(evt.getOldValue() != null && (evt.getOldValue() instanceof JaSongItem))
					{
						JaSongItem raiser = (JaSongItem) evt.getOldValue();
						if(evt.getNewValue() instanceof Integer)
						{
							int clicks = (Integer) evt.getNewValue();
							// Code 3 deletes the local file's sound source and drops it from
							// listLocal.
							if(clicks == 3)
							{
								Main.deleteSoundSource(raiser, false, "PlaylistEditor - user request");
								listLocal.removeItem(raiser);
							}
						}
					}
				}
			}
		}
	}


	public void saveCurrentPlaylist()
	{
		if(list2 != null && list3 != null)
		{
			ArrayList<JaListItem> idxx = list2.getSelectedItems();
			// Saves only when a playlist entry is selected, not the rated or local-files entry.
			if(idxx != null && idxx.size() > 0 && !list2.getItemAt(0).isSelected() && !list2.getItemAt(1).isSelected())
			{
				File plf = new File(idxx.get(0).getName());
				// Starts from an empty playlist bound to the file, so the file ends up holding
				// exactly list3's songs in list3's order.
				PlaylistObject po = new PlaylistObject();
				po.setSource(plf);
				for(JaSongItem jsi : list3.getItems())
				{
					po.getSongs().add(jsi.getSoundSource());
				}
				po.savePlaylist();
				// The playlist is removed and added again in musicData, then its song count is
				// refreshed.
				Main.musicData.removePlaylist(plf);
				Main.musicData.addPlaylist(plf);
				Main.musicData.refreshPlaylistContent(plf,list3.getItems().size());
				Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[504]), false);
			}
		}
	}

	
	/**
	 * Refreshes all simultaniously (directly).
	 */
	public void run()
	{
		// Same reload as refresh's runnable but on the calling thread; it reads the refreshWhat
		// value left by the last refresh call.
		loading = true;
		if(refreshWhat == 2)
		{
			refreshRight();
		}
		else if(refreshWhat == 1)
		{
			refreshLeft();
		}
		loading = false;
	}
	
	/**
	 * Toggles the shuffle button of the playing queue panel.
	 */
	private void shuffleSongs()
	{
		if(Main.jaMainForm != null)
		{
			if(Main.jaMainForm.pqPanel != null)
			{
				Main.jaMainForm.pqPanel.toggleShuffleButton();
			}
		}
	}
	
	public void setShuffleButton(boolean st)
	{
		// renamePLL is the button with the shuffle icon whose action calls shuffleSongs, so its
		// selected state mirrors the queue panel's shuffle state.
		infoPanel.renamePLL.setSelected(st);
	}
	
	
	/**
	 * Sends the selected playlist to the main form to be played.
	 */
	private boolean playPauseSelectedPlaylist()
	{
		if(Main.jaMainForm != null)
		{
			if(list2 != null)
			{
				ArrayList<JaListItem> idxx = list2.getSelectedItems();
				// Sends the selected playlist file when the rated entry is not selected.
				if(idxx != null && idxx.size() > 0 && list2.getItemAt(0).isSelected() == false)
				{
					File plf = new File(idxx.get(0).getName());
					Main.jaMainForm.addSpecificallyONLYPLL(plf);
				}
			}
		}
		// Returns false on every path, so the play button's handler sets the play icon after each
		// click.
		return false;
	}
	
	/**
	 * Sets the drag-hover highlight on the playlist item that the given
	 * screen point is over.
	 */
	public void highlightPlaylistByScreenPoint(Point screenPoint)
	{
		if (list2 == null) return;
		try
		{
			// The screen point is copied before conversion, so the caller's Point is left
			// unchanged.
			Point listPoint = new Point(screenPoint);
			SwingUtilities.convertPointFromScreen(listPoint, list2);
			// A point over an item highlights only that item; any other point clears the
			// highlight. Errors are ignored.
			int index = list2.locationToIndex(listPoint);
			if (index >= 0)
			{
				list2.clearDropHighlighted();
				list2.setDropHighlight(index);
				list2.repaint();
			}
			else
			{
				list2.clearDropHighlighted();
				list2.repaint();
			}
		}
		catch (Exception ex) { }
	}
	
	/**
	 * Clears the drag-hover highlight from the playlist panel.
	 */
	public void clearPlaylistHighlight()
	{
		if (list2 == null) return;
		list2.clearDropHighlighted();
		list2.repaint();
	}
	
	/**
	 * Adds a list of songs to the playlist under the given screen point.
	 */
	public void addSongsToPlaylistByScreenPoint(ArrayList<JaSongItem> songs, Point screenPoint)
	{
		if (list2 == null) return;
		try
		{
			Point listPoint = new Point(screenPoint);
			SwingUtilities.convertPointFromScreen(listPoint, list2);
			// The drop target is the list2 item under the point; nothing happens below the last
			// item or over an entry without a name.
			int index = list2.locationToIndex(listPoint);
			System.out.println("PlaylistEditor drop - index=" + index + " listPoint=" + listPoint);
			if (index < 0) return;
			JaListItem item = list2.getItemAt(index);
			System.out.println("PlaylistEditor drop - item=" + (item == null ? "null" : item.getTitle() + " name=" + item.getName()));
			if (item == null || item.getName() == null) return;
			File f = new File(item.getName());
			// If the exact path does not exist, the playlists folder is scanned for a path equal
			// to the name ignoring case, so a case difference between the stored name and the disk
			// does not lose the drop.
			if (!f.exists())
			{
				File dir = new File(Main.PLAYLISTS_FOLDER);
				File[] files = dir.listFiles();
				if (files != null)
				{
					for (File ff : files)
					{
						if (ff.getAbsolutePath().equalsIgnoreCase(item.getName()))
						{
							f = ff;
							break;
						}
					}
				}
			}
			if (f.exists())
			{
				PlaylistObject po = new PlaylistObject(f);
				final File playlistFile = f;
				System.out.println("PlaylistEditor addSongs - total songs=" + songs.size() + " playlist=" + f.getName());
				for (JaSongItem jsi : songs)
				{
					System.out.println("PlaylistEditor addSongs - song=" + jsi.getTitle() + " hasSoundSource=" + (jsi.getSoundSource() != null) + " hasJson=" + (jsi.getJson() != null));
					// Local sources are appended directly. JSON-only songs become URL-based
					// sources without downloading, unlike displayPlaylistOnlyPopup, which
					// downloads them first.
					if (jsi.getSoundSource() != null)
					{
						po.getSongs().add(jsi.getSoundSource());
					}
					else if (jsi.getJson() != null)
					{
						JSONObject jsonSong = jsi.getJson();
						if (jsonSong.has("path"))
						{
							String pth = jsonSong.getString("path");
							if (pth.indexOf("../") == 0)
							{
								pth = pth.substring(3);
								pth = "http://www.music-server.example/" + pth;
							}
							try
							{
								URL url = new URL(pth.replace(" ", "%20"));
								po.getSongs().add(new SoundSource(null, url));
							}
							catch (Exception urlEx) { urlEx.printStackTrace(); }
						}
					}
				}
				po.savePlaylist();
				Main.musicData.refreshPlaylistContent(f, po.getSongs().size());
				// Create final SoundSource for inner Runnable
				final SoundSource ssFinal = new SoundSource(f, null);
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						refreshList2ForSoundSource(ssFinal);
					}
				});
				if (Main.jaMainForm != null)
				{
					Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[504]), false);
				}
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * Raised when we want to set a short notification to the user.
	 */
	public void setInternalFadingMessage(String message) 
	{
		if(labelRight != null)
		{
			// The message appears 100 px left of the label's right edge, 22 px down, and is
			// followed by a right-side reload so counts shown in list2 update.
			labelRight.popFadeText(message, new Point(labelRight.getWidth() - 100,22));
		}
		refresh(2);
	}

	/**
	 * Raised when the server is through.
	 * Currently, the search results come as JSONObject, so we skip this one.
	 */
	public void gotResult(PropertyList result) 
	{
		
	}
	
	private void dinamicallyLoadSearched(final JSONObject result, final PlaylistEditor pe)
	{
		new Thread()
		{
			public void run()
			{
				// Expects {"results":{"songs":[...]}}. Each song object with both "id" and "name"
				// becomes a type-4 row appended to list1. Other shapes add nothing, but the
				// loading state is still cleared.
				if(result.has("results"))
				{
					if(result.get("results") instanceof JSONObject)
					{
						JSONObject ress = result.getJSONObject("results");
						if(ress.has("songs"))
						{
							if(ress.get("songs") instanceof JSONArray)
							{
								JSONArray sngs = ress.getJSONArray("songs");
								if(sngs.length() > 0)
								{
									for(int i=0;i<sngs.length();i++)
									{
										JSONObject song = sngs.getJSONObject(i);
										if(song != null && song.length() > 0 && song.has("id") && song.has("name"))
										{
											JaSongItem jsi = new JaSongItem(song,4);
											list1.addItem(jsi, false);
										}
									}
								}
							}
						}
					}
				}
				list1.setLoading(false, holderLeft);
			}
		}.start();
	}
	
	/**
	 * JSONOBject version of gotResult.
	 */
	public void gotResult(final JSONObject result)
	{
		if(result != null)
		{
			if(result.length() > 0)
			{
				// Results that NetQueue.isInternet rejects are ignored.
				if(NetQueue.isInternet(result) == false)
				{
					return;
				}
				else if(result.has("command"))
				{
					// Only command "6835" is handled; the command key is removed and the rest is
					// passed to dinamicallyLoadSearched on its own thread.
					if(result.getString("command").equals("6835"))
					{
						result.remove("command");
						if(result.length() >= 0)
						{
							dinamicallyLoadSearched(result,PlaylistEditor.this);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Holds information about the selected playlist inside the Playlist Editor.
	 *
	 */
	class PlaylistInfoPanel extends JPanel implements Runnable
	{
		/**
		 * Edge length in pixels of the cover image and the width of each action button.
		 */
		private static final int IMAGE_SIZE = 100;
		
		private JButton playAll;
		public JButton renamePLL;
		public JButton downloadAll;
		public JButton hidePLL;
		private JLabel poza;
		private JLabel pLabel;
		public JaLink playlistTitle;
		public JLabel playlistDetails;
		/**
		 * Placeholder cover loaded from the classpath and rescaled to IMAGE_SIZE in the
		 * constructor.
		 */
		private ImageIcon nophoto = new ImageIcon(getClass().getResource("/resources/nophoto.jpg"));
		/**
		 * Thread loading the current file's info; replaced on each createInfoForPlaylistFile call.
		 */
		private Thread runner;
		private Thread downloader;
		
		/**
		 * Playlist file currently shown. The runner, the download action and the hide action all
		 * read it, so they act on the latest file set.
		 */
		private File internalFile;
		
		public PlaylistInfoPanel()
		{
			super();
			nophoto = new ImageIcon(nophoto.getImage().getScaledInstance(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.SCALE_SMOOTH));
			createInfo();
		}
		
		private void createInfo()
		{
			JaTheme.setPanelUI(this);
			playAll = new JButton();
			renamePLL = new JButton();
			downloadAll = new JButton();
			hidePLL = new JButton();
			JaTheme.setButtonUI(playAll);
			JaTheme.setButtonUI(renamePLL);
			JaTheme.setButtonUI(downloadAll);
			JaTheme.setButtonUI(hidePLL);
			if(JaTheme.PLAY_ICON != null)
			{
				playAll.setIcon(JaTheme.PLAY_ICON);
			}
			if(JaTheme.SHUFFLE_ICON != null)
			{
				// Shuffle icon scaled to itemHeight − 10 so it fits inside a button one itemHeight
				// tall.
				ImageIcon ii = new ImageIcon(JaTheme.SHUFFLE_ICON.getImage().getScaledInstance(JaTheme.itemHeight - 10, JaTheme.itemHeight - 10,BufferedImage.SCALE_SMOOTH));
				renamePLL.setIcon(ii);
			}
			if(JaTheme.DOWNLOAD_ICON != null)
			{
				
			}
			playAll.setText(Translator.TranslateString(PhrasesConstants.PHRASES[116]));
			renamePLL.setText("     " + Translator.TranslateString(PhrasesConstants.PHRASES[483]));
			downloadAll.setText(" " + Translator.TranslateString(PhrasesConstants.PHRASES[370]));
			playAll.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The icon follows playPauseSelectedPlaylist's return value.
					if(PlaylistEditor.this.playPauseSelectedPlaylist())
					{
						if(JaTheme.PAUSE_ICON != null)
						{
							playAll.setIcon(JaTheme.PAUSE_ICON);
						}
					}
					else
					{
						if(JaTheme.PLAY_ICON != null)
						{
							playAll.setIcon(JaTheme.PLAY_ICON);
						}
					}
				}
			});
			if(Main.jaMainForm != null)
			{
				if(Main.jaMainForm.pqPanel != null)
				{
					// Starts with the same selected state as the queue panel's playlistButtons[5].
					renamePLL.setSelected(Main.jaMainForm.pqPanel.playlistButtons[5].isSelected());
				}
			}
			downloadAll.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					downloadStreamedSongsOfSelectedPlaylist();
				}
			});
			renamePLL.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					shuffleSongs();
				}
			});
			hidePLL.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showOrHidePlaylist();
				}
			});
			poza = new JLabel();
			poza.setIcon(nophoto);
			pLabel = new JLabel();
			JaTheme.setLabelUI(pLabel);
			pLabel.setFont(JaTheme.itemFont);
			pLabel.setHorizontalTextPosition(JLabel.LEFT);
			pLabel.setText(Translator.TranslateString(PhrasesConstants.PHRASES[107]));
			playlistTitle = new JaLink(" ");
			playlistTitle.setIcon(JaTheme.REQUEST_ICON);
			// Clicking the playlist title starts a rename of the selected playlist.
			playlistTitle.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					tryRenameSelectedPlaylist();
				}
			});
			playlistDetails = new JLabel();
			JaTheme.setLabelUI(playlistDetails);
			playlistDetails.setHorizontalTextPosition(JLabel.LEFT);
			playlistDetails.setFont(JaTheme.itemFont);
			GroupLayout layout = new GroupLayout(this);
			setLayout(layout);
			layout.setHorizontalGroup(layout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(poza, GroupLayout.PREFERRED_SIZE, IMAGE_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(pLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(playlistTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(playlistDetails, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							)
						)
						.addGroup(layout.createSequentialGroup()
							.addComponent(playAll, GroupLayout.PREFERRED_SIZE, IMAGE_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(renamePLL, GroupLayout.PREFERRED_SIZE, IMAGE_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(hidePLL, GroupLayout.PREFERRED_SIZE, IMAGE_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(downloadAll, GroupLayout.PREFERRED_SIZE, IMAGE_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(0, 0, Short.MAX_VALUE)
						)
					)
					.addContainerGap()
				)
			);
			layout.setVerticalGroup(layout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(poza, GroupLayout.PREFERRED_SIZE, IMAGE_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGroup(layout.createSequentialGroup()
								.addComponent(pLabel, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight / 2, GroupLayout.PREFERRED_SIZE)
								.addComponent(playlistTitle, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
								.addComponent(playlistDetails, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
						)
					)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
							.addComponent(playAll, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
							.addComponent(renamePLL, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
							.addComponent(hidePLL, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
							.addComponent(downloadAll, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
					)
					.addContainerGap(JaTheme.itemHeight / 4, Short.MAX_VALUE)
				)
			);
		}
		
		
		/**
		 * Sets information about a playlist file to the panel.
		 * @param fl File to read information from.
		 */
		public void createInfoForPlaylistFile(File fl)
		{
			// The file is stored before the thread starts; run() reads the field, so the latest
			// file is the one loaded.
			internalFile = fl;
			// A previous runner that is still alive is interrupted and dropped before a new one
			// starts.
			if(runner != null)
			{
				if(runner.isAlive())
				{
					try
					{
						runner.interrupt();
					}
					catch(Exception e) {};
				}
				runner = null;
			}
			runner = new Thread(this);
			runner.start();
		}

		public void run()
		{
			// Shows the loader icon as the cover while the info is read.
			if(JaTheme.LOADER_ICON != null)
			{
				poza.setIcon(new ImageIcon(JaTheme.LOADER_ICON.getImage().getScaledInstance(IMAGE_SIZE, IMAGE_SIZE,BufferedImage.SCALE_SMOOTH)));
				poza.repaint();
			}
			// Pre-compute all values on the background thread
			PlaylistObject po = new PlaylistObject(internalFile);
			String title = po.getTitle().toUpperCase();
			String displayTitle = title;
			boolean isHidden = po.isHidden();
			String txt = Translator.TranslateString(PhrasesConstants.PHRASES[564]) + Integer.toString(Tools.getSongsCount(internalFile));
			boolean isStreamed = PlaylistObject.isPlaylistStreamed(internalFile);
			// Push all UI property sets in a single EDT call
			SwingUtilities.invokeLater(new Runnable()
				{public void run()
				{
					// Button text is phrase 534 for a hidden playlist and 533 otherwise; the
					// download button shows only for a streamed playlist.
					hidePLL.setText(Translator.TranslateString(PhrasesConstants.PHRASES[isHidden ? 534 : 533]));
					playlistTitle.setText(displayTitle);
					playlistTitle.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[114]));
					playlistDetails.setText(txt);
					downloadAll.setVisible(isStreamed);
				}});
			// Cover path is IMAGE_FOLDER/PLL_<TITLE>.PNG. Example: title "rock" gives
			// PLL_ROCK.PNG. A missing image is generated first.
			title = Main.IMAGE_FOLDER + File.separator + "PLL_" + title + ".PNG";
			File img = new File(title);
			File ret = internalFile;
			if(!img.exists())
			{
				ret = JaUtils.createImageForPlaylistFile(internalFile, new Dimension(IMAGE_SIZE,IMAGE_SIZE));
			}
			// The image is loaded only when the cover exists or the generator returned the
			// playlist file itself; otherwise the loader icon stays.
			if(ret.equals(internalFile))
			{
				try
				{
					ImageIcon im = new ImageIcon(title);
					im = new ImageIcon(im.getImage().getScaledInstance(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.SCALE_SMOOTH));
					poza.setIcon(im);
				}
				catch(Exception e)
				{
					poza.setIcon(nophoto);
				}
			}
		}
		
		/**
		 * Downloads all streaming songs that this playlist has, if there's any.
		 */
		private void downloadStreamedSongsOfSelectedPlaylist()
		{
			// Works only for an existing playlist file; a previous download thread still running
			// is interrupted and dropped first.
			if(internalFile != null)
			{
				if(internalFile.isFile() && internalFile.exists())
				{
					if(downloader != null)
					{
						if(downloader.isAlive())
						{
							try
							{
								downloader.interrupt();
							}
							catch(Exception e) {};
						}
						downloader = null;
					}
					downloader = new Thread()
					{
						public void run()
						{
							// The full download, save and refresh pass runs twice, with a 500 ms
							// pause after each pass.
							for(int i=0;i<2;i++)
							{
								SwingUtilities.invokeLater(new Runnable() {public void run()
								{
									// The button is disabled during a pass, then re-enabled, with
									// its visibility set to whether the playlist still has
									// streamed songs.
									downloadAll.setEnabled(false);
								}});
								PlaylistObject po = new PlaylistObject(internalFile);
								po.downloadStreamingSongsNormal(false);
								po.savePlaylist();
								final boolean streamed = po.isStreamed();
								SwingUtilities.invokeLater(new Runnable() {public void run()
								{
									refreshLeft();
									downloadAll.setEnabled(true);
									downloadAll.setVisible(streamed);
								}});
								// Refreshes musicData and the genre/playlist lists so other views
								// see the downloaded songs.
								Main.musicData.refreshPlaylistContent(internalFile);
								Main.jaRoomInstances.get(Main.currentRoomId).genreList.internallyLoadGenresAndOrPlaylists("PlaylistEditor - downloadStreamedSongsOfSelectedPlaylist");
								Main.jaMainForm.refreshGenreHolder();
								Tools.Sleep(500);
							}
						}
					};
					downloader.start();
				}
			}
		}
		
		/**
		 * Toggles the visibility of the current selected playlist.
		 */
		private void showOrHidePlaylist()
		{
			if(internalFile != null)
			{
				if(internalFile.isFile() && internalFile.exists())
				{
					// Flips the hidden flag and saves it, refreshes the music data and genre
					// views, then reloads this panel so the hide button text follows the new
					// state.
					PlaylistObject po = new PlaylistObject(internalFile);
					po.setHidden(!po.isHidden());
					po.savePlaylist();
					Main.musicData.refreshPlaylistContent(internalFile);
					Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("PlaylistEditor - downloadStreamedSongsOfSelectedPlaylist");
					Main.jaMainForm.refreshGenreHolder();
					createInfoForPlaylistFile(internalFile);
				}
			}
		}

		public void kill()
		{
			// Interrupts both background threads if alive and drops the references.
			if(downloader != null)
			{
				if(downloader.isAlive())
				{
					try
					{
						downloader.interrupt();
					}
					catch(Exception e) {};
				}
				downloader = null;
			}
			if(runner != null)
			{
				if(runner.isAlive())
				{
					try
					{
						runner.interrupt();
					}
					catch(Exception e) {};
				}
				runner = null;
			}
		}
	}


	public void checkAndRefreshPlayPause()
	{
		ArrayList<JaListItem> idxx = list2.getSelectedItems();
		// When a playlist entry (not the rated entry) is selected, list3 is revalidated and set
		// back into its scroll pane on the event thread.
		if(idxx != null && idxx.size() > 0 && list2.getItemAt(0).isSelected() == false)
		{
			SwingUtilities.invokeLater(new Runnable()
			{public void run()
			{
				list3.validate();
				list3.repaint();
				holderPlaylist.setViewportView(list3);
			}});
		}
	}


	private void doOnlineSearch(String str)
	{
		// Results come back to this editor through gotResult(JSONObject).
		Main.requestSearchGoSearch("0", "0", "0", str, this);
	}


	public void downloadedFile(File fl, boolean status, boolean sendToPQ)
	{
		// A successful download reloads the left side so the new file shows up.
		if(status && fl != null && fl.exists())
		{
			if(Main.musicData != null)
			{
				
			}
			refresh(1);
		}
	}
	
	
	public void kill() 
	{
		// Stops the info panel's threads before handling this editor's own thread field.
		if(infoPanel != null)
		{
			infoPanel.kill();
		}
		if(runner != null)
		{
			if(runner.isAlive())
			{
				try
				{
					runner.interrupt();
				}
				catch(Exception e) {};
			}
			runner = null;
		}
	}
}
