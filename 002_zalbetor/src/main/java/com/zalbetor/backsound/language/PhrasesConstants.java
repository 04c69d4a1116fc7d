/*
 * Holds the application's interface wording as one fixed table of strings indexed by position,
 * plus one display label built from it. Each entry is reached by its array index, which the
 * trailing comments record; grouped lines state a range such as 290-293. Most entries are English
 * sentences or labels, some are Dutch, and a few are single identifiers such as "update.message"
 * and "NormalizeHint". The class itself does no lookup or translation. The table is built once
 * when the class initializes, and the derived label reads from it at that moment.
 */
package com.zalbetor.backsound.language;

/**
 * Entries are identified only by position, so inserting or removing one shifts every later index,
 * including 266, which SHOW_MORE_ITEM reads, and the trailing index comments would no longer
 * match. Duplicate texts occupy separate slots and each slot keeps its own index: "SEARCH SONG" is
 * at both 44 and 485, "Suggestions" at 369 and 378, "PLAYLISTS" at 172 and 567, and "Username" at
 * 535 and 559. The final keyword fixes only the array reference, so individual elements can still
 * be reassigned by other code.
 */
public class PhrasesConstants {

    /**
     * Two literals joined by + form one element, so index 385 holds both the mix-download notice
     * and the CAUTION sentence. From 637 on, entries carry no index comments and must be counted:
     * "Welke sfeer wil je creëren?" is 637 and "Kies één of meerdere stijlen..." is 638. Some
     * entries hold literal markers that nothing here fills: %1 at 392, {0} at 495 and [REQUEST] at
     * 496. Entries 594 and 595 pack numbered steps separated by |, and 583-593 use \n line breaks.
     * Leading or trailing spaces, as in 260 and 261, let text be joined around a value: "You have
     * " + 3 + " updates available...".
     */
    public final static String[] PHRASES = {
        "ALL MUSIC HAS BEEN MOVED.",//0
        "Clearing...",//1
        "BACKUP SERVER IS NOT RESPONDING. PLEASE TRY AGAIN LATER.",//2
        "Backing up song files...", //3
        "Backing up playlists...", //4
        "BACKUP FINISHED WITH SUCCESS.",//5
        "Starting scheduled backup.",//6
        "Due to internet issues, could not retrieve data from server. Please try again later.",//7
        "Update/download completed.", //8
        "Song", //9
        "already exists.", //10
        "Downloading", //11
        "Experienced internet difficulties. Please try again later.",//12
        "Could not locate file!", //13
        "Copying error encountered! Please try again later.", //14
        "SONGS REMAINING",//15
        "Loading genre",//16
        "Removing genre",//17
        "Found 0 matches. Would you like to make a song request?",//18
        "Ratings backup started.", //19
        "Ratings backup ended.",//20
        "There is nothing to save.",//21
        "GO",//22
        "EXIT",//23
        "show only genres",//24
        "show only playlists",//25
        "show all",//26
        "NOW",//27
        "NEXT",//28
        "Finished.",//29
        "Processing",//30
        "None",//31
        "NORMALIZING...",//32
        "SKIPPING",//33
        "CROSSING",//34
        "Error song.", //35
        "No operations allowed in playlist during transition.", //36
        "DELETING ALL SELECTED FILES? (deleted songs which are used in home made playlists will be re-downloaded).", //37
        "A song which is playing can't be deleted.",//38
        "Loading to playlist...",//39
        "SEARCH GENRE",//40
        "No internet connection.",//41
        "You don't have this song on your hdd. Would you like to download it?",//42
        "SPACE",//43
        "SEARCH SONG",//44
        "SEARCH ARTIST",//45
        "KEYBOARD",//46
        "Do not show this message again.",//47
        "YES",//48
        "OK",//49
        "INFO:",//50
        "WARN:",//51
        "QUESTION:",//52
        "NO",//53
        "LOGIN",//54
        "SIGNUP",//55
        "Quit?",//56
        "Reminder",//57
        "PopReminder",//58
        "UPDATING...",//59
        "update.message", //60
        "Download/Update failed.",//61
        "New version requires a fresh install. Do you want to be redirected to the download page?", //62
        "Application chosed default soundcard.", //63
        "There is no soundcard on this computer.", //64
        "Restart application.", //65
        "Illegal use of this application!", //66
        "Your account has expired. Would you like to enter a new license?", //67
        "Your account is about to expire in ", //68
        " days. Would you like to enter a new license?", //69
        "When errors have been encountered, would you like to send them to server for debugging?", //70
        "Moving genres...", //71
        "Application needs 130MB free memory in order to run properly.", //72
        "HELP", //73
        "REMOTE ASSISTANCE", //74
        "CLIENT PAGE", //75
        "ONLINE BACKUP", //76
        "ONLINE RESTORE", //77
        "RESTORE PLAYLISTS", //78
        "MUSIC FOLDER", //79
        "ROOMS", //80
        "BACKUP RATING", //81
        "RESTORE RATING", //82
        "REPORT", //83
        "ENABLE YOUTUBE", //84
        "ENABLE RATINGS", //85
        "COMPRESSOR", //86
        "Enable screensaver", //87
        "Account username:", //88
        "Genre panel:", //89
        "Language:", //90
        "Add screensavers", //91
        "Idle time:", //92
        "1 minute", //93
        "1 hour", //94
        "change time:", //95
        "5 seconds", //96
        "10 minutes", //97
        "SELECT MUSIC FOLDER", //98
        "You are about to move the music location. Are you sure?", //99
        "The path you choosed is readonly.", //100
        "Ratings restore started.", //101
        "Select image files", //102
        "Accept", //103
        "Image files", //104
        "GENRE", //105
        "LIBRARY", //106
        "PLAYLIST", //107
        "ADD PLAYING SONG", //108
        "DELETE SELECTED GENRE", //109
        "YOU ARE ABOUT TO PERMANENTLY DELETE SELECTED GENRES AND ALL SONGS RELATED. ARE YOU SURE?", //110
        "COULD NOT DELETE ALL FILES. ACCESS DENIED.", //111
        "No matches found. Would you like to search online?", //112
        "NEW", //113
        "EDIT", //114
        "DELETE", //115
        "PLAY", //116
        "Playlist name already taken.", //117
        "Deleting selected playlists?", //118
        "Could not delete playlist ", //119
        "Playlist ", //120
        " doesn't exists.", //121
        "There's nothing to delete.", //122
        "Other", //123
        "The volume of this song is too low", //124
        "The volume of this song is too loud", //125
        "This song does not belong to this genre", //126
        "The title for this song is not correct", //127
        "The artist name for this song is not correct", //128
        "The title for this song is misspelled", //129
        "The artist name for this song is spelled wrong", //130
        "This song has funny clicks and thicks", //131
        "This song is shorter than it should be", //132
        "NormalizeHint", //133
        "DEFAULT", //134
        "Could not detect any soundcards.", //135
        "PAN", //136
        "CROSS", //137
        "BASS", //138
        "MID", //139
        "TREBLE", //140
        "Output sound:", //141
        "Right Player:", //142
        "Shuffle playlist", //143
        "Autoplay on application start", //144
        "Auto normalize songs.", //145
        "Loop playlist", //146
        "If playlist reached last song, fill from library", //147
        "None of the above.", //148
        "Error loading skin original config!", //149
        "SETTINGS", //150
        "SOUND", //151
        "OPTIONS", //152
        "RESTORE", //153
        "Selected theme:", //154
        "MIXING COLOR", //155
        "Title font:", //156
        "TITLE COLOR", //157
        "Title size:", //158
        "Normal", //159
        "Bold", //160
        "Italic", //161
        "Item font:", //162
        "ITEM COLOR", //163
        "Item size:", //164
        "REMOVE", //165
        "ADD", //166
        "This room already exists.", //167
        "Application needs to close.", //168
        "Loading images list...", //169
        "No images to download.", //170
        "Retrieving:", //171
        "PLAYLISTS", //172
        "Missing vital file(s)!", //173
        "Missing property file!", //174
        "Error loading skin config!", //175
        "Error loading skin!", //176
        "Playlist editor", //177
        "Loading playlist...", //178
        "USB Update", //179
        "Select drive:", //180
        "Waiting.", //181
        "Loading...", //182
        "Searching...", //183
        "Song request", //184
        "ARTIST:", //185
        "TITLE:", //186
        "ALBUM:", //187
        "GENRE:", //188
        "COMMENTS:", //189
        "Complaint sent.", //190
        "ERROR REPORT", //191
        "Delete song after reporting.", //192
        "Authentification", //193
        "Get license.", //194
        "User:", //195
        "Password:", //196
        "License:", //197
        "Activation code:", //198
        "This license is expired.", //199
        "No username specified.", //200
        "No password specified.", //201
        "Invalid license.", //202
        " days.", //203
        "No license specified.", //204
        "License is not for this computer.", //205
        "LOCAL SEARCH RESULT", //206
        "Starting download...", //207
        "ONLINE", //208
        "SELECT SONGS", //209
        "FIRST 10", //210
        "FIRST 25", //211
        "FIRST 50", //212
        "FIRST 100", //213
        "NO MATCH FOUND. WOULD YOU LIKE TO SEARCH AGAIN?", //214
        "ONLINE SEARCH RESULT", //215
        "SEARCH AGAIN", //216
        "ALL", //217
        "At least 2 characters needed as keyword.", //218
        "Nothing to search.", //219
        "SEARCH ONLINE", //220
        "Keyword:", //221
        "Please select a genre first.", //222
        "All genres", //223
        "DATE", //224
        "Online updates", //225
        "DETAILS", //226
        "TYPE", //227
        "UPDATE", //228
        "Could not find selected update. Please try again later.", //229
        "You must select an update first.", //230
        "There is nothing to delete.", //231
        "No updates selected.", //232
        "Empty", //233
        "Please select an option.", //234
        "Application needs you to retype account data.", //235
        "JINGLES", //236
        "We recommend to use 5 songs in playlist. Are you sure to add all songs to playlist?", //237
        "SHOW ONLY JINGLES", //238
        "clear searched", //239
        "Clear searched history?", //240
        "SEARCHED", //241
        "Search history cleared.", //242
        "SEARCH", //243
        "There is a new version available.", //244
        "Download queue empty.", //245
        "VIDEO HELP", //246
        "LOCAL", //247
        "Account date mismatch. Register?", //248
        "RESTORE ENDED.", //249
        "Your request couldn't be sent.", //250
        "Your request has been sent.", //251
        "Ratings restore ended.", //252
        "No ratings to restore.", //253
        "CHECKING", //254
        "No updates.", //255
        "Nothing found.Would you like to make a song request?", //256
        "Unauthorized launch.", //257
        "Unauthorized launch. Re-type account data.", //258
        "Your account has expired. Register new account?", //259
        "You have ", //260
        " updates available. Do you want to download now?", //261
        "THEME", //262
        "Skin will apply next time you restart the application.", //263
        "Upload music", //264
        "Edit genres", //265
        "Show more", //266
        "Wrong password!", //267
        "SECURITY", //268
        "Disable local search", //269
        "Disable online search", //270
        "Disable settings", //271
        "Disable playlist editor", //272
        "Disable jingles", //273
        "Disable updates", //274
        "Disable genre selections", //275
        "ENABLE", //276
        "DISABLE", //277
        "COLOR", //278
        "Please enter security password", //279
        "Please specify a security password", //280
        "Security password", //281
        "CANCEL", //282
        "Define password:", //283
        "Security activated.", //284
        "Security deactivated.", //285
        "CUE", //286
        "Enable CUE", //287
        "STOP", //288
        "SEND", //289
        "ON", "OFF", "SEND TO PLAYLIST", "SEND TO CUE",//290-293
        "NOTE: To be able to send songs to CUE player, make sure it is ON. To do so, you must press the ON button located within the CUE player.",//294
        "Disable delete song", "This feature is for full version.",//295-296
        "You cannot delete the song during play or NOW queue.", "Application status changed...needs to close.", "Stop play after each song.",//297-299
        "Backup will start after downloads ends...", "RECOVERY", "RESTORE FROM BACKUP", "VIEW VERSIONS", "REMOVE FROM BACKUP", //300-304
        "Please select a playlist.", "USED", "VERSION", "Please select a version.", "SET ACTIVE", "MERGE", "BACK TO PLAYLISTS", "VIEW SONGS", "Are you sure?", //305-313
        "You can't delete all versions!", "You must select at least 2 versions for merge.", "You can't delete the active version!", "Error merging: no songs found!", "Error merging: duplicate version!", //314-318
        "The deleted song(s) will be re-downloaded if they are used in custom playlists.",//319
        "PLAYLISTS RECOVERY", "PLAYLIST VERSIONS", "LAST PLAYED:", //320-322
        "SCHEDULER", "Auto backup off", "Auto backup every 2 hours", "Auto backup every 2 weeks", //323-326
        "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY", //327-333
        "SCHEDULE EDITOR", "ENDING", "STARTING", //334-336
        "Ending time must be greater than starting time!", //337
        "Time period interferes with other defined time periods! Do you want to replace?", "SCHEDULER RUNNING...", //338-339
        "REMOTE", "Also force play in room(s):",//340-341
        "Listening...", "Show ON/OFF button on main window.", "Force volume on rooms when broadcasting.", //342-344
        "Bad data connection from server. Try again later.", "Hub server is down. Try again later.", "Disconnected from server.", "Another player has been logged to server with the same user.", "Connected to server.",//345-349
        "VOLUMES", "AUTO UPDATE", "UPDATING TOPS", "Would you like to update TOPs now?",//350-353
        "TOP's SONGS", "OR MAKE A REQUEST", "Shuffle Library", "ANTIVIRUS", "We can provide you with an antivirus for a fee. Click YES and we will contact you, otherwise click NO.",//354-358
        "Saving playlist", "Your HDD partition/drive is almost full!", "Pro fade", "Show pitch control.", "Played", "Send to a playlist", "Send to new playlist", "You are running out of space. Would you like to edit genres?", "Disable fading on skipping songs.", "BACK", "Suggestions",//359-369
        "Download", "Artist", "Title", "Any", "Double click on a result to show.", "Country", "Year", "Results", "Suggestions", "Streaming", "Move up", "Move down",  "Type anything", //370-382
        "MIX STREAMS", "Click for options.", 
        "You are about to download a mix. After downloading you can find it in the genre MIX STREAM."+
        "CAUTION! Downloading big files and playing music at the same time with slow internet could cause hickups on playback.",//383-385
        "EQUALIZER", "SOUND WIRING", //386-387
        "Music", "MUSIC", "Nothing selected.", "Top will be downloaded shortly...", "The playlist %1 has been saved.","Playlist will be downloaded shortly...", "Processing playlist", "Click to select",  //388-395
        "FIRST 175", "FIRST 350", "FIRST 700", "Delete also songs used in playlists?", "Playlist already exists. Press OK if you want to add selected songs to the current playlist. Otherwise a new playlist will be created.", "Playlist Title?", "Save Playlist", "The song is already in the playlist.", "Playlist has been saved.",//396-404
        "ADD TO PLAYING QUEUE", "PLAY NOW", "RATED", "Input sound:", "Output CUE sound:","Application has corrupted files. Try to reinstall.", "NEW PLAYLIST", "LOCAL FILES", "Delete playlist", "Import Files", //405-414
        "MY SONGS", "SELECT MP3 FOLDER", " file(s) could not be imported due to bad/missing tag data.", "Updating application.", "Update completed. Application will renew on next launch.", "Clear search history", "Online Genres", "Working...", "Done.", "Busy!", //415-424
        "RELATED", "PLAYING QUEUE", "UPDATES", "MY MUSIC", "Downloading Queue", "Albums", "Tracks", "Move the selected songs down", "Move the selected songs up", "Empty the playlist",//425-434
        "DELETE SONG PERMANENTLY FROM PC", "Sort alphabetically", "Shuffle the songs", "On/Off show Favorites only", "Play the next song", "Pause", "Volume", "Repeat", "Crossfade, set the crossover time", "Turn on/off genres",//435-444
        "Turn on/off playlists","Show details of the selected update","Show details of the selected top","Online database new genres","Remove song from the list","Mark/unmark as favorite","Add more songs of this genre","Delete selected playlist","Import own audio files","Select one or more songs to drag&drop to any playlist",//445-454
        "Select one or more songs to drag&drop to any place","Download song. It will be added to the playlist","Edit playlist","Make a request, the song will be prepared","Weekly","Monthly","Please check your spelling.","MOVE TO TOP","Home","Resize",//455-464
        "Now listening","When CUE active, songs will add by selecting.", "Set to Next", "Requester", "DELETE GENRE/PLAYLISTS/SONGS PROTECTION", //465-469
        "Feature not available during streaming.", "Only main room supports streaming.", "Rightfree message", "Genres with icons", //470-473
        "Backup playlists", "LIEDJES BOVENAAN ZETTEN", "AUTO SWITCH HOME", "ONLINE PLAYLISTS", //474-477
        "Could not find any track of selected playlist.", "Request playlist", "Type to search...", "DELETE FROM PLAYLIST", "ADD TO A PLAYLIST", "SHUFFLE", "DJ Mode", //478-484
        "SEARCH SONG", "SEARCH SPOTIFY PLAYLISTS", "Nothing found.", "Playlists/usernames", "Selected song is not on hdd. Please download it first. To download, click the download button on the right of each song you wish to download.",//485-489
        "Download all", "Download_for_tops", "Permission denied!", "CLEAR SELECTIONS", "You have no favourites.",//490-494
        "You have {0} new updates.", "Uw verzoek is klaar: [REQUEST]", "Report faulty song?", "Notifications", "Playlist has been added to Playlist Queue.", //495-499
        "Stream Button", "Song has been reported and removed.", "No_internet_streaming","Buffering","Song(s) added.", //500-504
        "SHOW GENRES","Streaming Buffer:", "Song(s) removed.", "ENABLE SCREEN LOCK", "Idle Time:",//505-509
        "Pin Code:", "Only numbers are accepted.", "Add Schedule", "Add Playlist", "Pick date",//510-514
        "BEDANKT VOOR JE AANVRAAG WE STUREN JE SNEL DE UPDATE TOE", "Daily", "Selected timeframe interferes with another stored schedule!", "Announcements", "HISTORY",//515-519
        "Select or create Schedule", "Save", "Select day(s)", "Schedule overlap", "Schedule saved.",//520-524
        "No results", "SUPPORT", "DJ off message", "Bad song options", "Reason?",//525-529
        "report errors text","no like song", "report bad song", "hide", "show",//530-534
        "Username", "FAST SEARCH", "Pick time", "LOOP", "Fallback Playlist",//535-539
        "Playlist is in use by Schedule Manager. Delete?", "No Title", "Week Days", "Schedule must have at least one playlist.", "Schedule Time Interval",//540-544
        "Schedule Title","You are about to delete the selected schedule!","Announcement overlaps another one.","Playlist Restore Status","Hourly",//545-549
        "SELECT PLAYLIST","CREATE","SCHEDULE ON","SCHEDULE OFF","SET TIME",//550-554
        "ANNOUNCEMENTS ON","ANNOUNCEMENTS OFF","SEARCH SONG ONLINE","Playlist","Username",//555-559
        "Username not found.","Watch the tutorial video","SEARCH PLAYLIST","SEARCH MORE...","Songs: ",//560-564
        "This playlist is used in the schedule and cannot be deleted.","Do you not know where to find your username?","PLAYLISTS","HIT LISTS","IMPORT-SPOTIFY",//565-569
        "RADIO STATIONS","YOUTUBE","UPDATE PLACED ON HOME","Check your spelling or use IMPORT-SPOTIFY","LIEDJES ONDERAAN ZETTEN",//570-574
        "HOUD ZOEKSCHERM OPEN","PLAYLIST NAME","USERNAME","LAATSTE 200 TOEGEVOEGDE LIJSTEN","SEARCH BY:",//575-579
        "IMPORT",//580
        "The playlist is being generated. Any missing songs will be sent via an update.",//581
        "NOT AVAILABLE - REQUEST",//582
        "Open the playlist and\ntap the 3 dots",//583
        "If needed,\nadd to library",//584
        "Go back and\ntap the 3 dots again",//585
        "Tap\n'Add to profile'",//586
        "Step",//587
        "How to find your username:",//588
        "Go to\nSpotify home",//589
        "Tap the\ncircle icon",//590
        "Go to\nsettings",//591
        "Go to\naccount",//592
        "Find your\nusername",//593
        "How to find your Spotify username:|1. Open Spotify on your phone|2. Tap the Home icon|3. Tap the circle icon|4. Go to Settings and Privacy|5. Go to Account|6. Your username is shown here|7. Now enter your username in BackSound",//594
        "How to add a playlist to your profile:|1. Open Spotify on your phone|2. Go to the playlist you want to add|3. Tap the 3 dots (...)|4. If needed, tap 'Add to Library'|5. Go back to the playlist|6. Tap the 3 dots (...) again|7. Tap 'Add to profile'|8. Now search by USERNAME in BackSound",//595
        "Import MP3",//596
        "Choose an MP3 file",//597
        "MP3 imported successfully",//598
        "MP3 import failed",//599
        "ANNOUNCEMENT TEXT TO SPEECH",//600
        "DO YOU WANT TO DELETE ALL SELECTED SONGS FROM THE QUEUE?",//601
        "DO YOU WANT TO DELETE ALL SELECTED SONGS FROM THE PC?",//602
        "What do you think of Backsound?",//603
        "Share your thoughts briefly - it helps us improve",//604
        "Comments, bugs or wishes?",//605
        "Yes, you may contact me",//606
        "Don't show again",//607
        "Send",//608
        "Skip",//609
        "Thanks for your feedback!",//610
        "Phone number (so we can call you back)",//611
        "Not enough free disk space for music. Free up space to resume downloads.",//612
        "OFFLINE SONGS",//613
        "AI Playlist",//614
        "GENERATE",//615
        "SAVE TO PLAYLIST",//616
        "GENERATE AGAIN",//617
        "Composing your AI playlist...",//618
        "ADD TO QUEUE",//619
        "VENUE",//620
        "MOOD",//621
        "GENRES",//622
        "PREFERENCES",//623
        "REVIEW",//624
        "DURATION",//625
        "LANGUAGE",//626
        "ERA",//627
        "TEMPO",//628
        "FAMILIARITY",//629
        "VOCALS",//630
        "AUDIENCE",//631
        "Terug",//632
        "Volgende",//633
        "Annuleer",//634
        "Nieuwe playlist",//635
        "Wat is het doel van de muziek?",//636
        "Welke sfeer wil je creëren?"
        , "Kies één of meerdere stijlen (standaard: AI mix)."
        , "Laat leeg om de AI zelf te laten kiezen."
        , "Controleer je keuzes en klik op Genereren."
        , "Restaurant", "Winkel / retail", "Fitness / sportschool", "Café / bar", "Hotel / lobby", "Lounge", "Feest / evenement", "Kantoor"
        , "Rustig", "Gezellig", "Luxe", "Energiek", "Trendy", "Romantisch", "Chill", "Motiverend"
        , "Akoestisch", "Klassiekers"
        , "Halve dag", "Hele dag", "8 uur (~136 nrs)"
        , "Bekende hits", "Gemengd", "Achtergrond", "Instrumentaal", "Met zang"
        , "Jong publiek", "Gemengd publiek", "Volwassen publiek", "Geen voorkeur"
        , "Nederlands", "Engels", "Duits", "Frans", "Spaans"
        , "Er is iets misgegaan.", "nummers", "AI kiest", "Ronde", "verfijnd", "Huidige hits"
        , "PLAYLIST KWALITEIT", "Strikt", "Gebalanceerd", "Breed", "VERSHEID", "Vertrouwd", "Ontdekking", "Geavanceerde opties"
        , "Bekijk", "aan te vragen", "Geen offline muziek beschikbaar.", "Kwaliteitscontrole...",
        "Playlist wordt opgeslagen...",
        "U kunt de speler gewoon blijven gebruiken.",
        "Uw AI playlist is klaar!",
        "Accepteer",
        "Nummers worden gedownload...",
        "Wordt op de achtergrond voorbereid. U ontvangt een melding als de playlist klaar is.", "Langzaam", "Gemiddeld", "Energiek", "Snel",
        "Uw playlist wordt aangemaakt...",
        "We compileren uw geselecteerde nummers tot een professioneel samengestelde playlist.",
        "U kunt de speler gewoon blijven gebruiken terwijl uw playlist wordt voorbereid. We sturen u automatisch een melding zodra deze klaar is om te downloaden."
    };

    /**
     * Resolves to ">> Show more <<" using the English text at index 266, fixed once at class
     * initialization. PHRASES must stay declared above this field, because Java rejects a
     * simple-name read of a static field in an initializer placed before that field's declaration.
     */
    public final static String SHOW_MORE_ITEM = ">> " + PHRASES[266] + " <<";

}
