/*
 * Builds a Swing panel that asks Main for the genre list, receives the JSON reply through the
 * NetQueueListener callback and fills a scrollable JaList with one item per accepted genre entry.
 * A reply for which NetQueue.isInternet is false triggers a fresh request, while a reply carrying
 * command "0003" is turned into list items. Clicking an item fires a property change that opens
 * ShowMoreGenre for that genre's title. The list is built only once, because showGenreList does
 * nothing after genresList exists.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueItem;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.forms.ShowMoreGenre;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class JaOnlineGenres extends JPanel implements NetQueueListener, PropertyChangeListener {

  /**
   * Stays null until the first non-empty "0003" reply and is then kept, so later replies add
   * nothing.
   */
  private JaList genresList;
  /**
   * Holds the uppercased title of the last clicked genre, or null if its entry had no name.
   */
  private String selectedGenre;
  private JScrollPane container;

  public JaOnlineGenres(Dimension sz) {
    super();

    createContent(sz);
  }

  private void createContent(Dimension size) {
    setSize(size);
    setPreferredSize(size);
    JaTheme.setPanelUI(this);

    container = new JScrollPane();
    container.setOpaque(false);
    container.getViewport().setOpaque(false);
    // The pane is 4 px narrower and 2 px shorter than the panel to leave room for the layout gaps,
    // so a 300x400 panel gives a 296x398 pane.
    container.setSize(size.width - 4, size.height - 2);
    container.setPreferredSize(container.getSize());
    container.setMinimumSize(container.getSize());
    container.setMaximumSize(container.getSize());
    container.setBorder(null);
    container.setBackground(new Color(0, 0, 0, 0));

    JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
    // The bar is JaTheme.itemHeight wide and 4 px shorter than the pane.
    verticalScrollBar.setSize(JaTheme.itemHeight, container.getHeight() - 4);
    verticalScrollBar.setPreferredSize(verticalScrollBar.getSize());
    verticalScrollBar.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
    verticalScrollBar.setOpaque(false);
    verticalScrollBar.setBorder(null);

    container.setVerticalScrollBar(verticalScrollBar);

    GroupLayout backgroundLayout = new GroupLayout(this);

    this.setLayout(backgroundLayout);
    // Places a 2 px gap on each side of the pane and lets it stretch up to Short.MAX_VALUE.
    backgroundLayout.setHorizontalGroup(backgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, backgroundLayout.createSequentialGroup()
                .addGap(2)
                .addComponent(container, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(2)
            ));
    backgroundLayout.setVerticalGroup(backgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, backgroundLayout.createSequentialGroup()
            .addComponent(container, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGap(2)
        ));
  }

  public void askForGenresList() {
    Main.requestGenresList(this);
  }

  @Override
  public void gotResult(PropertyList result) {
  }

  private void showGenreList(JSONObject result) {
    if (result != null && result.length() > 0) {
      if (genresList == null) {
        genresList = new JaList();
        genresList.setName("GENRES_LIST");
        genresList.setButtonsType(0);
        genresList.setSelectionMode(0);
        genresList.addPropertyChangeListener(this);
        // Each cell is two item heights plus 12 px. With itemHeight 20, a cell is 52 px and one
        // scroll unit is ten cells, or 520 px.
        genresList.setFixedCellHeight(JaTheme.itemHeight * 2 + 12);
        container.setViewportView(genresList);
        container.getVerticalScrollBar().setUnitIncrement(genresList.getFixedCellHeight() * 10);

        // Entries are read under the keys "1" to length(). The caller removes "command" first, so
        // it is not counted.
        for (int i = 0; i < result.length(); i++) {
          JSONObject jso = result.getJSONObject(Integer.toString(i + 1));

          if (jso != null) {
            // An entry with "active" is kept only if that value is "1" and it has an id. An entry
            // without "active" needs only an id.
            if (jso.has("active")) {
              if (jso.getString("active").equals("1") && jso.has("id")) {
                JaListItem jli = new JaListItem();

                jli.setName(jso.getString("id"));
                jli.setShowAsGenre(true);

                if (jso.has("name")) {
                  jli.setTitle(jso.getString("name").toUpperCase());
                }
                if (jso.has("image")) {
                  String link = jso.getString("image");
                  // The title is set first so the image lookup receives it; it is null when the
                  // entry has no name.
                  BufferedImage bi = Tools.getGenreImage(jli.getTitle(), link);
                  if (bi != null) {
                    jli.setIcon(new ImageIcon(bi));
                  }
                }

                genresList.addItem(jli);
              }
            } else if (jso.has("id")) {
              JaListItem jli = new JaListItem();

              jli.setName(jso.getString("id"));
              jli.setShowAsGenre(true);

              if (jso.has("name")) {
                jli.setTitle(jso.getString("name").toUpperCase());
              }
              if (jso.has("image")) {
                String link = jso.getString("image");
                BufferedImage bi = Tools.getGenreImage(jli.getTitle(), link);
                if (bi != null) {
                  jli.setIcon(new ImageIcon(bi));
                }
              }

              genresList.addItem(jli);
            }
          }
        }
      }
    }
  }

  @Override
  public void gotResult(JSONObject result) {
    if (result != null && result.length() > 0) {
      // A reply that NetQueue.isInternet rejects leads to a new request. An accepted reply is
      // shown only for command "0003".
      if (!NetQueue.isInternet(result)) {
        result.remove("--0000--");

        // The current time is the fallback id when the reply carries no NQIID.
        long idd = System.currentTimeMillis();
        if (result.has("NQIID")) {
          idd = result.getLong("NQIID");
        }

        NetQueueItem nqi = new NetQueueItem(NetQueueItem.jsonToMap(result));
        nqi.setId(idd);
        nqi.setRaiser(this);
        askForGenresList(); // the reply holds no request to queue again: the same request goes in anew
      } else {
        if (result.has("command") && result.getString("command").equals("0003")) {
          result.remove("command");
          showGenreList(result);
        }
      }
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // The list fires events under its own name "GENRES_LIST", with the clicked item as the old
    // value and an int as the new value. Only values of 1 or more open the genre.
    if (evt != null && evt.getPropertyName().equals("GENRES_LIST") && evt.getOldValue() instanceof JaListItem) {
      JaListItem i = (JaListItem)evt.getOldValue();
      if (i != null && (int)evt.getNewValue() >= 1) {
        selectedGenre = i.getTitle();
        ShowMoreGenre.showMoreOfGenre(selectedGenre);
      }
    }
  }

  public void kill() {
  }
}
