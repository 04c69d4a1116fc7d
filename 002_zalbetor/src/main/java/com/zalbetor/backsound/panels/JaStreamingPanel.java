/*
 * A Swing panel that lets one room pick a streaming channel and then plays that channel's items
 * one after another through a JaStreamPlayer. The left list holds channels and the right list
 * holds the chosen channel's items. Clicking a channel asks Main for that channel's data, and the
 * network replies arrive in gotResult. Those replies are applied to the lists on the Swing thread,
 * and the first item is opened in a fresh player. Player callbacks update the visual parser and
 * equalizer, and when a song finishes they move the queue forward and request more items once it
 * runs low.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaStreamItem;
import com.zalbetor.backsound.components.lists.JaStreamList;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerController;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerEvent;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerListener;
import com.zalbetor.backsound.components.sound.primitives.JaStreamPlayer;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.components.visuals.ThreadedVisualPlayerParser;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class JaStreamingPanel extends JPanel implements NetQueueListener, PropertyChangeListener, JaPlayerListener {

    /**
     * The room this panel serves; many actions touch Main's song panel or visuals only while this
     * room's ID equals Main.currentRoomId.
     */
    private final JaRoomInstance roomInstance;

    /**
     * Null whenever no stream is active; stopBacksoundStreaming clears it and startStreaming
     * creates a new one.
     */
    private JaStreamPlayer streamPlayer;

    private JaStreamList listaChannels;
    private JaStreamList lista;
    /**
     * The last property map passed to progress, exposed through getOldProps.
     */
    private Map oldProps;
    private JScrollPane holderChannels;
    private JScrollPane holderLista;
    private JButton jButton1;
    private JSplitPane panel;
    /**
     * A channel ID set from outside; it is applied and reset to null the next time the channel
     * list is filled.
     */
    private String temporarSelectionId = null;
    /**
     * Set when the queue runs empty, so the next batch of items replaces the list and restarts
     * streaming. It is volatile because it may be written on a player callback thread and read
     * inside the invokeLater runnable.
     */
    private volatile boolean refillToStart = false;

    public JaStreamingPanel(JaRoomInstance jri) {
        roomInstance = jri;
        createPanel();        
    }

    /**
     * Ignores every border request, so the panel never draws a border.
     */
    @Override
    public void setBorder(Border border) {

    }

    private void createPanel() {        
        // This has no effect because setBorder is overridden to do nothing.
        setBorder(null);
        JaTheme.setPanelUI(this);
        
        panel = new JSplitPane() {

            @Override
            public void setBorder(Border border) {

            }
        };
        // The divider is fixed at 400 pixels with zero width, so the split shows as two adjacent
        // lists with no visible handle.
        panel.setDividerLocation(400);
        panel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        panel.setDividerSize(0);
        

        // Both scroll panes get a transparent vertical bar one item high in width, and one wheel
        // or arrow step scrolls exactly one item row.
        holderChannels = new JScrollPane();
        holderChannels.setBorder(null);
        JScrollBar channelsScrollBar = new JScrollBar(JScrollBar.VERTICAL);
        channelsScrollBar.setSize(JaTheme.itemHeight,100);
        channelsScrollBar.setPreferredSize(channelsScrollBar.getSize());
        channelsScrollBar.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        channelsScrollBar.setOpaque(false);
        channelsScrollBar.setBorder(null);
        holderChannels.setVerticalScrollBar(channelsScrollBar);
        holderChannels.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight);
        holderChannels.setOpaque(false);
        holderChannels.getViewport().setOpaque(false);

        holderLista = new JScrollPane();
        holderLista.setBorder(null);
        JScrollBar listaScrollBar = new JScrollBar(JScrollBar.VERTICAL);
        listaScrollBar.setSize(JaTheme.itemHeight,100);
        listaScrollBar.setPreferredSize(listaScrollBar.getSize());
        listaScrollBar.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        listaScrollBar.setOpaque(false);
        listaScrollBar.setBorder(null);
        holderLista.setVerticalScrollBar(listaScrollBar);
        holderLista.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight);
        holderLista.setOpaque(false);
        holderLista.getViewport().setOpaque(false);

        // The back button returns to the stream selector through backButtonPressed.
        jButton1 = new JButton();
        jButton1.setText(Translator.TranslateString(PhrasesConstants.PHRASES[368]));
        JaTheme.setButtonUI(jButton1);
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                backButtonPressed();
            }
        });

        listaChannels = new JaStreamList(1);
        listaChannels.setName("STREAMING_LIST");
        listaChannels.addPropertyChangeListener(this);
        listaChannels.setBorder(null);
        lista = new JaStreamList(1);
        lista.setName("STREAM_CHANNEL_CONTENT");
        lista.addPropertyChangeListener(this);
        lista.setBorder(null);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);

        // Horizontally, the button is three item heights wide at the left edge, and the split pane
        // spans the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING) 
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight*3, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(332, Short.MAX_VALUE))
                    .addComponent(panel)
        );
        // Vertically, the split pane takes all spare height, and the button sits below it at one
        // item height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING) 
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(panel, javax.swing.GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
            );

        holderChannels.setViewportView(listaChannels);
        holderLista.setViewportView(lista);

        panel.setLeftComponent(holderChannels);
        panel.setRightComponent(holderLista);

    }

    private void backButtonPressed() {
        // The selector is refilled only when this panel's room is the one on screen.
        if (roomInstance.getID() == Main.currentRoomId) {
            Main.jaMainForm.refillStreamSelector();
        }
    }

    public void playPauseBacksoundStreaming() {

        // Player status values 2 and 5 pause and value 4 resumes; any other status leaves the
        // player unchanged.
        if (streamPlayer != null) {
            try {
                switch (streamPlayer.getStatus()) {
                    case 2:
                        streamPlayer.pause();
                        break;
                    case 4:
                        streamPlayer.resume();
                        break;
                    case 5:
                        streamPlayer.pause();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stops and drops the player, then resets the visual parser and song info panel if this room
     * is on screen. Pass true to also clear the room's streaming flag; startStreaming passes false
     * so it can set the flag itself.
     */
    public void stopBacksoundStreaming(boolean withDisabling) {
        if (streamPlayer != null) {
            try {
                streamPlayer.stop(false);
            } catch (Exception e) {
                Main.Logger(Main.MESSAGE_TYPE.ERROR, "JaStreamingPanel - stopBacksoundStreaming() " + e.toString(), roomInstance.getID());
            }
            streamPlayer = null;
        }
        if (roomInstance.getID() == Main.currentRoomId) {
            if (roomInstance.isPaused()) {
                // The parser status depends on whether the room is paused: 4 when paused and -1
                // otherwise, always with no tags or properties.
                roomInstance.tvpp = new ThreadedVisualPlayerParser(null, null, 4, 0);
            } else {
                roomInstance.tvpp = new ThreadedVisualPlayerParser(null, null, -1, 0);
            }
            roomInstance.tvpp.start();
            Main.jaMainForm.updateSongInfoPanelFromStreaming(null);
        }
        if (withDisabling) {
            roomInstance.setBacksoundStreaming(false);
        }
    }

    /**
     * Any running player is torn down first, so each call starts from a new JaStreamPlayer that
     * reports to this panel. The first item in the list is then opened.
     */
    private void startStreaming() {
        stopBacksoundStreaming(false);
        roomInstance.setBacksoundStreaming(true);

        streamPlayer = new JaStreamPlayer(roomInstance);
        streamPlayer.addJaStreamPlayerListener(this);

        openNextStreamingSong();
    }

    private void openNextStreamingSong() {
        try {
            // The head of the list is always the song to play. An empty list or a failed open is
            // caught and printed.
            URL url = ((JaStreamItem) lista.getItems().get(0)).getURL();
            if (streamPlayer != null && url != null) {
                streamPlayer.open(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("AICI E HIBA!!!");
        }
    }

    /**
     * After stopBacksoundStreaming the player is null, so the open inside getANewStreamingSong
     * does nothing. startStreaming then opens the new head item in a new player.
     */
    public void skipSong() {
        stopBacksoundStreaming(false);
        getANewStreamingSong();
        startStreaming();
    }

    /**
     * The method advances the queue in three cases. With 3 or more items it drops the head and
     * opens the next one, and no request is sent. With exactly 2 it drops the head, opens the
     * remaining item and requests more. With 0 or 1 it sets refillToStart and requests data, and
     * the reply then clears the list and restarts.
     */
    private void getANewStreamingSong() {
        if (lista.getItems().size() > 2) {
            lista.removeItem(((JaStreamItem) lista.getItems().get(0)));
            // The list is re-indexed after the head is removed so item indices stay contiguous
            // from zero.
            lista.reIndexItems();
            openNextStreamingSong();
        }else {
            if (lista.getItems().size() > 1) {
                lista.removeItem(((JaStreamItem) lista.getItems().get(0)));
                lista.reIndexItems();
                openNextStreamingSong();
            } else {
                refillToStart = true;
            }
            Main.askForChannelStreamingData(roomInstance.getBacksoundStreamingChannelId(), this);
        }
        
    }

    public JaStreamPlayer getStreamPlayer() {
        return streamPlayer;
    }

    public Map getOldProps() {
        return oldProps;
    }

    /**
     * Builds a source from the head item's URL with no file.
     */
    public SoundSource getPlayingSoundSource() {
        return new SoundSource(null, ((JaStreamItem) lista.getItems().get(0)).getURL());
    }

    public File getPlayingSong() {
        if (lista != null && lista.getItems().size() > 0) {
            // Example: a title of "Song" becomes the file name "SONG.MPB", while a title that
            // already contains ".MPB" is kept as it is after upper-casing.
            String ttl = ((JaStreamItem) lista.getItems().get(0)).getTitle().toUpperCase();
            if (!ttl.contains(".MPB")) {
                ttl += ".MPB";
            }
            return new File(ttl);
        } else {
            return null;
        }
    }

    @Override
    public void gotResult(PropertyList result) {
        
    }

    /**
     * Empty replies and replies that fail NetQueue.isInternet are ignored. Command 3001 carries
     * the channel list and 3002 carries a channel's items. The "command" key is removed from the
     * caller's object before it is processed.
     */
    @Override
    public void gotResult(JSONObject result) {
        if (result != null && result.length() > 0) {
            if (!NetQueue.isInternet(result)) {
                return;
            }
            if (result.has("command")) {
                // az indul a streaming, channel info
                if (result.getString("command").equals("3001")) {
                    // The streaming flag is cleared here, so the next 3002 reply clears the item
                    // list and starts playback.
                    roomInstance.setBacksoundStreaming(false);
                    result.remove("command");
                    if (result.has("results")) {
                        JSONArray jsa = result.getJSONArray("results");
                        if (jsa != null && jsa.length() > 0) {
                            fillStreamingChannels(jsa);
                        }
                    }
                } else if (result.getString("command").equals("3002")) {
                    result.remove("command");
                    // An active stream keeps its list so that new items are appended behind it.
                    if (!roomInstance.isBacksoundStreaming()) {
                        lista.Clear();
                    }
                    if (result.has("results")) {
                        JSONArray jsa = result.getJSONArray("results");
                        if (jsa != null && jsa.length() > 0) {
                            fillStreamingData(jsa);
                        } else {
                            // When a channel returns no items, the channel list is requested
                            // again.
                            Main.askForStreamChannels(this);
                        }
                    } else {
                        Main.askForStreamChannels(this);
                    }
                }
            }
        }
    }

    /**
     * The list is changed on the Swing event thread because replies may arrive on another thread.
     */
    private void fillStreamingData(final JSONArray jsa) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fillStreamingDataNormal(jsa);
            }
        });
    }

    private void fillStreamingDataNormal(JSONArray jsa) {
        if (lista == null) {
            lista = new JaStreamList(2);
            lista.setName("STREAMING_LIST");
            lista.addPropertyChangeListener(this);
        } // if me played a channel content, clear the list
        else if (!roomInstance.isBacksoundStreaming() || refillToStart) {
            lista.Clear();
        }
        lista.setItemType(2);
        holderLista.setViewportView(lista);

        // New items are numbered after the existing ones; for example, with 2 items present and 3
        // arriving, the new indices are 2, 3 and 4.
        int initial = lista.getItems().size();
        // ADDING THE ITEMS
        for (int i = 0; i < jsa.length(); i++) {
            JaStreamItem jsi = new JaStreamItem(jsa.getJSONObject(i), 2);
            jsi.setIndex(initial + i);
            lista.addItem(jsi);
        }
        holderLista.setViewportView(lista);
        // Playback starts only when the list was replaced. Any other player in the room is paused
        // first so that both do not play at once.
        if (!roomInstance.isBacksoundStreaming() || refillToStart) {
            refillToStart = false;
            if (roomInstance.isPlaying()) {
                roomInstance.pauseCurrentPlayer();
            }
            startStreaming();
        }
    }

    private void fillStreamingChannelsNormal(JSONArray jsa) {
        if (listaChannels == null) {
            listaChannels = new JaStreamList(1);
            listaChannels.setName("STREAMING_LIST");
            listaChannels.addPropertyChangeListener(this);
        } else {
            listaChannels.Clear();
        }
        listaChannels.setItemType(1);
        holderChannels.setViewportView(listaChannels);

        // ADDING THE ITEMS
        for (int i = 0; i < jsa.length(); i++) {
            JaStreamItem jsi = new JaStreamItem(jsa.getJSONObject(i), 1);

            listaChannels.addItem(jsi);
            // Each channel item also reports to propertyChange, and its image is generated after
            // it is added.
            jsi.addPropertyChangeListener(this);
            jsi.generateImage();

        }
        holderChannels.setViewportView(listaChannels);
        // A pending outside selection is applied only once the channels exist to match it against.
        if (temporarSelectionId != null) {
            selectTemporarChannel();
        }
    }

    private void fillStreamingChannels(final JSONArray jsa) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fillStreamingChannelsNormal(jsa);
            }
        });
    }

    /**
     * Marks only the channel whose JSON "id" equals the pending ID as selected, then requests its
     * items and clears the pending ID. With org.json, an item whose JSON lacks "id" makes
     * getString throw.
     */
    private void selectTemporarChannel() {
        String id;

        for (JaStreamItem jsi : listaChannels.getItems()) {
            id = jsi.getJSON().getString("id");
            if (id.equals(temporarSelectionId)) {
                jsi.setSelected(true);
            } else {
                jsi.setSelected(false);
            }
        }
        Main.askForChannelStreamingData(temporarSelectionId, this);
        temporarSelectionId = null;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only events named "STREAMING_LIST" that carry the clicked JaStreamItem as the old value
        // and a click count as the new value are handled.
        if (evt != null && evt.getPropertyName() != null && evt.getPropertyName().equals("STREAMING_LIST") && evt.getOldValue() instanceof JaStreamItem) {
            JaStreamItem i = (JaStreamItem) evt.getOldValue();
            if (i != null) {
                int clicks = (Integer) evt.getNewValue();
                if (clicks >= 1) {
                    // Streaming is fully stopped with the flag cleared, so the coming 3002 reply
                    // clears the list and starts the new channel.
                    stopBacksoundStreaming(true);
                    // beallitjuk melyik is a streamelo channel id
                    roomInstance.setBacksoundStreamingChannel(i.getJSON().getString("naam"));
                    roomInstance.setBacksoundStreamingChannelId(i.getJSON().getString("id"));
                    Main.askForChannelStreamingData(roomInstance.getBacksoundStreamingChannelId(), this);                    
                    for (JaStreamItem jsi : listaChannels.getItems()) {
                        jsi.setSelected(false);
                    }
                    i.setSelected(true);
                }
            }
        }
    }

    /**
     * Called once the player has opened a URL; it refreshes the song info for the on-screen room
     * and then starts playback.
     */
    public void opened(Object sursa, Map tags) {

        if (Main.currentRoomId == roomInstance.getID()) {
            Main.updateSongInfoPanel(new SoundSource(getPlayingSong(), null));
        }
        try {
            streamPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void progress(String name, int encodedBytes, long microsecondPosition, byte[] byteArray, Map properties) {
        oldProps = properties;
        if (Main.currentRoomId == roomInstance.getID()) {
            // A new visual parser thread is started on every progress callback while this room is
            // on screen, using the player's tags, current properties and status.
            roomInstance.tvpp = new ThreadedVisualPlayerParser(streamPlayer.tags, properties, streamPlayer.getStatus(), 0);
            roomInstance.tvpp.start();
        }

        // When the decoder reports equalizer values, they are copied into the room's equalizer
        // bands.
        if (properties.containsKey("mp3.equalizer")) {
            streamPlayer.getRoomInstance().getEqualizer().setBands((float[]) properties.get("mp3.equalizer"));
        }
    }

    public void stateUpdated(JaPlayerEvent event) {
        // Event codes 8 and 3 advance the queue on the still-running player. Code 1 applies the
        // room's volume and panning.
        if (event.getCode() == 8 || event.getCode() == 3) {
            getANewStreamingSong();
        }
        if (event.getCode() == 1) {            
            try {
                streamPlayer.setGainByPercent(roomInstance.getVolumeLevel());
                // Maps panning from the range 0–100 to -1.0–1.0; for example, 0 gives -1.0, 50
                // gives 0.0 and 100 gives 1.0.
                streamPlayer.setPan(-1.0 + 2. * roomInstance.getPanning() / 100.0);
            } catch (Exception e) {
                e.printStackTrace();
            }            
        }
    }

    public void setController(JaPlayerController controller) {
        
    }

    public String getTemporarSelectionId() {
        return temporarSelectionId;
    }

    /**
     * The ID is only stored here and takes effect on the next channel list fill.
     */
    public void setTemporarSelectionId(String temporarSelectionId) {
        this.temporarSelectionId = temporarSelectionId;

    }
}
