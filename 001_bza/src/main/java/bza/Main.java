/*
 * Keeps the client's shared state in static fields and carries its request and reply traffic with
 * a remote service. main reads the first argument into isLocal, resets the retry counter and
 * creates the splash window. askGenres, askBranches, sendSelectedBranch and getSelectedGenres each
 * build a command map and pass it to sendPHPData, which starts a NetThread. Replies arrive as
 * Properties in CommandsFromNet, which dispatches on the "command" key to update panels of the
 * shared main window, while retrySend resends a map after a pause until netRetries reaches its
 * limit. Registration in createLocalFile and the "0012" reply writes a config file carrying a
 * seven-day license serial.
 */
package bza;

import bza.forms.JMain;
import bza.forms.JSplash;
import bza.language.Translator;
import bza.licensing.Convertor;
import bza.licensing.License;
import bza.licensing.Proton;
import bza.network.NetThread;
import bza.panels.Panel4;
import bza.utils.Tools;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public class Main {

  /**
   * Main window shared by most methods; createLocalFile, CommandsFromNet and the request replies
   * use it without a null check, so it must be assigned before they run.
   */
  public static JMain mainer;
  public static final String SIR_DELIMITER = "|";
  public static Properties language;
  public static String SELECTED_LANGUAGE = "netherlands";
  public static final String SERVER_ROOT = "https://music-service.example/biz/bizmusic.php";
  public static final String PREF_KEY = "BACKSOUND";
  public static NetThread network;
  public static String USERNAME;
  public static String PASSWORD;
  public static String ROOT;
  public static String PROGRAM_FILES;
  public static final String BIZFOLDER = "Backsound";
  public static String CONFIG_FILE = "BZPlayer.ini";
  public static String LANGUAGE_FILE = "Languages.ini";
  public static JSplash splash;
  public static String branchid;
  /**
   * Count of consecutive resends; main and every CommandsFromNet call reset it to zero, and
   * retrySend increments it.
   */
  public static int netRetries;

  public static void main(String args[]) {
    // With a null args array isLocal keeps its default of false.
    if (args != null) {
      if (args.length > 0 && args[0] != null) {
        // Only a first argument of "local", in any letter case, sets the flag; any other value or
        // a missing argument clears it.
        if (args[0].equalsIgnoreCase("local")) {
          isLocal = true;
        } else {
          isLocal = false;
        }
      } else {
        isLocal = false;
      }
    }
    netRetries = 0;
    splash = new JSplash();
  }
  public static Preferences systemPref = Preferences.systemRoot();

  public static void DetectInstall() {
    // The key itself is the default, so getting PREF_KEY back means nothing is stored; any other
    // value is shown as the user of an earlier install and the process exits.
    String prop = systemPref.get(PREF_KEY, PREF_KEY);
    if (prop != null && !prop.equals(PREF_KEY)) {
      JOptionPane.showMessageDialog(null, "You have already installed this application for user: " + prop + ".");
      System.exit(0);
    }
  }
  public static boolean isLocal;

  /**
   * Returns true only when the entered name is non-empty and the copied config loads with at least
   * one property; cancelling gives null and, like the other failures, shows a message and
   * re-enables jButton2 so the user can try again.
   */
  public static boolean createLocalFile() {
    USERNAME = JOptionPane.showInputDialog(null, Translator.Translate(""));
    if (USERNAME != null && !USERNAME.equals("")) {
      Tools.createFilesDir(ROOT + File.separator + CONFIG_FILE);
      Tools.copyFileLocally(PROGRAM_FILES + File.separator + CONFIG_FILE, ROOT + File.separator + CONFIG_FILE);
      PASSWORD = USERNAME;
      // Loaded from the copy in ROOT, so the template's keys are kept and the account and license
      // keys are added to them.
      Properties propp = Tools.LoadProperties(ROOT + File.separator + CONFIG_FILE);
      if (propp != null && !propp.isEmpty()) {
        // The license starts today, with both dates equal and a span of 7 days; its serial is
        // stored under App.ID.
        License lic = new License();
        lic.setData_achizitionare(new Date());
        lic.setData_calculator(lic.getData_achizitionare());
        lic.setNr_zile(7);
        lic.setSeria_mb(Proton.generateActivationNumber());
        lic.setUsername(USERNAME);
        propp.setProperty("App.ID", lic.toSerial());
        propp.setProperty("player.ID", Convertor.Date2HH(new Date()));
        propp.setProperty("account.user", USERNAME);
        propp.setProperty("account.password", Tools.MD5(PASSWORD));
        Tools.SaveProperties(propp, ROOT + File.separator + CONFIG_FILE);
        mainer.pan2.setMessage(Translator.Translate("Ready."));
        mainer.pan2.jLabel2.setText(Translator.Translate("Username:") + USERNAME);
        return true;
      } else {
        JOptionPane.showMessageDialog(null, Translator.Translate("Could not find property file."));
        mainer.jButton2.setEnabled(true);
      }
    } else {
      JOptionPane.showMessageDialog(null, Translator.Translate("You must enter a valid user id."));
      mainer.jButton2.setEnabled(true);
    }
    return false;
  }

  /**
   * A null map or one without a "command" key changes nothing apart from resetting netRetries.
   */
  public static void CommandsFromNet(Properties cmds) {
    netRetries = 0;
    if (cmds != null) {
      System.out.println(cmds.toString());
      if (cmds.containsKey("command")) {
        // A "0012" reply with a username shows the credentials and writes the config; without one
        // it shows the reply's "message" text and disables both buttons.
        if (cmds.getProperty("command").equals("0012")) {
          if (cmds.containsKey("username")) {
            USERNAME = cmds.getProperty("username");
            if (cmds.containsKey("password")) {
              PASSWORD = cmds.getProperty("password");
            }
            String vall = "<html><p>" + Translator.Translate("Hello!") + "<br><br>" + Translator.Translate("Thank you for registering.") + ",<br>" + Translator.Translate("We are sending your login information, you can now log on Backsound.") + "<br>" + Translator.Translate("Username:") + USERNAME + "<br>" + Translator.Translate("Password:") + PASSWORD + "</p></html>";
            mainer.pan2.setMessage(Translator.Translate("Ready."));
            mainer.pan2.jLabel2.setIcon(null);
            mainer.pan2.jLabel2.setText(vall);
            mainer.jButton2.setEnabled(true);
            mainer.jButton3.setEnabled(false);
            Tools.createFilesDir(ROOT);
            // Unlike createLocalFile, the template is read straight from PROGRAM_FILES and saved
            // into ROOT; nothing is written if it is missing or empty.
            Properties propp = Tools.LoadProperties(PROGRAM_FILES + File.separator + CONFIG_FILE);
            if (propp != null && !propp.isEmpty()) {
              License lic = new License();
              lic.setData_achizitionare(new Date());
              lic.setData_calculator(lic.getData_achizitionare());
              lic.setNr_zile(7);
              lic.setSeria_mb(Proton.generateActivationNumber());
              lic.setUsername(USERNAME);
              propp.setProperty("App.ID", lic.toSerial());
              propp.setProperty("player.ID", Convertor.Date2HH(new Date()));
              propp.setProperty("account.user", USERNAME);
              propp.setProperty("account.password", Tools.MD5(PASSWORD));
              Tools.createFilesDir(ROOT + File.separator + CONFIG_FILE);
              Tools.SaveProperties(propp, ROOT + File.separator + CONFIG_FILE);
            }
          } else {
            mainer.pan2.setMessage(Translator.Translate("Failure."));
            mainer.pan2.jLabel2.setIcon(null);
            mainer.pan2.jLabel2.setText(cmds.getProperty("message"));
            mainer.jButton2.setEnabled(false);
            mainer.jButton3.setEnabled(false);
          }
        } else if (cmds.getProperty("command").equals("0002")) {
          // The command key is removed so FillList sees only the list entries; a new Panel4 then
          // replaces any earlier one, ready to be filled by a later "0014" reply.
          cmds.remove("command");
          mainer.pan3.FillList(cmds);
          mainer.pan4 = new Panel4();
        } else if (cmds.getProperty("command").equals("0013")) {
          if (cmds.containsKey("result")) {
            // Only a result of "0" goes back; any other value or a missing result leaves the
            // screen as it is.
            if (cmds.getProperty("result").equals("0")) {
              mainer.goBack();
            }
          }
        } else if (cmds.getProperty("command").equals("0014")) {
          cmds.remove("command");
          mainer.pan4.FillList(cmds);
        } else if (cmds.getProperty("command").indexOf("0015") != -1) {
          String rte = cmds.getProperty("command");
          rte = rte.substring(rte.indexOf("=") + 1, rte.length());
          if (rte.equals("0")) {
            mainer.goBack();
          } else {
            getSelectedGenres();
          }
        } else if (cmds.getProperty("command").equals("0023")) {
          cmds.remove("command");
          mainer.pan3.setSelections(cmds);
        }
      }
    }
  }

  /**
   * Sends the branchid kept by sendSelectedBranch; the "0023" reply is handed to
   * pan3.setSelections.
   */
  public static void getSelectedGenres() {
    Map<String, String> mp = new HashMap<String, String>();
    mp.put("command", "0023");
    mp.put("username", USERNAME);
    mp.put("password", PASSWORD);
    mp.put("branchid", branchid);
    sendPHPData(mp);
  }

  /**
   * Stores the id in branchid for later getSelectedGenres calls; returns false and shows a message
   * only when the id is null.
   */
  public static boolean sendSelectedBranch(String sll) {
    boolean suc = true;
    if (sll != null) {
      branchid = sll;
      Map<String, String> mp = new HashMap<String, String>();
      mp.put("command", "0015");
      mp.put("username", USERNAME);
      mp.put("password", PASSWORD);
      mp.put("brancheID", sll);
      sendPHPData(mp);
    } else {
      suc = false;
      JOptionPane.showMessageDialog(null, Translator.Translate("Please select a valid industry."));
    }
    return suc;
  }

  public static void askBranches() {
    Map<String, String> mp = new HashMap<String, String>();
    mp.put("command", "0014");
    mp.put("username", USERNAME);
    mp.put("password", PASSWORD);
    sendPHPData(mp);
  }

  public static void askGenres() {
    Map<String, String> dts = new HashMap<String, String>();
    dts.put("command", "0002");
    dts.put("username", USERNAME);
    dts.put("password", PASSWORD);
    sendPHPData(dts);
  }

  /**
   * Any live thread held in network is stopped and the field cleared before a new NetThread is
   * started for the map.
   */
  public static void sendPHPData(Map mp) {
    if (network != null) {
      if (network.isAlive()) {
        network.stop();
        network = null;
      }
    }
    new NetThread(mp).start();
  }

  public static void shutDown() {
    // The language properties are saved before exit; the window is disposed only when it is
    // visible.
    Tools.SaveProperties(language, LANGUAGE_FILE);
    if (mainer != null) {
      if (mainer.isVisible()) {
        mainer.dispose();
        mainer = null;
      }
    }
    System.exit(0);
  }

  public static void RestartComputer() {
    if (mainer != null) {
      if (mainer.isVisible()) {
        mainer.dispose();
        mainer = null;
      }
    }
    String shutdownCommand, operatingSystem;
    try {
      operatingSystem = System.getProperty("os.name");
      // Linux and macOS must match the os.name exactly, while Windows is found by a
      // case-insensitive substring; any other system throws, the exception is printed, and the
      // process exits without a reboot.
      if ("Linux".equals(operatingSystem) || "Mac OS X".equals(operatingSystem)) {
        shutdownCommand = "shutdown -r now";
      } else if (operatingSystem.toLowerCase().indexOf("windows") != -1) {
        shutdownCommand = "shutdown.exe -r -t 0";
      } else {
        throw new RuntimeException("Unsupported operating system.");
      }
      Runtime.getRuntime().exec(shutdownCommand);
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.exit(0);
  }

  /**
   * The counter is raised first, so from zero the calls with counts 1 to 4 resend and the fifth
   * gives up.
   */
  public static void retrySend(Map mp) {
    netRetries++;
    if (netRetries < 5) {
      try {
        Thread newThread = new Thread();
        // sleep is static, so this pauses the calling thread for about two seconds, not the new
        // Thread object.
        newThread.sleep(2000);
      } catch (Exception e) {
      }
      NetThread tmpTread = new NetThread(mp);
      tmpTread.start();
    } else {
      // too many failed attempts: close the splash and report the network problem
      if (splash != null) {
        splash.dispose();
      }
      if (mainer != null) {
        mainer.treateazaEroare();
      }
    }
  }
}
