package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.lists.JaSongList;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.JaSongItemMenu;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.configs.AppConfig;
import com.zalbetor.backsound.components.objects.graphics.JaLink;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.PlaylistEditor;
import com.zalbetor.backsound.panels.SongReport;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.StandIns;
import static com.zalbetor.backsound.UiReach.field;

/** Issue 9, jobs 1-5: library and auto-fill, the playing queue, favourites, now playing, playlists. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LibraryQueueTest {

    static JaMainForm form;
    static JaRoomInstance room;

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
        BehindTheLicence.home();
        BehindTheLicence.prepare();
        BehindTheLicence.song("POP", "ARTIST ONE - SONG A", 440, 90);
        BehindTheLicence.song("POP", "ARTIST TWO - SONG B", 330, 90);
        BehindTheLicence.song("JAZZ", "ARTIST THREE - SONG C", 550, 90);
        BehindTheLicence.song("JAZZ", "ARTIST FOUR - SONG D", 660, 90);
        BehindTheLicence.song("ROCK", "ARTIST FIVE - SONG E", 770, 90);
        // an instant-play button of the config
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        JSONObject cfg = new JSONObject(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath()));
        cfg.put("definedButtons", new JSONArray().put(new JSONObject().put("title", "B").put("mode", "playnow")
                .put("item", File.separator + "POP" + File.separator + "ARTIST TWO - SONG B.MPB")));
        Files.writeString(new File(Main.NEW_PROPERTY_FILE).toPath(), cfg.toString());
        Main.appConfig = AppConfig.CheckAndLoadAndFixNewPropertyFile();
        form = BehindTheLicence.start();
        room = Main.jaRoomInstances.get(0);
    }

    static List<String> names(List<JaSongItem> items) {
        List<String> n = new ArrayList<>();
        for (JaSongItem i : items) {
            n.add(i.getSoundSource().getFile().getName().replace(".MPB", ""));
        }
        return n;
    }

    static int indexOf(JaSongList list, String name) {
        return names(list.getItems()).indexOf(name);
    }

    static void clickGenre(String genre, boolean delete) throws Exception {
        JaSongList gl = room.genreList;
        int i = indexOf(gl, genre);
        Rectangle b = gl.getCellBounds(i, i);
        Ui.click(gl, delete ? gl.getWidth() - JaTheme.itemHeight / 2 - 2 : b.width / 3, delete ? b.y + JaTheme.itemHeight / 2 : b.y + b.height / 2);
    }

    static String phrase(int i) {
        return Translator.TranslateString(PhrasesConstants.PHRASES[i]);
    }

    static void menu(JaSongItem item, String name) throws Exception {
        Ui.edt(() -> {
            JaSongItemMenu m = new JaSongItemMenu(new Point(10, 10), item, false);
            for (Component c : m.getComponents()) {
                if (c instanceof JMenuItem && name.equals(c.getName())) {
                    ((JMenuItem) c).doClick();
                }
                if (c instanceof javax.swing.JMenu) {
                    for (Component s : ((javax.swing.JMenu) c).getMenuComponents()) {
                        if (s instanceof JMenuItem && name.equals(s.getName())) {
                            ((JMenuItem) s).doClick();
                        }
                    }
                }
            }
            m.setVisible(false);
        });
    }

    @Test
    @Order(1)
    void genresFillTheLibraryAndTheQueue() throws Exception {
        Ui.edt(form::showHideSidePanel);
        Ui.edt(((JButton) field(form, "op5"))::doClick); // SHOW GENRES
        Ui.edt(form::showHideSidePanel);
        assertTrue(Ui.waitFor(() -> names(room.genreList.getItems()).containsAll(List.of("JAZZ", "POP", "ROCK"))));

        clickGenre("POP", false);
        assertTrue(Ui.waitFor(() -> names(room.playList.getItems()).containsAll(List.of("ARTIST ONE - SONG A", "ARTIST TWO - SONG B"))));
        assertEquals(List.of("POP"), names(room.genreList.getSelectedItems()));

        // favourites only: the library keeps the rated song alone
        Main.setFileRating(new File(Main.MUSIC_FOLDER, "POP/ARTIST ONE - SONG A.MPB"), 1, false);
        clickGenre("JAZZ", false);
        assertTrue(Ui.waitFor(() -> room.playList.getItems().size() + room.libraryList.getItems().size() >= 4));
        JButton[] genButtons = (JButton[]) field(form.pqPanel, "genButtons");
        Ui.edt(genButtons[2]::doClick);
        // only rated songs; none left to show (all queued) brings the whole library back
        assertTrue(Ui.waitFor(() -> Main.appConfig.getRooms().get(0).isNewRatingsOn()
                ? !room.libraryList.getItems().isEmpty() && room.libraryList.getItems().stream().allMatch(JaSongItem::isRated)
                : room.libraryList.getItems().stream().anyMatch(i -> !i.isRated())));
        if (Main.appConfig.getRooms().get(0).isNewRatingsOn()) {
            Ui.edt(genButtons[2]::doClick);
            assertTrue(Ui.waitFor(() -> room.libraryList.getItems().stream().anyMatch(i -> !i.isRated())));
        }
    }

    @Test
    @Order(4)
    void queueMenuButtonsAndRestart() throws Exception {
        for (String genre : new String[]{"POP", "JAZZ"}) {
            if (!names(room.genreList.getSelectedItems()).contains(genre)) {
                clickGenre(genre, false); // both genres chosen
            }
        }
        List<JaSongItem> next = room.playList.getSongList().getItems(); // the songs after the one playing
        assertTrue(Ui.waitFor(() -> next.size() >= 3), () -> names(room.playList.getItems()) + " lib " + names(room.libraryList.getItems()));
        JaSongItem last = next.get(next.size() - 1);
        menu(last, phrase(462));
        assertTrue(next.get(0) == last);

        JaSongItem second = next.get(1);
        menu(second, phrase(481));
        assertTrue(next.stream().noneMatch(i -> i == second));

        File pl = new File(Main.PLAYLISTS_FOLDER, "MINE.bpl");
        assertTrue(pl.createNewFile());
        new PlaylistObject(pl).savePlaylist();
        Main.musicData.addPlaylist(pl);
        JaSongItem added = next.get(1);
        menu(added, phrase(493)); // clear the selection left by the move
        menu(added, "MINE");
        assertTrue(Ui.waitFor(() -> Files.readString(pl.toPath()).contains(added.getSoundSource().getFile().getName())));

        JaSongItem gone = next.stream().filter(i -> i.getSoundSource().getFile().getParentFile().getName().equals("JAZZ")).reduce((a, b) -> b).get();
        Ui.answerNextDialog(true, null);
        menu(gone, phrase(435));
        assertTrue(Ui.waitFor(() -> !gone.getSoundSource().getFile().exists()));

        // the config's instant-play button puts its song next and skips to it
        AbstractButton[] pb = (AbstractButton[]) field(form.pqPanel, "playlistButtons");
        Ui.settle(room);
        Ui.edt(pb[7]::doClick);
        assertTrue(Ui.waitFor(() -> room.getCurrentPlayingSource() != null
                && room.getCurrentPlayingSource().getFile().getName().equals("ARTIST TWO - SONG B.MPB")));
        assertFalse(room.getHistory().isEmpty()); // HISTORY lists what played

        boolean shuffle = Main.toShuffle(0);
        Ui.edt(pb[5]::doClick);
        assertEquals(!shuffle, Main.toShuffle(0));
        Ui.edt(() -> {
            pb[4].doClick(); // CLR
            assertTrue(room.playList.getSongList().getItems().isEmpty()); // the songs after the one playing
        });

        // what survives a restart: the chosen genres, saved in the config file
        assertTrue(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath()).contains("POP"));
    }

    @Test
    @Order(2)
    void heartMarksAFavourite() throws Exception {
        assertTrue(Ui.waitFor(() -> room.playList.getItems().size() > 0));
        JaSongList list = room.playList.getSongList();
        JaSongItem item = list.getItems().get(0);
        boolean rated = item.isRated();
        int dec = JaTheme.itemHeight + 6;
        Ui.click(list, dec + 4, list.getCellBounds(0, 0).y + dec / 2); // the heart
        assertTrue(Ui.waitFor(() -> item.isRated() != rated));
        String key = item.getSoundSource().getFile().getName().toLowerCase();
        assertEquals(!rated, Files.readString(new File(Main.RATINGS_FILE).toPath()).contains(key.replace(" ", "\\ ")));
    }

    @Test
    @Order(3)
    void nowPlayingShowsTheSongAndReportsIt() throws Exception {
        assertTrue(Ui.waitFor(() -> room.getCurrentPlayingSource() != null));
        File song = room.getCurrentPlayingSource().getFile();
        JaLink artist = (JaLink) field(form.songInfo, "artist");
        assertTrue(Ui.waitFor(() -> song.getName().startsWith(artist.getToolTipText())
                || song.getName().startsWith(artist.getText())));
        assertEquals(song.getParentFile().getName(), ((JaLink) field(form.songInfo, "genre")).getText());

        SongReport report = new SongReport(room.getCurrentPlayingSource());
        Ui.edt(() -> report.setVisible(true));
        Ui.edt(((JRadioButton[]) field(report, "reasons"))[0]::doClick);
        Ui.edt(((JButton) field(report, "send"))::doClick);
        File reports = new File(StandIns.WORK, "music/reports.jsonl");
        assertTrue(Ui.waitFor(() -> reports.isFile() && Files.readString(reports.toPath()).contains("songs/report")
                && Files.readString(reports.toPath()).contains(song.getName())));
        assertTrue(Ui.waitFor(() -> !report.isVisible()));
    }

    static <T> T find(java.awt.Container c, Class<T> type, String text) {
        for (Component x : c.getComponents()) {
            if (type.isInstance(x) && (text == null || x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))) {
                return type.cast(x);
            }
            if (x instanceof java.awt.Container && find((java.awt.Container) x, type, text) != null) {
                return find((java.awt.Container) x, type, text);
            }
        }
        return null;
    }

    static boolean noDialog() {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof java.awt.Dialog && w.isShowing()) {
                return false;
            }
        }
        return true;
    }

    @Test
    @Order(5)
    void playlistsAreMadeFilledHiddenRenamedAndDeleted() throws Exception {
        Ui.edt(() -> form.dispatchSideMenuEvent(phrase(428), false)); // MY MUSIC
        PlaylistEditor editor = (PlaylistEditor) field(form, "playlistEditor");
        JButton addNew = find(editor, JButton.class, phrase(411));
        int before = new File(Main.PLAYLISTS_FOLDER).list().length;
        Ui.answerNextDialog(true, ""); // an empty name is refused
        SwingUtilities.invokeLater(addNew::doClick);
        Thread.sleep(500);
        assertTrue(Ui.waitFor(LibraryQueueTest::noDialog));
        assertEquals(before, new File(Main.PLAYLISTS_FOLDER).list().length);
        Ui.answerNextDialog(true, "mijn lijst");
        SwingUtilities.invokeLater(addNew::doClick);
        File pl = new File(Main.PLAYLISTS_FOLDER, "MIJN LIJST.bpl");
        assertTrue(Ui.waitFor(pl::isFile));

        ArrayList<com.zalbetor.backsound.components.objects.SoundSource> songs = new ArrayList<>();
        for (String name : new String[]{"POP/ARTIST ONE - SONG A.MPB", "POP/ARTIST TWO - SONG B.MPB"}) {
            songs.add(new com.zalbetor.backsound.components.objects.SoundSource(new File(Main.MUSIC_FOLDER, name), null));
        }
        Main.addSongsToTarget(songs, new com.zalbetor.backsound.components.objects.SoundSource(pl, null)); // where a drop ends
        assertTrue(Ui.waitFor(() -> Files.readString(pl.toPath()).contains("SONG B")));
        Ui.edt(() -> editor.setSelectedPlaylist(pl));
        JaSongList inList = (JaSongList) field(editor, "list3");
        assertTrue(Ui.waitFor(() -> inList.getItems().size() == 2), () -> inList.getItems().size() + " " + names(room.genreList.getSelectedItems()));
        Ui.edt(() -> editor.propertyChange(new java.beans.PropertyChangeEvent(inList, "PLAYLIST_EDIT", inList.getItems().get(1), 3))); // its remove
        assertTrue(Ui.waitFor(() -> !Files.readString(pl.toPath()).contains("SONG B")));
        assertTrue(Files.readString(pl.toPath()).contains("SONG A"));

        Object info = field(editor, "infoPanel");
        Ui.edt(() -> editor.setSelectedPlaylist(pl));
        Ui.answerNextDialog(true, "andere naam");
        SwingUtilities.invokeLater(((JaLink) field(info, "playlistTitle"))::doClick); // rename
        File renamed = new File(Main.PLAYLISTS_FOLDER, "ANDERE NAAM.bpl");
        assertTrue(Ui.waitFor(() -> renamed.isFile() && !pl.exists()));
        assertTrue(Files.readString(renamed.toPath()).contains("SONG A"));

        Ui.edt(() -> editor.setSelectedPlaylist(renamed));
        Ui.edt(((JButton) field(info, "hidePLL"))::doClick);
        assertTrue(new JSONObject(Files.readString(renamed.toPath())).getBoolean("hidden"));

        com.zalbetor.backsound.components.lists.JaList lists = (com.zalbetor.backsound.components.lists.JaList) field(editor, "list2");
        Object item = null;
        for (int i = 0; i < lists.getItemsSize(); i++) {
            item = renamed.getPath().equals(lists.getItemAt(i).getName()) ? lists.getItemAt(i) : item;
        }
        Ui.answerNextDialog(true, null);
        Object raiser = item;
        SwingUtilities.invokeLater(() -> lists.fireEvent("PLAYLISTS", raiser, -3)); // its delete
        assertTrue(Ui.waitFor(() -> !renamed.exists()));
    }
}
