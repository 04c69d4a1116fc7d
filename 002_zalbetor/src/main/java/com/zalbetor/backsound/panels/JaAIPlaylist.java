/*
 * Panel that asks an AI agent for a playlist. generate sends the prompt and four optional choices
 * to AIPlaylistClient with this panel as the callback. onProgress updates the status and bar, and
 * onProposed stores the job id and lists the tracks. accept asks the server to finalise, and
 * onComplete creates the local playlist from the server's id. cancel, a new generate or kill
 * cancel an open job. The fields generating and jobId drive which buttons show (showState).
 * Callbacks may arrive off the Swing thread, so their UI work is posted through later, which does
 * nothing once the panel is killed.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.ai.AIPlaylistCallback;
import com.zalbetor.backsound.ai.AIPlaylistClient;
import com.zalbetor.backsound.ai.AIPlaylistOptions;
import com.zalbetor.backsound.ai.AIPlaylistTrack;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.graphics.JaTextBoxWithCaret;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.Dimension;
import java.io.File;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The "AI Playlist" tile: a prompt and a few options go to the AI agent
 * (AIPlaylistClient); while it works the progress shows, then its proposed tracks,
 * which are accepted (the playlist is made from the server's playlist) or cancelled.
 */
public class JaAIPlaylist extends JPanel implements AIPlaylistCallback {

    private JaTextBoxWithCaret promptField;
    private JComboBox<String> venueBox;
    private JComboBox<String> moodBox;
    private JComboBox<String> tempoBox;
    private JComboBox<String> languageBox;
    private JButton generateBtn;
    private JButton acceptBtn;
    private JButton cancelBtn;
    private JLabel statusLabel;
    private JProgressBar progress;
    private final DefaultListModel<String> tracksModel = new DefaultListModel<>();
    /**
     * True from a request or accept until a proposal, completion, error or cancel; it blocks a
     * second generate.
     */
    private volatile boolean generating = false;
    /**
     * Set by kill and checked by later, so callbacks after that stop touching the UI.
     */
    private volatile boolean killed = false;
    /**
     * The id of the proposal on the server; it is non-null between onProposed and completion or
     * cancel.
     */
    private String jobId = null;

    public JaAIPlaylist(Dimension size) {
        this.setSize(size);
        this.setPreferredSize(size);
        JaTheme.setPanelUI(this);

        promptField = new JaTextBoxWithCaret(Translator.TranslateString(PhrasesConstants.PHRASES[614]));
        promptField.setWatermarkText(Translator.TranslateString(PhrasesConstants.PHRASES[636]));
        venueBox = optionBox(641, 648);
        moodBox = optionBox(649, 656);
        tempoBox = optionBox(700, 703);
        languageBox = optionBox(671, 675);

        generateBtn = button(615);
        generateBtn.addActionListener(e -> generate());
        acceptBtn = button(697);
        acceptBtn.addActionListener(e -> accept());
        cancelBtn = button(634);
        cancelBtn.addActionListener(e -> cancel());

        statusLabel = new JLabel(" ");
        JaTheme.setLabelUI(statusLabel);
        progress = new JProgressBar(0, 100);
        JaTheme.setProgressBarUI(progress);

        JList<String> tracks = new JList<>(tracksModel);
        JaTheme.setListUI(tracks);
        JScrollPane holder = new JScrollPane(tracks, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        holder.setBorder(null);
        holder.setOpaque(false);
        holder.getViewport().setOpaque(false);

        JLabel venueLbl = label(620);
        JLabel moodLbl = label(621);
        JLabel tempoLbl = label(628);
        JLabel languageLbl = label(626);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(promptField)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(venueLbl).addComponent(venueBox)
                        .addComponent(moodLbl).addComponent(moodBox))
                .addGroup(layout.createSequentialGroup()
                        .addComponent(tempoLbl).addComponent(tempoBox)
                        .addComponent(languageLbl).addComponent(languageBox))
                .addGroup(layout.createSequentialGroup()
                        .addComponent(generateBtn, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                        .addComponent(acceptBtn, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cancelBtn, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                .addComponent(statusLabel, 0, 0, Short.MAX_VALUE)
                .addComponent(progress)
                .addComponent(holder));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(promptField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(venueLbl).addComponent(venueBox, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(moodLbl).addComponent(moodBox, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(tempoLbl).addComponent(tempoBox, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(languageLbl).addComponent(languageBox, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup()
                        .addComponent(generateBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(acceptBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cancelBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                .addComponent(statusLabel)
                .addComponent(progress, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE)
                .addComponent(holder, 0, 200, Short.MAX_VALUE));
        // Sets the initial buttons: no job and not generating, so only generate is shown and the
        // progress bar is hidden.
        showState();
    }

    /** The phrases first..last as choices, after "AI kiest" (no preference). */
    private JComboBox<String> optionBox(int first, int last) {
        JComboBox<String> box = new JComboBox<>();
        box.addItem(Translator.TranslateString(PhrasesConstants.PHRASES[678]));
        // first and last are both included, so optionBox(700, 703) adds four choices after the
        // leading entry.
        for (int i = first; i <= last; i++) {
            box.addItem(Translator.TranslateString(PhrasesConstants.PHRASES[i]));
        }
        JaTheme.setComboUI(box);
        return box;
    }

    private JButton button(int phrase) {
        JButton b = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[phrase]));
        JaTheme.setButtonUI(b);
        return b;
    }

    private JLabel label(int phrase) {
        JLabel l = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[phrase]));
        JaTheme.setLabelUI(l);
        return l;
    }

    private static String chosen(JComboBox<String> box) {
        // Index 0 is the leading no-preference entry; it maps to null, so that option is left
        // unset in the request.
        return box.getSelectedIndex() > 0 ? (String) box.getSelectedItem() : null;
    }

    private void generate() {
        if (generating) {
            return;
        }
        AIPlaylistOptions options = new AIPlaylistOptions()
                .setVenue(chosen(venueBox))
                .setMood(chosen(moodBox))
                .setTempo(chosen(tempoBox))
                .setLanguage(chosen(languageBox));
        // Generating again while a proposal exists cancels that job on the server first.
        if (jobId != null) {
            AIPlaylistClient.cancelPlaylist(jobId);
            jobId = null;
        }
        tracksModel.clear();
        generating = true;
        statusLabel.setText(Translator.TranslateString(PhrasesConstants.PHRASES[618]));
        showState();
        // The text box content is sent as the prompt, and results come back through this panel's
        // callback methods.
        AIPlaylistClient.requestPlaylist(promptField.getText(), options, this);
    }

    private void accept() {
        if (jobId == null) {
            return;
        }
        // The progress view is reused while the server finalises. jobId stays set, so cancel can
        // still cancel the job.
        generating = true;
        statusLabel.setText(Translator.TranslateString(PhrasesConstants.PHRASES[704]));
        showState();
        AIPlaylistClient.acceptPlaylist(jobId, Main.appConfig.getAccountUser(), this);
    }

    private void cancel() {
        if (jobId != null) {
            AIPlaylistClient.cancelPlaylist(jobId);
        }
        jobId = null;
        generating = false;
        tracksModel.clear();
        statusLabel.setText(" ");
        showState();
    }

    private void showState() {
        generateBtn.setEnabled(!generating);
        // The generate button's label depends on whether a proposal exists.
        generateBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[jobId == null ? 615 : 617]));
        // Accept is shown only when a proposal exists and nothing is running; cancel is shown in
        // either case.
        acceptBtn.setVisible(jobId != null && !generating);
        cancelBtn.setVisible(jobId != null || generating);
        progress.setVisible(generating);
    }

    private void later(Runnable r) {
        if (!killed) {
            SwingUtilities.invokeLater(r);
        }
    }

    private void listTracks(List<AIPlaylistTrack> tracks) {
        tracksModel.clear();
        for (AIPlaylistTrack t : tracks) {
            tracksModel.addElement(t.getArtist() + " - " + t.getTitle()
                    + String.format("  (%d:%02d)", t.getDuration() / 60, t.getDuration() % 60));
        }
    }

    @Override
    public void onProgress(String status, int iterations, int tokensUsed, int pushBacks, int accumulatorSize, int minTrackCount) {
        later(() -> {
            statusLabel.setText(Translator.TranslateString(PhrasesConstants.PHRASES[618]) + "  "
                    + Translator.TranslateString(PhrasesConstants.PHRASES[679]) + " " + iterations + ", "
                    + accumulatorSize + " " + Translator.TranslateString(PhrasesConstants.PHRASES[677]));
            // Without a target count the bar runs indeterminate and its value is left alone, which
            // also avoids dividing by zero.
            progress.setIndeterminate(minTrackCount <= 0);
            if (minTrackCount > 0) {
                // Shows the share of the target collected, capped at 100. For example, 12 of 40
                // tracks gives 30, and 50 of 40 gives 125, which is capped to 100.
                progress.setValue(Math.min(100, accumulatorSize * 100 / minTrackCount));
            }
        });
    }

    @Override
    public void onProposed(String jobId, String title, String description, List<AIPlaylistTrack> tracks, long estimatedMs) {
        later(() -> {
            // The parameter shadows the field; the field is only set on the Swing thread, together
            // with the other state.
            this.jobId = jobId;
            generating = false;
            statusLabel.setText(title + " - " + tracks.size() + " " + Translator.TranslateString(PhrasesConstants.PHRASES[677]));
            listTracks(tracks);
            showState();
        });
    }

    /** The playlist is ready on the server: it is made here from the server's playlist. */
    @Override
    public void onComplete(String title, String description, List<AIPlaylistTrack> tracks, int playlistId) {
        // Makes a file-safe name: uppercase, with each of \ / : * ? " < > | turned into a space,
        // then trimmed. For example, "Chill: Night/Day" becomes "CHILL  NIGHT DAY".
        String name = title.toUpperCase().replaceAll("[\\\\/:*?\"<>|]", " ").trim();
        PlaylistObject po = new PlaylistObject();
        po.setTitle(name);
        po.setPrivacy(false);
        po.setSource(new File(Main.PLAYLISTS_FOLDER + File.separator + name + PlaylistObject.PLAYLIST_EXTENSION));
        // Runs on the calling thread before later, so the playlist is created even if the panel
        // has been killed.
        po.createPlaylistRemote(Integer.toString(playlistId));
        later(() -> {
            // The job is finished, so showState shows no proposal to accept or cancel.
            jobId = null;
            generating = false;
            statusLabel.setText(Translator.TranslateString(PhrasesConstants.PHRASES[696]) + " " + name);
            listTracks(tracks);
            showState();
        });
    }

    @Override
    public void onError(String error) {
        later(() -> {
            // jobId is kept, so an earlier proposal can still be accepted or cancelled after an
            // error.
            generating = false;
            statusLabel.setText(Translator.TranslateString(PhrasesConstants.PHRASES[676]) + " " + error);
            showState();
        });
    }

    public boolean isGenerating() {
        return generating;
    }

    public boolean hasResult() {
        return jobId != null;
    }

    /** The panel is dropped: a pending proposal is cancelled and callbacks no longer touch it. */
    public void kill() {
        // Set first, so any callback that arrives afterwards is no longer posted to the UI.
        killed = true;
        if (jobId != null) {
            AIPlaylistClient.cancelPlaylist(jobId);
            jobId = null;
        }
    }
}
