/*
 * Turns interface phrases into the current language using the shared property tables on Main, and
 * writes the result into Swing components. TranslateComponent reads a component's text or tooltip,
 * TranslateString picks the language, and TranslateToLanguage looks up the key. When no
 * translation exists, TranslateToLanguage asks the user through a modal input dialog. Answers
 * typed there are stored in Main.language and flagged through Main.savelanguage. With
 * Main.verifyLanguage on, phrases are also recorded in the "keys" entry of Main.languageConfig.
 */
package com.zalbetor.backsound.language;

import com.zalbetor.backsound.Main;

import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;

public class Translator {

    /**
     * Chooses what TranslateComponent rewrites: HINT the tooltip, TEXT the visible text; OTHERS
     * matches no branch, so the call changes nothing.
     */
    public enum MESSAGE_TYPE {

        HINT, TEXT, OTHERS
    };

    public static String TranslateToLanguage(String phrase, String language) {
        String rezz = phrase;
        if (Main.verifyLanguage) {
            if (Main.languageConfig != null) {
                // Recording happens only when "keys" already exists. Each phrase is appended with
                // a trailing |, and it is skipped if its text occurs anywhere in the list, even
                // inside a longer recorded phrase.
                if (Main.languageConfig.containsKey("keys")) {
                    String vll = Main.languageConfig.getProperty("keys");
                    if (!vll.contains(phrase)) {
                        vll += phrase + "|";
                        Main.languageConfig.setProperty("keys", vll);
                    }
                }
            }
        }
        // The key is the language name, a dot and the phrase, so phrase "OK" in language lang is
        // looked up as "lang.OK".
        String key = language + "." + phrase;
        if (Main.language != null) {
            if (Main.language.containsKey(key)) {
                rezz = Main.language.getProperty(key);
            } else {
                //alert that needs to be translated
                String rasp = JOptionPane.showInputDialog("Type '" + phrase + "' in " + language + " language:");
                // showInputDialog returns null on cancel. Null or empty input stores nothing and
                // leaves the untranslated phrase as the result, so the dialog appears again on the
                // next call for that key.
                if (rasp != null && !rasp.equals("")) {
                    rezz = rasp;
                    Main.language.setProperty(key, rasp);
                    Main.savelanguage = true;
                }
            }
            // A stored translation that is empty also falls back to the phrase.
            if (rezz == null || rezz.equals("")) {
                rezz = phrase;
            }
        } else {
            // With no table loaded, an empty one is created, so later calls use it and prompt only
            // for keys still missing.
            Main.language = new Properties();//alert that needs to be translated
            String rasp = JOptionPane.showInputDialog("Type '" + phrase + "' in " + language + " language:");
            if (rasp != null && !rasp.equals("")) {
                rezz = rasp;
                Main.language.setProperty(key, rasp);
                Main.savelanguage = true;
            }
        }
        return rezz;
    }

    /**
     * Uses the language from appConfig, falling back to the first POSSIBLE_LANGUAGES entry when
     * there is no config or no language set.
     */
    public static String TranslateString(String phrase) {
        if (Main.appConfig != null) {
            if (Main.appConfig.getLanguageUsed() != null) {
                return TranslateToLanguage(phrase, Main.appConfig.getLanguageUsed());
            }
        }
        return TranslateToLanguage(phrase, Main.POSSIBLE_LANGUAGES[0]);
    }

    /**
     * The component's current text is used as the phrase, so translating the same component twice
     * looks up already-translated text. JSlider has only a tooltip branch, and any other object
     * type is ignored.
     */
    public static void TranslateComponent(Object obj, MESSAGE_TYPE tp) {
        if (obj instanceof JButton) {
            if (tp == MESSAGE_TYPE.HINT) {
                ((JButton) obj).setToolTipText(TranslateString(((JButton) obj).getToolTipText()));
            } else if (tp == MESSAGE_TYPE.TEXT) {
                ((JButton) obj).setText(TranslateString(((JButton) obj).getText()));
            }
        }
        if (obj instanceof JCheckBox) {
            if (tp == MESSAGE_TYPE.HINT) {
                ((JCheckBox) obj).setToolTipText(TranslateString(((JCheckBox) obj).getToolTipText()));
            } else if (tp == MESSAGE_TYPE.TEXT) {
                ((JCheckBox) obj).setText(TranslateString(((JCheckBox) obj).getText()));
            }
        }
        if (obj instanceof JLabel) {
            if (tp == MESSAGE_TYPE.HINT) {
                ((JLabel) obj).setToolTipText(TranslateString(((JLabel) obj).getToolTipText()));
            } else if (tp == MESSAGE_TYPE.TEXT) {
                ((JLabel) obj).setText(TranslateString(((JLabel) obj).getText()));
            }
        }
        if (obj instanceof JSlider) {
            if (tp == MESSAGE_TYPE.HINT) {
                ((JSlider) obj).setToolTipText(TranslateString(((JSlider) obj).getToolTipText()));
            }
        }
    }

}
