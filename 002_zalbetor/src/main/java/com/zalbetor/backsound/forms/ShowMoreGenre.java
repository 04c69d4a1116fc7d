/*
 * Shows a window listing the songs of one genre, lets the user pick some and queues them for
 * download. showMoreOfGenre keeps a single window open, builds it and sends a
 * "songs/get_genre_songs" request with the window as the NetQueueListener. gotResult later
 * receives the reply and hands a JSON array to a background "GenreLoader" thread, which fills
 * jList1, orders it by the ABC/RND toggle and ends the loading state. The download button turns
 * the current selection into DownloadItem objects sharing one update id, passes them to
 * Main.DownloadItem and closes the window. Every failed or empty reply closes the window and shows
 * a message instead.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public class ShowMoreGenre extends JaAdvancedWindow implements NetQueueListener
{
    /**
     * The one open genre window; showMoreOfGenre disposes it before creating a replacement.
     */
    private static ShowMoreGenre moreGenreWindow;
    private JaDropDownButton jButton1;
    private JButton jButton2;
    private JaList jList1;
    private JScrollPane jScrollPane1;
    private JPanel holder;
    private JButton[] filterButton;
    /**
     * Background thread that is filling the list; each new load interrupts and replaces it, so
     * this always refers to the latest load.
     */
    private Thread runner;

    public ShowMoreGenre(String genre)
    {
        super(genre, 
              null,
              new Point(0, 0), 
              new Dimension(680,  300 + (JaTheme.itemHeight * 2) + 20));
        // Passing null centres the window on the screen; the content must be built before
        // setVisible so the first paint already has it.
        setLocationRelativeTo(null);
        createContent();
        setAlwaysOnTop(true);
        setVisible(true);
    }

    private void createContent()
    {
        // The list area scrolls vertically only, using a themed scroll bar that is one item wide.
        jScrollPane1 = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                                       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        JScrollBar sb = new JScrollBar(JScrollBar.VERTICAL);
        sb.setOpaque(false);
        sb.setBlockIncrement(JaTheme.itemHeight);
        sb.setUnitIncrement(JaTheme.itemHeight*10);
        sb.setSize(JaTheme.itemHeight, 200);
        sb.setPreferredSize(sb.getSize());
        sb.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb.setBorder(null);
        jScrollPane1.setBorder(null);
        jScrollPane1.setOpaque(false);
        jScrollPane1.getViewport().setOpaque(false);
        jScrollPane1.setVerticalScrollBar(sb);
        
        jList1 = new JaList();
        
        jList1.setOpaque(false);
        
        // Picking a value from the drop-down applies it as a selection filter to the list, through
        // Tools.
        jButton1 = new JaDropDownButton(Tools.getFilteringItems())
        {

            @Override
            protected void actionTriggered(String val)
            {
                Tools.makeSelectionForListWithFilterValue(jList1, val);
            }            
        };
        
        jButton2 = new JButton();
        jButton2.setText(Translator.TranslateString(PhrasesConstants.PHRASES[370]));
        JaTheme.setButtonUI(jButton2);
        
        
        
        // Width of the download button is the caption width in the theme's button font plus 20
        // pixels, so the translated text fits whatever its length.
        int sz = 20 + ((int)JaTheme.buttonFont.getStringBounds(jButton2.getText(), 
                                                                new FontRenderContext(null, 
                                                                                      RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, 
                                                                                      RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT)).getWidth());
        
        jButton2.setSize(sz, JaTheme.itemHeight);
        jButton2.setPreferredSize(jButton2.getSize());
        // ABC and RND form a two-way toggle: RND is selected at start, so a freshly loaded list is
        // shuffled.
        filterButton = new JButton[2];
        for (int i = 0; i < filterButton.length; i++)
        {
            filterButton[i] = new JButton();
            filterButton[i].setSize(JaTheme.itemHeight, JaTheme.itemHeight);
            filterButton[i].setPreferredSize(filterButton[i].getSize());
            JaTheme.setButtonUI(filterButton[i]);
        }

        filterButton[0].setText("ABC");
        filterButton[1].setText("RND");
        filterButton[1].setSelected(true);

        filterButton[0].addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {

                // Flips ABC and forces RND to the opposite state, then orders by ABC. Example: ABC
                // off, RND on, click ABC gives ABC on, RND off and Sort; a second click gives ABC
                // off, RND on and Shuffle.
                filterButton[0].setSelected(!filterButton[0].isSelected());
                filterButton[1].setSelected(!filterButton[0].isSelected());
                
                if (filterButton[0].isSelected())
                    jList1.Sort();
                else
                    jList1.Shuffle();
            }
        });

        filterButton[1].addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Mirror of the ABC handler; the order still reads filterButton[0], which after
                // these two lines is always the opposite of RND.
                filterButton[1].setSelected(!filterButton[1].isSelected());
                filterButton[0].setSelected(!filterButton[1].isSelected());

                if (filterButton[0].isSelected())
                    jList1.Sort();
                else
                    jList1.Shuffle();
            }
        });
        
        holder = new JPanel();
        JaTheme.setPanelUI(holder);
        GroupLayout layout = new GroupLayout(holder);
        
        holder.setLayout(layout);
        // Horizontally the list fills the width (preferred 580) and below it one row holds
        // download, drop-down, ABC and RND, with a stretching gap at the end.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(filterButton[0], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(filterButton[1], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(10, Short.MAX_VALUE))
        );
        // Vertically the list takes a preferred 300 pixels and absorbs extra height, while the
        // button row is fixed at itemHeight; this matches the window height of 300 + 2 *
        // itemHeight + 20 set in the constructor.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                .addComponent(filterButton[0], GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE) 
                                .addComponent(filterButton[1], GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE))
                        .addContainerGap())
        );        
        // The whole panel goes into the window's own container from JaAdvancedWindow.
        getContainer().setViewportView(holder);
        jButton2.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                downloadSelectedFiles();
            }        
        });
        // Until a reply arrives, the themed loading panel fills the list area.
        jScrollPane1.setViewportView(JaTheme.loadingPanel);                
    }

    /**
     * Turns the selected list items into downloads, then closes the window; with nothing left to
     * download it shows a message and keeps the window open.
     */
    private void downloadSelectedFiles()
    {
        ArrayList<JaListItem> sels = jList1.getSelectedItems();
        // the lite version only downloads free items
        if (Main.isLite())
        {
            // Removes non-free items in place; the index only advances on a kept item, because
            // removal shifts the next item into slot i. Example: [free, paid, free] keeps index 0,
            // removes index 1, then checks the shifted free item at index 1 again, leaving two
            // items.
            int i = 0;
            while (i < sels.size())
            {
                if (sels.get(i).isFree())
                {
                    i++;
                }
                else
                {
                    sels.remove(i);
                    sels.trimToSize();
                }
            }
        }

        
        if (sels != null && sels.size() > 0)
        {
            jList1.setLoading(true, jScrollPane1);
            // One id shared by every item of this batch, so they can be grouped as one update.
            String updateID = "[GNR]"+Long.toString(System.currentTimeMillis());
            
            for (JaListItem jli : sels)
            {
                DownloadItem di = new DownloadItem(jli.getName(),
                                                null,
                                                true, 
                                                null);
                                      
                di.setInfo(jli.getTitle());
                di.setUpdateId(updateID);
                // The main form is set as raiser only for batches of up to 15000 items.
                if (sels.size() <= 15000)
                    di.setRaiser(Main.jaMainForm);
                if (jli.getAdditionalValue() != null)
                {
                    String pth = jli.getAdditionalValue().toString();
                    
                    
                    // The download URL has spaces encoded as %20; the unencoded path is still used
                    // below for the destination.
                    di.setUrl(pth.replace(" ", "%20"));
                    
                    // The part after "/music/" becomes a local path under Main.MUSIC_FOLDER with
                    // every "/" turned into "\". Example: ".../music/rock/a.mp3" becomes
                    // MUSIC_FOLDER + "\rock\a.mp3".
                    if (pth.contains("/music/"))
                    {
                        pth = pth.substring(pth.indexOf("/music/") + 7);
                        pth = Main.MUSIC_FOLDER + "/" + pth;
                        pth = pth.replace("/", "\\");
                        // An item whose destination resolves outside the music folder, for example
                        // through ".." segments, is deselected and skipped without being queued.
                        if (!isInsideFolder(Main.MUSIC_FOLDER, pth))
                        {
                            jli.setSelected(false);
                            continue;
                        }
                        di.setDestination(pth);
                    }
                }
                
                // Each handled item is deselected, so the list no longer shows it as chosen.
                jli.setSelected(false);
                // Small batches of at most 10 items mark the current room as a single download and
                // are flagged as update items sent to PQ.
                if (sels.size() <= 10)
                {
                    Main.jaRoomInstances.get(Main.currentRoomId).setSingleDownload(true);
                    di.setIsUpdate(true);
                    di.setSendToPQ(true);
                }
                Main.DownloadItem(di);
            }
            jList1.setLoading(false, jScrollPane1);
            dispose();
        }
        else
        {
            // Lite and full versions show different messages for an empty selection: in lite this
            // also covers a selection that held only non-free items.
            if (Main.isLite())
            {
                JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
            }
            else
                JaMessage.showMessageTimed(null, 2, Translator.TranslateString(PhrasesConstants.PHRASES[232]), 3);
        }
    }
    
    /**
     * Resolves both paths canonically (".." and links removed) and compares them by path
     * components, so "C:\music2" is not counted as inside "C:\music". The base folder itself
     * returns false, and any I/O failure while resolving also counts as outside.
     */
    private static boolean isInsideFolder(String base, String target)
    {
        try
        {
            File baseDir = new File(base).getCanonicalFile();
            File targetFile = new File(target.replace("\\", File.separator)).getCanonicalFile();
            return targetFile.toPath().startsWith(baseDir.toPath())
                   && !targetFile.equals(baseDir);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Only one genre window exists at a time: the old one is closed before the new one is built
     * and its request sent.
     */
    public static void showMoreOfGenre(String genre)
    {
        if (moreGenreWindow != null)
        {
            moreGenreWindow.dispose();
            moreGenreWindow = null;
        }
        moreGenreWindow = new ShowMoreGenre(genre);
        getGenreSongs(genre,moreGenreWindow);
    }
    
    /**
     * org.json append stores the genre under "genre_id" as a one-element array. The reply goes to
     * raiser's gotResult.
     */
    public static void getGenreSongs(String genre, NetQueueListener raiser)
    {
        JSONObject json = new JSONObject();
        json.append("genre_id", genre);
        JSONQueueItem dts = new JSONQueueItem(json, raiser,"songs/get_genre_songs");
        Main.SendServerCommand(dts);
    }

    /**
     * Rebuilds the list from an array of song objects, skipping entries without "id".
     */
    private void normalFillUpArray(JSONArray result )
    {

        System.err.println("SHOW MORE GENRES LENGTH: " + Integer.toString(result.length()));
        
        jList1.clear();
        for (int i = 0; i < result.length(); i++)
        {
            JSONObject jso = result.getJSONObject(i);
            if (jso != null && jso.has("id"))
            {
                JaListItem jli = new JaListItem();
                jli.setName(jso.getString("id"));
                if (jso.has("name"))
                    jli.setTitle(jso.getString("name").toUpperCase().replace(".MPB",""));
                if (jso.has("path"))
                {
                    String path = jso.getString("path");
                    // A leading "../" is dropped before the path is joined to the media host base,
                    // so "../x/y" and "x/y" give the same URL.
                    if (path.indexOf("../") == 0)
                       path = path.substring(3, path.length());
                    path = "http://www.media-host.example/"+path;
                    
                    jli.setAdditionalValue(path);
                    
                }
                if (jso.has("free"))
                {
                    // Comparing the string form accepts both the number 1 and the string "1" as
                    // free; a missing "free" key means not free.
                    Object o = jso.get("free");
                    String value = o.toString();
                    jli.setFree(value.equals("1"));
                }
                else
                    jli.setFree(false);
                jList1.addItem(jli);
            }         
        }
        // The new items follow the current toggle: sorted when ABC is on, shuffled otherwise.
        if (filterButton[0].isSelected())
        {
            jList1.Sort();
        }
        else
        {
            jList1.Shuffle();
        }
        jList1.setLoading(false, jScrollPane1);        
    }
    
    /**
     * Same mapping as normalFillUpArray, but for an object whose keys are "1" to "n"; for n keys
     * it looks up i+1, so {"1":{...},"2":{...}} reads both entries. Unlike the array version it
     * does not clear the list first.
     */
    private void normalFillup(JSONObject result)
    {
        for (int i = 0; i < result.length(); i++)
        {
            JSONObject jso = result.getJSONObject(Integer.toString(i+1));
            if (jso != null && jso.has("id"))
            {
                JaListItem jli = new JaListItem();
                jli.setName(jso.getString("id"));
                if (jso.has("name"))
                    jli.setTitle(jso.getString("name").toUpperCase().replace(".MPB",""));
                if (jso.has("path"))
                {
                    String path = jso.getString("path");
                    if (path.indexOf("../") == 0)
                       path = path.substring(3, path.length());
                    path = "http://www.media-host.example/"+path;
                    
                    jli.setAdditionalValue(path);
                    
                }
                 if (jso.has("free"))
                     jli.setFree(jso.getString("free").equals("1"));
                 else
                     jli.setFree(false);                  
                jList1.addItem(jli);
            }            
        }
        if (filterButton[0].isSelected())
        {
            jList1.Sort();
        }
        else
        {
            jList1.Shuffle();
        }
        jList1.setLoading(false, jScrollPane1);
    }
    /**
     * Runs normalFillup off the calling thread after interrupting and dropping any earlier loader.
     */
    private void fillup(final JSONObject res)
    {
        if (runner != null)
        {
            try
            {
                runner.interrupt();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            runner = null;
        }
        
        runner = new Thread("GenreLoader")
        {
            @Override
            public void run()
            { 
                normalFillup(res);
            }
        };
        runner.start();
    }
    
    /**
     * Array counterpart of fillup: the previous loader is interrupted and dropped, and a new
     * "GenreLoader" thread runs normalFillUpArray.
     */
    private void fillUpArray(final JSONArray res)
    {
        if (runner != null)
        {
            try
            {
                runner.interrupt();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            runner = null;
        }
        
        runner = new Thread("GenreLoader")
        {
            @Override
            public void run()
            { 
                normalFillUpArray(res);
            }
        };
        runner.start();
    }
     
    
    /**
     * Handles the JSON reply. Only a non-empty reply that passes the internet check and has a
     * non-empty "results" array reaches the list; a missing or non-array "results" throws and
     * lands in the catch. Every other path closes the window with a message.
     */
    @Override
    public void gotResult(JSONObject result)
    {
        if (result != null && result.length() > 0)
        {
            if (NetQueue.isInternet(result))
            {
                
                // The "command" key is removed first so the emptiness check below counts only
                // payload keys.
                if (result.has("command"))
                    result.remove("command");
                if (result.length() > 0)
                {
                    try
                    {
                        JSONArray jsa =  result.getJSONArray("results");
                        if (jsa != null && jsa.length() > 0)
                        {
                          fillUpArray(jsa);
                        }
                        else
                        {
                            dispose();
                            JaMessage.showMessageTimed(null, 3, Translator.TranslateString(PhrasesConstants.PHRASES[233]), 5);
                        }
                    }
                    catch (Exception e)
                    {
                        dispose();
                        JaMessage.showMessageTimed(null, 3, Translator.TranslateString(PhrasesConstants.PHRASES[233]), 5);
                    }
                }
                else
                {
                    dispose();
                    JaMessage.showMessageTimed(null, 3, Translator.TranslateString(PhrasesConstants.PHRASES[233]), 5);
                }
            }
            else
            {
                dispose();
                Main.popNoInternetMessage();
            }
        }
        else
        {
            dispose();
            JaMessage.showMessageTimed(null, 3, Translator.TranslateString(PhrasesConstants.PHRASES[233]), 5);        
        }
    }
    
        /**
         * Handles a property-list reply, where each key is a song id and its value a display
         * title. Only values containing " - " are listed, upper-cased and without ".MPB". The
         * items are added to the existing list, which is then ordered by the toggle.
         */
        @Override
    public void gotResult(PropertyList result)
    {
        if (result != null && !result.isEmpty())
        {
            if (NetQueue.isInternet(result))
            {
                if (result.containsKey("command"))
                    result.remove("command");
                if (!result.isEmpty())
                {
                  for (String id : result.stringPropertyNames())
                  {
                     String itt = result.getProperty(id);
                     if (itt != null && !itt.isEmpty() && itt.contains(" - "))
                     {
                         itt = itt.toUpperCase();

                         if (itt.contains(".MPB"))
                         {
                             itt = itt.replace(".MPB", "");
                         }
                         JaListItem jli = new JaListItem(itt);
                         jli.setName(id);
                         jList1.addItem(jli);
                     }
                  }
                  if (filterButton[0].isSelected())
                    jList1.Sort();
                  else
                    jList1.Shuffle();
                  jList1.setLoading(false, jScrollPane1);
                }
                else
                {
                    dispose();
                    JaMessage.showMessageTimed(null, 3, Translator.TranslateString(PhrasesConstants.PHRASES[233]), 5);
                }
            }
            else
            {
                // No internet: the window closes and the app's shared no-internet message is shown
                // instead of the timed one.
                dispose();
                Main.popNoInternetMessage();
            }
        }
        else
        {
            dispose();
            JaMessage.showMessageTimed(null, 3, Translator.TranslateString(PhrasesConstants.PHRASES[233]), 5);        
        }
    }
}
