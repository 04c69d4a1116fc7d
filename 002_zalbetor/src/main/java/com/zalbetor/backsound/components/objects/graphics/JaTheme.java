/*
 * Holds the application's visual theme as static state: colors, fonts, shape flags, sizes,
 * cursors, icon images and shared Swing UI delegates, which the set*UI helpers apply to individual
 * components. LoadDefaultTheme fills the style fields with built-in values. LoadTheme calls it
 * first, then overrides only the keys present in a properties file. SaveTheme writes back the same
 * keys LoadTheme reads. Both loaders end with updateToolTipUI, which pushes values into UIManager
 * and ToolTipManager, fills default room colors and calls createCheckingIcons to reload and
 * rescale icons for the current itemHeight, so itemHeight must be final before that call.
 * Components themed before a reload keep the colors, fonts and delegate instances they were given.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.components.uis.JaButtonUI;
import com.zalbetor.backsound.components.uis.JaComboBoxUI;
import com.zalbetor.backsound.components.uis.JaLabelUI;
import com.zalbetor.backsound.components.uis.JaListUI;
import com.zalbetor.backsound.components.uis.JaPanelUI;
import com.zalbetor.backsound.components.uis.JaProgressBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

/**
 * Every member is static. The only instance is created in createCheckingIcons, just to reach
 * getClass() for resource lookups.
 */
public class JaTheme 
{
    /**
     * Cursor instances are created once at class load and shared by every caller; setComboUI and
     * setButtonUI assign MOUSE_CURSOR_HAND to the components they theme.
     */
    public static final java.awt.Cursor MOUSE_CURSOR_NORMAL = new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR);
    public static final java.awt.Cursor MOUSE_CURSOR_HAND = new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR);
    public static final java.awt.Cursor MOUSE_CURSOR_TEXT = new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR);
    public static final java.awt.Cursor MOUSE_CURSOR_RESIZE_WIDTH = new java.awt.Cursor(java.awt.Cursor.E_RESIZE_CURSOR);
    public static final java.awt.Cursor MOUSE_CURSOR_RESIZE_HEIGHT = new java.awt.Cursor(java.awt.Cursor.S_RESIZE_CURSOR); 
    public static final java.awt.Cursor MOUSE_CURSOR_RESIZE_CORNER = new java.awt.Cursor(java.awt.Cursor.SE_RESIZE_CURSOR); 
    /**
     * LoadDefaultTheme copies this value into itemTemplate, and it stays there unless a theme file
     * supplies item.template; SaveTheme writes whatever itemTemplate holds back under that key.
     */
    public static final String DEFAULT_ITEM_TEMPLATE = "" ;
    /**
     * Created once at class load; setComboUI installs this same renderer on every combo box it
     * receives, so all themed combos share one renderer instance and its state.
     */
    public static final com.zalbetor.backsound.components.lists.JaComboBoxRenderer JCOMBOBOX_RENDERER = new com.zalbetor.backsound.components.lists.JaComboBoxRenderer();

    public static java.awt.image.BufferedImage NO_ARTIST_IMAGE;

    /**
     * Fixed edge length in pixels for the checked and unchecked icons. Unlike most icon sizes it
     * does not follow itemHeight, so those two icons stay 24 by 24 whatever item.height a theme
     * sets.
     */
    public static final int checkboxHeight = 24 ;
    public static int BROWSER_ITEM_HEIGHT = 110 ;
    public static int PLAYLIST_QUEUE_MINIMUM_WIDTH = 360 ;
    
    /**
     * Starts at 10 and is overwritten by computeFilterWidth, which resets it to 10 before
     * measuring, so repeated calls never build on an older result.
     */
    public static int FILTER_BUTTON_WIDTH = 10 ;
            
    /**
     * Assigned by createCheckingIcons each time updateToolTipUI runs, so they are null until a
     * theme has been loaded. Most are rescaled to itemHeight or itemHeight-10 pixels;
     * TEXT_CURSOR_ICON, LOADER_ICON, NO_PHOTO_ICON and KNOB_IMAGE keep the size of their resource
     * files.
     */
    public static ImageIcon CHECKED_ICON,         BUTTON_EMPTY,          UNCHECKED_ICON, 
                            SPEAKER_ON_ICON,      SPEAKER_OFF_ICON,      SPEAKER_NORMAL_ICON,
                            RATED_ICON,           UNRATED_ICON ,         RATED_BUTTON,          UNRATED_BUTTON,
                            DOWNLOAD_ICON,        CLOUD_ICON,            PLAYLIST_ICON,         PLAYLIST_ICON_FULL,    
                            SHUFFLE_ICON,         ADD_ICON,              QUEUE_ICON,            ADD_ALL_ICON,
                            REMOVE_ICON,          SETTINGS_ICON,         LOADER_ICON,           PLAY_ICON, 
                            HOME_ADD_ICON,        SEARCH_ICON,           KEYBOARD_ICON,         MORE_ICON,
                            LEFT_ICON,            RIGHT_ICON,            PAUSE_ICON,            DELETE_ICON, 
                            DELETE_ALL_ICON,      REQUEST_ICON,          BACK_ICON,             FORWARD_ICON,
                            RESIZE_ICON,          SWITCH_ICON,           LOCAL_FILES_ICON,      NO_PHOTO_ICON,
                            HELP_ICON,            MOVE_TO_TOP_ICON,      FREE_MUSIC,            GENRE_IMAGE, 
                            GENRE_BUTTON,         THUMB_DOWN_IMAGE,      PLAYLIST_TEMPLATE_IMAGE,
                            NO_CONNECTION_IMAGE,  KNOB_IMAGE,            SEARCH_TAB_ICON,       UPDATES_TAB_ICON, 
                            ONLINE_GENRES_TAB_ICON, TOPS_TAB_ICON,       SEARCH_TAB_ICON_SELECTED,
                            UPDATES_TAB_ICON_SELECTED, ONLINE_GENRES_TAB_ICON_SELECTED, TOPS_TAB_ICON_SELECTED,
                            CLOSE_ICON, TEXT_CURSOR_ICON ;
                            
    /**
     * One delegate of each kind is installed on every component passed to the matching set*UI
     * method. Both loaders replace the panel, label, button, combo and list delegates with fresh
     * instances; progressBarUI is created lazily in setProgressBarUI and is not rebuilt by a
     * reload.
     */
    public static JaPanelUI       panelUI ;
    public static JaLabelUI       labelUI ;
    public static JaButtonUI      buttonUI ;
    public static JaComboBoxUI    comboUI ;
    public static JaListUI        listUI ;
    public static JaProgressBarUI progressBarUI ;
    
    /**
     * Rebuilt with two null arguments at the end of every LoadTheme and LoadDefaultTheme call,
     * replacing any earlier instance.
     */
    public static JaInternalKeyboard internalKeyboard ;
    
    /**
     * createCheckingIcons also uses buttonBackgroundColor, together with buttonIsGradient,
     * buttonIsRounded and buttonRounding, to paint the backdrop of the composite search and
     * keyboard icons.
     */
    public static java.awt.Color  buttonBackgroundColor,    buttonForegroundColor,        buttonSelectedColor, 
                                  buttonTextColor,          buttonPressedColor,        buttonDisabledColor, 
                                  buttonHoverColor ;
    
    public static boolean buttonIsRounded, buttonIsOpaque, buttonIsGradient;
    
    public static java.awt.Font    buttonFont ;
    public static int buttonRounding ;
    
    public static java.awt.Color labelBackgroundColor,     labelForegroundColor ;
    public static java.awt.Font  labelFont;
    public static boolean labelIsOpaque, labelIsRounded ;
    public static int labelRounding ;
    
    public static java.awt.Color   itemBackgroundColor,    itemForegroundColor,           itemHoverColor,      
                                   itemHoverTextColor,     itemSelectedColor,             itemTextColor,
                                   itemSelectedTextColor,  itemDisabledColor,             itemPressedColor,
                                   itemRatedColor,         itemDropTargetColor;
                                            
    public static java.awt.Font    itemFont ;
    public static boolean itemIsRounded, itemIsOpaque, itemIsGradient;
    /**
     * itemHeight sets the icon sizes (itemHeight or itemHeight-10), the tab icon height
     * (itemHeight+10), the scroll bar minimum thumb and reportWindowHeight. These values are
     * derived only while a theme loads, so changing the field later affects none of them until
     * updateToolTipUI and the loaders run again.
     */
    public static int itemRounding, itemHeight;
    public static String itemTemplate ;
    
    public static java.awt.Color  textfieldBackgroundColor, textfieldForegroundColor, textfieldTextColor, 
                                  textfieldDisabledColor, textfieldSelectedColor;
    
    public static java.awt.Font    textfieldFont ;
    
    public static boolean textfieldIsRounded, textfieldIsOpaque ;
    
    public static int textfieldRounding ;
    
    public static java.awt.Color  panelBackgroundColor, panelForegroundColor;
    public static java.awt.Font   panelFont ;
    public static boolean panelIsRounded, panelIsOpaque, panelIsGradient;
    public static int panelRounding;
    
    public static java.awt.Color  sliderBackgroundColor, sliderForegroundColor, sliderKnobColor, sliderKnobDraggingColor, 
                                  sliderKnobDisabledColor, sliderDisabledColor;
    public static boolean sliderIsRounded, sliderIsOpaque;
    public static int sliderRounding;
    
    public static JaLoaderPanel loadingPanel ;
    
    /**
     * tooltipRounding is passed to LineBorder as its thickness argument, so it sets the tooltip
     * border width in pixels, and the rounded-corners flag is always on.
     */
    public static java.awt.Color tooltipBackgroundColor, tooltipForegroundColor, tooltipBorderColor ;
    public static int tooltipRounding ;
    public static java.awt.Font tooltipFont ;
    
    /**
     * 298 pixels plus one itemHeight per '|'-separated entry of translated phrase 528, recomputed
     * by both loaders; five entries at the default height of 36 give 298 + 180 = 478.
     */
    public static int reportWindowHeight;
    
    /**
     * Six slots, filled either from color.room1, color.room2 and so on in the theme file, or by
     * updateToolTipUI from the panel background when the array or its first slot is empty.
     */
    public static java.awt.Color [] roomColor ;
    
    /**
     * Rebuilds the theme from a properties file. Each field is overridden only when its exact key
     * is present, so a partial file is valid and every absent key keeps the built-in default. Each
     * value passes through the JaUtils converter that matches the field's type: color, boolean,
     * font or integer.
     */
    public static void LoadTheme(String fileName)
    {
        // Applying the defaults first makes an absent key fall back to a built-in value instead of
        // whatever the previous theme left in the static field.
        LoadDefaultTheme() ;
        
        //reset special colors (roomcolor)
        roomColor = null ;
        
        //load theme from file
        java.util.Properties currentTheme = JaUtils.LoadProperties(fileName) ;
        
        // roomColor was cleared just above, so on this path updateToolTipUI rebuilds room colors
        // from the default panel background, because it fills the array only when the array or its
        // first slot is null. A null or empty file thus yields the pure default theme, refreshed
        // tooltips and icons, and a new keyboard, and returns before any key is read.
        if ((currentTheme==null)||(currentTheme.isEmpty()))
        {
            LoadDefaultTheme() ;
            updateToolTipUI();
            internalKeyboard = new JaInternalKeyboard(null, null);
            return ;
        }
        
        // Properties lookups are exact and case-sensitive, so a key with a different spelling or
        // case is ignored and its default stays.
        if (currentTheme.containsKey("button.backgroundColor"))
        {
            // The text must be in whatever form string2Color accepts; the header written by
            // SaveTheme describes it as red, green, blue and alpha values.
            buttonBackgroundColor = JaUtils.string2Color(currentTheme.getProperty("button.backgroundColor")) ;
        }
        
        if (currentTheme.containsKey("button.foregroundColor"))
        {
            buttonForegroundColor = JaUtils.string2Color(currentTheme.getProperty("button.foregroundColor")) ;
        }
        
        if (currentTheme.containsKey("button.selectedColor"))
        {
            buttonSelectedColor = JaUtils.string2Color(currentTheme.getProperty("button.selectedColor")) ;
        }
        
        if (currentTheme.containsKey("button.textColor"))
        {
            buttonTextColor = JaUtils.string2Color(currentTheme.getProperty("button.textColor")) ;
        }
        
        if (currentTheme.containsKey("button.pressedColor"))
        {
            buttonPressedColor = JaUtils.string2Color(currentTheme.getProperty("button.pressedColor")) ;
        }
        
        if (currentTheme.containsKey("button.disabledColor"))
        {
            buttonDisabledColor = JaUtils.string2Color(currentTheme.getProperty("button.disabledColor")) ;
        }
        
        if (currentTheme.containsKey("button.hoverColor"))
        {
            buttonHoverColor = JaUtils.string2Color(currentTheme.getProperty("button.hoverColor")) ;
        }
        
        // Boolean keys go through string2Boolean, so the accepted spellings are whatever that
        // converter recognizes.
        if (currentTheme.containsKey("button.rounded"))
        {
            buttonIsRounded = JaUtils.string2Boolean(currentTheme.getProperty("button.rounded")) ;
        }
        
        if (currentTheme.containsKey("button.opaque"))
        {
            buttonIsOpaque = JaUtils.string2Boolean(currentTheme.getProperty("button.opaque")) ;
        }
        
        if (currentTheme.containsKey("button.gradient"))
        {
            buttonIsGradient = JaUtils.string2Boolean(currentTheme.getProperty("button.gradient")) ;
        }
        
        if (currentTheme.containsKey("button.font"))
        {
            // Font text is parsed by string2Font; the saved header describes the form as name,
            // style number and size.
            buttonFont = JaUtils.string2Font(currentTheme.getProperty("button.font")) ;
        }
        
        if (currentTheme.containsKey("button.rounding"))
        {
           // Rounding values are integers. buttonRounding is also used as the arc size when
           // createCheckingIcons paints the search and keyboard backdrops.
           buttonRounding = JaUtils.string2Integer(currentTheme.getProperty("button.rounding")) ;
        }
        
        if (currentTheme.containsKey("label.backgroundColor"))
        {
            labelBackgroundColor = JaUtils.string2Color(currentTheme.getProperty("label.backgroundColor")) ;
        }
        
        if (currentTheme.containsKey("label.foregroundColor"))
        {
            labelForegroundColor = JaUtils.string2Color(currentTheme.getProperty("label.foregroundColor")) ;
        }
        
        if (currentTheme.containsKey("label.rounded"))
        {
            labelIsRounded = JaUtils.string2Boolean(currentTheme.getProperty("label.rounded")) ;
        }
        
        if (currentTheme.containsKey("label.opaque"))
        {
            labelIsOpaque = JaUtils.string2Boolean(currentTheme.getProperty("label.opaque")) ;
        }
        
        if (currentTheme.containsKey("label.font"))
        {
            labelFont = JaUtils.string2Font(currentTheme.getProperty("label.font")) ;
        }
        
        if (currentTheme.containsKey("label.rounding"))
        {
           labelRounding = JaUtils.string2Integer(currentTheme.getProperty("label.rounding")) ;
        }
        
        // Tooltip values reach Swing only when updateToolTipUI copies them into UIManager at the
        // end of this method, so setting these fields alone changes nothing visible.
        if (currentTheme.containsKey("tooltip.backgroundColor"))
        {
            tooltipBackgroundColor = JaUtils.string2Color(currentTheme.getProperty("tooltip.backgroundColor")) ;
        }
        
        if (currentTheme.containsKey("tooltip.foregroundColor"))
        {
            tooltipForegroundColor = JaUtils.string2Color(currentTheme.getProperty("tooltip.foregroundColor")) ;
        }
        
        if (currentTheme.containsKey("tooltip.borderColor"))
        {
            tooltipBorderColor = JaUtils.string2Color(currentTheme.getProperty("tooltip.borderColor")) ;
        }
        
        if (currentTheme.containsKey("tooltip.rounding"))
        {
           tooltipRounding = JaUtils.string2Integer(currentTheme.getProperty("tooltip.rounding")) ;
        }
        
        if (currentTheme.containsKey("tooltip.font"))
        {
            tooltipFont = JaUtils.string2Font(currentTheme.getProperty("tooltip.font")) ;
        }
        
        // Item colors, flags and sizes follow the same rule: they are assigned only when the key
        // exists.
        if (currentTheme.containsKey("item.backgroundColor"))
        {
            itemBackgroundColor = JaUtils.string2Color(currentTheme.getProperty("item.backgroundColor")) ;
        }
        
        if (currentTheme.containsKey("item.foregroundColor"))
        {
            itemForegroundColor = JaUtils.string2Color(currentTheme.getProperty("item.foregroundColor")) ;
        }
        
        if (currentTheme.containsKey("item.selectedColor"))
        {
            itemSelectedColor = JaUtils.string2Color(currentTheme.getProperty("item.selectedColor")) ;
        }
        
        if (currentTheme.containsKey("item.textColor"))
        {
            itemTextColor = JaUtils.string2Color(currentTheme.getProperty("item.textColor")) ;
        }
        
        if (currentTheme.containsKey("item.selectedTextColor"))
        {
            itemSelectedTextColor = JaUtils.string2Color(currentTheme.getProperty("item.selectedTextColor")) ;
        }
        
        if (currentTheme.containsKey("item.pressedColor"))
        {
            itemPressedColor = JaUtils.string2Color(currentTheme.getProperty("item.pressedColor")) ;
        }

        if (currentTheme.containsKey("item.disabledColor"))
        {
            itemDisabledColor = JaUtils.string2Color(currentTheme.getProperty("item.disabledColor")) ;
        }
        
        if (currentTheme.containsKey("item.ratedColor"))
        {
            itemRatedColor = JaUtils.string2Color(currentTheme.getProperty("item.ratedColor")) ;
        }
        
        if (currentTheme.containsKey("item.hoverColor"))
        {
            itemHoverColor = JaUtils.string2Color(currentTheme.getProperty("item.hoverColor")) ;
        }
        
        if (currentTheme.containsKey("item.hoverTextColor"))
        {
            itemHoverTextColor = JaUtils.string2Color(currentTheme.getProperty("item.hoverTextColor")) ;
        }
        
        if (currentTheme.containsKey("item.dropTargetColor"))
        {
            itemDropTargetColor = JaUtils.string2Color(currentTheme.getProperty("item.dropTargetColor")) ;
        }
        
        if (currentTheme.containsKey("item.rounded"))
        {
            itemIsRounded = JaUtils.string2Boolean(currentTheme.getProperty("item.rounded")) ;
        }
        
        if (currentTheme.containsKey("item.opaque"))
        {
            itemIsOpaque = JaUtils.string2Boolean(currentTheme.getProperty("item.opaque")) ;
        }
                
        if (currentTheme.containsKey("item.gradient"))
        {
            itemIsGradient = JaUtils.string2Boolean(currentTheme.getProperty("item.gradient")) ;
        }

        if (currentTheme.containsKey("item.font"))
        {
            itemFont = JaUtils.string2Font(currentTheme.getProperty("item.font")) ;
        }

        if (currentTheme.containsKey("item.rounding"))
        {
           itemRounding = JaUtils.string2Integer(currentTheme.getProperty("item.rounding")) ;
        }
        
        // Read before the final updateToolTipUI call, which reloads and rescales icons from
        // itemHeight, so a new height reaches icon sizes, tab heights and the scroll bar thumb in
        // the same load.
        if (currentTheme.containsKey("item.height"))
        {
           itemHeight = JaUtils.string2Integer(currentTheme.getProperty("item.height")) ;
        }
        
        // Stored as the raw string with no conversion; SaveTheme writes it back the same way.
        if (currentTheme.containsKey("item.template"))
        {
           itemTemplate = currentTheme.getProperty("item.template") ;
        }

        if (currentTheme.containsKey("textfield.backgroundColor"))
        {
            textfieldBackgroundColor = JaUtils.string2Color(currentTheme.getProperty("textfield.backgroundColor")) ;
        }
        
        if (currentTheme.containsKey("textfield.foregroundColor"))
        {
            textfieldForegroundColor = JaUtils.string2Color(currentTheme.getProperty("textfield.foregroundColor")) ;
        }
        
        if (currentTheme.containsKey("textfield.selectedColor"))
        {
            textfieldSelectedColor = JaUtils.string2Color(currentTheme.getProperty("textfield.selectedColor")) ;
        }
        
        if (currentTheme.containsKey("textfield.textColor"))
        {
            textfieldTextColor = JaUtils.string2Color(currentTheme.getProperty("textfield.textColor")) ;
        }
        
        if (currentTheme.containsKey("textfield.disabledColor"))
        {
            textfieldDisabledColor = JaUtils.string2Color(currentTheme.getProperty("textfield.disabledColor")) ;
        }
                
        if (currentTheme.containsKey("textfield.rounded"))
        {
            textfieldIsRounded = JaUtils.string2Boolean(currentTheme.getProperty("textfield.rounded")) ;
        }
        
        if (currentTheme.containsKey("textfield.opaque"))
        {
            textfieldIsOpaque = JaUtils.string2Boolean(currentTheme.getProperty("textfield.opaque")) ;
        }
        
        if (currentTheme.containsKey("textfield.font"))
        {
            textfieldFont = JaUtils.string2Font(currentTheme.getProperty("textfield.font")) ;
        }

        if (currentTheme.containsKey("textfield.rounding"))
        {
           textfieldRounding = JaUtils.string2Integer(currentTheme.getProperty("textfield.rounding")) ;
        }

        // Besides painting panels, panelBackgroundColor becomes the first default room color and
        // sets the alpha of the other five when the file has no color.room1.
        if (currentTheme.containsKey("panel.backgroundColor"))
        {
            panelBackgroundColor = JaUtils.string2Color(currentTheme.getProperty("panel.backgroundColor")) ;
        }
        
        if (currentTheme.containsKey("panel.foregroundColor"))
        {
            panelForegroundColor = JaUtils.string2Color(currentTheme.getProperty("panel.foregroundColor")) ;
        }        
        
        if (currentTheme.containsKey("panel.rounded"))
        {
            panelIsRounded = JaUtils.string2Boolean(currentTheme.getProperty("panel.rounded")) ;
        }
        
        if (currentTheme.containsKey("panel.opaque"))
        {
            panelIsOpaque = JaUtils.string2Boolean(currentTheme.getProperty("panel.opaque")) ;
        }
        
        if (currentTheme.containsKey("panel.gradient"))
        {
            panelIsGradient = JaUtils.string2Boolean(currentTheme.getProperty("panel.gradient")) ;
        }
        
        if (currentTheme.containsKey("panel.font"))
        {
            panelFont = JaUtils.string2Font(currentTheme.getProperty("panel.font")) ;
        }
        
        if (currentTheme.containsKey("panel.rounding"))
        {
           panelRounding = JaUtils.string2Integer(currentTheme.getProperty("panel.rounding")) ;
        }
        
        if (currentTheme.containsKey("slider.backgroundColor"))
        {
            sliderBackgroundColor = JaUtils.string2Color(currentTheme.getProperty("slider.backgroundColor")) ;
        }
        
        if (currentTheme.containsKey("slider.foregroundColor"))
        {
            sliderForegroundColor = JaUtils.string2Color(currentTheme.getProperty("slider.foregroundColor")) ;
        }
        
        if (currentTheme.containsKey("slider.knobColor"))
        {
            sliderKnobColor = JaUtils.string2Color(currentTheme.getProperty("slider.knobColor")) ;
        }
        
        if (currentTheme.containsKey("slider.knobDraggingColor"))
        {
            sliderKnobDraggingColor = JaUtils.string2Color(currentTheme.getProperty("slider.knobDraggingColor")) ;
        }
        
        // The key uses a capital K both here and in SaveTheme, so a file must spell it
        // slider.KnobDisabledColor for this value to load.
        if (currentTheme.containsKey("slider.KnobDisabledColor"))
        {
            sliderKnobDisabledColor = JaUtils.string2Color(currentTheme.getProperty("slider.KnobDisabledColor")) ;
        }
        
        if (currentTheme.containsKey("slider.disabledColor"))
        {
            sliderDisabledColor = JaUtils.string2Color(currentTheme.getProperty("slider.disabledColor")) ;
        }
        
        if (currentTheme.containsKey("slider.rounded"))
        {
            sliderIsRounded = JaUtils.string2Boolean(currentTheme.getProperty("slider.rounded")) ;
        }
        
        if (currentTheme.containsKey("slider.opaque"))
        {
            sliderIsOpaque = JaUtils.string2Boolean(currentTheme.getProperty("slider.opaque")) ;
        }
        
        if (currentTheme.containsKey("slider.rounding"))
        {
            sliderRounding = JaUtils.string2Integer(currentTheme.getProperty("slider.rounding")) ;
        }
        
        // Recomputed here because item.height may differ from the value LoadDefaultTheme used;
        // with itemHeight 40 and a phrase splitting into 5 parts it is 298 + 200 = 498.
        reportWindowHeight = 298 + itemHeight * Tools.parseStringArray(Translator.TranslateString(PhrasesConstants.PHRASES[528]), "|").length ;
        
        // Room keys are numbered from 1, so the counter starts at 1 and slot i-1 receives key i.
        int i = 1;
        
        // A fresh six-slot array replaces any earlier one; slots with no matching key stay null.
        roomColor = new java.awt.Color[6] ;
        
        // Reading stops at the first missing number: with color.room1, color.room2 and color.room4
        // present, only slots 0 and 1 are filled and color.room4 is never read.
        while (currentTheme.containsKey("color.room"+Integer.toString(i)))
        {
            roomColor[i-1] = JaUtils.string2Color(currentTheme.getProperty("color.room"+Integer.toString(i))) ;            
            i++;            
        }
        
        //FINALLY SET UPS
        panelUI = new JaPanelUI() ;
        // Delegates are rebuilt only after every field has been read; progressBarUI is not part of
        // this set and keeps its existing instance.
        labelUI = new JaLabelUI() ;
        buttonUI = new JaButtonUI() ;
        comboUI = new JaComboBoxUI();
        listUI = new JaListUI();
        
        // Must run after the fields above: it installs the tooltip values, reloads icons for the
        // final itemHeight, and fills default room colors only when slot 0 stayed null because the
        // file had no color.room1.
        updateToolTipUI();
        internalKeyboard = new JaInternalKeyboard(null, null);
    }
    
    /**
     * Writes every style field under the keys LoadTheme reads, using the JaUtils to-string
     * counterparts of its parsers, so a saved file can be loaded back by LoadTheme. A null or
     * empty path returns without writing anything.
     */
    public static void SaveTheme(String file)
    {
        if ((file==null)||(file.isEmpty())) return ;
        
        // Properties is a hash table, so the key order in the saved file need not match the order
        // of the calls below.
        java.util.Properties p = new java.util.Properties() ;
        
        // Booleans, colors and fonts are converted to text by JaUtils and integers by
        // Integer.toString, mirroring the converters LoadTheme applies to the same keys.
        p.setProperty("button.gradient", JaUtils.boolean2String(buttonIsGradient));
        p.setProperty("button.backgroundColor", JaUtils.color2String(buttonBackgroundColor)) ;
        p.setProperty("button.foregroundColor", JaUtils.color2String(buttonForegroundColor)) ;
        p.setProperty("button.selectedColor", JaUtils.color2String(buttonSelectedColor)) ;
        p.setProperty("button.textColor", JaUtils.color2String(buttonTextColor)) ;
        p.setProperty("button.pressedColor", JaUtils.color2String(buttonPressedColor)) ;
        p.setProperty("button.disabledColor", JaUtils.color2String(buttonDisabledColor)) ;
        p.setProperty("button.hoverColor", JaUtils.color2String(buttonHoverColor)) ;
        p.setProperty("button.rounded", JaUtils.boolean2String(buttonIsRounded)) ;
        p.setProperty("button.opaque", JaUtils.boolean2String(buttonIsOpaque)) ;
        p.setProperty("button.font", JaUtils.font2String(buttonFont)) ;
        p.setProperty("button.rounding", Integer.toString(buttonRounding)) ;
       
        p.setProperty("label.backgroundColor", JaUtils.color2String(labelBackgroundColor)) ;
        p.setProperty("label.foregroundColor", JaUtils.color2String(labelForegroundColor)) ;
        p.setProperty("label.rounded", JaUtils.boolean2String(labelIsRounded)) ;
        p.setProperty("label.opaque", JaUtils.boolean2String(labelIsOpaque)) ;
        p.setProperty("label.font", JaUtils.font2String(labelFont)) ;
        p.setProperty("label.rounding", Integer.toString(labelRounding)) ;
                   
        p.setProperty("tooltip.backgroundColor", JaUtils.color2String(tooltipBackgroundColor)) ;
        p.setProperty("tooltip.foregroundColor", JaUtils.color2String(tooltipForegroundColor)) ;
        p.setProperty("tooltip.borderColor", JaUtils.color2String(tooltipBorderColor)) ;
        p.setProperty("tooltip.rounding", Integer.toString(tooltipRounding)) ;
        p.setProperty("tooltip.font", JaUtils.font2String(tooltipFont)) ;
        
        p.setProperty("item.backgroundColor", JaUtils.color2String(itemBackgroundColor)) ;
        p.setProperty("item.foregroundColor", JaUtils.color2String(itemForegroundColor)) ;
        p.setProperty("item.selectedColor", JaUtils.color2String(itemSelectedColor)) ;
        p.setProperty("item.textColor", JaUtils.color2String(itemTextColor)) ;
        p.setProperty("item.selectedTextColor", JaUtils.color2String(itemSelectedTextColor)) ;
        p.setProperty("item.pressedColor", JaUtils.color2String(itemPressedColor)) ;
        p.setProperty("item.disabledColor", JaUtils.color2String(itemDisabledColor)) ;
        p.setProperty("item.hoverColor", JaUtils.color2String(itemHoverColor)) ;
        p.setProperty("item.hoverTextColor", JaUtils.color2String(itemHoverTextColor)) ;
        p.setProperty("item.dropTargetColor", JaUtils.color2String(itemDropTargetColor));
        p.setProperty("item.ratedColor", JaUtils.color2String(itemRatedColor)) ;
        p.setProperty("item.rounded", JaUtils.boolean2String(itemIsRounded)) ;
        p.setProperty("item.opaque", JaUtils.boolean2String(itemIsOpaque)) ;
        p.setProperty("item.gradient", JaUtils.boolean2String(itemIsGradient));
        p.setProperty("item.font", JaUtils.font2String(itemFont)) ;
        p.setProperty("item.rounding", Integer.toString(itemRounding)) ;
        p.setProperty("item.height", Integer.toString(itemHeight)) ;
        // itemTemplate is stored unconverted, matching how LoadTheme reads it.
        p.setProperty("item.template", itemTemplate);
        
        p.setProperty("textfield.backgroundColor", JaUtils.color2String(textfieldBackgroundColor)) ;
        p.setProperty("textfield.foregroundColor", JaUtils.color2String(textfieldForegroundColor)) ;
        p.setProperty("textfield.textColor", JaUtils.color2String(textfieldTextColor)) ;
        p.setProperty("textfield.disabledColor", JaUtils.color2String(textfieldDisabledColor)) ;
        p.setProperty("textfield.selectedColor", JaUtils.color2String(textfieldSelectedColor)) ;
        
        p.setProperty("textfield.rounded", JaUtils.boolean2String(textfieldIsRounded)) ;
        p.setProperty("textfield.opaque", JaUtils.boolean2String(textfieldIsOpaque)) ;
        p.setProperty("textfield.font", JaUtils.font2String(textfieldFont)) ;
        p.setProperty("textfield.rounding", Integer.toString(textfieldRounding)) ;
        
        p.setProperty("panel.backgroundColor", JaUtils.color2String(panelBackgroundColor)) ;
        p.setProperty("panel.foregroundColor", JaUtils.color2String(panelForegroundColor)) ;
                      
        p.setProperty("panel.rounded", JaUtils.boolean2String(panelIsRounded)) ;
        p.setProperty("panel.opaque", JaUtils.boolean2String(panelIsOpaque)) ;
        p.setProperty("panel.gradient", JaUtils.boolean2String(panelIsGradient));
        p.setProperty("panel.font", JaUtils.font2String(panelFont)) ;
        p.setProperty("panel.rounding", Integer.toString(panelRounding)) ;
        
        p.setProperty("slider.backgroundColor", JaUtils.color2String(sliderBackgroundColor)) ;
        p.setProperty("slider.foregroundColor", JaUtils.color2String(sliderForegroundColor)) ;
        p.setProperty("slider.knobColor", JaUtils.color2String(sliderKnobColor)) ;
        p.setProperty("slider.knobDraggingColor", JaUtils.color2String(sliderKnobDraggingColor)) ;
        // Written with the capital K so that LoadTheme, which looks up the same spelling, finds it
        // again.
        p.setProperty("slider.KnobDisabledColor", JaUtils.color2String(sliderKnobDisabledColor)) ;
        p.setProperty("slider.disabledColor", JaUtils.color2String(sliderDisabledColor)) ;
        
        p.setProperty("slider.rounded", JaUtils.boolean2String(sliderIsRounded)) ;
        p.setProperty("slider.opaque", JaUtils.boolean2String(sliderIsOpaque)) ;
        p.setProperty("slider.rounding", Integer.toString(sliderRounding)) ;
        
        // Room colors are written only when the array exists and its first slot is set; each slot
        // i then goes under key color.room(i+1), the same 1-based numbering the loader reads.
        if ((roomColor!=null)&&(roomColor.length>0)&&(roomColor[0]!=null))
        {
            for (int i = 0; i < roomColor.length; i++)
            {
                p.setProperty("color.room"+Integer.toString(i+1),  JaUtils.color2String(roomColor[i])) ;
            }
        }                   
        
        //SAVE
        JaUtils.SaveProperties(p, file, getThemeHeader());
    }
    
    /**
     * Puts the built-in theme into the static fields, computes reportWindowHeight, runs
     * updateToolTipUI to set Swing defaults, icons and room colors, then rebuilds the shared
     * delegates and the keyboard. LoadTheme calls this first, so these are the values a theme file
     * leaves untouched.
     */
    public static void LoadDefaultTheme()
    {
        // Turns kerning on for each font derived from the bundled bold face; fallback fonts do not
        // get this attribute.
        Map<TextAttribute, Object> attr = new HashMap<>();
        attr.put(TextAttribute.KERNING , TextAttribute.KERNING_ON) ;
        
        java.awt.Font proximaNovaRegular, proximaNovaBold ;
        
        //loading fonts
        try
        {
            // createFont returns a font of size 1, so each use below derives the actual size. Any
            // exception while loading either file sets both fonts to null, and every font then
            // falls back to a system font.
            proximaNovaBold = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, JaTheme.class.getResourceAsStream("/resources/ProximaNovaBold.ttf"));
            proximaNovaRegular = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, JaTheme.class.getResourceAsStream("/resources/ProximaNovaRegular.ttf"));
        }
        
        catch (Exception ex)
        {
            // The trace is printed and loading continues; a font failure never stops the theme
            // from loading.
            ex.printStackTrace();
            
            proximaNovaBold = null ;
            proximaNovaRegular = null ;
        }
        
        //style default values
        buttonBackgroundColor = new java.awt.Color(50, 50, 50, 250) ;
        buttonForegroundColor = new java.awt.Color(20, 20, 20, 240) ;
        buttonSelectedColor = new java.awt.Color(22, 91, 190, 255) ;
        buttonTextColor = new java.awt.Color(245, 245, 245, 255) ;
        buttonPressedColor = new java.awt.Color(105, 105, 105, 250) ;
        buttonDisabledColor = new java.awt.Color(200, 200, 200, 250) ;
        buttonHoverColor = new java.awt.Color(70, 70, 70, 250) ;
        buttonIsRounded = true ;
        buttonIsOpaque = false ;
        buttonIsGradient = true ;
        // Fallback fonts differ by component: bold 12 for buttons, plain 12 for labels, bold 11
        // for items, plain 12 Helvetica for text fields and plain 18 Helvetica for tooltips. With
        // the bundled face they are 14 points, or 18 for tooltips.
        if (proximaNovaBold != null) buttonFont = proximaNovaBold.deriveFont(14f).deriveFont(attr);
        else buttonFont = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12) ;
        buttonRounding = 12 ;
        
        labelBackgroundColor = new java.awt.Color(10,10,10,160) ;
        labelForegroundColor = new java.awt.Color(250,250,250,255) ;
        if (proximaNovaBold != null) labelFont = proximaNovaBold.deriveFont(14f).deriveFont(attr);
        else labelFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12) ;
        labelIsOpaque = false;
        labelIsRounded = true ;
        labelRounding = 6 ;
        
        itemBackgroundColor = new java.awt.Color(30, 30, 30, 250) ;
        itemForegroundColor = new java.awt.Color(60, 60, 60, 250) ;
        itemHoverColor = new java.awt.Color(150, 150, 150, 250) ;
        itemHoverTextColor = new java.awt.Color(240, 240, 240, 250) ;
        itemDropTargetColor = new java.awt.Color(10,200,20,250) ;
        itemSelectedColor = new java.awt.Color(120, 120, 120, 252) ;
        itemTextColor = new java.awt.Color(150, 150, 150, 250) ;
        itemSelectedTextColor = new java.awt.Color(73,172,229,255);
        itemDisabledColor = new java.awt.Color(180, 180, 180, 160) ;
        itemPressedColor = new java.awt.Color(120, 240, 0, 255) ;
        itemRatedColor = new java.awt.Color(241, 236, 37, 250) ;
        if (proximaNovaBold != null) itemFont = proximaNovaBold.deriveFont(14f).deriveFont(attr);
        else itemFont = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 11) ;
        itemIsRounded = false ;
        itemIsOpaque = false ;
        itemIsGradient = true;
        itemRounding = 12 ;   
        // The default height of 36 gives 26-pixel icons (36-10), 36-pixel button-sized icons and
        // 46-pixel tab icons.
        itemHeight = 36;
        itemTemplate = DEFAULT_ITEM_TEMPLATE;
        
        textfieldBackgroundColor = new java.awt.Color(250, 250, 250, 234) ;
        textfieldForegroundColor = new java.awt.Color(50, 50, 50, 160) ;
        textfieldTextColor = new java.awt.Color(10, 10, 20, 255) ;
        textfieldDisabledColor = new java.awt.Color(180, 180, 180, 160) ;
        textfieldSelectedColor = new java.awt.Color(10, 10, 250, 200) ;
        if (proximaNovaBold != null) textfieldFont = proximaNovaBold.deriveFont(14f).deriveFont(attr);
        else textfieldFont = new java.awt.Font("Helvetica", java.awt.Font.PLAIN, 12) ;
        textfieldIsRounded = true ;
        textfieldIsOpaque = false ;
        textfieldRounding = 6 ;
        
        panelBackgroundColor = new java.awt.Color(90, 90, 90, 240) ;
        panelForegroundColor = new java.awt.Color(20, 20, 20, 240) ;
                        
        // panelFont is always plain 12-point SansSerif here; it does not use the bundled face even
        // when it loaded.
        panelFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12) ;
        panelIsRounded = true ;
        panelIsOpaque = false ;
        panelRounding = 6 ;
        panelIsGradient = true;
        
        sliderBackgroundColor = new java.awt.Color(80, 80, 80, 254);
        sliderForegroundColor = new java.awt.Color(250, 250, 250,254);
        sliderKnobColor = new java.awt.Color(254, 254, 254,254);
        sliderKnobDraggingColor = new java.awt.Color(100, 100, 100,254);
        sliderKnobDisabledColor = new java.awt.Color(160, 160, 160,254);
        sliderDisabledColor = new java.awt.Color(140, 140, 140,254);
        sliderIsRounded = true ;
        sliderIsOpaque = false ;
        sliderRounding = 15 ;
        
        tooltipBackgroundColor = new java.awt.Color(110, 110, 110, 205) ;
        tooltipForegroundColor = new java.awt.Color(20, 20, 20, 200) ;
        tooltipBorderColor = new java.awt.Color(22, 91, 190, 255) ;
        tooltipRounding = 2 ;
        if (proximaNovaBold != null) tooltipFont = proximaNovaBold.deriveFont(18f).deriveFont(attr);
        else tooltipFont = new java.awt.Font("Helvetica", java.awt.Font.PLAIN, 18) ;
        
        // Uses the default itemHeight of 36; LoadTheme recomputes it after reading item.height.
        reportWindowHeight = 298 + itemHeight * Tools.parseStringArray(Translator.TranslateString(PhrasesConstants.PHRASES[528]), "|").length ;
        
        // Runs before the delegates are rebuilt. Inside LoadTheme this first pass is followed by a
        // second call once the file's values are applied, which redoes icon loading at the final
        // itemHeight.
        updateToolTipUI() ;
        panelUI = new JaPanelUI() ;
        labelUI = new JaLabelUI() ;
        buttonUI = new JaButtonUI() ;
        comboUI = new JaComboBoxUI();
        listUI = new JaListUI();
        internalKeyboard = new JaInternalKeyboard(null, null);
    }
    
    /**
     * Pushes theme values into the global UIManager defaults, configures the shared
     * ToolTipManager, reloads every icon through createCheckingIcons and fills default room colors
     * when needed. UIManager entries only reach components whose UI is installed or updated after
     * this call, not ones already built.
     */
    public static final void updateToolTipUI()
    {
        // The popup menu uses the item background color with an empty border, so popups match list
        // items rather than panels.
        UIManager.put("PopupMenu.background", itemBackgroundColor);
        UIManager.put("PopupMenu.border", BorderFactory.createEmptyBorder());
        UIManager.put("TabbedPane.contentOpaque", false) ;
        // The scroll bar minimum thumb is a square of itemHeight+10, which is 46 by 46 at the
        // default height.
        UIManager.put("ScrollBar.minimumThumbSize", new java.awt.Dimension(itemHeight+10, itemHeight+10)) ;
        
        // Rebuilt as a FontUIResource from the name, style and size only, so derived attributes
        // such as kerning are not carried into the tooltip font.
        UIManager.put("ToolTip.font", new javax.swing.plaf.FontUIResource(tooltipFont.getFontName(), tooltipFont.getStyle(), tooltipFont.getSize())) ;                
        UIManager.put("ToolTip.background", tooltipBackgroundColor);
        UIManager.put("ToolTip.foreground", tooltipForegroundColor);        
        // The second argument is LineBorder's thickness, so tooltipRounding sets the border width;
        // the true flag asks for rounded corners.
        UIManager.put("ToolTip.border", new LineBorder(tooltipBorderColor, tooltipRounding, true) );
       
        // The delays are set to 100 ms before showing and 2000 ms before hiding, but the shared
        // manager is disabled right after, so tooltips stay hidden until it is enabled again.
        ToolTipManager.sharedInstance().setInitialDelay(100);
        ToolTipManager.sharedInstance().setDismissDelay(2000);
        ToolTipManager.sharedInstance().setEnabled(false);
        
        //create icons
        createCheckingIcons(); 
        
        // Defaults are built only when the array is missing or its first slot is empty, so a theme
        // that supplied color.room1 keeps its colors, including null slots it did not supply. Slot
        // 0 is the panel background itself; the other five are fixed red, green, blue, yellow and
        // cyan tones that copy its alpha, 240 with the default panel color.
        if (((roomColor==null)||(roomColor[0]==null)))
        {

            roomColor = new java.awt.Color[6] ;
            roomColor[0] = panelBackgroundColor ;
            roomColor[1] = new java.awt.Color(200,20,20, panelBackgroundColor.getAlpha()) ;
            roomColor[2] = new java.awt.Color(20,200,20, panelBackgroundColor.getAlpha()) ;
            roomColor[3] = new java.awt.Color(20,20,200, panelBackgroundColor.getAlpha()) ;
            roomColor[4] = new java.awt.Color(200,200,20, panelBackgroundColor.getAlpha()) ;
            roomColor[5] = new java.awt.Color(20,200,200, panelBackgroundColor.getAlpha()) ;
        }
    }
    
    /**
     * Sizes the filter button from the longest of seven translated phrases, computed as
     * (characters + 1) * button font size / 3 * 2 in integer math from left to right. A
     * 9-character label with a 14-point font gives 10 * 14 = 140, 140 / 3 = 46, 46 * 2 = 92
     * pixels. It reads buttonFont, so a theme must be loaded first.
     */
    public static void computeFilterWidth()
    {
        // Resetting first means that if every phrase is empty, the width returns to 10 instead of
        // keeping an older computed value.
        FILTER_BUTTON_WIDTH = 10 ;
        
        int lng = 0 ;
        
        //search for the longest translated filter label (lng is its length in characters)
        if (lng < Translator.TranslateString(PhrasesConstants.PHRASES[210]).length())
        {
            lng = Translator.TranslateString(PhrasesConstants.PHRASES[210]).length() ;
        }

        if (lng < Translator.TranslateString(PhrasesConstants.PHRASES[211]).length())
        {
            lng = Translator.TranslateString(PhrasesConstants.PHRASES[211]).length() ;
        }

        if (lng < Translator.TranslateString(PhrasesConstants.PHRASES[212]).length())
        {
            lng = Translator.TranslateString(PhrasesConstants.PHRASES[212]).length() ;
        }

        if (lng < Translator.TranslateString(PhrasesConstants.PHRASES[213]).length())
        {
            lng = Translator.TranslateString(PhrasesConstants.PHRASES[213]).length() ;
        }

        if (lng < Translator.TranslateString(PhrasesConstants.PHRASES[217]).length())
        {
            lng = Translator.TranslateString(PhrasesConstants.PHRASES[217]).length() ;
        }

        if (lng < Translator.TranslateString(PhrasesConstants.PHRASES[31]).length())
        {
            lng = Translator.TranslateString(PhrasesConstants.PHRASES[31]).length() ;
        }

        if (lng < Translator.TranslateString(PhrasesConstants.PHRASES[266]).length())
        {
            lng = Translator.TranslateString(PhrasesConstants.PHRASES[266]).length() ;
        }    
        
        //width is two thirds of the font size per character
        if (lng>0)
        {
            // One extra character is added to the longest length before scaling.
            lng++;
            FILTER_BUTTON_WIDTH = lng * buttonFont.getSize() / 3 * 2 ;
        }            
    }
    
    /**
     * Text passed to SaveProperties as the saved file's header. It documents the color and font
     * text formats for anyone editing a theme file by hand.
     */
    public static final String getThemeHeader()
    {
        return "JaTheme save.\n Color format: Red, Green, Blue, Alpha.\n Font format: FONT_NAME, FONT_STYLE, FONT_SIZE. \n Where FONT_STYLE can be 0 - PLAIN, 1 - BOLD, 2 - ITALIC, 3 - ITALIC BOLD.\nAlso make sure to use general fonts as some computers might not have all fonts that current computer have." ;
    }
    
   
    /**
     * A null list is ignored. Installs the shared listUI, creating one on first use if no theme
     * has been loaded; unlike the other helpers it sets no colors, fonts or flags on the
     * component.
     */
    public static void setListUI(javax.swing.JList l)
    {     
        if (l!=null)
        {
        
            if (listUI == null) listUI = new com.zalbetor.backsound.components.uis.JaListUI();
            l.setUI(listUI);
        }
    }
    /**
     * Copies the current label colors and font onto the label at call time, so a later theme load
     * does not change this label unless the method is called again. Opacity and focusability are
     * always turned off here, whatever labelIsOpaque holds.
     */
    public static void setLabelUI(javax.swing.JLabel l)
    {        
        if (l!=null)
        {
            l.setBackground(labelBackgroundColor);
            l.setForeground(labelForegroundColor);
            l.setFont(labelFont);
            l.setOpaque(false);
            l.setFocusable(false);

            // Creating the delegate lazily lets this helper work even before any theme load has
            // built one.
            if (labelUI == null) labelUI = new com.zalbetor.backsound.components.uis.JaLabelUI();
            l.setUI(labelUI);
        }
    }
    
    /**
     * Makes the combo non-editable, transparent and borderless with the hand cursor and the shared
     * renderer, then installs the shared combo delegate; a null argument does nothing.
     */
    public static void setComboUI(javax.swing.JComboBox jc)
    {
        if (jc!=null)
        {
            jc.setOpaque(false);
            jc.setCursor(MOUSE_CURSOR_HAND);
            jc.setEditable(false);
            jc.setBorder(null);
            jc.setRenderer(JCOMBOBOX_RENDERER);

            if (comboUI == null) comboUI = new com.zalbetor.backsound.components.uis.JaComboBoxUI();
            jc.setUI(comboUI);
        }
        
    }
    
    /**
     * Turns the panel transparent and borderless and copies the current panel background onto it
     * before installing the shared panel delegate, so the delegate decides how that color is
     * painted.
     */
    public static void setPanelUI(javax.swing.JPanel j)
    {
        if (j!=null)
        {
            j.setOpaque(false);
            j.setBorder(null);
            j.setBackground(panelBackgroundColor);

            if (panelUI == null) panelUI = new com.zalbetor.backsound.components.uis.JaPanelUI();
            j.setUI(panelUI);
        }
    }
    
    /**
     * Clears the margin, border, border painting and content fill so that the standard button
     * chrome is not drawn and painting is left to the shared button delegate. Colors are copied at
     * call time, and buttons lose keyboard focusability.
     */
    public static void setButtonUI(javax.swing.JButton b)
    {
       if (b!=null)
       {
            b.setMargin(new java.awt.Insets(0,0,0,0));
            b.setBorder(BorderFactory.createEmptyBorder());
            b.setBackground(buttonBackgroundColor);
            b.setForeground(buttonForegroundColor);
            b.setBorderPainted(false);
            b.setFocusable(false);
            b.setContentAreaFilled(false);
            b.setCursor(MOUSE_CURSOR_HAND);

            if (buttonUI == null) buttonUI = new com.zalbetor.backsound.components.uis.JaButtonUI();
            b.setUI(buttonUI);
       }
    }
    
    /**
     * Uses the slider's dragging-knob color as the bar foreground and the slider background as its
     * track. progressBarUI is created on first use and, unlike the other delegates, is never
     * replaced by a theme reload.
     */
    public static void setProgressBarUI(javax.swing.JProgressBar p)
    {
        if (p!=null)
        {
            p.setBorder(BorderFactory.createEmptyBorder());
            p.setOpaque(false);
            p.setForeground(sliderKnobDraggingColor);
            p.setBackground(sliderBackgroundColor);
            
            if (progressBarUI == null) progressBarUI = new com.zalbetor.backsound.components.uis.JaProgressBarUI();
            p.setUI(progressBarUI);
        }
    }
    
    
    /**
     * Loads every icon resource, replaces the two speaker icons with generated play and pause
     * images, rescales icons to sizes derived from itemHeight, builds composite search and
     * keyboard button icons, and finally creates a new loader panel. It runs on each
     * updateToolTipUI call, so icon sizes always match the itemHeight current at that moment.
     */
    private static void createCheckingIcons()
    {
        // The instance exists only to call getClass(); JaTheme.class would reach the same
        // resources.
        JaTheme x = new JaTheme() ;
       
        // getResource returns null for a missing file, and the ImageIcon constructor then throws.
        // Nothing here catches that, so one missing resource aborts the rest of this method and
        // the caller's theme load.
        TEXT_CURSOR_ICON = new ImageIcon(x.getClass().getResource("/resources/text_cursor.png")) ; 
        CLOSE_ICON = new ImageIcon(x.getClass().getResource("/resources/close.png")) ; 
        LEFT_ICON = new ImageIcon(x.getClass().getResource("/resources/left.png")) ; 
        RIGHT_ICON = new ImageIcon(x.getClass().getResource("/resources/right.png")) ; 
        SPEAKER_ON_ICON = new ImageIcon(x.getClass().getResource("/resources/speaker_on.png")) ; 
        SPEAKER_OFF_ICON = new ImageIcon(x.getClass().getResource("/resources/speaker_off.png")) ; 
        SPEAKER_NORMAL_ICON = new ImageIcon(x.getClass().getResource("/resources/speaker_normal.png")) ; 
        RATED_ICON = new ImageIcon(x.getClass().getResource("/resources/rated.png")) ; 
        UNRATED_ICON = new ImageIcon(x.getClass().getResource("/resources/unrated.png")) ; 
        RATED_BUTTON = new ImageIcon(x.getClass().getResource("/resources/buttonrated.png")) ; 
        UNRATED_BUTTON = new ImageIcon(x.getClass().getResource("/resources/buttonunrated.png")) ; 
        GENRE_BUTTON = new ImageIcon(x.getClass().getResource("/resources/genrebutton.png")) ; 
        DOWNLOAD_ICON = new ImageIcon(x.getClass().getResource("/resources/download.png")) ;         
        CHECKED_ICON = new ImageIcon(x.getClass().getResource("/resources/checked.png")) ; 
        PLAYLIST_ICON_FULL = new ImageIcon(x.getClass().getResource("/resources/playlist.png")) ;         
        CHECKED_ICON = new ImageIcon(x.getClass().getResource("/resources/checked.png")) ; 
        UNCHECKED_ICON = new ImageIcon(x.getClass().getResource("/resources/unchecked.png")) ; 
        SHUFFLE_ICON = new ImageIcon(x.getClass().getResource("/resources/shuffle.png")) ;         
        ADD_ICON = new ImageIcon(x.getClass().getResource("/resources/add.png")) ; 
        QUEUE_ICON = new ImageIcon(x.getClass().getResource("/resources/queue.png")) ; 
        ADD_ALL_ICON = new ImageIcon(x.getClass().getResource("/resources/addall.png")) ; 
        REMOVE_ICON = new ImageIcon(x.getClass().getResource("/resources/remove.png")) ; 
        CLOUD_ICON = new ImageIcon(x.getClass().getResource("/resources/cloud.png")) ; 
        PLAY_ICON = new ImageIcon(x.getClass().getResource("/resources/play.png")) ; 
        HOME_ADD_ICON = new ImageIcon(x.getClass().getResource("/resources/home.png")) ; 
        PAUSE_ICON = new ImageIcon(x.getClass().getResource("/resources/pause.png")) ; 
        LOCAL_FILES_ICON = new ImageIcon(x.getClass().getResource("/resources/localfiles.png")) ; 
        DELETE_ICON = new ImageIcon(x.getClass().getResource("/resources/delete.png")) ; 
        DELETE_ALL_ICON = new ImageIcon(x.getClass().getResource("/resources/deleteall.png")) ; 
        BACK_ICON = new ImageIcon(x.getClass().getResource("/resources/back.png")) ; 
        FORWARD_ICON = new ImageIcon(x.getClass().getResource("/resources/forward.png")) ; 
        SWITCH_ICON = new ImageIcon(x.getClass().getResource("/resources/switch.png")) ; 
        REQUEST_ICON = new ImageIcon(x.getClass().getResource("/resources/request.png")) ; 
        NO_PHOTO_ICON = new ImageIcon(x.getClass().getResource("/resources/nophoto.jpg")) ; 
        HELP_ICON = new ImageIcon(x.getClass().getResource("/resources/help.png")) ; 
        RESIZE_ICON = new ImageIcon(x.getClass().getResource("/resources/resize.png")) ; 
        SEARCH_ICON = new ImageIcon(x.getClass().getResource("/resources/searchicon.png")) ; 
        SETTINGS_ICON = new ImageIcon(x.getClass().getResource("/resources/settings.png")) ; 
        MOVE_TO_TOP_ICON = new ImageIcon(x.getClass().getResource("/resources/movetotop.png")) ;         
        LOADER_ICON = new ImageIcon(x.getClass().getResource("/resources/loader.gif")) ; 
        FREE_MUSIC = new ImageIcon(x.getClass().getResource("/resources/free_music.png")) ; 
        GENRE_IMAGE = new ImageIcon(x.getClass().getResource("/resources/genreimage.png")) ; 
        BUTTON_EMPTY = new ImageIcon(x.getClass().getResource("/resources/buttonempty.png")) ; 
        KNOB_IMAGE = new ImageIcon(x.getClass().getResource("/resources/knob.png")) ; 
        
        // The file-based speaker images loaded above are discarded in favor of 128 by 128
        // generated play and pause icons, which are then scaled down with the rest.
        SPEAKER_ON_ICON = new ImageIcon(JaUtils.createPlayIcon(new java.awt.Dimension(128,128))) ;
        SPEAKER_OFF_ICON = new ImageIcon(JaUtils.createPauseIcon(new java.awt.Dimension(128,128))) ;
        
        MORE_ICON = new ImageIcon(x.getClass().getResource("/resources/more.png")) ; 
        THUMB_DOWN_IMAGE = new ImageIcon(x.getClass().getResource("/resources/thumb_down.png")) ; 
        
        PLAYLIST_TEMPLATE_IMAGE = new ImageIcon(x.getClass().getResource("/resources/playlist_template.png")) ; 
        NO_CONNECTION_IMAGE = new ImageIcon(x.getClass().getResource("/resources/noconnection.png")) ; 
                
        SEARCH_TAB_ICON = new ImageIcon(x.getClass().getResource("/resources/search_tab.png")) ; 
        UPDATES_TAB_ICON = new ImageIcon(x.getClass().getResource("/resources/updates_tab.png")) ; 
        ONLINE_GENRES_TAB_ICON = new ImageIcon(x.getClass().getResource("/resources/online_genres_tab.png")) ; 
        TOPS_TAB_ICON = new ImageIcon(x.getClass().getResource("/resources/tops_tab.png")) ; 
        SEARCH_TAB_ICON_SELECTED = new ImageIcon(x.getClass().getResource("/resources/search_tab_selected.png")) ; 
        UPDATES_TAB_ICON_SELECTED = new ImageIcon(x.getClass().getResource("/resources/updates_tab_selected.png")) ; 
        ONLINE_GENRES_TAB_ICON_SELECTED = new ImageIcon(x.getClass().getResource("/resources/online_genres_tab_selected.png")) ; 
        TOPS_TAB_ICON_SELECTED = new ImageIcon(x.getClass().getResource("/resources/tops_tab_selected.png")) ; 
         
        //scale icons
        int tabHeight = itemHeight+10, tabWidth ;
        // The width-to-height ratio of the search tab image alone sets the width of all eight tab
        // icons. A 200 by 100 image gives ratio 2.0, and with itemHeight 36 the tabs become 2.0 *
        // 46 + 12 = 104 pixels wide and 46 high.
        double tabRatio = (double)SEARCH_TAB_ICON.getIconWidth() / (double)SEARCH_TAB_ICON.getIconHeight() ;
        tabWidth = (int)((double)tabRatio * tabHeight) + 12 ;
        
        SEARCH_TAB_ICON = new ImageIcon(SEARCH_TAB_ICON.getImage().getScaledInstance(tabWidth, tabHeight, java.awt.Image.SCALE_SMOOTH)) ; 
        UPDATES_TAB_ICON = new ImageIcon(UPDATES_TAB_ICON.getImage().getScaledInstance(tabWidth, tabHeight, java.awt.Image.SCALE_SMOOTH)) ; 
        ONLINE_GENRES_TAB_ICON = new ImageIcon(ONLINE_GENRES_TAB_ICON.getImage().getScaledInstance(tabWidth, tabHeight, java.awt.Image.SCALE_SMOOTH)) ; 
        TOPS_TAB_ICON = new ImageIcon(TOPS_TAB_ICON.getImage().getScaledInstance(tabWidth, tabHeight, java.awt.Image.SCALE_SMOOTH)) ; 
        SEARCH_TAB_ICON_SELECTED = new ImageIcon(SEARCH_TAB_ICON_SELECTED.getImage().getScaledInstance(tabWidth, tabHeight, java.awt.Image.SCALE_SMOOTH)) ; 
        UPDATES_TAB_ICON_SELECTED = new ImageIcon(UPDATES_TAB_ICON_SELECTED.getImage().getScaledInstance(tabWidth, tabHeight, java.awt.Image.SCALE_SMOOTH)) ; 
        ONLINE_GENRES_TAB_ICON_SELECTED = new ImageIcon(ONLINE_GENRES_TAB_ICON_SELECTED.getImage().getScaledInstance(tabWidth, tabHeight, java.awt.Image.SCALE_SMOOTH)) ; 
        TOPS_TAB_ICON_SELECTED = new ImageIcon(TOPS_TAB_ICON_SELECTED.getImage().getScaledInstance(tabWidth, tabHeight, java.awt.Image.SCALE_SMOOTH)) ; 
        
        // Two sizes are used from here on: itemHeight square for button-sized images and
        // itemHeight-10 for glyphs drawn inside buttons, so at the default height these are 36 and
        // 26 pixels.
        BUTTON_EMPTY = new ImageIcon(BUTTON_EMPTY.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        NO_CONNECTION_IMAGE = new ImageIcon(NO_CONNECTION_IMAGE.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        CLOSE_ICON = new ImageIcon(CLOSE_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        LEFT_ICON = new ImageIcon(LEFT_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        RIGHT_ICON = new ImageIcon(RIGHT_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        SPEAKER_ON_ICON = new ImageIcon(SPEAKER_ON_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        SPEAKER_OFF_ICON = new ImageIcon(SPEAKER_OFF_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        SPEAKER_NORMAL_ICON = new ImageIcon(SPEAKER_NORMAL_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        RATED_ICON = new ImageIcon(RATED_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        SEARCH_ICON = new ImageIcon(SEARCH_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        UNRATED_ICON = new ImageIcon(UNRATED_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        RATED_BUTTON = new ImageIcon(RATED_BUTTON.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        MORE_ICON = new ImageIcon(MORE_ICON.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        UNRATED_BUTTON = new ImageIcon(UNRATED_BUTTON.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        GENRE_BUTTON = new ImageIcon(GENRE_BUTTON.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        DOWNLOAD_ICON = new ImageIcon(DOWNLOAD_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;        
        if (CHECKED_ICON!=null) CHECKED_ICON = new ImageIcon(CHECKED_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        PLAYLIST_ICON_FULL = new ImageIcon(PLAYLIST_ICON_FULL.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        // PLAYLIST_ICON has no file of its own; it is a smaller copy of the full playlist icon
        // that was just scaled, so it must come after that line.
        PLAYLIST_ICON = new ImageIcon(PLAYLIST_ICON_FULL.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;        
        CLOUD_ICON = new ImageIcon(CLOUD_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        // This second scaling starts from the 26-pixel copy made above, and the final checked and
        // unchecked icons are checkboxHeight square regardless of itemHeight.
        CHECKED_ICON = new ImageIcon(CHECKED_ICON.getImage().getScaledInstance(checkboxHeight, checkboxHeight, java.awt.Image.SCALE_SMOOTH)) ;
        UNCHECKED_ICON = new ImageIcon(UNCHECKED_ICON.getImage().getScaledInstance(checkboxHeight, checkboxHeight, java.awt.Image.SCALE_SMOOTH)) ;
        SHUFFLE_ICON = new ImageIcon(SHUFFLE_ICON.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        ADD_ICON = new ImageIcon(ADD_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        if (QUEUE_ICON!=null) QUEUE_ICON = new ImageIcon(QUEUE_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        SETTINGS_ICON = new ImageIcon(SETTINGS_ICON.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        ADD_ALL_ICON = new ImageIcon(ADD_ALL_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        REMOVE_ICON = new ImageIcon(REMOVE_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        PLAY_ICON = new ImageIcon(PLAY_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        HOME_ADD_ICON = new ImageIcon(HOME_ADD_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        PAUSE_ICON = new ImageIcon(PAUSE_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        LOCAL_FILES_ICON = new ImageIcon(LOCAL_FILES_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        DELETE_ICON = new ImageIcon(DELETE_ICON.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        DELETE_ALL_ICON = new ImageIcon(DELETE_ALL_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        BACK_ICON = new ImageIcon(BACK_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        FORWARD_ICON = new ImageIcon(FORWARD_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        REQUEST_ICON = new ImageIcon(REQUEST_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        SWITCH_ICON = new ImageIcon(SWITCH_ICON.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        HELP_ICON = new ImageIcon(HELP_ICON.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        RESIZE_ICON = new ImageIcon(RESIZE_ICON.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        MOVE_TO_TOP_ICON = new ImageIcon(MOVE_TO_TOP_ICON.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        FREE_MUSIC = new ImageIcon(FREE_MUSIC.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        GENRE_IMAGE = new ImageIcon(GENRE_IMAGE.getImage().getScaledInstance(itemHeight-0, itemHeight-0, java.awt.Image.SCALE_SMOOTH)) ;
        THUMB_DOWN_IMAGE = new ImageIcon(THUMB_DOWN_IMAGE.getImage().getScaledInstance(itemHeight-10, itemHeight-10, java.awt.Image.SCALE_SMOOTH)) ;
        // The template keeps its original width and only its height changes, to two items plus 12
        // pixels: 84 at the default height of 36.
        PLAYLIST_TEMPLATE_IMAGE = new ImageIcon(PLAYLIST_TEMPLATE_IMAGE.getImage().getScaledInstance(PLAYLIST_TEMPLATE_IMAGE.getImage().getWidth(null), itemHeight*2 +12, java.awt.Image.SCALE_SMOOTH)) ;
        
        // Builds a search button image by stacking a button-colored backdrop, the empty-button
        // overlay and the scaled search glyph. It depends on BUTTON_EMPTY and SEARCH_ICON already
        // being scaled above. Any exception leaves SEARCH_ICON as the plain scaled glyph.
        try
        {
            java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(itemHeight, itemHeight, java.awt.image.BufferedImage.TYPE_INT_ARGB) ;
            Graphics2D g2 = (Graphics2D)bi.getGraphics() ;

            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC) ;
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY) ;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // fill gradient if necessary.
            GradientPaint gp = new GradientPaint(new java.awt.Point(0, 0), JaUtils.brighter(buttonBackgroundColor), new java.awt.Point(0,  itemHeight), buttonBackgroundColor);
            // The gradient runs from a brighter tone at the top edge to buttonBackgroundColor at
            // the bottom, matching the button style; when buttonIsGradient is false the flat color
            // is used.
            java.awt.Color  cl = buttonBackgroundColor ;

            if (buttonIsGradient) g2.setPaint(gp);
            else g2.setColor(cl);

            // The shape spans itemHeight-1 so its right and bottom edges stay inside the
            // itemHeight square; buttonRounding is used as both the arc width and the arc height.
            if (buttonIsRounded) g2.fill(new java.awt.geom.RoundRectangle2D.Double(0, 0, itemHeight-1, itemHeight-1, buttonRounding, buttonRounding)) ;
            else g2.fill(new java.awt.geom.Rectangle2D.Double(0, 0, itemHeight-1, itemHeight-1)) ;
            
            // The empty-button overlay is itemHeight square, so drawn at the origin it covers the
            // whole backdrop.
            BUTTON_EMPTY.paintIcon(null, g2, 0, 0);
            
            // At offset 5, the itemHeight-10 glyph is centered with 5 pixels on each side: 5 + 26
            // + 5 = 36 at the default height, and the same holds for any height.
            SEARCH_ICON.paintIcon(null, g2, 5, 5);
            // The composite replaces SEARCH_ICON, so code that reads the field later gets the
            // button-backed version.
            SEARCH_ICON = new ImageIcon(bi);

            g2.dispose() ;            
        }
        catch (Exception ex) {}
        
        //create keyboard icon
        try
        {
            // The same backdrop as the search icon, with a keyboard outline drawn on top. An
            // exception leaves KEYBOARD_ICON at its earlier value, which is null if it was never
            // set.
            java.awt.image.BufferedImage bk = new java.awt.image.BufferedImage(itemHeight, itemHeight, java.awt.image.BufferedImage.TYPE_INT_ARGB) ;
            Graphics2D gk = (Graphics2D)bk.getGraphics() ;

            gk.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC) ;
            gk.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY) ;
            gk.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // fill gradient if necessary.
            GradientPaint gp2 = new GradientPaint(new java.awt.Point(0, 0), JaUtils.brighter(buttonBackgroundColor), new java.awt.Point(0,  itemHeight), buttonBackgroundColor);
            java.awt.Color  cl2 = buttonBackgroundColor ;

            if (buttonIsGradient) gk.setPaint(gp2);
            else gk.setColor(cl2);

            if (buttonIsRounded) gk.fill(new java.awt.geom.RoundRectangle2D.Double(0, 0, itemHeight-1, itemHeight-1, buttonRounding, buttonRounding)) ;
            else gk.fill(new java.awt.geom.Rectangle2D.Double(0, 0, itemHeight-1, itemHeight-1)) ;
            
            BUTTON_EMPTY.paintIcon(null, gk, 0, 0);
            
            // The frame is inset 6 pixels and 12 high, centered near mid-height; at itemHeight 36
            // it starts at (6, 13) and is 24 wide.
            int kx = 6 , ky = itemHeight / 2 - 5, kw = itemHeight - 12, kh = 12;
            gk.setColor(Color.WHITE);
            gk.setStroke(new BasicStroke(1.5f));
            gk.drawRoundRect(kx, ky, kw, kh, 3, 3);
            
            //draw two rows of keys and the space bar
            int keySize = 2;
            // Spreads ten key widths and eleven gaps across the frame in integer math. At
            // itemHeight 36 this is (24 - 20) / 11 = 0, so keys touch; at itemHeight 48 it is (36
            // - 20) / 11 = 1.
            int gap = (kw - 10 * keySize) / 11;
            
            // The first row has five 2-pixel keys 2 pixels below the frame top; with gap 0 they
            // sit at x = 6, 8, 10, 12, 14.
            for (int ki = 0; ki < 5; ki++) 
            {
                int px = kx + gap + ki * (keySize + gap);
                gk.fillRect(px, ky + 2, keySize, keySize);
            }
            // The second row has four keys shifted one pixel right and spaced one pixel wider,
            // giving x = 7, 10, 13, 16 at the default height, 6 pixels below the frame top.
            for (int ki = 0; ki < 4; ki++) 
            {
                int px = kx + gap + 1 + ki * (keySize + gap + 1);
                gk.fillRect(px, ky + 6, keySize, keySize);
            }
            
            // The space bar is one pixel high at ky+10, inset 4 pixels on each side: 16 pixels
            // wide starting at x = 10, y = 23 at the default height.
            int spaceW = kw - 8;
            gk.fillRect(kx + 4, ky + 10, spaceW, 1);
                        
            // The icon wraps the image buffer directly, and the graphics context is disposed only
            // after this assignment.
            KEYBOARD_ICON = new ImageIcon(bk);            

            gk.dispose() ;            
        }
        catch (Exception ex) {}
        
                       
        //set loader panel
        loadingPanel = new JaLoaderPanel() ;        
    }
    
    /**
     * Reads the bundled TrueType resource again on every call, with no caching, and derives the
     * requested size. Any exception, including a missing resource, yields a bold SansSerif font
     * whose size is the float truncated to int, so 14.7 becomes 14.
     */
    public static java.awt.Font getProximaNovaBlackFont(float fontsize)
    {
        java.awt.Font rez ;
        
        try
        {
            rez = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, JaTheme.class.getResourceAsStream("/resources/ProximaNovaBlack.ttf"));
            return rez.deriveFont(fontsize) ;
        }
        catch (Exception ex)
        {
           return new java.awt.Font("SansSerif", java.awt.Font.BOLD, (int) fontsize) ;
        }
    }   
}
