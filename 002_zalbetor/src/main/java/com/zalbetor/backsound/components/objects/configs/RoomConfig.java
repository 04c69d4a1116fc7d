/*
 * Holds the per-room settings of the player: limiter, compressor and loudness values, EQ, volume
 * and pan, sound devices, streaming channel, playlist toggles, genre panel options and the
 * selected genre and playlist lists. A new instance gets its starting values in the constructor.
 * Its state is then filled either from a legacy Properties set through importFromOldProperties or
 * from a JSON object through loadFromJSON, and it is written back with saveToJSON, whose keys
 * loadFromJSON reads. resetToDefault restores audio and UI settings on an existing instance
 * without touching its room name, devices or selections. All state lives in plain fields behind
 * getters and setters that do no checking.
 */
package com.zalbetor.backsound.components.objects.configs;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Properties;

public class RoomConfig {
    private double limiterThreshold;
    private double limiterRelease;
    private double compressorAttack;
    private double compressorRelease;
    private double compressorThreshold;
    private double compressorInputGain;
    private double compressorGain;
    private double compressorRatio;
    private boolean dspBypassOn;
    private boolean dspFlagOn;
    /**
     * Loudness target and normalizer attack are handled apart from the other audio fields:
     * resetToDefault leaves them alone, and loadFromJSON treats their keys as optional, falling
     * back to -19.0 and 10.
     */
    private double lufsLimit;
    private int normalizerAttack;
    private int midLevel;
    private int bassLevel;
    private int trebleLevel;
    private int volumeLevel;
    private int panValue;
    private int pitch;
    /**
     * Device names kept as text. The constructor picks the first entry of Tools.getSoundCards(),
     * or an empty string when that returns null or nothing; the legacy import falls back to
     * "Primary Sound Driver".
     */
    private String soundCardUsed;
    private String microphoneUsed;
    private boolean genreImagesOn;
    private double splitPane2Divider;
    /**
     * Holds translated text, because its default is PHRASES[26] run through Translator, so a
     * default value depends on the language active when it was taken.
     */
    private String genrePanelShow;
    private boolean backsoundStreamingOn;
    private String backsoundStreamingChannel;
    /**
     * Channel id is kept as a string; "0" is the default used by the constructor, resetToDefault
     * and the legacy import.
     */
    private String backsoundStreamingChannelId;
    private int crossValue;
    private boolean stopPlayOn;
    private boolean playlistABCOn;
    private String roomName;
    private boolean playlistShuffleOn;
    private boolean playlistAutoplayOn;
    private boolean playlistAutofillOn;
    private boolean playlistLoopOn;
    private boolean newRatingsOn;
    private boolean showGenres;
    private boolean sortPLLsToTop;

    /**
     * saveToJSON joins each list into one string with a '|' after every entry, and both loaders
     * rebuild the lists through Tools.parseString with the same separator.
     */
    private ArrayList<String> selectedGenres;
    private ArrayList<String> selectedPlaylists;
    /**
     * Nested JSON kept as is; null means there is none, and saveToJSON then leaves the key out
     * entirely.
     */
    private JSONObject offlineSnapshot;
    private boolean djMode;
    private boolean showGenreDirs;

    /**
     * Restores EQ, dynamics, DSP, playlist and genre panel settings to the same values the
     * constructor uses. lufsLimit, normalizerAttack, soundCardUsed, microphoneUsed, roomName,
     * offlineSnapshot and both selection lists are not assigned here, so they keep their current
     * values.
     */
    public void resetToDefault() {

        // Limiter
        limiterThreshold = -1.0;
        limiterRelease = 10.0;

        // Compressor
        compressorAttack = 100.0;
        compressorRelease = 6.0;
        compressorThreshold = 0.0;
        compressorInputGain = 0.0;
        compressorGain = 0.0;
        compressorRatio = 20.0;

        // DSP
        dspBypassOn = false;
        dspFlagOn = false;

        // EQ
        midLevel = 50;
        bassLevel = 50;
        trebleLevel = 50;

        // Volume/pan
        volumeLevel = 50;
        panValue = 50;

        pitch = 0;

        // Translated again on each reset, so the default follows the language active at that
        // moment.
        genrePanelShow = Translator.TranslateString(PhrasesConstants.PHRASES[26]);
        backsoundStreamingChannel = "";
        backsoundStreamingChannelId = "0";
        backsoundStreamingOn = false;
        splitPane2Divider = 1.0;
        crossValue = 50;
        genreImagesOn = false;
        stopPlayOn = false;
        playlistABCOn = false;
        playlistShuffleOn = true;
        playlistAutoplayOn = true;
        playlistAutofillOn = true;
        playlistLoopOn = false;
        newRatingsOn = true;

        setShowGenres(true);
        setDjMode(false);
        setShowGenreDirs(false);
        setSortPLLsToTop(false);
    }
    /**
     * Fills the room from a flat legacy Properties set, one AppConfig.safeLoadProperty call per
     * key, each passing a default of the field's type. Key names differ from the JSON ones, for
     * example "mid.level" here against "midLevel" in JSON. offlineSnapshot, showGenres, djMode and
     * showGenreDirs are not read, so they keep whatever the instance held before.
     */
    public void importFromOldProperties(Properties prop) {
        // ================= LIMITERS =================
        setLufsLimit(AppConfig.safeLoadProperty(prop,"Limiter.lufsLimit", -19.0));         // Limiter.lufsLimit
        setNormalizerAttack(AppConfig.safeLoadProperty(prop,"Limiter.normalizerAttack" , 10)); // Limiter.normalizerAttack

// Limiter
        limiterThreshold = AppConfig.safeLoadProperty(prop,"Limiter.Threshold", -1.0);                 // Limiter.Threshold
        limiterRelease = AppConfig.safeLoadProperty(prop,"Limiter.Release", 10.0);                     // Limiter.Release

// Compressor
        compressorAttack = AppConfig.safeLoadProperty(prop,"Compressor.Attack", 100.0);                // Compressor.Attack
        compressorRelease = AppConfig.safeLoadProperty(prop,"Compressor.Release", 6.0);                // Compressor.Release
        compressorThreshold = AppConfig.safeLoadProperty(prop,"Compressor.Threshold", 0.0);            // Compressor.Threshold
        compressorInputGain = AppConfig.safeLoadProperty(prop,"Compressor.InputGain", 0.0);            // Compressor.InputGain
        compressorGain = AppConfig.safeLoadProperty(prop,"Compressor.Gain", 0.0);                      // Compressor.Gain
        compressorRatio = AppConfig.safeLoadProperty(prop,"Compressor.Ratio", 20.0);                   // Compressor.Ratio

// DSP
        dspBypassOn = AppConfig.safeLoadProperty(prop,"DSP.bypass", false);                            // DSP.bypass
        dspFlagOn = AppConfig.safeLoadProperty(prop,"DSP.flag", false);                                // DSP.flag

// EQ
        midLevel = AppConfig.safeLoadProperty(prop,"mid.level", 50);                                  // mid.level
        bassLevel = AppConfig.safeLoadProperty(prop,"bass.level", 50);                                // bass.level
        trebleLevel = AppConfig.safeLoadProperty(prop,"treble.level", 50);                            // treble.level

// Volume / pan
        volumeLevel = AppConfig.safeLoadProperty(prop,"volume.level", 50);                            // volume.level
        panValue = AppConfig.safeLoadProperty(prop,"pan.value", 50);                                  // pan.value

//VARIOUS
        soundCardUsed = AppConfig.safeLoadProperty(prop,"player.left.soundcard", "Primary Sound Driver");              // player.left.soundcard
        microphoneUsed = AppConfig.safeLoadProperty(prop,"microphone.soundcard", "");              // microphone.soundcard
        genrePanelShow = AppConfig.safeLoadProperty(prop,"genrepanel.show", Translator.TranslateString(PhrasesConstants.PHRASES[26]));      // genrepanel.show
        backsoundStreamingChannel = AppConfig.safeLoadProperty(prop,"backsound.streaming.channel", "");     // backsound.streaming.channel
        backsoundStreamingChannelId = AppConfig.safeLoadProperty(prop,"backsound.streaming.channel.id", "0"); // backsound.streaming.channel.id
        backsoundStreamingOn = AppConfig.safeLoadProperty(prop,"backsound.streaming", false);         // backsound.streaming
        roomName = AppConfig.safeLoadProperty(prop,"room.name", "DEFAULT");                          // room.name
        splitPane2Divider = AppConfig.safeLoadProperty(prop,"splitpane2.divider", 1.0);               // splitpane2.divider
        // The default here is 20, while the constructor and resetToDefault use 50, so a legacy set
        // lacking "cross.value" yields 20.
        crossValue = AppConfig.safeLoadProperty(prop,"cross.value", 20);                              // cross.value
        genreImagesOn = AppConfig.safeLoadProperty(prop,"genre.images", false);                       // genre.images
        stopPlayOn = AppConfig.safeLoadProperty(prop,"stop.play", false);                             // stop.play
        playlistABCOn = AppConfig.safeLoadProperty(prop,"playlist.ABC", false);                       // playlist.ABC
        playlistShuffleOn = AppConfig.safeLoadProperty(prop,"playlist.shuffle",true);                   // playlist.shuffle
        playlistAutoplayOn = AppConfig.safeLoadProperty(prop,"playlist.autoplay", true);               // playlist.autoplay
        playlistAutofillOn = AppConfig.safeLoadProperty(prop,"playlist.autofill", true);               // playlist.autofill
        playlistLoopOn = AppConfig.safeLoadProperty(prop,"playlist.loop",false);                        // playlist.loop
        newRatingsOn = AppConfig.safeLoadProperty(prop,"new.ratings",true);                             // new.ratings

        setPitch(AppConfig.safeLoadProperty(prop,"pitch", 0));
        setSortPLLsToTop(AppConfig.safeLoadProperty(prop,"sortPLLsToTop", false));

        // Each selection is one property of '|'-separated text. clear() empties the list object
        // held until now, which is the same object getSelectedGenres hands out; the field then
        // points at whatever Tools.parseString returns.
        String selectedGenresString = AppConfig.safeLoadProperty(prop,"genre.selected", "");
        selectedGenres.clear();
        selectedGenres = Tools.parseString(selectedGenresString, "|");
        // The same local is reused for the playlist string.
        selectedGenresString = AppConfig.safeLoadProperty(prop,"playlists.selected","");
        selectedPlaylists.clear();
        selectedPlaylists = Tools.parseString(selectedGenresString, "|");

    }
    /**
     * Gives every field a starting value so an instance is usable before any load. The two
     * selection lists are created empty here, and both loaders depend on that because they call
     * clear() on them before replacing them.
     */
    public RoomConfig() {
        selectedGenres = new ArrayList<>();
        selectedPlaylists = new ArrayList<>();
        offlineSnapshot = null;
        limiterThreshold = -1.0;
        limiterRelease = 10.0;
        compressorAttack = 100.0;
        compressorRelease = 6.0;
        compressorThreshold = 0.0;
        compressorInputGain = 0.0;
        compressorGain = 0.0;
        compressorRatio = 20.0;
        lufsLimit = -19.0;
        normalizerAttack = 10;
        dspBypassOn = false;
        dspFlagOn = false;
        midLevel = 50;
        bassLevel = 50;
        trebleLevel = 50;
        volumeLevel = 50;
        panValue = 50;
        pitch = 0;
        // With a null or empty array the sound card name stays an empty string.
        String[] cards = Tools.getSoundCards();
        soundCardUsed = "";
        if (cards != null && cards.length > 0) {
            soundCardUsed = cards[0];
        }

        microphoneUsed = "";
        genrePanelShow = Translator.TranslateString(PhrasesConstants.PHRASES[26]);
        backsoundStreamingChannel = "";
        backsoundStreamingChannelId = "0";
        backsoundStreamingOn = false;
        roomName = "DEFAULT";
        splitPane2Divider = 1.0;
        crossValue = 50;
        genreImagesOn = false;
        stopPlayOn = false;
        playlistABCOn = false;
        playlistShuffleOn = true;
        playlistAutoplayOn = true;
        playlistAutofillOn = true;
        playlistLoopOn = false;
        newRatingsOn = true;
        showGenres = true;
        djMode = false;
        showGenreDirs = false;
        sortPLLsToTop = false;
    }

    /**
     * Reads a room from the shape saveToJSON produces and returns true on success; null input
     * returns false with nothing changed. Every key read without a has() check, from
     * limiterThreshold through selectedPlaylists, must be present with a usable type: org.json
     * throws otherwise, the catch logs the exception as FATAL and returns false, and fields
     * assigned before the failing key keep their new values. The keys after that are optional and
     * fall back to defaults.
     */
    public boolean loadFromJSON(JSONObject json) {
        if (json != null) {
            try {
                limiterThreshold = json.getDouble("limiterThreshold");
                limiterRelease = json.getDouble("limiterRelease");
                compressorAttack = json.getDouble("compressorAttack");
                compressorRelease = json.getDouble("compressorRelease");
                compressorThreshold = json.getDouble("compressorThreshold");
                compressorInputGain = json.getDouble("compressorInputGain");
                compressorGain = json.getDouble("compressorGain");
                compressorRatio = json.getDouble("compressorRatio");
                dspBypassOn = json.getBoolean("dspBypassOn");
                dspFlagOn = json.getBoolean("dspFlagOn");
                midLevel = json.getInt("midLevel");
                bassLevel = json.getInt("bassLevel");
                trebleLevel = json.getInt("trebleLevel");
                volumeLevel = json.getInt("volumeLevel");
                panValue = json.getInt("panValue");
                soundCardUsed = json.getString("soundCardUsed");
                microphoneUsed = json.getString("microphoneUsed");
                genreImagesOn = json.getBoolean("genreImagesOn");
                splitPane2Divider = json.getDouble("splitPane2Divider");
                genrePanelShow = json.getString("genrePanelShow");
                backsoundStreamingOn = json.getBoolean("backsoundStreamingOn");
                backsoundStreamingChannel = json.getString("backsoundStreamingChannel");
                backsoundStreamingChannelId = json.getString("backsoundStreamingChannelId");
                crossValue = json.getInt("crossValue");
                stopPlayOn = json.getBoolean("stopPlayOn");
                playlistABCOn = json.getBoolean("playlistABCOn");
                roomName = json.getString("roomName");
                playlistShuffleOn = json.getBoolean("playlistShuffleOn");
                playlistAutoplayOn = json.getBoolean("playlistAutoplayOn");
                playlistAutofillOn = json.getBoolean("playlistAutofillOn");
                playlistLoopOn = json.getBoolean("playlistLoopOn");
                newRatingsOn = json.getBoolean("newRatingsOn");
                // Pitch is also a required key here, unlike in the legacy import where it defaults
                // to 0.
                setPitch(json.getInt("pitch"));
                // As in the legacy import, the old list object is emptied before the field is
                // replaced by the parsed one, so anyone holding the previous reference sees it
                // cleared.
                selectedGenres.clear();

                String selectedGenresString = json.getString("selectedGenres");
                selectedGenres = Tools.parseString(selectedGenresString, "|");
                selectedPlaylists.clear();
                selectedGenresString = json.getString("selectedPlaylists");
                selectedPlaylists = Tools.parseString(selectedGenresString, "|");

                // Genre visibility can come from two keys. saveToJSON writes "show.genres"; a
                // "showGenres" key, when present, is read afterwards and wins, and with neither
                // key the value becomes true. Example: {"show.genres": false} with no "showGenres"
                // gives false, because the else-if below then skips the default.
                if(json.has("show.genres")) showGenres = json.getBoolean("show.genres");

                // Each optional flag below is set to false when its key is absent, so a value from
                // an earlier load on this instance does not carry over.
                if(json.has("sortPLLsToTop")) {
                    sortPLLsToTop = json.getBoolean("sortPLLsToTop");
                }
                else {
                    sortPLLsToTop = false;
                }

                if(json.has("showGenres")) {
                    showGenres = json.getBoolean("showGenres");
                }
                else if(!json.has("show.genres")) {
                    showGenres = true;
                }
                if(json.has("djMode")) {
                    djMode = json.getBoolean("djMode");
                }
                else {
                    djMode = false;
                }
                if(json.has("showGenreDirs")) {
                    setShowGenreDirs(json.getBoolean("showGenreDirs"));
                }
                else {
                    setShowGenreDirs(false);
                }

                // configs without the genresShowFirstTime marker start with genre dirs hidden
                if(!json.has("genresShowFirstTime")) {
                    setShowGenreDirs(false);
                }
                // Missing normalizerAttack and lufsLimit take 10 and -19.0, the same values the
                // constructor and the legacy import use.
                if(!json.has("normalizerAttack")) {
                    setNormalizerAttack(10);
                }
                else {
                    setNormalizerAttack(json.getInt("normalizerAttack"));
                }

                if(!json.has("lufsLimit")) {
                    setLufsLimit(-19.0);
                }
                else {
                    setLufsLimit(json.getDouble("lufsLimit"));
                }
                
                // A snapshot that is present but not an object is set to null by the inner catch
                // instead of failing the whole load.
                if(json.has("offlineSnapshot")) {
                    try {
                        offlineSnapshot = json.getJSONObject("offlineSnapshot");
                    }
                    catch(Exception ignored) {
                        offlineSnapshot = null;
                    }
                }
                else {
                    offlineSnapshot = null;
                }
                return true;
            } catch (Exception e) {
                Main.Logger(Main.MESSAGE_TYPE.FATAL, e.toString(), 0);
                return false;
            }
        }
        return false;
    }

    /**
     * Builds a new JSONObject with every setting under the keys loadFromJSON reads, plus the
     * marker "genresShowFirstTime" always set to true. Because of that marker, a config saved here
     * keeps its showGenreDirs value on the next load instead of having it forced to false.
     */
    public JSONObject saveToJSON() {
        JSONObject json = new JSONObject();
        json.put("normalizerAttack", getNormalizerAttack());
        json.put("lufsLimit", getLufsLimit());
        json.put("limiterThreshold", limiterThreshold);
        json.put("limiterRelease", limiterRelease);
        json.put("compressorAttack", compressorAttack);
        json.put("compressorRelease", compressorRelease);
        json.put("compressorThreshold", compressorThreshold);
        json.put("compressorInputGain", compressorInputGain);
        json.put("compressorGain", compressorGain);
        json.put("compressorRatio", compressorRatio);
        json.put("dspBypassOn", dspBypassOn);
        json.put("dspFlagOn", dspFlagOn);
        json.put("midLevel", midLevel);
        json.put("bassLevel", bassLevel);
        json.put("trebleLevel", trebleLevel);
        json.put("volumeLevel", volumeLevel);
        json.put("panValue", panValue);
        json.put("soundCardUsed", soundCardUsed);
        json.put("microphoneUsed", microphoneUsed);
        json.put("genreImagesOn", genreImagesOn);
        json.put("splitPane2Divider", splitPane2Divider);
        json.put("genrePanelShow", genrePanelShow);
        json.put("backsoundStreamingOn", backsoundStreamingOn);
        json.put("backsoundStreamingChannel", backsoundStreamingChannel);
        json.put("backsoundStreamingChannelId", backsoundStreamingChannelId);
        json.put("crossValue", crossValue);
        json.put("stopPlayOn", stopPlayOn);
        json.put("playlistABCOn", playlistABCOn);
        json.put("roomName", roomName);
        json.put("playlistShuffleOn", playlistShuffleOn);
        json.put("playlistAutoplayOn", playlistAutoplayOn);
        json.put("playlistAutofillOn", playlistAutofillOn);
        json.put("playlistLoopOn", playlistLoopOn);
        json.put("newRatingsOn", newRatingsOn);
        json.put("pitch", getPitch());
        // Written under the dotted key; loadFromJSON accepts both this and the camel-case
        // spelling.
        json.put("show.genres", showGenres);
        json.put("sortPLLsToTop", isSortPLLsToTop());
        json.put("djMode", isDjMode());
        json.put("showGenreDirs", isShowGenreDirs());
        json.put("genresShowFirstTime", true);
        // Each entry is followed by '|', so ["Rock", "Jazz"] becomes "Rock|Jazz|" and an empty
        // list becomes an empty string.
        StringBuilder sb = new StringBuilder();
        for (String s : selectedGenres) {
            sb.append(s).append("|");
        }
        json.put("selectedGenres", sb.toString());
        sb = new StringBuilder();
        for (String s : selectedPlaylists) {
            sb.append(s).append("|");
        }
        json.put("selectedPlaylists", sb.toString());
        if(offlineSnapshot != null) {
            json.put("offlineSnapshot", offlineSnapshot);
        }
        return json;
    }

    /**
     * Null when no snapshot was loaded or set, or when the loaded value was not a JSON object.
     */
    public JSONObject getOfflineSnapshot() {
        return offlineSnapshot;
    }

    public void setOfflineSnapshot(JSONObject offlineSnapshot) {
        this.offlineSnapshot = offlineSnapshot;
    }

    /**
     * Read from "pitch" in both formats: required in JSON, default 0 in the legacy import.
     */
    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public double getLimiterThreshold() {
        return limiterThreshold;
    }

    public void setLimiterThreshold(double limiterThreshold) {
        this.limiterThreshold = limiterThreshold;
    }

    public double getLimiterRelease() {
        return limiterRelease;
    }

    public void setLimiterRelease(double limiterRelease) {
        this.limiterRelease = limiterRelease;
    }

    public double getCompressorAttack() {
        return compressorAttack;
    }

    public void setCompressorAttack(double compressorAttack) {
        this.compressorAttack = compressorAttack;
    }

    public double getCompressorRelease() {
        return compressorRelease;
    }

    public void setCompressorRelease(double compressorRelease) {
        this.compressorRelease = compressorRelease;
    }

    public double getCompressorThreshold() {
        return compressorThreshold;
    }

    public void setCompressorThreshold(double compressorThreshold) {
        this.compressorThreshold = compressorThreshold;
    }

    public double getCompressorInputGain() {
        return compressorInputGain;
    }

    public void setCompressorInputGain(double compressorInputGain) {
        this.compressorInputGain = compressorInputGain;
    }

    public double getCompressorGain() {
        return compressorGain;
    }

    public void setCompressorGain(double compressorGain) {
        this.compressorGain = compressorGain;
    }

    public double getCompressorRatio() {
        return compressorRatio;
    }

    public void setCompressorRatio(double compressorRatio) {
        this.compressorRatio = compressorRatio;
    }

    public boolean isDspBypassOn() {
        return dspBypassOn;
    }

    public void setDspBypassOn(boolean dspBypassOn) {
        this.dspBypassOn = dspBypassOn;
    }

    public boolean isDspFlagOn() {
        return dspFlagOn;
    }

    public void setDspFlagOn(boolean dspFlagOn) {
        this.dspFlagOn = dspFlagOn;
    }

    public int getMidLevel() {
        return midLevel;
    }

    public void setMidLevel(int midLevel) {
        this.midLevel = midLevel;
    }

    public int getBassLevel() {
        return bassLevel;
    }

    public void setBassLevel(int bassLevel) {
        this.bassLevel = bassLevel;
    }

    public int getTrebleLevel() {
        return trebleLevel;
    }

    public void setTrebleLevel(int trebleLevel) {
        this.trebleLevel = trebleLevel;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    public int getPanValue() {
        return panValue;
    }

    public void setPanValue(int panValue) {
        this.panValue = panValue;
    }

    public String getSoundCardUsed() {
        return soundCardUsed;
    }

    public void setSoundCardUsed(String soundCardUsed) {
        this.soundCardUsed = soundCardUsed;
    }

    public String getMicrophoneUsed() {
        return microphoneUsed;
    }

    public void setMicrophoneUsed(String microphoneUsed) {
        this.microphoneUsed = microphoneUsed;
    }

    public boolean isGenreImagesOn() {
        return genreImagesOn;
    }

    public void setGenreImagesOn(boolean genreImagesOn) {
        this.genreImagesOn = genreImagesOn;
    }

    public double getSplitPane2Divider() {
        return splitPane2Divider;
    }

    public void setSplitPane2Divider(double splitPane2Divider) {
        this.splitPane2Divider = splitPane2Divider;
    }

    public String getGenrePanelShow() {
        return genrePanelShow;
    }

    public void setGenrePanelShow(String genrePanelShow) {
        this.genrePanelShow = genrePanelShow;
    }

    public boolean isBacksoundStreamingOn() {
        return backsoundStreamingOn;
    }

    public void setBacksoundStreamingOn(boolean backsoundStreamingOn) {
        this.backsoundStreamingOn = backsoundStreamingOn;
    }

    public String getBacksoundStreamingChannel() {
        return backsoundStreamingChannel;
    }

    public void setBacksoundStreamingChannel(String backsoundStreamingChannel) {
        this.backsoundStreamingChannel = backsoundStreamingChannel;
    }

    public String getBacksoundStreamingChannelId() {
        return backsoundStreamingChannelId;
    }

    public void setBacksoundStreamingChannelId(String backsoundStreamingChannelId) {
        this.backsoundStreamingChannelId = backsoundStreamingChannelId;
    }

    /**
     * Default 50 from the constructor and resetToDefault, but 20 when a legacy set lacks
     * "cross.value".
     */
    public int getCrossValue() {
        return crossValue;
    }

    public void setCrossValue(int crossValue) {
        this.crossValue = crossValue;
    }

    public boolean isStopPlayOn() {
        return stopPlayOn;
    }

    public void setStopPlayOn(boolean stopPlayOn) {
        this.stopPlayOn = stopPlayOn;
    }

    public boolean isPlaylistABCOn() {
        return playlistABCOn;
    }

    public void setPlaylistABCOn(boolean playlistABCOn) {
        this.playlistABCOn = playlistABCOn;
    }

    /**
     * Not touched by resetToDefault; "DEFAULT" comes from the constructor or from a legacy set
     * without "room.name".
     */
    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Returns the field itself, not a copy, and the loaders call clear() on this same object
     * before swapping in a new list.
     */
    public ArrayList<String> getSelectedGenres() {
        return selectedGenres;
    }

    /**
     * Stores the given list itself, so a later load will call clear() on the caller's list.
     */
    public void setSelectedGenres(ArrayList<String> selectedGenres) {
        this.selectedGenres = selectedGenres;
    }

    public ArrayList<String> getSelectedPlaylists() {
        return selectedPlaylists;
    }

    public void setSelectedPlaylists(ArrayList<String> selectedPlaylists) {
        this.selectedPlaylists = selectedPlaylists;
    }

    public boolean isPlaylistShuffleOn() {
        return playlistShuffleOn;
    }

    public void setPlaylistShuffleOn(boolean playlistShuffleOn) {
        this.playlistShuffleOn = playlistShuffleOn;
    }

    public boolean isPlaylistAutoplayOn() {
        return playlistAutoplayOn;
    }

    public void setPlaylistAutoplayOn(boolean playlistAutoplayOn) {
        this.playlistAutoplayOn = playlistAutoplayOn;
    }

    public boolean isPlaylistAutofillOn() {
        return playlistAutofillOn;
    }

    public void setPlaylistAutofillOn(boolean playlistAutofillOn) {
        this.playlistAutofillOn = playlistAutofillOn;
    }

    public boolean isPlaylistLoopOn() {
        return playlistLoopOn;
    }

    public void setPlaylistLoopOn(boolean playlistLoopOn) {
        this.playlistLoopOn = playlistLoopOn;
    }

    public boolean isNewRatingsOn() {
        return newRatingsOn;
    }

    public void setNewRatingsOn(boolean newRatingsOn) {
        this.newRatingsOn = newRatingsOn;
    }

    /**
     * Saved under "show.genres"; loadFromJSON also accepts "showGenres" and lets it take
     * precedence.
     */
    public boolean isShowGenres() {
        return showGenres;
    }

    public void setShowGenres(boolean showGenres) {
        this.showGenres = showGenres;
    }

    public boolean isSortPLLsToTop() {
        return sortPLLsToTop;
    }

    public void setSortPLLsToTop(boolean sortPLLsToTop) {
        this.sortPLLsToTop = sortPLLsToTop;
    }

    public boolean isDjMode() {
        return djMode;
    }

    public void setDjMode(boolean djMode) {
        this.djMode = djMode;
    }

    /**
     * Forced to false on load unless the JSON carries the "genresShowFirstTime" marker that
     * saveToJSON always writes.
     */
    public boolean isShowGenreDirs() {
        return showGenreDirs;
    }

    public void setShowGenreDirs(boolean showGenreDirs) {
        this.showGenreDirs = showGenreDirs;
    }


    /**
     * Changed only through this setter and the two loaders; resetToDefault leaves it as it is.
     */
    public double getLufsLimit() {
        return lufsLimit;
    }

    public void setLufsLimit(double lufsLimit) {
        this.lufsLimit = lufsLimit;
    }

    /**
     * Like lufsLimit, optional in JSON with default 10 and left unchanged by resetToDefault.
     */
    public int getNormalizerAttack() {
        return normalizerAttack;
    }

    public void setNormalizerAttack(int normalizerAttack) {
        this.normalizerAttack = normalizerAttack;
    }
}
