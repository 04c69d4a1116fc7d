package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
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
import static com.zalbetor.backsound.Ui.field;

/** Library and auto-fill, the playing queue, favourites, now playing, playlists. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LibraryQueueTest {

    static JaMainForm form;
    static JaRoomInstance room;

    @BeforeAll
    static void start() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        BehindTheLicence.song("POP", "ARTIST ONE - SONG A", 440, 90);
        BehindTheLicence.song("POP", "ARTIST TWO - SONG B", 330, 90);
        BehindTheLicence.song("JAZZ", "ARTIST THREE - SONG C", 550, 90);
        BehindTheLicence.song("JAZZ", "ARTIST FOUR - SONG D", 660, 90);
        BehindTheLicence.song("ROCK", "ARTIST FIVE - SONG E", 770, 90);
        // an instant-play button of the config
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        JSONObject cfg = new JSONObject(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath()));
        cfg.put("definedButtons", new JSONArray().put(new JSONObject().put("title", "E").put("mode", "playnow")
                .put("item", File.separator + "ROCK" + File.separator + "ARTIST FIVE - SONG E.MPB")));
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
        assertTrue(Ui.until(() -> names(room.genreList.getItems()).containsAll(List.of("JAZZ", "POP", "ROCK")), 30000));

        clickGenre("POP", false);
        assertTrue(Ui.until(() -> names(room.playList.getItems()).containsAll(List.of("ARTIST ONE - SONG A", "ARTIST TWO - SONG B")), 30000));
        assertEquals(List.of("POP"), names(room.genreList.getSelectedItems()));

        // favourites only: the library keeps the rated song alone
        Main.setFileRating(new File(Main.MUSIC_FOLDER, "POP/ARTIST ONE - SONG A.MPB"), 1, false);
        clickGenre("JAZZ", false);
        assertTrue(Ui.until(() -> room.playList.getItems().size() + room.libraryList.getItems().size() >= 4, 30000));
        JButton[] genButtons = (JButton[]) field(form.pqPanel, "genButtons");
        Ui.edt(genButtons[2]::doClick);
        // only rated songs; none left to show (all queued) brings the whole library back
        assertTrue(Ui.until(() -> Main.appConfig.getRooms().get(0).isNewRatingsOn()
                ? !room.libraryList.getItems().isEmpty() && room.libraryList.getItems().stream().allMatch(JaSongItem::isRated)
                : room.libraryList.getItems().stream().anyMatch(i -> !i.isRated()), 30000));
        if (Main.appConfig.getRooms().get(0).isNewRatingsOn()) {
            Ui.edt(genButtons[2]::doClick);
            assertTrue(Ui.until(() -> room.libraryList.getItems().stream().anyMatch(i -> !i.isRated()), 30000));
        }
    }

    @Test
    @Order(6)
    void queueMenuButtonsAndRestart() throws Exception {
        home();
        for (String genre : new String[]{"POP", "JAZZ"}) {
            if (!names(room.genreList.getSelectedItems()).contains(genre)) {
                clickGenre(genre, false); // both genres chosen
            }
        }
        List<JaSongItem> next = room.playList.getSongList().getItems(); // the songs after the one playing
        assertTrue(Ui.until(() -> next.size() >= 3, 30000), () -> names(room.playList.getItems()) + " lib " + names(room.libraryList.getItems()));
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
        assertTrue(Ui.until(() -> Files.readString(pl.toPath()).contains(added.getSoundSource().getFile().getName()), 30000));

        JaSongItem gone = next.stream().filter(i -> i.getSoundSource().getFile().getParentFile().getName().equals("JAZZ")).reduce((a, b) -> b).get();
        Ui.answerNextDialog(true, null);
        menu(gone, phrase(435));
        assertTrue(Ui.until(() -> !gone.getSoundSource().getFile().exists(), 30000));

        // the config's instant-play button puts its song (of a genre not chosen) next and skips to it
        AbstractButton[] pb = (AbstractButton[]) field(form.pqPanel, "playlistButtons");
        still();
        Ui.edt(pb[7]::doClick);
        assertTrue(Ui.until(() -> room.getCurrentPlayingSource() != null
                && room.getCurrentPlayingSource().getFile().getName().equals("ARTIST FIVE - SONG E.MPB"), 30000));

        // HISTORY lists what played; a song chosen there plays again
        still();
        Ui.edt(pb[0]::doClick);
        javax.swing.JPopupMenu history = (javax.swing.JPopupMenu) field(form.pqPanel, "historyPopup");
        File played = room.getHistory().stream().map(s -> s.getFile()).filter(f -> f.exists() && !f.getName().equals("ARTIST FIVE - SONG E.MPB")).findFirst().get();
        JMenuItem again = Ui.find(history, JMenuItem.class, played.getName().replace(".MPB", ""));
        assertTrue(history.isVisible() && again != null);
        Ui.edt(again::doClick);
        assertTrue(Ui.until(() -> room.getCurrentPlayingSource().getFile().equals(played) && !history.isVisible(), 10000));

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

    /** Waits for a still queue: the same song playing and the same queued and library items for 2 s. */
    static void still() throws Exception {
        Ui.settle(room);
        Object[] last = {null};
        long[] since = {0};
        assertTrue(Ui.until(() -> {
            List<Object> now = new ArrayList<>(room.playList.getSongList().getItems());
            now.addAll(room.libraryList.getItems());
            now.add(room.getCurrentPlayingSource() == null ? null : room.getCurrentPlayingSource().getFile());
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 2000;
        }, 30000));
    }

    @Test
    @Order(2)
    void heartMarksAFavourite() throws Exception {
        assertTrue(Ui.until(() -> room.playList.getItems().size() > 0, 30000));
        still();
        JaSongList list = room.playList.getSongList();
        JaSongItem item = list.getItems().get(0);
        boolean rated = item.isRated();
        int dec = JaTheme.itemHeight + 6;
        Ui.click(list, dec + 4, list.getCellBounds(0, 0).y + dec / 2); // the heart
        assertTrue(Ui.until(() -> item.isRated() != rated, 30000));
        String key = item.getSoundSource().getFile().getName().toLowerCase();
        assertTrue(Ui.until(() -> !rated == Files.readString(new File(Main.RATINGS_FILE).toPath()).contains(key.replace(" ", "\\ ")), 5000));
    }

    @Test
    @Order(3)
    void nowPlayingShowsTheSongAndReportsIt() throws Exception {
        assertTrue(Ui.until(() -> room.getCurrentPlayingSource() != null, 30000));
        File song = room.getCurrentPlayingSource().getFile();
        JaLink artist = (JaLink) field(form.songInfo, "artist");
        assertTrue(Ui.until(() -> song.getName().startsWith(artist.getToolTipText())
                || song.getName().startsWith(artist.getText()), 30000));
        assertEquals(song.getParentFile().getName(), ((JaLink) field(form.songInfo, "genre")).getText());

        SongReport report = new SongReport(room.getCurrentPlayingSource());
        Ui.edt(() -> report.setVisible(true));
        JRadioButton reason = ((JRadioButton[]) field(report, "reasons"))[0];
        Ui.edt(reason::doClick);
        Ui.edt(((JButton) field(report, "send"))::doClick);
        File reports = new File(StandIns.WORK, "music/reports.jsonl");
        assertTrue(Ui.until(() -> reports.isFile() && Files.readString(reports.toPath()).contains("songs/report")
                && Files.readString(reports.toPath()).contains(song.getName())
                && Files.readString(reports.toPath()).contains(reason.getText()), 30000));
        assertTrue(Ui.until(() -> !report.isVisible(), 30000));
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
    @Order(7)
    void playlistsAreMadeFilledHiddenRenamedAndDeleted() throws Exception {
        Ui.edt(() -> form.dispatchSideMenuEvent(phrase(428), false)); // MY MUSIC
        PlaylistEditor editor = (PlaylistEditor) field(form, "playlistEditor");
        JButton addNew = Ui.find(editor, JButton.class, phrase(411));
        int before = new File(Main.PLAYLISTS_FOLDER).list().length;
        Ui.answerNextDialog(true, ""); // an empty name is refused
        SwingUtilities.invokeLater(addNew::doClick);
        Thread.sleep(500);
        assertTrue(Ui.until(LibraryQueueTest::noDialog, 30000));
        assertEquals(before, new File(Main.PLAYLISTS_FOLDER).list().length);
        Ui.answerNextDialog(true, "mijn lijst");
        SwingUtilities.invokeLater(addNew::doClick);
        File pl = new File(Main.PLAYLISTS_FOLDER, "MIJN LIJST.bpl");
        assertTrue(Ui.until(pl::isFile, 30000));

        ArrayList<com.zalbetor.backsound.components.objects.SoundSource> songs = new ArrayList<>();
        for (String name : new String[]{"POP/ARTIST ONE - SONG A.MPB", "POP/ARTIST TWO - SONG B.MPB"}) {
            songs.add(new com.zalbetor.backsound.components.objects.SoundSource(new File(Main.MUSIC_FOLDER, name), null));
        }
        Main.addSongsToTarget(songs, new com.zalbetor.backsound.components.objects.SoundSource(pl, null)); // where a drop ends
        assertTrue(Ui.until(() -> Files.readString(pl.toPath()).contains("SONG B"), 30000));
        JaSongList inList = (JaSongList) field(editor, "list3");
        assertTrue(Ui.until(() -> { // chosen again while MY MUSIC's list of playlists is still being redrawn
            Ui.edt(() -> editor.setSelectedPlaylist(pl));
            return Ui.until(() -> inList.getItems().size() == 2, 2000);
        }, 30000), () -> inList.getItems().size() + " " + names(room.genreList.getSelectedItems()));
        Ui.edt(() -> editor.propertyChange(new java.beans.PropertyChangeEvent(inList, "PLAYLIST_EDIT", inList.getItems().get(1), 3))); // its remove
        assertTrue(Ui.until(() -> !Files.readString(pl.toPath()).contains("SONG B"), 30000));
        assertTrue(Files.readString(pl.toPath()).contains("SONG A"));

        Object info = field(editor, "infoPanel");
        Ui.edt(() -> editor.setSelectedPlaylist(pl));
        Ui.answerNextDialog(true, "andere naam");
        SwingUtilities.invokeLater(((JaLink) field(info, "playlistTitle"))::doClick); // rename
        File renamed = new File(Main.PLAYLISTS_FOLDER, "ANDERE NAAM.bpl");
        assertTrue(Ui.until(() -> renamed.isFile() && !pl.exists(), 30000));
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
        assertTrue(Ui.until(() -> !renamed.exists(), 30000));
    }

    static void home() throws Exception {
        Ui.edt(() -> form.dispatchSideMenuEvent(phrase(463), false)); // Home
        assertTrue(Ui.until(() -> room.libraryList.isShowing() && room.playList.getSongList().isShowing(), 10000));
    }

    /** A pull as a finger makes it: a row pressed, moved sideways, held until the drag starts, let go over the target's first row. */
    static void pull(JaSongList list, int row, JaSongList target, int to) throws Exception {
        for (int k = 0; k < 4; k++) {
            if (k == 2) {
                Thread.sleep(900); // the list takes a pull held for 600 ms as a drag
            }
            int step = k;
            int id = k == 0 ? MouseEvent.MOUSE_PRESSED : k == 3 ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_DRAGGED;
            Ui.edt(() -> {
                Rectangle r = step < 2 ? list.getCellBounds(row, row) : target.getCellBounds(to, to);
                Point s = (step < 2 ? list : target).getLocationOnScreen();
                s.translate(r.x + r.width / 2 + (step == 1 ? 30 : 0), r.y + r.height / 2);
                Point l = list.getLocationOnScreen();
                list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                        s.x - l.x, s.y - l.y, s.x, s.y, 1, false, MouseEvent.BUTTON1));
            });
        }
    }

    @Test
    @Order(4)
    void aSongPulledFromTheLibraryDropsIntoTheQueue() throws Exception {
        home();
        JaSongList lib = room.libraryList;
        JaSongList queue = room.playList.getSongList();
        assertTrue(Ui.until(() -> lib.getItems().size() >= 2 && !queue.getItems().isEmpty(), 30000), LibraryQueueTest::state);
        still();
        String[] pulled = new String[1];
        int[] row = new int[1];
        Ui.edt(() -> {
            row[0] = lib.getItems().size() - 1;
            while (names(lib.getItems()).get(row[0]).equals(names(room.playList.getItems()).get(0))
                    || names(lib.getItems()).get(row[0]).equals(names(queue.getItems()).get(0))) {
                row[0]--; // neither the song playing nor the first one queued
            }
            pulled[0] = names(lib.getItems()).get(row[0]);
        });
        pull(lib, row[0], queue, 0);
        assertTrue(Ui.until(() -> names(queue.getItems()).indexOf(pulled[0]) == 0, 5000), () -> pulled[0] + " " + names(queue.getItems()));

        File pl = new File(Main.PLAYLISTS_FOLDER, "DROP.bpl"); // a playlist row of the genre list takes a song dropped on it
        assertTrue(pl.createNewFile());
        new PlaylistObject(pl).savePlaylist();
        Main.musicData.addPlaylist(pl);
        room.genreList.startProcessing("test"); // as the playlist editor's ADD NEW does
        assertTrue(Ui.until(() -> indexOf(room.genreList, "DROP.bpl") >= 0, 10000), () -> names(room.genreList.getItems()).toString());
        still();
        Ui.edt(() -> room.genreList.ensureIndexIsVisible(indexOf(room.genreList, "DROP.bpl")));
        String song = names(lib.getItems()).get(0);
        pull(lib, 0, room.genreList, indexOf(room.genreList, "DROP.bpl"));
        assertTrue(Ui.until(() -> Files.readString(pl.toPath()).contains(song), 5000), song);
    }

    static String state() {
        return "genres " + names(room.genreList.getSelectedItems()) + " of " + names(room.genreList.getItems()) + " library " + names(room.libraryList.getItems())
                + " queue " + names(room.playList.getItems()) + " dj " + Main.appConfig.getRooms().get(0).isDjMode();
    }

    static boolean inOrder(List<JaSongItem> items) {
        List<String> titles = new ArrayList<>();
        items.forEach(i -> titles.add(i.getTitle()));
        List<String> sorted = new ArrayList<>(titles);
        java.util.Collections.sort(sorted);
        return titles.equals(sorted);
    }

    @Test
    @Order(8)
    void djModeListsTheLibraryAbcAndPlaylistsToTop() throws Exception {
        home();
        JButton[] gb = (JButton[]) field(form.pqPanel, "genButtons");
        com.zalbetor.backsound.components.objects.configs.RoomConfig rc = Main.appConfig.getRooms().get(0);
        Ui.edt(gb[1]::doClick); // DJ on, with ABC
        assertTrue(rc.isDjMode() && rc.isPlaylistABCOn() && gb[4].isVisible());
        Ui.edt(gb[4]::doClick); // ABC off: shuffled
        assertTrue(!rc.isPlaylistABCOn() && rc.isPlaylistShuffleOn());
        Ui.edt(gb[4]::doClick);
        assertTrue(rc.isPlaylistABCOn() && !rc.isPlaylistShuffleOn());
        assertTrue(Ui.until(() -> room.libraryList.getItems().size() >= 2 && inOrder(room.libraryList.getItems()), 10000), LibraryQueueTest::state);

        for (int i = 0; i < 2; i++) { // sort: playlists above the genres not chosen, or below them
            Ui.edt(gb[3]::doClick);
            boolean top = rc.isSortPLLsToTop();
            assertTrue(Ui.until(() -> indexOf(room.genreList, "MINE.bpl") >= 0
                    && indexOf(room.genreList, "MINE.bpl") < indexOf(room.genreList, "ROCK") == top, 10000), () -> top + " " + names(room.genreList.getItems()));
        }

        Ui.answerNextDialog(true, null); // DJ off asks first
        SwingUtilities.invokeLater(gb[1]::doClick);
        assertTrue(Ui.until(() -> !rc.isDjMode(), 10000));
    }

    static void deleteGenre(String genre) throws Exception {
        JaSongList gl = room.genreList;
        int i = indexOf(gl, genre);
        Rectangle b = gl.getCellBounds(i, i);
        new Thread(() -> {
            try {
                Ui.click(gl, gl.getWidth() - JaTheme.itemHeight / 2 - 2, b.y + JaTheme.itemHeight / 2); // its X
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    @Test
    @Order(9)
    void deletingAGenreAsksFirst() throws Exception {
        home();
        still(); // DJ mode off reloads the genres: a click during it finds no row
        File rock = new File(Main.MUSIC_FOLDER, "ROCK");
        Thread answer = Ui.answerNextDialog(false, null);
        deleteGenre("ROCK");
        answer.join(4000);
        assertTrue(!answer.isAlive()); // asked, and answered however soon
        assertTrue(Ui.until(LibraryQueueTest::noDialog, 3000)); // cancelled, before it would close itself (5 s)
        Thread.sleep(500);
        assertTrue(new File(rock, "ARTIST FIVE - SONG E.MPB").isFile() && indexOf(room.genreList, "ROCK") >= 0);

        Ui.answerNextDialog(true, null);
        deleteGenre("ROCK");
        assertTrue(Ui.until(() -> !rock.exists() && indexOf(room.genreList, "ROCK") < 0, 10000));
    }

    @Test
    @Order(5)
    void theQueueMenuSearchesTheArtist() throws Exception {
        home();
        assertTrue(Ui.until(() -> room.playList.getSongList().getItems().size() >= 2, 30000), LibraryQueueTest::state);
        JaSongItem item = room.playList.getSongList().getItems().get(0);
        String song = names(room.playList.getSongList().getItems()).get(0).split(" - ")[1];
        String other = names(room.playList.getSongList().getItems()).get(1).split(" - ")[1];
        menu(item, phrase(45));
        assertTrue(Ui.until(() -> {
            Component search = (Component) field(form, "jaSearchPanel");
            String found = paths(field(search, "list"));
            return search.isShowing() && !(Boolean) Ui.call(search, "loaderStatus") && found.contains(song) && !found.contains(other);
        }, 10000));
    }

    @Test
    @Order(10)
    void aQueueSongDroppedOnAnotherGenreIsCopiedIntoItsFolder() throws Exception {
        home();
        JaSongList queue = room.playList.getSongList();
        assertTrue(Ui.until(() -> !queue.getItems().isEmpty(), 30000), LibraryQueueTest::state);
        still();
        File song = queue.getItems().get(0).getSoundSource().getFile();
        String genre = song.getParentFile().getName().equals("POP") ? "JAZZ" : "POP";
        int count = room.genreList.getItems().get(indexOf(room.genreList, genre)).getIndex();
        Ui.edt(() -> queue.getItems().get(0).setSelected(true)); // as a click on it does
        pull(queue, 0, room.genreList, indexOf(room.genreList, genre));
        assertTrue(Ui.until(() -> new File(Main.MUSIC_FOLDER, genre + File.separator + song.getName()).isFile()
                && room.genreList.getItems().get(indexOf(room.genreList, genre)).getIndex() == count + 1, 5000), LibraryQueueTest::state);
    }

    @Test
    @Order(11)
    void aDoubleClickedQueueSongMovesRightAfterTheSelectedOne() throws Exception {
        home();
        JaSongList queue = room.playList.getSongList();
        assertTrue(Ui.until(() -> !queue.getItems().isEmpty(), 30000), LibraryQueueTest::state);
        still();
        if (queue.getItems().size() < 2) { // one more pulled in from the library: a song not playing nor queued
            List<String> lib = names(room.libraryList.getItems());
            pull(room.libraryList, lib.indexOf(lib.stream().filter(n -> !names(room.playList.getItems()).contains(n)).findFirst().orElseThrow()), queue, 0);
            assertTrue(Ui.until(() -> queue.getItems().size() >= 2, 5000), LibraryQueueTest::state);
            still();
        }
        List<String> before = names(queue.getItems());
        JaSongItem chosen = queue.getItems().get(before.size() - 1), moved = queue.getItems().get(0);
        Rectangle last = queue.getCellBounds(before.size() - 1, before.size() - 1), first = queue.getCellBounds(0, 0);
        Ui.click(queue, last.width / 2, last.y + last.height / 2); // selects the last one
        assertTrue(Ui.until(chosen::isSelected, 2000));
        Ui.click(queue, first.width / 2, first.y + first.height / 2);
        Ui.click(queue, first.width / 2, first.y + first.height / 2); // a double click on the first one
        assertEquals(queue.getItems().indexOf(chosen) + 1, queue.getItems().indexOf(moved), () -> names(queue.getItems()).toString());
        assertTrue(queue.getItems().size() == before.size() && names(queue.getItems()).containsAll(before), () -> before + " " + names(queue.getItems()));
        menu(moved, phrase(493));
    }

    @Test
    @Order(12)
    void savedPlaylistsLoadWhenTheMusicFolderHasNoGenreFolder() throws Exception {
        Main.MUSIC_FOLDER = Files.createTempDirectory("music").toString(); // as the start loads the caches, of an empty music folder
        Main.musicData.recreateCaches(true);
        assertTrue(Ui.until(() -> names(room.genreList.getItems()).equals(List.of("DROP.bpl", "MINE.bpl")), 10000), LibraryQueueTest::state);
    }

    static String paths(Object list) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < (Integer) Ui.call(list, "getItemsSize"); i++) {
            b.append(Ui.call(Ui.call(list, "getItemAt", i), "getItemPath")).append('\n'); // a local hit: its file
        }
        return b.toString().toUpperCase();
    }
}
