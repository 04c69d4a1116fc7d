/*
 * Writes a temporary VBScript that asks WScript.Shell to save a Backsound.lnk in each special
 * folder named in LINK_FOLDERS, then runs it with cscript. Each shortcut targets the location Main
 * was loaded from, with that location's folder as its working directory. Errors are only logged.
 */
package com.zalbetor.backsound.utils;

import com.zalbetor.backsound.Main;

import java.io.File;
import java.io.FileWriter;

/**
 * The Windows shortcuts (.lnk) of the player: on the desktop and in the start menu
 */
public class WindowsShortcut {

    /**
     * WScript.Shell special folder names; a later run saves to the same Backsound.lnk there and so
     * replaces it.
     */
    private static final String[] LINK_FOLDERS = {"Desktop", "Programs"};

    /**
     * Create (or renew) the shortcuts through WScript.Shell; systems without a Windows desktop get none
     */
    public static void checkAndCreateLinks() {
        if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            return;
        }
        try {
            File target = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File file = File.createTempFile("shortcuts", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            fw.write("Set objShell = CreateObject(\"WScript.Shell\")\n");
            for (String folder : LINK_FOLDERS) {
                fw.write("Set objLink = objShell.CreateShortcut(objShell.SpecialFolders(\"" + folder + "\") & \"\\Backsound.lnk\")\n"
                        + "objLink.TargetPath = \"" + target.getAbsolutePath() + "\"\n"
                        + "objLink.WorkingDirectory = \"" + target.getAbsoluteFile().getParent() + "\"\n"
                        + "objLink.Save\n");
            }
            fw.close();
            // waitFor blocks the caller until cscript ends, so the script has run before the info
            // line is logged.
            Runtime.getRuntime().exec(new String[]{"cscript", "//NoLogo", file.getPath()}).waitFor();
            Main.Logger(Main.MESSAGE_TYPE.INFO, "Shortcuts created for " + target.getAbsolutePath(), 0);
        } catch (Exception e) {
            Tools.sendError(e, 0);
        }
    }
}
