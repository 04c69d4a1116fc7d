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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

/** Issue 9, job 5 (MY MUSIC): a playlist played and shuffled; the local files searched (LibraryQueueTest: the rest). */
class PlaylistsTest {

    static String phrase(int i) {
        return Translator.TranslateString(PhrasesConstants.PHRASES[i]);
    }

    static List<String> names(List<JaSongItem> items) {
        List<String> n = new ArrayList<>();
        for (JaSongItem i : items) {
            n.add(i.getSoundSource().getFile().getName());
        }
        return n;
    }

    /** Clicks the row unless it is selected already (the list may be refilled meanwhile). */
    static void clickRow(JaList list, String name) throws Exception {
        for (int i = 0; i < list.getItemsSize(); i++) {
            if (name.equals(list.getItemAt(i).getName()) && !list.getItemAt(i).isSelected()) {
                java.awt.Rectangle cell = list.getCellBounds(i, i);
                Ui.click(list, cell.width / 3, cell.y + cell.height / 2);
            }
        }
    }

    @Test
    void aPlaylistPlaysAndShufflesAndTheLocalFilesAreSearched() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        ArrayList<SoundSource> songs = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            songs.add(new SoundSource(BehindTheLicence.song(i < 4 ? "POP" : "JAZZ", "ARTIST " + i + " - SONG " + i, 300 + 40 * i, 8), null));
        }
        BehindTheLicence.song(phrase(415), "LOCAL X - TRACK", 700, 3); // MY SONGS: the local files
        BehindTheLicence.song(phrase(415), "LOCAL Y - OTHER", 750, 3);
        JaMainForm form = BehindTheLicence.start();
        JaRoomInstance room = Main.jaRoomInstances.get(0);
        File pl = new File(Main.PLAYLISTS_FOLDER, "PARTY.bpl");
        pl.createNewFile();
        new PlaylistObject(pl).savePlaylist();
        Main.musicData.addPlaylist(pl);
        Main.addSongsToTarget(songs, new SoundSource(pl, null));
        assertTrue(Ui.until(() -> new PlaylistObject(pl).getSongs().size() == 8, 20000));

        Ui.edt(() -> form.dispatchSideMenuEvent(phrase(428), false)); // MY MUSIC
        PlaylistEditor editor = (PlaylistEditor) field(form, "playlistEditor");
        JaList lists = (JaList) field(editor, "list2");
        Object info = field(editor, "infoPanel");
        assertTrue(Ui.until(() -> {
            clickRow(lists, pl.getAbsolutePath());
            return ((JaSongList) field(editor, "list3")).getItems().size() == 8;
        }, 20000));

        Ui.edt(((JButton) field(info, "playAll"))::doClick); // PLAY: the room plays the playlist's songs alone
        List<String> inList = names(new ArrayList<>(((JaSongList) field(editor, "list3")).getItems()));
        assertTrue(Ui.until(() -> room.isPlaying() && inList.contains(room.getCurrentPlayingSource().getFile().getName()), 20000));
        assertEquals(List.of(pl.getName()), names(room.genreList.getSelectedItems()));
        assertTrue(inList.containsAll(names(room.playList.getItems())));

        JButton shuffle = (JButton) field(info, "renamePLL"); // SHUFFLE (off, then on again: a new order)
        List<String> before = names(room.playList.getSongList().getItems());
        Ui.edt(shuffle::doClick);
        Ui.edt(shuffle::doClick);
        assertTrue(Main.toShuffle(0) && shuffle.isSelected());
        List<String> after = names(room.playList.getSongList().getItems());
        assertEquals(new HashSet<>(before), new HashSet<>(after));
        assertNotEquals(before, after);

        JaSongList local = (JaSongList) field(editor, "listLocal"); // LOCAL FILES, searched by name
        assertTrue(Ui.until(() -> {
            clickRow(lists, phrase(412));
            return local.getItems().size() == 2;
        }, 20000));
        JTextField search = (JTextField) field(editor, "searchLocal");
        Ui.edt(() -> {
            search.setText("other");
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertTrue(Ui.until(() -> names(local.getItems()).equals(List.of("LOCAL Y - OTHER.MPB")), 20000));
    }
}
