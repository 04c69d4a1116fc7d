/*
 * Builds eight POP and JAZZ catalogue songs plus two local files, starts the player behind its
 * licence, then works MY MUSIC through the PlaylistEditor's private lists, buttons and search
 * field. The first test fills PARTY.bpl through Main.addSongsToTarget, opens it, plays it in the
 * first room, turns shuffle off and on and searches the local files by name. The second saves a
 * playlist of three song URLs, presses Download and checks that each ends up as a file in its
 * genre folder under MUSIC_FOLDER, in the playlist's order. Both tests share the static form and
 * poll with Ui.until until the expected state appears.
 */
package com.zalbetor.backsound;

import static com.zalbetor.backsound.Ui.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.lists.JaSongList;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.PlaylistEditor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** MY MUSIC: a playlist played, shuffled and its streamed songs downloaded; the local files searched (LibraryQueueTest: the rest). */
class PlaylistsTest {

    /**
     * Eight file sources with no URL, handed whole to addSongsToTarget in the first test.
     */
    static ArrayList<SoundSource> songs = new ArrayList<>();
    static JaMainForm form;

    @BeforeAll
    static void start() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        // Indexes 0 to 3 go to POP and 4 to 7 to JAZZ; the third argument grows by 40 per song,
        // from 300 to 580, so no two songs are alike.
        for (int i = 0; i < 8; i++) {
            songs.add(new SoundSource(BehindTheLicence.song(i < 4 ? "POP" : "JAZZ", "ARTIST " + i + " - SONG " + i, 300 + 40 * i, 8), null));
        }
        BehindTheLicence.song(phrase(415), "LOCAL X - TRACK", 700, 3); // MY SONGS: the local files
        BehindTheLicence.song(phrase(415), "LOCAL Y - OTHER", 750, 3);
        form = BehindTheLicence.start();
    }

    /**
     * Translated text of phrase i, so side menu entries and list rows are found by the label the
     * running language shows.
     */
    static String phrase(int i) {
        return Translator.TranslateString(PhrasesConstants.PHRASES[i]);
    }

    /**
     * Reduces items to their sources' file names, so lists can be compared by content.
     */
    static List<String> names(List<JaSongItem> items) {
        List<String> n = new ArrayList<>();
        for (JaSongItem i : items) {
            n.add(i.getSoundSource().getFile().getName());
        }
        return n;
    }

    /** Clicks the row unless it is selected already (the list may be refilled meanwhile). */
    static void clickRow(JaList list, String name) throws Exception {
        // Every row whose name matches is clicked at a third of its width and half its height;
        // since a selected row is skipped, repeated calls inside a poll click only until the
        // selection sticks.
        for (int i = 0; i < list.getItemsSize(); i++) {
            if (name.equals(list.getItemAt(i).getName()) && !list.getItemAt(i).isSelected()) {
                java.awt.Rectangle cell = list.getCellBounds(i, i);
                Ui.click(list, cell.width / 3, cell.y + cell.height / 2);
            }
        }
    }

    @Test
    void aPlaylistPlaysAndShufflesAndTheLocalFilesAreSearched() throws Exception {
        JaRoomInstance room = Main.jaRoomInstances.get(0);
        File pl = new File(Main.PLAYLISTS_FOLDER, "PARTY.bpl");
        // The file is created and saved empty first so that a PlaylistObject can later read it
        // back, then registered before songs are added to it.
        pl.createNewFile();
        new PlaylistObject(pl).savePlaylist();
        Main.musicData.addPlaylist(pl);
        Main.addSongsToTarget(songs, new SoundSource(pl, null));
        // Waits until all eight songs have been written into the file.
        assertTrue(Ui.until(() -> new PlaylistObject(pl).getSongs().size() == 8, 20000));

        Ui.edt(() -> form.dispatchSideMenuEvent(phrase(428), false)); // MY MUSIC
        PlaylistEditor editor = (PlaylistEditor) field(form, "playlistEditor");
        JaList lists = (JaList) field(editor, "list2");
        Object info = field(editor, "infoPanel");
        // The row is clicked inside the poll because it may not be listed yet; list3 then shows
        // the playlist's eight songs.
        assertTrue(Ui.until(() -> {
            clickRow(lists, pl.getAbsolutePath());
            return ((JaSongList) field(editor, "list3")).getItems().size() == 8;
        }, 20000));

        Ui.edt(((JButton) field(info, "playAll"))::doClick); // PLAY: the room plays the playlist's songs alone
        List<String> inList = names(new ArrayList<>(((JaSongList) field(editor, "list3")).getItems()));
        // Playing must have started on one of the playlist's own songs.
        assertTrue(Ui.until(() -> room.isPlaying() && inList.contains(room.getCurrentPlayingSource().getFile().getName()), 20000));
        // The genre selection is reduced to this playlist alone.
        assertEquals(List.of(pl.getName()), names(room.genreList.getSelectedItems()));
        assertTrue(inList.containsAll(names(room.playList.getItems())));

        JButton shuffle = (JButton) field(info, "renamePLL"); // SHUFFLE (off, then on again: a new order)
        // Order before the two clicks, compared against the order after them.
        List<String> before = names(room.playList.getSongList().getItems());
        Ui.edt(shuffle::doClick);
        Ui.edt(shuffle::doClick);
        // After off then on, room 0 shuffles and the button shows selected.
        assertTrue(Main.toShuffle(0) && shuffle.isSelected());
        List<String> after = names(room.playList.getSongList().getItems());
        // Same songs, different order; a reshuffle that happened to land on the old order would
        // fail here.
        assertEquals(new HashSet<>(before), new HashSet<>(after));
        assertNotEquals(before, after);

        JaSongList local = (JaSongList) field(editor, "listLocal"); // LOCAL FILES, searched by name
        assertTrue(Ui.until(() -> {
            // Row phrase 412 is clicked until both local files are listed.
            clickRow(lists, phrase(412));
            return local.getItems().size() == 2;
        }, 20000));
        JTextField search = (JTextField) field(editor, "searchLocal");
        Ui.edt(() -> {
            search.setText("other");
            // The test relies on a released Enter, dispatched straight to the field, to run the
            // search for "other".
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        // Only "LOCAL Y - OTHER.MPB" remains, so the lower-case query matched the upper-case name
        // regardless of case.
        assertTrue(Ui.until(() -> names(local.getItems()).equals(List.of("LOCAL Y - OTHER.MPB")), 20000));
    }

    @Test
    void aPlaylistsStreamedSongsAreDownloadedIntoTheirGenreFolders() throws Exception {
        File pl = new File(Main.PLAYLISTS_FOLDER, "STREAMED.bpl");
        // The file is not created beforehand; savePlaylist writes it from the source set here.
        PlaylistObject po = new PlaylistObject(); // songs of the service kept as streamed (Download is offered from three on)
        po.setSource(pl);
        List<File> files = new ArrayList<>();
        for (String song : new String[]{"POP/Sunny Sines - Bright Morning", "JAZZ/Ella Fourier - Soft Rain", "ROCK/Voltage - Highway Run"}) {
            // Spaces are encoded as %20 in the URL; the expected local file keeps them, e.g.
            // "POP/Sunny Sines - Bright Morning" becomes MUSIC_FOLDER/POP/Sunny Sines - Bright
            // Morning.mpb.
            po.getSongs().add(new SoundSource(null, new URL("http://www.songvault.example/music/" + song.replace(" ", "%20") + ".mpb")));
            files.add(new File(Main.MUSIC_FOLDER, song.replace("/", File.separator) + ".mpb"));
        }
        po.savePlaylist();
        Main.musicData.addPlaylist(pl);

        Ui.edt(() -> form.dispatchSideMenuEvent(phrase(428), false)); // MY MUSIC
        PlaylistEditor editor = (PlaylistEditor) field(form, "playlistEditor");
        JButton download = (JButton) field(field(editor, "infoPanel"), "downloadAll");
        // The row is clicked until the Download button is showing for it.
        assertTrue(Ui.until(() -> {
            clickRow((JaList) field(editor, "list2"), pl.getAbsolutePath());
            return download.isShowing();
        }, 20000));
        Ui.edt(download::doClick);
        JProgressBar header = (JProgressBar) field(form.headerPanel, "progress");
        // Done once the saved playlist no longer counts as streamed and the header's progress bar
        // is hidden again.
        assertTrue(Ui.until(() -> !new PlaylistObject(pl).isStreamed() && !header.isVisible(), 20000));
        List<File> inPlaylist = new ArrayList<>();
        for (SoundSource ss : new PlaylistObject(pl).getSongs()) {
            inPlaylist.add(ss.getFile());
        }
        // The playlist keeps its order, with each song now pointing to its downloaded file.
        assertEquals(files, inPlaylist);
        assertTrue(files.stream().allMatch(File::isFile));
    }
}
