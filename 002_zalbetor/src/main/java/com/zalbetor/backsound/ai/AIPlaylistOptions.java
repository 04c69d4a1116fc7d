package com.zalbetor.backsound.ai;

/**
 * Volitelné parametry pro {@link AIPlaylistClient#requestPlaylist}.
 * <p>
 * Všechny parametry jsou volitelné — odesílají se jen pokud jsou nastavené.
 */
public class AIPlaylistOptions {

    /**
     * A null text option is never sent. An empty string, by contrast, is not null and is sent as
     * is.
     */
    private String language;
    private String era;
    private String tempo;
    private String familiarity;
    private String vocals;
    private String audience;
    /**
     * Count options use 0 to mean unset, since that is the int default. The client sends only
     * values above 0, so a count cannot be set to 0 or below.
     */
    private int maxTracks;
    private int minTracks;
    private int maxIterations;
    private String venue;
    private String mood;

    public String getLanguage()     { return language; }
    public String getEra()          { return era; }
    public String getTempo()        { return tempo; }
    public String getFamiliarity()  { return familiarity; }
    public String getVocals()       { return vocals; }
    public String getAudience()     { return audience; }
    public int getMaxTracks()       { return maxTracks; }
    public int getMinTracks()       { return minTracks; }
    public int getMaxIterations()   { return maxIterations; }
    public String getVenue()        { return venue; }
    public String getMood()         { return mood; }

    /** Jazyk textů/interpretů, např. "český", "anglický" */
    public AIPlaylistOptions setLanguage(String language) { this.language = language; return this; }

    /** Časové období, např. "80. léta", "2000x" */
    public AIPlaylistOptions setEra(String era) { this.era = era; return this; }

    /** Tempo, např. pomalé / rychlé */
    public AIPlaylistOptions setTempo(String tempo) { this.tempo = tempo; return this; }

    /** Známost, např. hity / neznámé */
    public AIPlaylistOptions setFamiliarity(String familiarity) { this.familiarity = familiarity; return this; }

    /** Vokály, např. instrumentální */
    public AIPlaylistOptions setVocals(String vocals) { this.vocals = vocals; return this; }

    /** Cílové publikum, např. "mladí lidé", "svatba" */
    public AIPlaylistOptions setAudience(String audience) { this.audience = audience; return this; }

    /** Maximální počet písní. Odesílá se jen kladná hodnota. */
    public AIPlaylistOptions setMaxTracks(int maxTracks) { this.maxTracks = maxTracks; return this; }

    /** Minimální počet písní v playlistu. Odesílá se jen kladná hodnota. */
    public AIPlaylistOptions setMinTracks(int minTracks) { this.minTracks = minTracks; return this; }

    /** Maximální počet iterací agent-loopu. Odesílá se jen kladná hodnota. */
    public AIPlaylistOptions setMaxIterations(int maxIterations) { this.maxIterations = maxIterations; return this; }

    /** Tematický večer / událost, např. "šlapací večer", "den na hřebenech", "svatba" */
    public AIPlaylistOptions setVenue(String venue) { this.venue = venue; return this; }

    /** Nálada / vibe, např. "romantická", "depresivní", "veselá", "cool" */
    public AIPlaylistOptions setMood(String mood) { this.mood = mood; return this; }
}
