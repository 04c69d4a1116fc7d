/*
 * Always-on-top suggestion window holding a scrollable list of strings, with a search button and a
 * clear-history button below it. Callers fill it through loadData or clear, and setLoading swaps a
 * shared loading panel into the list's place. Row taps, taps on a row's remove strip and both
 * button presses all go to the empty protected hooks fireItemClicked and fireItemRemoved, which a
 * subclass overrides. The buttons pass sentinel strings instead of row text. Each row's text also
 * sets its look: marker prefixes and an " - " separator pick the colours and the two-line layout
 * used by the renderer and painter.
 */
package com.zalbetor.backsound.components.autocomplete;

import com.zalbetor.backsound.components.objects.graphics.JaDragScrollListener;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.objects.graphics.JaWindow;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.JaNewSearch;
import com.zalbetor.backsound.utils.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;

public class S11SearchPopup extends JaWindow {
     /**
      * Sentinel sent to fireItemClicked by the search button, so an override must check for it
      * before treating the value as a row. The renderer also keeps it out of header styling.
      */
     public static final String SEARCH_ACTION = "__SEARCH_ACTION__";

     private JList lista;
     private JScrollPane holder;
     private JButton searchButton;
     private JButton clearHistory;

     /**
      * Read both when a release is handled and when a row is painted. When true, a 15 px
      * right-hand strip removes the row, a red X is drawn and text loses 40 px of width instead of
      * 10. A change shows on the next click or repaint.
      */
     private boolean showRemoveButton = true;

     public void setShowRemoveButton(boolean show) {
       this.showRemoveButton = show;
     }

     private JaDragScrollListener dragListener;
     /**
      * Shared by the press, drag and release handlers to tell a tap from a scroll drag.
      */
     private int pressY = 0;
     private boolean wasDragged = false;

     /**
      * Row prefixes checked by the renderer and stripped by the painter. The artist marker has no
      * trailing space, so the painter trims what follows it.
      */
     public static final String REQUEST_MARKER = "▶ ";
     public static final String REQUEST_ARTIST_MARKER = "▶▶";

     public S11SearchPopup(Frame owner, Point location, Dimension size) {
       super(owner, location, size);
       setName("S11SearchPopup");
       createContent();
       // A non-focusable window leaves keyboard input with the owner while the popup is shown.
       this.setAlwaysOnTop(true);
       this.setFocusableWindowState(false);
     }

     public void clear() {
       if(lista!=null)
       lista.setListData(new String[0]);
     }

     /**
      * holder is built in createContent, so this works any time after construction. Passing false
      * puts the list back with whatever data it already holds.
      */
     public void setLoading(boolean loading)
     {
       if(loading)
       holder.setViewportView(JaTheme.loadingPanel);
       else
       holder.setViewportView(lista);
     }

     private void createContent() {
       lista = new JList();
       lista.setName("AUTOLIST");
       lista.setBorder(null);
       lista.setOpaque(true);
       // Rows are 10 px taller than the theme item height. The scroll unit increment below uses
       // the same value, so one unit moves one row.
       lista.setFixedCellHeight(JaTheme.itemHeight+10);
       lista.setCursor(JaTheme.MOUSE_CURSOR_HAND);
       lista.setBackground(JaTheme.itemBackgroundColor);

       lista.setCellRenderer(new PopupCellRenderer());
       lista.setFocusable(false);

       lista.addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e) {
           pressY = e.getY();
           wasDragged = false;
         }

         @Override
         public void mouseReleased(MouseEvent e) {

           // A release counts as a tap only if no drag was flagged, the pointer ended within 4 px
           // vertically of the press, and the drag-scroll listener is not still animating.
           if (wasDragged) return;

           if (Math.abs(e.getY() - pressY) > 4) return;

           if (dragListener != null && dragListener.isAnimating()) return;

           // locationToIndex can return a row for a point outside every cell, so the remove-strip
           // test only runs when the cell bounds actually contain the point.
           int idx = lista.locationToIndex(e.getPoint());
           if (idx != -1) {
             java.awt.Rectangle cellBounds = lista.getCellBounds(idx, idx);
             if (cellBounds != null && cellBounds.contains(e.getPoint())) {

               // a click in the right-hand strip removes the item
               int xAreaStart = lista.getWidth() - 15;
               if (showRemoveButton && e.getX() >= xAreaStart) {
                 fireItemRemoved(lista.getModel().getElementAt(idx).toString());
                 return;
               }
             }

             lista.setSelectedIndex(idx);
             fireItemClicked(lista.getSelectedValue().toString());
           }
         }
       });

       lista.addMouseMotionListener(new MouseMotionAdapter() {
         @Override
         public void mouseDragged(MouseEvent e) {
           // Crossing the same 4 px threshold marks the gesture as a drag only once, and drops any
           // selection made on press.
           if (!wasDragged && Math.abs(e.getY() - pressY) > 4) {
             wasDragged = true;
             lista.clearSelection();
           }
         }
       });

       holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
       holder.setBorder(null);

       // Replaces the default scrollbar with a themed one that is itemHeight wide.
       JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
       scrollBar.setSize(JaTheme.itemHeight, 100);
       scrollBar.setPreferredSize(scrollBar.getSize());
       scrollBar.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
       scrollBar.setOpaque(false);
       scrollBar.setBorder(null);
       holder.setVerticalScrollBar(scrollBar);
       holder.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight+10);
       holder.setOpaque(false);
       holder.getViewport().setOpaque(false);

       // Registered after the tap handlers, so both receive every event. The tap handler asks this
       // listener whether it is still animating.
       dragListener = new JaDragScrollListener(lista, holder);
       lista.addMouseListener(dragListener);
       lista.addMouseMotionListener(dragListener);

       searchButton = new JButton();
       searchButton.setText(Translator.TranslateString(PhrasesConstants.PHRASES[563]));
       JaTheme.setButtonUI(searchButton);
       searchButton.setSelected(true);
       searchButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           fireItemClicked(SEARCH_ACTION);
         }
       });

       clearHistory = new JButton();
       clearHistory.setText(JaNewSearch.CLEAR_HISTORY_STRING);
       JaTheme.setButtonUI(clearHistory);
       clearHistory.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           fireItemClicked(JaNewSearch.CLEAR_HISTORY_STRING);
         }
       });

       // All three components span the full width. Vertically the list stretches from a default of
       // 297 px, above the fixed-height search button, a 2 px gap and the clear-history button.
       GroupLayout layout = new GroupLayout(getPanel());
       getPanel().setLayout(layout);
       layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addComponent(searchButton, GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
           .addComponent(clearHistory, GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
           .addComponent(holder)
       );
       layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
             .addComponent(holder,GroupLayout.DEFAULT_SIZE, 297, Short.MAX_VALUE)
             .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
             .addComponent(searchButton, GroupLayout.PREFERRED_SIZE,
                 JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
             .addGap(2)
             .addComponent(clearHistory, GroupLayout.PREFERRED_SIZE,
                 JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
       );

       holder.setViewportView(lista);

       // Sizes the window from the preferred sizes set by the layout.
       this.pack();
     }

     public void setSearchButtonVisible(boolean visible) {
       if (searchButton != null) {
         searchButton.setVisible(visible);
       }
     }


    public void setClearHistoryVisible(boolean visible) {
        if (clearHistory != null) {
            clearHistory.setVisible(visible);
        }
    }

     /**
      * vals must not be null. It is copied into a new array, so later changes to vals do not reach
      * the popup.
      */
     public void loadData(ArrayList<String> vals)
     {
       lista.setListData(vals.toArray(new String[0]));
     }

     /**
      * Returns 0 instead of failing when the list or its model is absent.
      */
     public int getItemsCount()
     {
       if(lista!=null)
       {
         if(lista.getModel()!=null)
         {
           return lista.getModel().getSize();
         }
         else
         return 0;
       }

       return 0;
     }

     /**
      * Gives the top row's text, or null when there are no rows or the first element is null.
      */
     public String getFirstItem()
     {
       if(lista!=null && lista.getModel()!=null && lista.getModel().getSize()>0)
       {
         Object v=lista.getModel().getElementAt(0);
         return v!=null ? v.toString() : null;
       }
       else
       return null;
     }

     /**
      * Empty hook. It receives the row text, SEARCH_ACTION or the clear-history string.
      */
     protected void fireItemClicked(String title)
     {
     }

     /**
      * Empty hook that receives the text of the row whose remove strip was tapped.
      */
     protected void fireItemRemoved(String title)
     {
     }

     class PopupCellRenderer implements ListCellRenderer
     {
           private final Color ARTIST_HEADER_BG = new Color(40, 140, 65, 255);

           /**
            * Builds a new PopupCellItem on every call and returns null for a null value.
            * isSelected and cellHasFocus are ignored, so every row gets the same text colour.
            */
           public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
           {
             if(value!=null)
             {
               String val = value.toString();
             	PopupCellItem i=new PopupCellItem(val);

             	boolean isRequestArtistRow = val.startsWith(REQUEST_ARTIST_MARKER);

             	// Header style covers rows that start with the artist marker, and plain rows that
             	// have no marker, no " - " and are not one of the three sentinels. For example,
             	// "Queen" is a header, while "Queen - Innuendo" and "▶ Queen" are not.
             	if (isRequestArtistRow ||
             	    (!val.startsWith(REQUEST_MARKER) &&
             	     !val.contains(" - ") &&
             	     !val.equals(SEARCH_ACTION) &&
             	     !val.equals(JaNewSearch.SHOWMORESTRING) &&
             	     !val.equals(JaNewSearch.CLEAR_HISTORY_STRING))) {
             	  i.setBackground(ARTIST_HEADER_BG);
             	  i.isArtistHeader = true;
             	} else {
             	  i.setBackground(JaTheme.itemBackgroundColor);
             	}

             	i.setForeground(JaTheme.itemSelectedTextColor);
             	return i;
             }
              else
             return null;
           }
     }

     class PopupCellItem extends JLabel
     {
       public boolean isArtistHeader = false;

       public PopupCellItem()
       {
       }

       public PopupCellItem(String text)
       {
         super(text);
       }

       public void paint(Graphics g)
       {
         // Draws on a copy of the Graphics so the rendering hints, stroke and font changes do not
         // leak; the copy is disposed at the end.
         Graphics2D g2=(Graphics2D) g.create();
         g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
         g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         g2.setColor(getBackground());
         g2.fillRect(0, 0, getWidth(), getHeight());
         g2.setColor(getForeground());
         g2.setFont(JaTheme.itemFont);
         FontMetrics fm=g2.getFontMetrics(JaTheme.itemFont);

         if(getText()!=null && !getText().isEmpty()) {
         String displayText = getText();

         if (displayText.startsWith(REQUEST_ARTIST_MARKER)) {
           displayText = displayText.substring(REQUEST_ARTIST_MARKER.length()).trim();
         } else if (displayText.startsWith(REQUEST_MARKER)) {
           displayText = displayText.substring(REQUEST_MARKER.length());
         }

         // Splits at the first " - ": "queen - innuendo" gives the artist "queen", passed through
         // capitalizeString, and the title "INNUENDO". The +3 skips the separator.
         if (displayText.contains(" - ")) {

            String artst=displayText.substring(0, displayText.indexOf(" - "));
            artst = Tools.capitalizeString(artst);
            String ttl=displayText.substring(displayText.indexOf(" - ")+3);
            ttl = ttl.toUpperCase();
            // With a row width of 300, text is cut to 260 px when the X is shown and 290 px
            // otherwise.
            int textMaxW = showRemoveButton ? getWidth()-40 : getWidth()-10;
            String tval=JaUtils.computeShownString(ttl,fm,textMaxW);
            String aval=JaUtils.computeShownString(artst,fm,textMaxW);

            // This baseline sits near the bottom (height minus text height plus ascent minus 6)
            // and holds the secondary line. The second yy, text height plus 2, puts the main line
            // at the top.
            int yy=(getSize().height-(int) fm.getStringBounds(aval,g2).getHeight()+fm.getAscent()-6);
            g2.setColor(JaUtils.darker(JaTheme.itemTextColor));
            g2.drawString(aval,5,yy);

            yy=(int) fm.getStringBounds(tval,g2).getHeight()+2;

            g2.setColor(Color.WHITE);
            g2.drawString(tval,5,yy);
         }
         else
         {
           // Header rows draw their lower line in translucent white so it stands out on the green
           // background.
           if (isArtistHeader) {
               g2.setColor(new Color(255, 255, 255, 200));
           } else {
               g2.setColor(JaUtils.darker(JaTheme.itemTextColor));
           }

            int textMaxW = showRemoveButton ? getWidth()-40 : getWidth()-10;
            String val=JaUtils.computeShownString(getText(),fm,textMaxW);

            int yy=(getSize().height-(int) fm.getStringBounds(val,g2).getHeight()+fm.getAscent()-6);
            // The lower line is a fixed translated phrase, while the row text itself goes
            // uppercase on the top line.
            g2.drawString(Translator.TranslateString(PhrasesConstants.PHRASES[371]),5,yy);

            yy=(int) fm.getStringBounds(val,g2).getHeight()+2;
            g2.setColor(Color.WHITE);
            g2.drawString(val.toUpperCase(),5,yy);
         }
         }

          // Two crossed 2.5 px red lines, vertically centred, whose centre sits 2 px left of the
          // right edge with arms reaching 6 px each way, inside the 15 px tap strip.
          if (showRemoveButton) {
            int xSize = 6;
            int xRight = getWidth() - 2;
            int xCenterY = getHeight() / 2;
            g2.setColor(new Color(200, 60, 60));
            g2.setStroke(new BasicStroke(2.5f));
            g2.drawLine(xRight - xSize, xCenterY - xSize, xRight + xSize, xCenterY + xSize);
            g2.drawLine(xRight + xSize, xCenterY - xSize, xRight - xSize, xCenterY + xSize);
          }
          g2.dispose();
       }

     }
    }
