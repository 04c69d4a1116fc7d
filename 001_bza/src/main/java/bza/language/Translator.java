/*
 * Looks up UI text in the shared bza.Main.language properties under keys formed as language + "."
 * + phrase, asking the user through an input dialog for any phrase it cannot find. Translate
 * applies the currently selected language, and TranslateComponent rewrites a Swing component's
 * text or tooltip with that result. Answers the user types are stored in the in-memory properties,
 * so later calls for the same key find them without prompting.
 */
package bza.language;

public class Translator {

    public enum MESSAGE_TYPE {

        HINT, TEXT, OTHERS
    };

    /**
     * Example: phrase "Save" with language "ro" uses key "ro.Save". The phrase itself is returned
     * whenever no non-empty translation is found or entered.
     */
    public static String TranslateToLanguage(String phrase, String language) {
        String rezz = phrase;
        String key = language + "." + phrase;
        if (bza.Main.language != null) {
            if (bza.Main.language.containsKey(key)) {
                rezz = bza.Main.language.getProperty(key);
            } else {
                // A cancelled or empty dialog leaves rezz as the phrase and stores nothing, so the
                // same key prompts again next time.
                String rasp = javax.swing.JOptionPane.showInputDialog("Type '" + phrase + "' in " + language + " language:");
                if (rasp != null && !rasp.equals("")) {
                    rezz = rasp;
                    bza.Main.language.setProperty(key, rasp);
                }
            }
            // A stored property whose value is empty falls back to the original phrase here.
            if (rezz == null || rezz.equals("")) {
                rezz = phrase;
            }
        } else {
            // With no properties loaded yet, a fresh empty set is created and the prompt follows,
            // so this first answer becomes its first entry.
            bza.Main.language = new java.util.Properties();

            String rasp = javax.swing.JOptionPane.showInputDialog("Type '" + phrase + "' in " + language + " language:");
            if (rasp != null && !rasp.equals("")) {
                rezz = rasp;
                bza.Main.language.setProperty(key, rasp);
            }
        }
        return rezz;
    }

    public static String Translate(String phrase) {
        return TranslateToLanguage(phrase, bza.Main.SELECTED_LANGUAGE);
    }

    /**
     * Each supported type is checked in turn: HINT replaces the tooltip and TEXT the visible text,
     * while OTHERS or an unsupported component changes nothing.
     */
    public static void TranslateComponent(Object obj, MESSAGE_TYPE tp) {
        if (obj instanceof javax.swing.JButton) {
            if (tp == MESSAGE_TYPE.HINT) {
                ((javax.swing.JButton) obj).setToolTipText(Translate(((javax.swing.JButton) obj).getToolTipText()));
            } else if (tp == MESSAGE_TYPE.TEXT) {
                ((javax.swing.JButton) obj).setText(Translate(((javax.swing.JButton) obj).getText()));
            }
        }
        if (obj instanceof javax.swing.JCheckBox) {
            if (tp == MESSAGE_TYPE.HINT) {
                ((javax.swing.JCheckBox) obj).setToolTipText(Translate(((javax.swing.JCheckBox) obj).getToolTipText()));
            } else if (tp == MESSAGE_TYPE.TEXT) {
                ((javax.swing.JCheckBox) obj).setText(Translate(((javax.swing.JCheckBox) obj).getText()));
            }
        }
        if (obj instanceof javax.swing.JLabel) {
            if (tp == MESSAGE_TYPE.HINT) {
                ((javax.swing.JLabel) obj).setToolTipText(Translate(((javax.swing.JLabel) obj).getToolTipText()));
            } else if (tp == MESSAGE_TYPE.TEXT) {
                ((javax.swing.JLabel) obj).setText(Translate(((javax.swing.JLabel) obj).getText()));
            }
        }

        // For a JSlider only the tooltip is translated; TEXT has no effect on it.
        if (obj instanceof javax.swing.JSlider) {
            if (tp == MESSAGE_TYPE.HINT) {
                ((javax.swing.JSlider) obj).setToolTipText(Translate(((javax.swing.JSlider) obj).getToolTipText()));
            }

        }
    }
}
