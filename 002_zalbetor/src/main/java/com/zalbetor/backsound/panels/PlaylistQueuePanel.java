/*
 * Builds the main room screen, a horizontal split whose left side is a vertical split (genre
 * section above the library scroll pane) and whose right side is the playlist section with a
 * search field and a row of header buttons. Every toggle reads and writes the current room's
 * settings in Main.appConfig, saves them to Main.NEW_PROPERTY_FILE and asks the room's genre or
 * library list to reprocess. Typing in the search field is debounced by a 300 ms timer before
 * autoComplete queries the network, with this panel as listener, or local results when offline.
 * Replies arrive through gotResult and fill a lazily created suggestion popup. remakeDividers
 * places both split dividers from the room's stored ratio, DJ flag and show-genres flag, and a
 * history popup lets a played song be clicked to play next or dragged onto the playlist or genre
 * list.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.autocomplete.S11SearchPopup;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.lists.TouchHandler;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.configs.DefinedButton;
import com.zalbetor.backsound.components.objects.graphics.JaButton;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTextBoxWithCaret;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.uis.JaMenuItemUI;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.components.uis.JaSplitPaneUI;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.forms.JaRequests;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Acts as a NetQueueListener, so autocomplete replies requested in autoComplete come back through
 * the two gotResult overloads below.
 */
public class PlaylistQueuePanel extends JPanel implements NetQueueListener {

	/**
	 * Pixel width used both as the fixed width of the search field in the header layout and as the
	 * width of the suggestion popup.
	 */
	private static final int SEARCH_WIDTH=240;
	private static final int ACCEPTABLE_GENRE_WIDTH=350;
	/**
	 * Both split panes override setBorder with an empty body, so any border assigned to them, by
	 * code or by the look and feel, is discarded.
	 */
	private final JSplitPane jSplitPane1=new JSplitPane(){ public void setBorder(Border b){} };
	private final JSplitPane jSplitPane2=new JSplitPane(){ public void setBorder(Border b){} };
	/**
	 * The three public scroll panes get the current room's genre, library and playlist lists as
	 * viewport views at the end of createContent.
	 */
	public final JScrollPane libraryHolder;
	public final JScrollPane playlistHolder;
	public final JScrollPane genreHolder;
	/**
	 * Six genre header toggles by index: 0 genre images, 1 DJ mode, 2 new ratings, 3 the
	 * sortPLLsToTop flag (hidden), 4 ABC ordering (shown only in DJ mode), 5 genre directories
	 * (hidden).
	 */
	private final JaButton[] genButtons;
	/**
	 * Seven fixed slots plus one per configured defined button: 0 history popup, 3 show genres, 4
	 * CLR, 5 shuffle, 6 request counter; slots 1 and 2 are created but hidden.
	 */
	public final JaButton[] playlistButtons;
	public final JaTextBoxWithCaret searchField;
	/**
	 * Created on first use by checkAutowordsExistance and then reused for every later suggestion
	 * list.
	 */
	public S11SearchPopup autoWords;
	/**
	 * Debounce timer; delayedAutocomplete cancels the previous one and creates a new one on every
	 * call.
	 */
	private Timer timer;
	/**
	 * Text of the last autocomplete request; autoComplete skips a lookup when the text equals it,
	 * so several places reset it to "" to force the next lookup.
	 */
	private String prevVal = "";
	private boolean addSpace;
	/**
	 * Background thread used by startWorking slot 5; a running one is interrupted and replaced
	 * whenever a new one starts.
	 */
	private Thread runner5;
	/**
	 * Popup currently opened by the history button, set back to null when the same button closes
	 * it.
	 */
	private HistoryPopup historyPopup;

	/**
	 * Requires Main.appConfig with a room entry and Main.jaRoomInstances with an instance for
	 * Main.currentRoomId, since createContent reads both without checks.
	 */
	public PlaylistQueuePanel(Dimension d){
		genreHolder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		genButtons = new JaButton[6];
		libraryHolder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		playlistHolder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Seven fixed header buttons; with three defined buttons in the config the array holds 10,
		// and slots 7 to 9 map to defined buttons 0 to 2.
		int pbtnsSize=7;
		if (Main.appConfig!=null&&Main.appConfig.getDefinedButtons()!=null) pbtnsSize+=Main.appConfig.getDefinedButtons().size();
		playlistButtons=new JaButton[pbtnsSize];
		System.err.println("DEFINED BUTTONS SIZE="+Integer.toString(pbtnsSize-7));
		// raiseChange is the text box's callback: -1 hides suggestions, 1 resets to the
		// history-only list, 2 and 3 react to edited text, 4 searches immediately.
		searchField = new JaTextBoxWithCaret(Translator.TranslateString(PhrasesConstants.PHRASES[243]))
		{ @Override public void raiseChange(int vl)
			{switch(vl) {
			case -1: if (autoWords!=null&&autoWords.isVisible())autoWords.setVisible(false);break;
			// Clearing prevVal and passing null makes the worker build the popup from the stored
			// autocomplete history only, with no server results.
			case 1: prevVal = "";
			startWorking(null,5);break;
			// Codes 2 and 3 share one branch: non-empty text schedules a debounced lookup, empty
			// text falls back to the history-only list as code 1 does.
			case 2:
			case 3:
				String val;
				if(JaTheme.internalKeyboard != null) {
					val = searchField.getText();
				}
				else{
					val = searchField.getText();
				}
				if (!val.isEmpty() && val.length() >= 1) {
					delayedAutocomplete();
				} else {
					prevVal = "";
					startWorking(null, 5);
				}
				break;
			// Code 4 runs the search at once, with "0" as the second argument to delegateSearch.
			case 4:
				goSearch("0");
				break;
			default: break;
		}
		}
		};
		searchField.MAIN_SEARCH=1;
		createContent(d);
	}

	/**
	 * Puts the horizontal divider at half the pane width, e.g. 1270 px wide gives 635.
	 */
	private int calculateDivider1Location(){
		return jSplitPane1.getWidth()/2;
	}
	/**
	 * Order matters here: jSplitPane1 is sized from this panel, and jSplitPane2 and the section
	 * panels are sized from jSplitPane1, so the panel must be sized first.
	 */
	private void createContent(Dimension d){


        addSpace = false;
		setName("Panel0");
		// Setting size, preferred, maximum and minimum all to d keeps any parent layout from
		// giving this panel another size.
		setSize(d);
		setPreferredSize(d);
		setMaximumSize(d);
		setMinimumSize(d);
		JaTheme.setPanelUI(this);
		setFocusable(true);

		// Ten pixels smaller than the panel in both directions; a 1280x720 panel gives a 1270x710
		// split pane with its divider at 635.
		jSplitPane1.setSize(getWidth()-10, getHeight()-10);
		jSplitPane1.setPreferredSize(jSplitPane1.getSize());
		jSplitPane1.setMinimumSize(jSplitPane1.getSize());
		jSplitPane1.setMaximumSize(jSplitPane1.getSize());
		jSplitPane1.setDividerLocation(calculateDivider1Location());
		jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		// A zero divider size means the genre/library side and the playlist side cannot be dragged
		// apart by the user.
		jSplitPane1.setDividerSize(0);

		// Half the outer split minus margins; for a 1270x710 outer pane this is 605x335, while the
		// divider is placed at half the panel height, 360 in that example.
		jSplitPane2.setSize(jSplitPane1.getWidth()/2-30, jSplitPane1.getHeight()/2-20);
		jSplitPane2.setPreferredSize(jSplitPane2.getSize());
		jSplitPane2.setMinimumSize(jSplitPane2.getSize());
		jSplitPane2.setMaximumSize(jSplitPane2.getSize());
		jSplitPane2.setDividerLocation(getHeight()/2);
		jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);

		// GENRE HOLDER PANEL //

		genreHolder.setBorder(null);
		// Replaces the default scroll bar with a transparent themed one that is one item height
		// wide, the same treatment the library and playlist panes get below.
		JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
		sb2.setSize(JaTheme.itemHeight, 100);
		sb2.setPreferredSize(sb2.getSize());
		sb2.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
		sb2.setOpaque(false);
		sb2.setBorder(null);
		genreHolder.setVerticalScrollBar(sb2);
		genreHolder.setOpaque(false);
		genreHolder.getViewport().setOpaque(false);

		JPanel genreSectionPanel = new JPanel();
		genreSectionPanel.setName("genreSectionPanel");
		// The genre section starts at a third of the panel width minus 40 px; the split pane later
		// decides its real width.
		genreSectionPanel.setSize(getWidth()/3-40, jSplitPane1.getHeight()/2-20);
		genreSectionPanel.setPreferredSize(genreSectionPanel.getSize());
		JaTheme.setPanelUI(genreSectionPanel);

		JPanel genreHeaderPanel = new JPanel();
		genreHeaderPanel.setName("genreHeaderPanel");
		// Header height is one item plus 6 px, room for the 2 px top gap and the buttons in the
		// vertical group below.
		genreHeaderPanel.setSize(genreSectionPanel.getWidth(), JaTheme.itemHeight+6);
		genreHeaderPanel.setPreferredSize(genreHeaderPanel.getSize());
		JaTheme.setPanelUI(genreHeaderPanel);
		JLabel gnTitle = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[389]));
		gnTitle.setSize(120,35);
		gnTitle.setPreferredSize(gnTitle.getSize());
		gnTitle.setHorizontalTextPosition(SwingConstants.LEFT);
		JaTheme.setLabelUI(gnTitle);
		gnTitle.setOpaque(false);
		gnTitle.setFont(new Font(JaTheme.labelFont.getName(), Font.BOLD, 14));

		// Each button gets its icon, text, tooltip and initial selection from its index; case 0
		// reads the room instance while the others read the room settings in appConfig.
		for(int i=0; i<genButtons.length; i++) {
			genButtons[i] = new JaButton();
			switch(i){
				case 0: genButtons[i].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[473]));
					genButtons[i].setIcon(JaTheme.GENRE_IMAGE);
					genButtons[i].setSelected(Main.jaRoomInstances.get(Main.currentRoomId).isShowGenreImages());
					break;
				case 1: genButtons[i].setText("DJ");
					genButtons[i].setIcon(JaTheme.BUTTON_EMPTY);
					genButtons[i].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[484]));
					genButtons[i].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode());
					break;
				case 2: genButtons[i].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[438]));
					genButtons[i].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isNewRatingsOn());
					if (genButtons[i].isSelected()) genButtons[i].setIcon(JaTheme.RATED_BUTTON);
					else genButtons[i].setIcon(JaTheme.UNRATED_BUTTON);
					break;
				case 3: genButtons[i].setIcon(JaTheme.PLAYLIST_ICON_FULL);
					genButtons[i].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[436]));
					break;
				case 4: genButtons[i].setText("ABC");
					genButtons[i].setIcon(JaTheme.BUTTON_EMPTY);
					genButtons[i].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[445]));
					break;
				case 5: genButtons[i].setIcon(JaTheme.GENRE_BUTTON);
					genButtons[i].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[223]));
					genButtons[i].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenreDirs());
					break;
			}
			// Every genre toggle is a square one item height wide.
			genButtons[i].setSize(JaTheme.itemHeight, JaTheme.itemHeight);
			genButtons[i].setPreferredSize(genButtons[i].getSize());
			JaTheme.setButtonUI(genButtons[i]);
		}
		// The selection comes from sortPLLsToTop, and the button is hidden though its listener is
		// still wired below.
		genButtons[3].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isSortPLLsToTop());
		genButtons[3].setVisible(false);

		genButtons[5].setVisible(false);
		// Flips showGenreDirs, saves, copies the new value onto the button and reprocesses the
		// genre list so directories appear or vanish.
		genButtons[5].addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        hideAutoWordsIfVisible();
						Main.appConfig.getRooms().get(Main.currentRoomId).setShowGenreDirs(!Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenreDirs());
						Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
						genButtons[5].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenreDirs());
						Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("GENRE DIRS ON/OFF");
					}
                });
		// Flips the clicked button itself and stores its new state as the genre-images flag; a
		// null event or a null source ends the handler without changes.
		genButtons[0].addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
                hideAutoWordsIfVisible();
                if (e != null){
					if (e.getSource() == null) {
						return;
					}
				}
				else{
					return;
				}
				if (e.getSource() instanceof JButton){
					((JButton)e.getSource()).setSelected(! ((JButton)e.getSource()).isSelected() );
					Main.appConfig.getRooms().get(Main.currentRoomId).setGenreImagesOn(((JButton)e.getSource()).isSelected());
					Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
					Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("PlaylistQueuePanel.init 1");
				}
			}
		});
		// DJ mode toggle; leaving DJ mode first asks for confirmation, and any dialog result other
		// than 1 cancels without touching state.
		genButtons[1].addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
                hideAutoWordsIfVisible();
                if (e != null){
					if (e.getSource() == null) {
						return;
					}
				}
				else{
					return;
				}
				if (e.getSource() instanceof JButton){
                    if (Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode()){
                        int rez=JaMessage.showMessage(Main.jaMainForm, 1, Translator.TranslateString(PhrasesConstants.PHRASES[527]));
						if (rez!=1) return;
                    }

					// Entering DJ mode turns genre images and shuffle off, ABC ordering on and
					// shows the ABC button; leaving it reverses each of those, so the two branches
					// must stay mirror images.
					Main.appConfig.getRooms().get(Main.currentRoomId).setDjMode(!Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode());
					genButtons[1].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode());
					// The CLR button is visible only while the room is in DJ mode, here and in
					// updateButtons.
					playlistButtons[4].setVisible(Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode());
					if (Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode()){
						Main.appConfig.getRooms().get(Main.currentRoomId).setGenreImagesOn(false);
						Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("PlaylistQueuePanel.init 2");
						genButtons[0].setSelected(false);
						genButtons[4].setVisible(true);
						Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistABCOn(true);
						Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistShuffleOn(false);
						genButtons[4].setSelected(true);
						playlistButtons[5].setSelected(false);
					}else{
						genButtons[4].setVisible(false);
						Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistABCOn(false);
                        Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistShuffleOn(true);
						Main.appConfig.getRooms().get(Main.currentRoomId).setGenreImagesOn(true);
                        playlistButtons[5].setSelected(true);
						genButtons[4].setSelected(false);
						Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("PlaylistQueuePanel.init 2");
					}

					// All changes above are written to the file in one save, then button 3 mirrors
					// the ABC flag, the player panel refreshes and the dividers are recomputed
					// because DJ mode changes the genre/library split.
					Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
					genButtons[3].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isPlaylistABCOn());
					if (Main.jaMainForm!=null) {
						Main.jaMainForm.playerPanel.refresh();
					}
					remakeDividers();
				}
			}
		});

		// Flips the rating toggle, swaps its icon to match, stores it as newRatingsOn and
		// reprocesses the library list when one exists.
		genButtons[2].addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
                hideAutoWordsIfVisible();
                if (e != null){
					if (e.getSource() == null) {
						return;
					}
				}
				else{
					return;
				}
				if (e.getSource() instanceof JButton){
					genButtons[2].setSelected(! genButtons[2].isSelected() );
					if (genButtons[2].isSelected()) genButtons[2].setIcon(JaTheme.RATED_BUTTON);
					else genButtons[2].setIcon(JaTheme.UNRATED_BUTTON);

					Main.appConfig.getRooms().get(Main.currentRoomId).setNewRatingsOn(genButtons[2].isSelected());
					Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
					if (Main.jaRoomInstances.get(Main.currentRoomId).libraryList!=null) Main.jaRoomInstances.get(Main.currentRoomId).libraryList.startProcessing("PlaylistQueuePanel.init 3");
				}
			}
		});

		// With rollover off, only the selected state changes this button's look.
		genButtons[4].setRolloverEnabled(false);
		// ABC toggle: when ABC is on it clears ABC and shuffle, then hands over to
		// toggleShuffleButton, which saves in both of its branches, so this path returns before
		// the save at the end.
		genButtons[4].addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        hideAutoWordsIfVisible();
						if (Main.appConfig.getRooms().get(Main.currentRoomId).isPlaylistABCOn()){
						genButtons[4].setSelected(false);
						Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistABCOn(false);
						Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistShuffleOn(false);
                        toggleShuffleButton();
                        return;
                    }
						// Switching ABC on forces shuffle off and deselects the shuffle button;
						// the library only reprocesses while in DJ mode.
						genButtons[4].setSelected(true);
						Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistABCOn(true);
						Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistShuffleOn(false);
                        playlistButtons[5].setSelected(false);
						if (Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode()) 	Main.jaRoomInstances.get(Main.currentRoomId).libraryList.startProcessing("PlaylistQueuePanel.init 4");
					Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                }
        });

		// Flips the sortPLLsToTop flag from the button state and reprocesses the genre list before
		// saving.
		genButtons[3].addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        hideAutoWordsIfVisible();
                        if (e != null){
							if (e.getSource() == null) {
								return;
							}
						}
						else{
							return;
						}
						if (e.getSource() instanceof JButton){
							genButtons[3].setSelected(! genButtons[3].isSelected() );
							if (genButtons[3].isSelected()){
								Main.appConfig.getRooms().get(Main.currentRoomId).setSortPLLsToTop(true);
                            }else{
								Main.appConfig.getRooms().get(Main.currentRoomId).setSortPLLsToTop(false);
							}
							if (Main.jaRoomInstances.get(Main.currentRoomId).genreList!=null) Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("PlaylistQueuePanel.init 5");
							Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
						}
					}
				});
		// Initial state of the ABC button is set after its listener: selected from the ABC flag,
		// visible only in DJ mode.
		genButtons[4].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isPlaylistABCOn());
        genButtons[4].setVisible(Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode());



		// Flexible container gaps of at least 10 px on both sides centre the row; buttons sit in
		// the order 5, 2, 0, 1, 3, 4 with 3 px gaps.
		GroupLayout genrePanelLayout = new GroupLayout(genreHeaderPanel);
		genreHeaderPanel.setLayout(genrePanelLayout);
		genrePanelLayout.setHorizontalGroup(
			genrePanelLayout.createParallelGroup(Alignment.CENTER)
				.addGroup(genrePanelLayout.createSequentialGroup()
				.addGap(2)
					.addContainerGap(10, Short.MAX_VALUE)
					.addComponent(genButtons[5], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 3, 3)
					.addComponent(genButtons[2], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, 3, 3)
                    .addComponent(genButtons[0], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, 3, 3)
					.addComponent(genButtons[1], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 3, 3)
					.addComponent(genButtons[3], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 3, 3)
					.addComponent(genButtons[4], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(10, Short.MAX_VALUE))
		);
		// A 2 px top gap, the buttons in a non-resizable parallel group, then a flexible bottom
		// gap of at least 4 px.
		genrePanelLayout.setVerticalGroup(
				genrePanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, genrePanelLayout.createSequentialGroup()
				.addGap(2)
					.addGroup(genrePanelLayout.createParallelGroup(Alignment.LEADING, false)
					.addComponent(genButtons[0], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(genButtons[1], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(genButtons[2], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(genButtons[3], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(genButtons[4], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(genButtons[5], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					
					)
				.addContainerGap(4, Short.MAX_VALUE))
		);

		// GENRE MAIN PANEL //
		GroupLayout gnMainPanelLayout = new GroupLayout(genreSectionPanel);
		// The header stays at its preferred height and the genre scroll pane takes all remaining
		// height and width.
		genreSectionPanel.setLayout(gnMainPanelLayout);
		gnMainPanelLayout.setHorizontalGroup(
				gnMainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(genreHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(genreHolder, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
		);
		gnMainPanelLayout.setVerticalGroup(
				gnMainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gnMainPanelLayout.createSequentialGroup()
				.addComponent(genreHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(genreHolder, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
		);
		// Genre section on top of the vertical split, library pane below it.
		jSplitPane2.setTopComponent(genreSectionPanel);

		// LIBRARY HOLDER //
		libraryHolder.setBorder(null);
		JScrollBar sb = new JScrollBar(JScrollBar.VERTICAL);
		// The library scroll bar's preferred height is two items plus 10 px.
		sb.setSize(JaTheme.itemHeight, JaTheme.itemHeight*2+10);
		sb.setPreferredSize(sb.getSize());
		sb.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
		sb.setBorder(null);

		sb.setOpaque(false);
		libraryHolder.setVerticalScrollBar(sb);
		libraryHolder.setOpaque(false);
		libraryHolder.getViewport().setOpaque(false);

		jSplitPane2.setBottomComponent(libraryHolder);

		// PLAYLIST HOLDER //
		playlistHolder.setBorder(null);
		JScrollBar sb1 = new JScrollBar(JScrollBar.VERTICAL);
		sb1.setSize(JaTheme.itemHeight, 100);
		sb1.setPreferredSize(sb1.getSize());
		sb1.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
		sb1.setOpaque(false);
		sb1.setBorder(null);
		playlistHolder.setVerticalScrollBar(sb1);
		playlistHolder.setOpaque(false);
		playlistHolder.getViewport().setOpaque(false);
		JPanel playlistSectionPanel = new JPanel();
		playlistSectionPanel.setName("playlistSectionPanel");
		// The playlist section starts as wide as the whole outer split minus 20 px; the split pane
		// trims it to the right side.
		playlistSectionPanel.setSize(jSplitPane1.getWidth()-20, jSplitPane1.getHeight()/2-20);
		playlistSectionPanel.setPreferredSize(playlistSectionPanel.getSize());
		JaTheme.setPanelUI(playlistSectionPanel);

		JPanel playlistHeaderPanel = new JPanel();
		playlistHeaderPanel.setName("playlistHeaderPanel");
		playlistHeaderPanel.setSize(playlistSectionPanel.getWidth(), JaTheme.itemHeight+6);
		playlistHeaderPanel.setPreferredSize(playlistHeaderPanel.getSize());
		JaTheme.setPanelUI(playlistHeaderPanel);

		// Every header button starts as an item-height square; fixed slots other than 0 and 5 get
		// the empty-button icon.
		for (int i=0; i<playlistButtons.length; i++){
			playlistButtons[i] = new JaButton();
			playlistButtons[i].setSize(JaTheme.itemHeight-0, JaTheme.itemHeight-0);
			playlistButtons[i].setPreferredSize(playlistButtons[i].getSize());
			JaTheme.setButtonUI(playlistButtons[i]);
			if (i!=5 && i!=0){
				if (i<7) playlistButtons[i].setIcon(JaTheme.BUTTON_EMPTY);
			}
			if (i>=7){
				// Defined buttons are indexed from slot 7, so slot i reads configured entry i-7.
				DefinedButton db=Main.appConfig.getDefinedButtons().get(i-7);
				if (db!=null){
					if (db.getTitle()!=null&&!db.getTitle().isEmpty()){
						playlistButtons[i].setText(db.getTitle());
						// A title longer than one character widens the button to 10 px plus 10 per
						// character, e.g. "JAZZ" gives 50 px.
						if (db.getTitle().length()>1){
							playlistButtons[i].setSize(10+10*db.getTitle().length(), JaTheme.itemHeight);
							playlistButtons[i].setPreferredSize(playlistButtons[i].getSize());
						}
					}
					if (db.getMode()!=null&&!db.getMode().isEmpty()){
						// Only mode "playnow", compared ignoring case, gets an action; a defined
						// button with any other mode does nothing when clicked.
						if (db.getMode().equalsIgnoreCase("playnow")){
							// Final copy so the anonymous listener can capture the configured item
							// for DefinedButtonPlayNow.
							final Object itemul=db.getItem();
							playlistButtons[i].addActionListener(new ActionListener(){
								public void actionPerformed(ActionEvent e){
									DefinedButtonPlayNow(itemul);
								}
							});
						}
					}
				}
			}
		}
		playlistButtons[4].setText("CLR");
		playlistButtons[5].setRolloverEnabled(false);
		playlistButtons[0].setRolloverEnabled(false);
		// The shuffle button is widened to two items and labelled only when the shuffle icon is
		// loaded.
		if (JaTheme.SHUFFLE_ICON!=null) {
			playlistButtons[5].setSize(JaTheme.itemHeight*2, JaTheme.itemHeight-0);
			playlistButtons[5].setText(Translator.TranslateString(PhrasesConstants.PHRASES[483]));
			playlistButtons[5].setPreferredSize(playlistButtons[5].getSize());
		}
		playlistButtons[0].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[519]));
		// History button is four items wide and shows its label both as text and as tooltip.
		playlistButtons[0].setSize(JaTheme.itemHeight*4, JaTheme.itemHeight-0);
		playlistButtons[0].setText(Translator.TranslateString(PhrasesConstants.PHRASES[519]));
		playlistButtons[0].setPreferredSize(playlistButtons[0].getSize());
		playlistButtons[1].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[433]));
		playlistButtons[5].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[143]));
		playlistButtons[6].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[468]));
		// Request counter starts at "0" and is shown only when the requester module is on;
		// setRequestButtonStatus updates both later.
		playlistButtons[6].setText("0");
		playlistButtons[6].setVisible(Main.isRequesterModuleOn());
		playlistButtons[3].setIcon(JaTheme.GENRE_BUTTON);
		playlistButtons[3].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[265]));
		// Show-genres button reflects the stored flag even though it is hidden just below.
		playlistButtons[3].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenres());
		// CLR resets the add-to-queue counter, notifies musicData and clears the playlist, but
		// only when the room has a playlist.
		playlistButtons[4].addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e){
                        hideAutoWordsIfVisible();
                        if (Main.jaRoomInstances.get(Main.currentRoomId).playList!=null) {
							JaMainForm.addToPQIterator=0;
							Main.musicData.CLRPressed(Main.currentRoomId);
							Main.jaRoomInstances.get(Main.currentRoomId).playList.clear();
						}
					}
                });
		// Toggles the history popup: an open one is hidden and dropped, otherwise a new one opens;
		// nothing happens when the room has no history.
		playlistButtons[0].addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
					if (Main.jaRoomInstances.get(Main.currentRoomId).playList!=null){
						ArrayList<SoundSource> pqHistory = Main.jaRoomInstances.get(Main.currentRoomId).getHistory();
						if (pqHistory!=null&&pqHistory.size()>0){
							if (historyPopup!=null&&historyPopup.isVisible()){
								historyPopup.setVisible(false);
								historyPopup=null;
							}else{
								// The popup opens one item height below the button's screen
								// position.
								Point pp=playlistButtons[0].getLocationOnScreen();
								pp.setLocation(pp.getX(), pp.getY()+JaTheme.itemHeight);
								historyPopup = new HistoryPopup(pp);
							}
						}
					}
				}
			});

		// Flips showGenres, saves, syncs the button and calls remakeDividers, which puts the
		// horizontal divider at half the width or at 0.
		playlistButtons[3].addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        hideAutoWordsIfVisible();
                        Main.appConfig.getRooms().get(Main.currentRoomId).setShowGenres(!Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenres());
                        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
						playlistButtons[3].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenres());
                        remakeDividers();
                    }
                });
		// Shuffle button delegates all state changes to toggleShuffleButton after hiding
		// suggestions.
		playlistButtons[5].addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        hideAutoWordsIfVisible();
                        toggleShuffleButton();
                    }
                });

		// Shows the existing requests window, or creates one when none exists yet.
		playlistButtons[6].addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        hideAutoWordsIfVisible();
                        if (Main.jaRequester!=null) Main.jaRequester.setVisible(true);
                        else Main.jaRequester = new JaRequests();
                    }
                });

		// SEARCH FIELD //
		searchField.setHasAutocomplete(true);
		searchField.setIconType(2);
		searchField.setWatermarkText(Translator.TranslateString(PhrasesConstants.PHRASES[480]));
		searchField.setFocusable(true);

		// On mouse release a pending addSpace flag is cleared first, so at most one space is
		// appended per flag.
		searchField.addMouseListener(new MouseAdapter(){ 

			@Override 
			public void mouseReleased(MouseEvent e){ 
               if (addSpace) {
                   addSpace = false;
                   // A space is appended only when the caret is at or one before the end, e.g.
                   // text "abc" with the caret at 2 or 3; any exception from setting text or caret
                   // is ignored.
                   if (!searchField.getText().isEmpty() && searchField.getCaretPosition() >= searchField.getDocument().getLength() - 1) {
                       try {
                           searchField.setText(searchField.getText() + " ");
                           searchField.setCaretPosition(searchField.getDocument().getLength());
                       } catch (Exception ex) {

                       }
                   }
               }
			} 

			@Override
			public void mouseExited(MouseEvent e){
			}

		});
		searchField.addMouseMotionListener(new MouseMotionListener(){
			@Override
			public void mouseDragged(MouseEvent e){

			}

			@Override
			public void mouseMoved(MouseEvent e){
					// The text box decides from the mouse position whether to show a hand cursor.
					searchField.checkForHandCursor(e);
			}
		});
		// Enter closes the on-screen keyboard and searches, Escape closes the keyboard and the
		// suggestions, any other key follows the same debounce or history-only rule as raiseChange
		// codes 2 and 3.
		searchField.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent evt){
				if (evt != null && evt.getKeyCode() == KeyEvent.VK_ENTER) {
					if (JaTheme.internalKeyboard != null) {JaTheme.internalKeyboard.dispose();}
					goSearch("0");
				} else if (evt != null && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
					if (JaTheme.internalKeyboard != null) {JaTheme.internalKeyboard.dispose();}
					if (autoWords!=null&&autoWords.isVisible())autoWords.setVisible(false);
				} else {
					String val = searchField.getText();
					if (!val.isEmpty()&&val.length()>=1){
						delayedAutocomplete();
					}else{
						prevVal="";
						startWorking(null,5);
					}
				}
			}
		});

		// PLAYLIST SECTION //
		GroupLayout headerPanelLayout = new GroupLayout(playlistHeaderPanel);
		playlistHeaderPanel.setLayout(headerPanelLayout);
		// Header row: 2 px gap, search field, history button, slot 1, a flexible gap of at least
		// half an item pushing the rest right, CLR, slot 3, defined buttons, a 3 px gap, shuffle
		// and the request counter.
		GroupLayout.SequentialGroup hSeq = headerPanelLayout.createSequentialGroup();
		hSeq.addGap(2);
		// Minimum and maximum tied to the preferred size with SEARCH_WIDTH as preferred fixes the
		// search field at 240 px.
		hSeq.addComponent(searchField, GroupLayout.PREFERRED_SIZE, SEARCH_WIDTH, GroupLayout.PREFERRED_SIZE);
		hSeq.addPreferredGap(ComponentPlacement.RELATED);
		hSeq.addComponent(playlistButtons[0], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		hSeq.addPreferredGap(ComponentPlacement.RELATED);

		hSeq.addComponent(playlistButtons[1], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		hSeq.addContainerGap(JaTheme.itemHeight/2, Short.MAX_VALUE);
		hSeq.addComponent(playlistButtons[4], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		hSeq.addPreferredGap(ComponentPlacement.RELATED);
		hSeq.addComponent(playlistButtons[3], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		// Defined buttons follow slot 3 in configuration order, each after a related gap.
		if (playlistButtons.length>7) {
			for(int i=7;i<playlistButtons.length;i++) {
				hSeq.addPreferredGap(ComponentPlacement.RELATED);
				hSeq.addComponent(playlistButtons[i], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		hSeq.addPreferredGap(ComponentPlacement.RELATED ,3,3);
		hSeq.addComponent(playlistButtons[5], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		hSeq.addPreferredGap(ComponentPlacement.RELATED);
		hSeq.addComponent(playlistButtons[6], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		headerPanelLayout.setHorizontalGroup(
				headerPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(hSeq)
		);
		// Vertical layout: 2 px top gap, all header components in one non-resizable group, then a
		// flexible bottom gap of at least 4 px, aligned to the trailing edge.
		GroupLayout.ParallelGroup vParallel = headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup vSeq = headerPanelLayout.createSequentialGroup();
		vSeq.addGap(2);
		GroupLayout.ParallelGroup vInner = headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false);
		// The search field's preferred height is one item height; the buttons use their own
		// preferred sizes.
		vInner.addComponent(searchField, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE);
		vInner.addComponent(playlistButtons[0], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		vInner.addComponent(playlistButtons[1], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		vInner.addComponent(playlistButtons[5], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		vInner.addComponent(playlistButtons[3], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		vInner.addComponent(playlistButtons[4], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		vInner.addComponent(playlistButtons[6], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (playlistButtons.length>7) {
			for(int i=7;i<playlistButtons.length;i++) {
				vInner.addComponent(playlistButtons[i], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		vSeq.addGroup(vInner);
		vSeq.addContainerGap(4, Short.MAX_VALUE);
		vParallel.addGroup(GroupLayout.Alignment.TRAILING, vSeq);
		headerPanelLayout.setVerticalGroup(vParallel);

		// Hides slots 1 and 2; GroupLayout honours visibility by default, so hidden components
		// take no space in the row.
		for (int i=1; i<3; i++){
			playlistButtons[i].setVisible(false);
		}
		playlistButtons[3].setVisible(false);
		GroupLayout playlistPanelLayout = new GroupLayout(playlistSectionPanel);
		playlistSectionPanel.setLayout(playlistPanelLayout);
		playlistPanelLayout.setHorizontalGroup(
				playlistPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(playlistHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(playlistHolder, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// The header keeps its own height (-1 is GroupLayout's default size) and the playlist
		// scroll pane fills the rest.
		playlistPanelLayout.setVerticalGroup(
				playlistPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(playlistPanelLayout.createSequentialGroup()
				.addComponent(playlistHeaderPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addComponent(playlistHolder, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// Playlist section on the right, the genre/library split on the left.
		jSplitPane1.setRightComponent(playlistSectionPanel);
		jSplitPane1.setLeftComponent(jSplitPane2);

		// BACKGROUND PANEL //

		GroupLayout backgroundPanelLayout = new GroupLayout(this);
		this.setLayout(backgroundPanelLayout);
		// The outer split fills this panel; 464 and 300 are only preferred sizes and both may
		// stretch to any maximum.
		backgroundPanelLayout.setHorizontalGroup(
				backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
		);

		backgroundPanelLayout.setVerticalGroup(
				backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
		);

			playlistHolder.setBorder(null);
			libraryHolder.setBorder(null);
			genreHolder.setBorder(null);


			// The themed split pane UIs are installed after both panes have their components.
			jSplitPane1.setUI(new JaSplitPaneUI(jSplitPane1));

			jSplitPane2.setUI(new JaSplitPaneUI(jSplitPane2));
			// Each scroll pane shows the current room's list with a TouchHandler attached; for the
			// playlist the handler uses the playlist's own song list and holder instead of
			// playlistHolder.
			genreHolder.setViewportView(Main.jaRoomInstances.get(Main.currentRoomId).genreList);
			new TouchHandler(Main.jaRoomInstances.get(Main.currentRoomId).genreList,genreHolder);
			libraryHolder.setViewportView(Main.jaRoomInstances.get(Main.currentRoomId).libraryList);
			new TouchHandler(Main.jaRoomInstances.get(Main.currentRoomId).libraryList,libraryHolder);
			playlistHolder.setViewportView(Main.jaRoomInstances.get(Main.currentRoomId).playList);
			new TouchHandler(Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList(),Main.jaRoomInstances.get(Main.currentRoomId).playList.getHolder());

			genreHolder.getViewport().setOpaque(false);
			libraryHolder.getViewport().setOpaque(false);
			playlistHolder.getViewport().setOpaque(false);
			// One wheel unit scrolls ten rows, e.g. a 30 px cell height gives 300 px per unit.
			libraryHolder.getVerticalScrollBar().setUnitIncrement(Main.jaRoomInstances.get(Main.currentRoomId).libraryList.getFixedCellHeight()*10);
			playlistHolder.getVerticalScrollBar().setUnitIncrement(Main.jaRoomInstances.get(Main.currentRoomId).playList.getFixedCellHeight()*10);
			// The search field starts hidden, and with visibility honoured it takes no room in the
			// header.
			searchField.setVisible(false);

	}

	/**
	 * Applies the side effects of the room's current DJ flag without changing the flag: in DJ mode
	 * genre images go off, button 3 appears and ABC turns on, otherwise ABC turns off, then saves,
	 * syncs button 3 and recomputes dividers.
	 */
	public void toggleDJMode(){
		if (Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode()){
            Main.appConfig.getRooms().get(Main.currentRoomId).setGenreImagesOn(false);
			Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("PlaylistQueuePanel.init 2");
            genButtons[0].setSelected(false);
            genButtons[3].setVisible(true);
			Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistABCOn(true);
        }else{
			Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistABCOn(false);
        }

        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
		genButtons[3].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isPlaylistABCOn());
        remakeDividers();
    }

	/**
	 * Turns shuffle off for the current room, saves, deselects the shuffle button and re-sorts the
	 * room's songs with false.
	 */
	public void shutOffShuffle(){
		Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistShuffleOn(false);
		Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
		playlistButtons[5].setSelected(false);
        Main.musicData.sortSongsInRoom(Main.currentRoomId,false);
	}

	/**
	 * rIT is a position in Main.jaRoomInstances, not a room id; the config is addressed through
	 * getID(), and the shuffle button only changes when that id is the current room.
	 */
	public void toggleShuffleButtonForRoomIteration(int rIT){
		if (Main.jaRoomInstances!=null){
			// An out-of-range index does nothing; a valid index always saves, even when the
			// instance or its playlist is null.
			if (rIT>=0&&rIT<Main.jaRoomInstances.size()){
				if (Main.jaRoomInstances.get(rIT)!=null&&Main.jaRoomInstances.get(rIT).playList!=null){
					if (Main.toShuffle(Main.jaRoomInstances.get(rIT).getID())){
						Main.appConfig.getRooms().get(Main.jaRoomInstances.get(rIT).getID()).setPlaylistShuffleOn(false);
						if (Main.jaRoomInstances.get(rIT).getID()==Main.currentRoomId) playlistButtons[5].setSelected(false);
					}else{
						Main.appConfig.getRooms().get(Main.jaRoomInstances.get(rIT).getID()).setPlaylistShuffleOn(true);
						if (Main.jaRoomInstances.get(rIT).getID()==Main.currentRoomId) playlistButtons[5].setSelected(true);
					}
					// Outside DJ mode the room's songs are re-sorted and its library reprocessed;
					// in DJ mode the playlist is shuffled only if toShuffle, asked again after the
					// flag was written, reports shuffle.
					if (!Main.appConfig.getRooms().get(Main.jaRoomInstances.get(rIT).getID()).isDjMode()){
						Main.musicData.sortSongsInRoom(Main.jaRoomInstances.get(rIT).getID(),true);
						Main.jaRoomInstances.get(rIT).libraryList.startProcessing("PlaylistQueuePanel.toggleShuffleButton");
					}else{
						if (Main.toShuffle(Main.jaRoomInstances.get(rIT).getID())) 	Main.jaRoomInstances.get(rIT).playList.shuffle();
					}
				}
				Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
			}
		}
	}

	/**
	 * Does nothing unless a room is current and has a playlist; turning shuffle on also turns ABC
	 * off and deselects the ABC button, and both branches keep the playlist editor's shuffle
	 * button in step.
	 */
	public void toggleShuffleButton(){
        if (Main.currentRoomId>=0&&Main.jaRoomInstances.get(Main.currentRoomId).playList!=null){
            if (Main.toShuffle(Main.currentRoomId)){
				Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistShuffleOn(false);
				Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
				playlistButtons[5].setSelected(false);
				if (Main.jaMainForm!=null&&Main.jaMainForm.playlistEditor!=null) Main.jaMainForm.playlistEditor.setShuffleButton(false);
            }else{
				Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistShuffleOn(true);
				Main.appConfig.getRooms().get(Main.currentRoomId).setPlaylistABCOn(false);
				Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
				genButtons[4].setSelected(false);
				playlistButtons[5].setSelected(true);
				if (Main.jaMainForm!=null&&Main.jaMainForm.playlistEditor!=null) Main.jaMainForm.playlistEditor.setShuffleButton(true);
			}
			// In DJ mode the library is re-sorted and reprocessed; otherwise the playlist is
			// shuffled only when toShuffle reports shuffle after the change.
			if (Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode()){
                Main.musicData.sortSongsInRoom(Main.currentRoomId,true);
				Main.jaRoomInstances.get(Main.currentRoomId).libraryList.startProcessing("PlaylistQueuePanel.toggleShuffleButton");
			}else{
                if (Main.toShuffle(Main.currentRoomId)){
                    Main.musicData.sortSongsInRoom(Main.currentRoomId, true);
					Main.jaRoomInstances.get(Main.currentRoomId).playList.shuffle();
				}
            }
		}
	}

	private void clearSearchContent(){
	}

	/**
	 * Only threadNumber 5 starts work; any other number, such as the 1 passed from gotResult,
	 * starts nothing.
	 */
	private void startWorking(final Object what,int threadNumber){
		if (threadNumber==5){
			if (runner5!=null){
				if (runner5.isAlive()){
					try{
						// interrupt only requests a stop, and the field is cleared whether or not
						// the old thread was alive.
						runner5.interrupt();
					}catch(Exception e){
					}
				}
				runner5=null;
			}
			runner5 = new Thread(){
				public void run(){
					// A non-null value that is not a JSONObject is dropped; null builds the
					// history-only suggestion list.
					if (what!=null) {
						if (what instanceof JSONObject) processAutoCompleteNormal((JSONObject) what);
					}
					else processAutoCompleteNormal((JSONObject)null);
				}
			};
			runner5.start();
		}
	}
	/**
	 * Hides suggestions, passes the current text and s to the main form's search, then clears the
	 * field.
	 */
	private void goSearch(String s){
        if (autoWords!=null&&autoWords.isVisible()) autoWords.setVisible(false);
		if (Main.jaMainForm!=null) Main.jaMainForm.delegateSearch(searchField.getText(),s);
		searchField.setText("");
		if (Main.jaRoomInstances.get(Main.currentRoomId).isAutoHomeAfterSearchedDownload()){
		}
	}

	/**
	 * Each call cancels the pending lookup and schedules a new one 300 ms later, so quickly typing
	 * "abc" triggers only one autoComplete, which runs on the Timer thread.
	 */
	private void delayedAutocomplete(){
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				autoComplete();
			}
		}, 300); //its in ms
	}

	/**
	 * Skips when the text is unchanged since the last lookup; prevVal stores the untrimmed text,
	 * while the server request uses the trimmed one.
	 */
	private void autoComplete(){
		String curVal = searchField.getText();
		if (!curVal.equals(prevVal)){
			prevVal = curVal;
			// Online the request goes to Main with this panel as listener and the reply arrives in
			// gotResult; offline up to 20 local results build the popup immediately.
			if (Main.hasInternetBest("Search Autocomplete")){
				curVal=curVal.trim();
				Main.requestSearchAutoComplete("0|0","0",curVal,this);
			}else{
				processAutoCompleteNormal(Main.musicData.getLocalSearchResults(curVal, 20,false));
			}
		}
	}

	/**
	 * Merges up to 10 stored autocomplete results for the current text with the raw entries, each
	 * lowercased, stripped of ".mpb", capitalized and added only if not already present.
	 */
	private void processAutoCompleteNormal(ArrayList<String> raw){
		int maxH = getHeight()-searchField.getHeight()-10;
		ArrayList<String> items = new ArrayList<>();
		items.addAll(Main.getAutoCompleteResults(searchField.getText(), 10));
		if (raw!=null&&raw.size()>0) {
			for (String vl:raw){
				if (vl!=null&&!vl.isEmpty()){
					String val = vl.toLowerCase();
					// replace removes every ".mpb" in the string, not just a trailing one.
					val = val.replace(".mpb", "");
					val = Tools.capitalizeString(val);
					if (!items.contains(val)) items.add(val);
				}
			}
		}

		checkAutowordsExistance();
		autoWords.setLocation(new Point(searchField.getLocationOnScreen().x, searchField.getLocationOnScreen().y + searchField.getHeight() + 1));
		// Height is one row of itemHeight+10 per item plus one extra row, capped at the panel
		// height minus the field and 10 px; with itemHeight 30 and 4 items that is 200 px.
		int newH = items.size() * (JaTheme.itemHeight+10) + JaTheme.itemHeight + 10;
		if (newH > maxH) newH = maxH;
		// Width is always SEARCH_WIDTH, and the popup is resized only when its height changes.
		if (newH != autoWords.getHeight()) autoWords.setSize(SEARCH_WIDTH, newH);
		autoWords.loadData(items);
		// An empty item list hides the popup; focus goes back to the search field either way.
		autoWords.setVisible(items.size() > 0);
		if (autoWords.isVisible()) {
		}
		searchField.requestFocus();
		searchField.requestFocusInWindow();
	}

	/**
	 * Creates the popup once, owned by the main form; clicks on it are handled in fireItemClicked
	 * below.
	 */
	private void checkAutowordsExistance(){
		if (autoWords == null) {
			autoWords = new S11SearchPopup(Main.jaMainForm, new Point(0,0), new Dimension(100, 10)){
				@Override
				protected void fireItemClicked(String stc){
					// The show-more entry runs the search with the current text after clearing
					// prevVal and closing the on-screen keyboard.
					if (stc.equals(JaNewSearch.SHOWMORESTRING)) {
						searchField.setText(searchField.getText());
						prevVal="";
						if(JaTheme.internalKeyboard != null) {
							JaTheme.internalKeyboard.dispose();
						}
						goSearch("0");
						searchField.requestFocus();
					} else if (stc.equals(JaNewSearch.CLEAR_HISTORY_STRING)) {
						if(JaTheme.internalKeyboard != null) {
							JaTheme.internalKeyboard.dispose();
						}
						Main.clearAutocompleteList();
						autoWords.setVisible(false);
						searchField.requestFocus();
					} else {if (!stc.contains(" - ")) {
						searchField.setText(stc + " ");
					} else {
						searchField.setText(stc);
					}
						prevVal = "";
						if (stc.contains(" - ")){
							// A " - " suggestion that is the only item in the popup is downloaded
							// straight to the playlist queue; otherwise the text is searched.
							if (autoWords.getItemsCount()==1){
								// Uppercased with ".MPB" appended when missing, e.g. "Artist -
								// Song" becomes "ARTIST - SONG.MPB".
								String item = searchField.getText().toUpperCase();
								if (!item.contains(".MPB")) item = item + ".MPB";
								DownloadItem di = new DownloadItem(item, null, false, Main.jaMainForm);
								di.setSendToPQ(true);
								Main.DownloadItem(di);
								if (autoWords!=null&&autoWords.isVisible()) autoWords.setVisible(false);
								searchField.setText("");
							}else goSearch("0");
						}else{
							searchField.requestFocus();
							delayedAutocomplete();
						}
					}
				}
			};
			autoWords.setFocusable(true);
		}
	}
	/**
	 * Does nothing when no room is current; otherwise recomputes dividers, then syncs buttons.
	 */
	public void refreshPQPanel(){
        if (Main.currentRoomId<0) return;	
		remakeDividers();
		updateButtons();
	}

	public JScrollPane getGenreHolder(){
		return genreHolder;
	}

	public JScrollPane getLibraryHolder(){
		return libraryHolder;
	}

	public JScrollPane getPlaylistHolder(){
		return playlistHolder;
	}

	/**
	 * After resizing, the genre list recomputes its selected height, but only when a room is
	 * current and the genre pane exists.
	 */
	@Override
	public void setSize(Dimension d){
		super.setSize(d);
		 if (Main.currentRoomId>=0){
            if (genreHolder!=null) Main.jaRoomInstances.get(Main.currentRoomId).genreList.refreshSelectedGenreListHeight();
        }

	}

	/**
	 * Resizes the outer split to the panel minus 10 px with its divider at half width and gives
	 * the inner split 200 px by the panel height minus 12.
	 */
	public void repositionDividers(){
		hideAutoWordsIfVisible();
		jSplitPane1.setSize(getWidth()-10, getHeight()-10);
		jSplitPane1.setPreferredSize(jSplitPane1.getSize());
		jSplitPane1.setMinimumSize(jSplitPane1.getSize());
		jSplitPane1.setMaximumSize(jSplitPane1.getSize());
		jSplitPane1.setDividerLocation(calculateDivider1Location());
		jSplitPane2.setSize(200, getHeight()-12);
		jSplitPane2.setPreferredSize(jSplitPane2.getSize());
		jSplitPane2.setMinimumSize(jSplitPane2.getSize());
		jSplitPane2.setMaximumSize(jSplitPane2.getSize());

		// The divider and size work runs later on the event thread, after events already queued;
		// the playlist and its holder are reset to 200x200 preferred before the genre height
		// refresh.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				remakeDividers();
				Main.jaRoomInstances.get(Main.currentRoomId).playList.setSize(200, 200);
				Main.jaRoomInstances.get(Main.currentRoomId).playList.setPreferredSize(Main.jaRoomInstances.get(Main.currentRoomId).playList.getSize());
				playlistHolder.setSize(200, 200);
				playlistHolder.setPreferredSize(playlistHolder.getSize());
				if (Main.currentRoomId>=0&&genreHolder!=null){
				}
				if (Main.currentRoomId>=0) Main.jaRoomInstances.get(Main.currentRoomId).genreList.refreshSelectedGenreListHeight();
			}
		});
	}

	/**
	 * Returns the current room's stored genre/library ratio (room 0 when none is current), capped
	 * at 1; a stored value above 1 is written back as 1, e.g. 2 returns 1 and stores 1.
	 */
	public static double getGenreLibrarySplitRatio(){
		double val=1;
		if (Main.appConfig!=null&&Main.appConfig.getRooms()!=null&&Main.appConfig.getRooms().size()>0)  {
				int idd=0;
				if (Main.currentRoomId >= 0) idd=Main.currentRoomId;
				val = Main.appConfig.getRooms().get(idd).getSplitPane2Divider();
		}
		if (Main.currentRoomId >= 0) {
			if (val>1){
				val = 1;
				Main.appConfig.getRooms().get(Main.currentRoomId).setSplitPane2Divider(1);
			}			
		}else{
				val=1;
			}		
		
		return val;
	}

	/**
	 * Brings the buttons in line with the current room: CLR visibility and DJ selection from the
	 * DJ flag, shuffle from toShuffle.
	 */
	public void updateButtons(){
        playlistButtons[4].setVisible(Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode());
        playlistButtons[5].setSelected(Main.toShuffle(Main.currentRoomId));
        genButtons[1].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode());
        if (Main.currentRoomId>=0){
            Main.jaRoomInstances.get(Main.currentRoomId).genreList.refreshSelectedGenreListHeight();
        }
		// Genre images are forced on in the room settings and on the button; this write is not
		// saved to file here.
		Main.appConfig.getRooms().get(Main.currentRoomId).setGenreImagesOn(true);
		genButtons[0].setSelected(true);
		if (!Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode()){
			// The genre pane scrolls two items plus 12 px per unit outside DJ mode and one item
			// height in DJ mode.
			genreHolder.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight*2+12);
		}else{
			genreHolder.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight);
		}
        // The rating button is updated, and the library reprocessed, only when the button
        // disagrees with the stored flag.
        if (genButtons[2].isSelected()!=Main.appConfig.getRooms().get(Main.currentRoomId).isNewRatingsOn()){
            genButtons[2].setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isNewRatingsOn());
            if (Main.appConfig.getRooms().get(Main.currentRoomId).isNewRatingsOn()) genButtons[2].setIcon(JaTheme.RATED_BUTTON);
            else genButtons[2].setIcon(JaTheme.UNRATED_BUTTON);
            if (Main.jaRoomInstances.get(Main.currentRoomId).libraryList!=null) Main.jaRoomInstances.get(Main.currentRoomId).libraryList.startProcessing("PlaylistQueuePanel.init remote update");
        }
    }

	/**
	 * Opens the requests window when requests are active, the count is not "0" and it differs from
	 * the count shown, e.g. showing "2" and receiving "3"; the button then takes the new
	 * visibility and text.
	 */
	public void setRequestButtonStatus(String val,boolean st){
		if (st&&!val.equals("0")) {
			if (!val.equals(playlistButtons[6].getText())) {
				if (Main.jaRequester!=null) Main.jaRequester.setVisible(true);
				else Main.jaRequester = new JaRequests();
			}
		}
		playlistButtons[6].setVisible(st);
		playlistButtons[6].setText(val);
		repaint();
	}

	/**
	 * Hands the request entries to the requests window only when it exists.
	 */
	public void setRequesterData(ArrayList<JSONObject> dta){
		if(Main.jaRequester!=null) Main.jaRequester.fillUpData(dta);
	}

	/**
	 * Screen position of the playlist pane's top-left corner, moved down by itemHeight-8; (0,0)
	 * when the pane is null.
	 */
	public java.awt.Point getPlaylistFirstItemLocation(){
		java.awt.Point p = new java.awt.Point(0, 0);
		if (playlistHolder != null) {
			p = playlistHolder.getLocationOnScreen();
			p.y += JaTheme.itemHeight- 8;
		}
		return p;
	}

	/**
	 * True only when the playlist pane's vertical scroll value is 0.
	 */
	public boolean isPlaylistScrollOnTop(){
		if (playlistHolder!=null){
			return playlistHolder.getVerticalScrollBar().getValue()==0;
		}
		return false;
	}

	/**
	 * JSON form of the suggestion builder: server entries sit under "results" keyed "1" to "n" in
	 * order, each with a "name", e.g. {"1":{"name":"Abc.mpb"}} yields "Abc".
	 */
	private void processAutoCompleteNormal(JSONObject raw){
		int maxH = getHeight()-searchField.getHeight()-10;
		ArrayList<String> items = new ArrayList<>();
		items.addAll(Main.getAutoCompleteResults(searchField.getText(), 10));
		if (raw!=null&&raw.length()>0&&raw.has("results")){
			JSONObject results = raw.getJSONObject("results");
			if (results!=null&&results.length()>0) {
				for (int i = 0; i < results.length(); i++) {
					// Keys are looked up by position, so results must be numbered contiguously
					// from "1"; org.json's getJSONObject throws for a missing key.
					JSONObject jso = results.getJSONObject(Integer.toString(i + 1));
					if (jso != null && jso.has("name")) {
						String val = jso.getString("name").toLowerCase();
						val = val.replace(".mpb", "");
						val = Tools.capitalizeString(val);
						if (!items.contains(val)) items.add(val);
					}
				}
			}
		}

		// Popup placement, sizing and visibility follow the same rules as the list-based builder
		// above.
		checkAutowordsExistance();
		autoWords.setLocation(new Point(searchField.getLocationOnScreen().x, searchField.getLocationOnScreen().y+searchField.getHeight() + 1));
		int newH = items.size()*(JaTheme.itemHeight+10)+JaTheme.itemHeight+10;
		if (newH > maxH) newH=maxH;
		if (newH != autoWords.getHeight()) autoWords.setSize(SEARCH_WIDTH, newH);
		autoWords.loadData(items);
		autoWords.setVisible(items.size() > 0);
		if (autoWords.isVisible()) {
			
		}
		searchField.requestFocus();
		searchField.requestFocusInWindow();
	}

	/**
	 * Ignores empty results and those NetQueue.isInternet rejects; the command key is removed
	 * before dispatch, and "0003" is only stripped.
	 */
	@Override
	public void gotResult(PropertyList result){
		if (result!=null&&!result.isEmpty()){
			if (!NetQueue.isInternet(result)) return;
			if (result.containsKey("command")){
				if (result.getProperty("command").equals("6832")){
					result.remove("command");
					// Passes the property list to slot 5, where startWorking only acts on
					// JSONObject values.
					startWorking(result,5);
				}else if (result.getProperty("command").equals("6835")){
					result.remove("command");
					startWorking(result,1);
				}else if (result.getProperty("command").equals("0003")){
					result.remove("command");
				}
			}
		}
	}

	/**
	 * Same filtering as the property-list form; "6832" builds the suggestions directly on the
	 * calling thread.
	 */
	@Override
	public void gotResult(JSONObject result){
		if (result!=null&&result.length()>0){
			if (!NetQueue.isInternet(result)) return;
			if (result.has("command")){
				if (result.getString("command").equals("6832")) {
					result.remove("command");
					processAutoCompleteNormal(result);
				} else if (result.getString("command").equals("6835")) {
					result.remove("command");
					startWorking(result,1);
				} else if (result.getString("command").equals("0003")) {
					result.remove("command");
				} else if (result.getString("command").equals("0004")) {
					result.remove("command");
					// "0004" wraps the whole result under "results", giving it the shape the JSON
					// suggestion builder reads, before handing it to slot 1.
					Map<String, Object> mp = new HashMap<>();
					mp.put("results",result);
					JSONObject jso=new JSONObject(mp);
					startWorking(jso,1);
				}
			}
		}
	}

	/**
	 * Clears the rating toggle and turns newRatingsOn off for every non-null room instance, saving
	 * once per room and reprocessing each room's library.
	 */
	public void deselectRatedToAllIntances(){
		genButtons[2].setSelected(false);
		genButtons[2].setIcon(JaTheme.UNRATED_BUTTON);
		for (JaRoomInstance jri:Main.jaRoomInstances){
			if (jri!=null){
				Main.appConfig.getRooms().get(jri.getID()).setNewRatingsOn(false);
				Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
				if (jri.libraryList!=null) jri.libraryList.startProcessing("deselectRatedToAllInstances");
			}
		}
	}
	/**
	 * Scrolls the current room playlist's own holder to the top.
	 */
	public void  setPQScrollOnTop(){
		Main.jaRoomInstances.get(Main.currentRoomId).playList.getHolder().getVerticalScrollBar().setValue(0);
	}

	/**
	 * Hides suggestions and closes the on-screen keyboard; most button handlers call this first.
	 */
	public void hideAutoWordsIfVisible(){
		if (autoWords!=null&&autoWords.isVisible()) autoWords.setVisible(false);
		if(JaTheme.internalKeyboard != null) {
			JaTheme.internalKeyboard.dispose();
		}
	}

	/**
	 * In DJ mode a ratio of 1 puts the inner divider at half height and stores 2, any other ratio
	 * places it at height/ratio; e.g. a 700 px pane gives 350.
	 */
	public void remakeDividers(){
		double val=getGenreLibrarySplitRatio();
		if (Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode()){
			if (val==1){
				jSplitPane2.setDividerLocation(jSplitPane2.getHeight()/2);
				Main.appConfig.getRooms().get(Main.currentRoomId).setSplitPane2Divider(2);
			}else{
				jSplitPane2.setDividerLocation((int)(jSplitPane2.getHeight()/val));
			}
		}else{
			// Outside DJ mode the divider goes 10 px below the pane's height, so the genre section
			// fills it and the library is hidden; the ratio 1 is stored unless both were already
			// set.
			if (val!=1||jSplitPane2.getDividerLocation()!=jSplitPane2.getHeight()+10){
				jSplitPane2.setDividerLocation(jSplitPane2.getHeight()+10);
				Main.appConfig.getRooms().get(Main.currentRoomId).setSplitPane2Divider(1);
			}
		}

		// Show-genres puts the outer divider at half width, only once the main form exists;
		// otherwise it moves to 0, giving the playlist the whole width.
		if(Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenres()){
			if (Main.jaMainForm!=null) jSplitPane1.setDividerLocation(calculateDivider1Location());
		}else{
			jSplitPane1.setDividerLocation(0);
		}
	}
	
	/**
	 * Builds a song from Main.MUSIC_FOLDER plus the item's text, inserts it at playlist position
	 * 1, skips so it plays, then mirrors the playlist; a null item does nothing.
	 */
	private void DefinedButtonPlayNow(Object item) {
		if (item!=null) {
			String songPath = Main.MUSIC_FOLDER+item.toString();
			SoundSource ss = new SoundSource(new File(songPath),null);
			JaSongItem jsi = new JaSongItem(ss,3);
			Main.jaRoomInstances.get(Main.currentRoomId).playList.addItemAt(jsi, 1,false);
			Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("Defined Buttons - Play now");
			Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
		}
	}
	/**
	 * Popup that lists the room's play history: clicking an entry plays it next, dragging one onto
	 * the playlist or genre list hands it to Main.dragWasMade.
	 */
	class HistoryPopup extends JPopupMenu implements ActionListener{


		/**
		 * Reference taken at construction; the menu is built from it once in fillWithItems.
		 */
		private ArrayList<SoundSource> history;

		private static final int WINDOW_WIDTH=400;

		/**
		 * A single pair of listeners is shared by every history item and keeps drag state in the
		 * fields below.
		 */
		private final MouseMotionListener mouseMotionListener;
		private final MouseListener mouseListener;
		private boolean mouseDown;
		private boolean mouseDragging;
		private SoundSource draggedSong;

		/**
		 * History is read only when the room has a playlist; both listeners must exist before
		 * createPopup, because fillWithItems attaches them to each item.
		 */
		public HistoryPopup(Point p){
			if (Main.jaRoomInstances.get(Main.currentRoomId).playList!=null) history=Main.jaRoomInstances.get(Main.currentRoomId).getHistory();
			mouseDown=false;
			mouseDragging=false;
			draggedSong=null;
			mouseListener = new MouseListener() {
				@Override
				public void mouseClicked(MouseEvent e) {

				}

				@Override
				public void mousePressed(MouseEvent e) {
					mouseDown = true;
					try {
						int itt=Integer.parseInt(((JMenuItem)e.getSource()).getName());
						draggedSong = history.get(itt);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					mouseDown = false;
					if (mouseDragging) {
						mouseDragging = false;
						if (Main.jaMainForm != null) Main.jaMainForm.glassPane.setVisible(false);
						java.awt.Point p = e.getLocationOnScreen();
						java.awt.Point trgt = new java.awt.Point(p.x, p.y);
						SwingUtilities.convertPointFromScreen(trgt, Main.jaRoomInstances.get(Main.currentRoomId).playList);
						if (Main.jaRoomInstances.get(Main.currentRoomId).playList.contains(trgt)) {
							if (draggedSong != null)
								Main.dragWasMade(new JaSongItem(draggedSong,3), Main.jaRoomInstances.get(Main.currentRoomId).playList, p); //finished drag to playlist
						} else {
							java.awt.Point gnp = new java.awt.Point(p.x, p.y);
							SwingUtilities.convertPointFromScreen(gnp, Main.jaRoomInstances.get(Main.currentRoomId).genreList);
							if (Main.jaRoomInstances.get(Main.currentRoomId).genreList.contains(gnp)) { //finished drag to genre
								if (draggedSong != null)
									Main.dragWasMade(new JaSongItem(draggedSong,3), Main.jaRoomInstances.get(Main.currentRoomId).genreList, p);
							}
						}
						// The pressed song is cleared after every drag, whether or not it landed
						// on a target.
						draggedSong = null;
					}
				}

				@Override
				public void mouseEntered(MouseEvent e) {

				}

				@Override
				public void mouseExited(MouseEvent e) {

				}
			};


			mouseMotionListener = new MouseMotionListener() {
				@Override
				public void mouseDragged(MouseEvent e) {
					// Only drags that began with a press on an item count; the glass pane follows
					// the cursor 20 px to its left.
					if(mouseDown) {
						mouseDragging = true;
						if(Main.jaMainForm != null) {
							if (!(Main.jaMainForm.glassPane.isVisible())){
								Main.jaMainForm.glassPane.setVisible(true);
							}
							Point p = e.getLocationOnScreen();
							p.x-=20;
							p.y-=0;
							Main.jaMainForm.glassPane.setPoint(p);
							Main.jaMainForm.glassPane.repaint();
						}
					}
				}

				@Override
				public void mouseMoved(MouseEvent e) {

				}
			};
			createPopup(p);
		}
		/**
		 * Position, size and content are set before the popup is shown.
		 */
		private void createPopup(Point p){
			setLocation(p);
			setSize(computeDimension());
			setOpaque(true);
			fillWithItems();
			setVisible(true);
			requestFocus();
		}
		private void closeMe(){
			setVisible(false);
		}
		
		/**
		 * First item closes the popup and is named "closeMe"; each history entry follows, named by
		 * its index for the mouse and action handlers.
		 */
		private void fillWithItems(){
			removeAll();
			JMenuItem itme = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[519]));
			itme.setIcon(JaTheme.CLOSE_ICON);
			itme.setForeground(JaTheme.itemTextColor);
			itme.setFont(JaTheme.itemFont);
			itme.setSize(WINDOW_WIDTH,JaTheme.itemHeight);
			itme.setMaximumSize(itme.getSize());
			itme.setMinimumSize(itme.getSize());
			itme.setPreferredSize(itme.getSize());
			itme.addActionListener(this);
			itme.setOpaque(false);
			itme.setName("closeMe");
			add(itme);
			for(int i=0;i<history.size();i++) {
				String ttl = history.get(i).asFile().getName();
				// Drops the last four characters, uppercases and turns "%20" into spaces, e.g.
				// "my%20song.mp3" becomes "MY SONG"; a name shorter than four characters makes
				// substring throw.
				ttl = ttl.substring(0,ttl.length()-4).toUpperCase().replace("%20"," ");
				JMenuItem itm = new JMenuItem(ttl);
				itm.setSize(WINDOW_WIDTH,JaTheme.itemHeight);
				itm.setMaximumSize(itm.getSize());
				itm.setMinimumSize(itm.getSize());
				itm.setPreferredSize(itm.getSize());
				itm.addActionListener(this);
				itm.addMouseMotionListener(mouseMotionListener);
				itm.addMouseListener(mouseListener);
				itm.setOpaque(false);
				itm.setName(Integer.toString(i));
				itm.setUI(new JaMenuItemUI());
				add(itm);
			}
		}
		
		/**
		 * Height counts history entries only, e.g. 5 entries at 30 px give 160 px; 1 px when
		 * history is null.
		 */
		private Dimension computeDimension(){
			return new Dimension(WINDOW_WIDTH, (history!=null)?(JaTheme.itemHeight*history.size()+10):1);
		}
		
		@Override
		public void actionPerformed(ActionEvent e){
			if (e!=null&&e.getSource()instanceof JMenuItem){
				String title = ((JMenuItem)e.getSource()).getName();
				System.err.println(title);
				if (title.equalsIgnoreCase("closeMe")) {
					closeMe();
				}else{
					try{
						int itt=Integer.parseInt(title);
							System.err.println(history.get(itt).toJSON().toString());
						JaSongItem jsi = new JaSongItem(history.get(itt),3,true);
						JaMainForm.addToPQIterator=0;
						if (Main.jaRoomInstances.get(Main.currentRoomId).playList != null) {
								Main.jaRoomInstances.get(Main.currentRoomId).playList.addItemAt(jsi, 1,false);
								Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("PlaylistQueue 33");
								closeMe();
						}

					}catch(NumberFormatException ee){
						ee.printStackTrace();
					}
				}
			}
		}
	}
}
