/*
 * Runs the start-up account and license check for the application, then either opens the main form
 * or stops the program. A worker thread from startProcessing runs run(), which prepares the stored
 * configuration and then shows the login form or calls checkLicense, which sets dataType and
 * queues a login request with this frame as the listener. The network queue calls back into one of
 * the two gotResult methods. These branch on dataType and pass the reply through
 * processReceivedData or inline checks. The reply's user id, activation value, lite flag, active
 * flag, remaining days and version are applied to the shared Main.license and Main.appConfig.
 * askForAppUpdate then warns about few or no remaining days, offers the renewal form, or calls
 * lauchApp, which builds the rooms and opens the main form on the event thread. When there is no
 * connection, checkOrRepairOffline recomputes the remaining days from the stored license dates
 * instead.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.configs.RoomConfig;
import com.zalbetor.backsound.components.objects.graphics.JaInternalKeyboard;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTextBoxWithCaret;
import com.zalbetor.backsound.components.objects.graphics.JaTextField;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.ioremoting.IORemote;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import com.zalbetor.backsound.utils.WindowsShortcut;
import org.json.JSONArray;
import org.json.JSONObject;
import bza.licensing.Convertor;
import com.zalbetor.licensing.License;
import bza.licensing.Proton;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Serves as the undecorated login and renewal window and also as the callback for the network
 * queue. As a Runnable it lets the long start-up work and the blocking waits in lauchApp run on a
 * worker thread rather than on the caller's thread.
 */
public class JaLicensor extends JFrame implements NetQueueListener, Runnable {

    /**
     * Worker thread created by startProcessing; it is null until the first call.
     */
    private Thread                  runner              = null;

    /**
     * Threshold used by both askForAppUpdate methods: a day count of 9 shows the "days left"
     * prompt, 10 or more launches directly, and 0 or less shows the expired prompt.
     */
    public static final int         DAYSTOWARN          = 10;

    /**
     * Tells the gotResult methods how to read the next reply. doLogin and the renewal form's
     * accept button set 0. checkLicense sets 1 when the stored serial is missing or does not
     * parse, and 3 when it parses. doRegistration sets 2. Values 2 and -1 fall to the default
     * branch in both gotResult methods, so a reply that arrives then is ignored.
     */
    private int                     dataType            = -1;
    /**
     * User name box. It is replaced each time askRenewLicense or askLogin builds a form, and it is
     * null until one of them has run; doLogin reads it directly.
     */
    private JaTextBoxWithCaret      jTextField1;
    /**
     * Password box, replaced together with jTextField1. processReceivedData(PropertyList) also
     * hashes its text as a second way to match the server's password value.
     */
    private JaTextBoxWithCaret      jTextField2;

    /**
     * The title uses phrase 197, and the 600x400 size is what both forms later copy into their
     * panels and use in their gap arithmetic.
     */
    public JaLicensor() {
        super(Translator.TranslateString(PhrasesConstants.PHRASES[197]));
        setSize(new Dimension(600, 400));
        setUndecorated(true);
        setAlwaysOnTop(true);
        // Replaces any license already held in Main.license with a blank one bound to this
        // machine's identifier and dated now.
        createFreshLicense();
        // A null argument centers the frame on the screen; this works here because the size was
        // set first.
        setLocationRelativeTo(null);
    }

    /**
     * Starts the check on a new thread each time it is called; run() does the actual work.
     */
    public void startProcessing() {
        // interrupt() only requests a stop. The old thread is not joined, and the new thread is
        // started right after the reference is dropped.
        if (runner != null) {
            if (runner.isAlive()) {
                try {
                    runner.interrupt();
                } catch (Exception ex) {
                    // _ignore
                }
            }
            runner = null;
        }
        runner = new Thread(this);
        runner.start();
    }

 // Safe UUID getter — catches any failure from the native calls and falls back to an empty string
    private static final String UUID = safeComputerUUID();
    /**
     * Second machine identifier, resolved once when the class loads, with the same empty-string
     * fallback as UUID. The activation and stored-license checks accept either identifier.
     */
    private static final String oldUUID = safeActivationNumberOld();

    /**
     * Times the native lookup and logs only the duration and the length of the result, never its
     * value. Catching Throwable also covers Errors raised while loading or calling the native
     * code. A null result becomes an empty string, so later equals calls on UUID cannot throw.
     */
    private static String safeComputerUUID() {
        long t = System.currentTimeMillis();
        try {
            String s = Proton.getComputerUUID();
            System.out.println("LICENSE_DBG: computer UUID resolved in " + (System.currentTimeMillis() - t)
                    + "ms (" + (s == null ? 0 : s.length()) + " chars)");
            return s != null ? s : "";
        } catch (Throwable e) {
            System.out.println("LICENSE_DBG: getComputerUUID FAILED: " + e);
            return "";
        }
    }

    /**
     * Same pattern as safeComputerUUID, applied to the older activation number; the result is
     * stored once in oldUUID.
     */
    private static String safeActivationNumberOld() {
        long t = System.currentTimeMillis();
        try {
            String s = Proton.generateActivationNumberOld();
            System.out.println("LICENSE_DBG: old activation number resolved in " + (System.currentTimeMillis() - t)
                    + "ms (" + (s == null ? 0 : s.length()) + " chars)");
            return s != null ? s : "";
        } catch (Throwable e) {
            System.out.println("LICENSE_DBG: generateActivationNumberOld FAILED: " + e);
            return "";
        }
    }

    /**
     * Applies a login reply in a fixed order. First the user id must equal the stored account
     * user. Then the activation value must match one of the two machine identifiers or be "0".
     * Then the lite flag, the active flag, the remaining days and the version are applied. A
     * missing "id" or "activation" re-sends the login through doLogin. Each failure path ends with
     * a return, and every success path ends in askForAppUpdate.
     */
    private void processReceivedData(JSONObject result) {
    	// Without an id the reply is treated as unusable, and the credentials in the form boxes
    	// are sent again.
    	if (result.has("id")) {
            Main.setStatus(65, "Checking account...");
            
            String localUser = Main.appConfig.getAccountUser();
            // toString makes a numeric id compare as text, so a server id of 42 matches a stored
            // user "42".
            String serverId = result.get("id").toString();

            // Safe comparison: check for null or mismatch
            if (localUser != null && localUser.equals(serverId)) {
                // ID matches, everything is fine
            } else {
            	// The loader is hidden first so the timed message is not covered by it.
            	if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
                JaMessage.showMessageTimed(null, 2,
                        Translator.TranslateString(PhrasesConstants.PHRASES[200]), 3);
                // Waits 3.2 seconds after the timed message is shown and before askLogin, which
                // also clears and saves the stored credentials.
                Tools.Sleep(3200);
                askLogin();
                return;
            }
        } else {
            doLogin();
            return;
        }

        // The license can be null if another part of the program cleared Main.license, so a fresh
        // one is made before the setters below run.
        if (Main.license == null) {
            createFreshLicense();
        }

        Main.license.setUsername(Main.appConfig.getAccountUser());
        
        Main.setStatus(66, "Checking account...");
        Main.setStatus(67, "Checking account...");
        
        // Update links are read only when an activation value exists, and they are passed on to
        // askForAppUpdate.
        JSONArray linku = null;
        if (result.has("activation")) {
        	String resultUUID = "";
        	try {
        		resultUUID =  result.get("activation").toString();
        	} catch (Exception ex) {
        		// "NULL_ID" matches neither identifier nor "0", so a read failure leads to the
        		// renewal form.
        		resultUUID = "NULL_ID";
        	}
			// Reading with getJSONArray means "links" must hold an array; any other type throws.
			if (result.has("links")) {
				JSONArray temp = result.getJSONArray("links");
				linku = temp;
			}
			// Trace of the three outcomes. A value equal to oldUUID or to UUID calls
			// updateActivation with the current UUID. A value of "0" skips both the update and the
			// rejection and carries on. Any other value shows phrase 66 and opens the renewal form
			// with the login fields, then returns.
			if (!oldUUID.equals(resultUUID)) {
				if (!UUID.equals(resultUUID)) {
					if (!resultUUID.equals("0")) {
						if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
		                JaMessage.showMessageTimed(null, 2,
		                        Translator.TranslateString(PhrasesConstants.PHRASES[66]), 3);
						askRenewLicense(0, true);
						return;
					}
				} else {
					// Both matching branches report the current UUID, even when the server value
					// matched the older identifier.
					Main.updateActivation(null, UUID);
				}
			} else {
				Main.updateActivation(null, UUID);
			}
        } else {
            doLogin();
            return;
        }

        Main.setStatus(68, "Checking account...");
        String nume = "";
        // Only the exact text "1" sets lite; "0", "true" or any other value clears it.
        if (result.has("lite")) {
        	nume = result.get("lite").toString();
        	if (Main.license == null) {
        		createFreshLicense();
            }
            Main.license.setLite(nume.equals("1"));
        }
        
        Main.setStatus(69, "Checking account...");
        // An "active" value of "0" shows phrase 66, waits 3.2 seconds and asks Main to shut down
        // with the reason "Inactive account.".
        if (result.has("active")) {
            String active = result.get("active").toString();
            if (active.equals("0")) {
    			if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
                JaMessage.showMessageTimed(null, 2, Translator.TranslateString(PhrasesConstants.PHRASES[66]), 3);
    			Tools.Sleep(3200);
                Main.shutDown("Inactive account.");
            }
        }

        Main.setStatus(70, "Checking days...");
		// A non-numeric "remained" is stored as 0 days, which askForAppUpdate then treats as
		// expired.
		if (result.has("remained")) {
			if (Main.license == null) {
				createFreshLicense();
			}
			if (Tools.isStringNumeric(result.get("remained").toString())) {
				Main.license.setNr_zile(Integer.parseInt(result.get("remained").toString()));
			} else {
				Main.license.setNr_zile(0);
			}
		}
        
        Main.setStatus(71, "Checking version...");
        if (result.has("ver")) {
        	// The version literal must match the one sent in askServerForData. A different
        	// non-empty version goes to askForAppUpdate with the links kept. An equal version
        	// drops the links, turns off the update-now flag and saves the configuration.
        	if (!"27.1.1".equals(result.getString("ver"))) {
        		if (result.getString("ver") != null && !result.getString("ver").isEmpty()) {
        			askForAppUpdate(linku, Main.license.getNr_zile());
        			return;
        		}
        	} else {
        		linku = null;
        		Main.appConfig.setAppUpdateNowOn(false);
        		Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        	}
        }
        
		// Reached when "ver" is missing, empty or equal to the running version. In the equal case
		// linku is null here, so lauchApp does not start an update.
		askForAppUpdate(linku, Main.license.getNr_zile());
    }
    
    /**
     * Same order of checks as the JSONObject variant, read from a property list, with extra rules.
     * A "matchpass" value is required. An activation value that matches neither identifier shuts
     * the program down with "Wrong machine." instead of opening the renewal form. There is no "0"
     * exemption. The links stay a single string.
     */
    private void processReceivedData(PropertyList result) {
    	if (result.containsKey("id")) {
            Main.setStatus(65, "Checking account...");
            // No null guard here, unlike the JSONObject variant; the stored account user is
            // assumed to be set.
            if (!Main.appConfig.getAccountUser().equals(result.getProperty("id"))) {
 		    	if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
                JaMessage.showMessageTimed(null, 2,
                		Translator.TranslateString(PhrasesConstants.PHRASES[200]), 3);
                Tools.Sleep(3200);
                askLogin();
                return;
            }
        } else {
        	doLogin();
            return;
        }

        if (Main.license == null) {
            createFreshLicense();
        }

        Main.license.setUsername(Main.appConfig.getAccountUser());
        
        Main.setStatus(66, "Checking account...");
        // The password passes if the server value equals the stored hash or the MD5 of the
        // lowercased text in jTextField2. A missing "matchpass" re-sends the login.
        if (result.containsKey("matchpass")) {
	        if (!Main.appConfig.getAccountPassword().equals(result.getProperty("matchpass"))) {
	        	// This needs a form to have been built, because jTextField2 is null before
	        	// askLogin or askRenewLicense runs.
	        	String pass = Tools.MD5(jTextField2.getText().toLowerCase());
	        	if (!pass.equals(result.getProperty("matchpass"))) {
	        		if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
	        		JaMessage.showMessageTimed(null, 2,
		                    Translator.TranslateString(PhrasesConstants.PHRASES[267]), 3);
					Tools.Sleep(3200);
					askLogin();
					return;
	        	}
	        }
        } else {
        	doLogin();
            return;
        }
        
        Main.setStatus(67, "Checking account...");
        String linku = null;
        if (result.containsKey("activation")) {
			if (result.containsKey("links")) {
				String temp = result.getProperty("links");
				linku = temp;
			}
			// Trace: a value equal to oldUUID calls updateActivation with the current UUID. A
			// value equal to UUID passes without an update. Any other value shows phrase 66, waits
			// 3.2 seconds and requests shutdown.
			if (!oldUUID.equals(result.getProperty("activation"))) {
				if (!UUID.equals(result.getProperty("activation"))) {
					if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
		            JaMessage.showMessageTimed(null, 2,
		                    Translator.TranslateString(PhrasesConstants.PHRASES[66]), 3);
		    		Tools.Sleep(3200);
		            Main.shutDown("Wrong machine.");
				}
			} else {
				Main.updateActivation(null, UUID);
			}
        } else {
        	doLogin();
            return;
        }

        Main.setStatus(68, "Checking account...");
        String version = "";
        if (result.containsKey("lite")) {
        	version = result.getProperty("lite");
        	if (Main.license == null) {
        		createFreshLicense();
            }
            // As above, only "1" marks the license as lite.
            Main.license.setLite(version.equals("1"));
        }
        
        Main.setStatus(69, "Checking account...");
        if (result.containsKey("active")) {
            String active = result.getProperty("active");
            if (active.equals("0")) {
            	if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
                JaMessage.showMessageTimed(null, 2, Translator.TranslateString(PhrasesConstants.PHRASES[66]), 3);
    			Tools.Sleep(3200);
                Main.shutDown("Inactive account.");
            }
        }

        Main.setStatus(70, "Checking days...");
		if (result.containsKey("remained")) {
			if (Main.license == null) {
				createFreshLicense();
			}
			// A non-numeric value is stored as 0 days, which leads to the expired prompt in
			// askForAppUpdate.
			if (Tools.isStringNumeric(result.getProperty("remained"))) {
				Main.license.setNr_zile(Integer.parseInt(result.getProperty("remained")));
			} else {
				Main.license.setNr_zile(0);
			}
		}
        
        Main.setStatus(71, "Checking version...");
        if (result.containsKey("ver")) {
        	// A different non-empty version returns through the same call as the final line.
        	// Unlike the JSONObject variant, an equal version keeps the links and does not change
        	// the update-now flag.
        	if (!"27.1.1".equals(result.getProperty("ver"))) {
        		if (result.getProperty("ver") != null && !result.getProperty("ver").isEmpty()) {
        			askForAppUpdate(linku, Main.license.getNr_zile());
        			return;
        		}
        	}
        }
        
		askForAppUpdate(linku, Main.license.getNr_zile());
    }

    /**
     * Entry point for JSON replies from the network queue. A null reply goes straight to the
     * offline check. Otherwise the payload under "result" is unwrapped and routed by dataType.
     */
    @Override
    public void gotResult(JSONObject res) {
        System.out.println("LICENSE_DBG: gotResult called, res=" + (res == null ? "NULL" : res.toString()));
        if (res == null) {
            System.out.println("LICENSE_DBG: res is NULL, going offline");
            checkOrRepairOffline();
            return;
        }

        // Starting from an empty object means a reply without "result" reaches the switch with
        // length 0. For dataType 0 or 1 that leads to doLogin, and for 3 it leads to the offline
        // check.
        JSONObject result = new JSONObject();
        if (res.has("result")) {
            result = res.getJSONObject("result");
        }

        // Both the outer reply and the unwrapped payload must report a connection before the reply
        // is used.
        boolean isInternet = NetQueue.isInternet(res) && NetQueue.isInternet(result); // NetQueue puts NO_INTERNET at the top level
        if (!isInternet) {
            // Pending requests are dropped so nothing queued during the outage is sent later.
            if (Main.NQ != null) { Main.NQ.clearAll(); }
            
            // With no connection, remote control is switched off, the setting is saved, open
            // remotes are closed with an error and the main form's button is refreshed, before
            // falling back to the stored license.
            if (Main.isRemoteOn()) {
				if (Main.appConfig != null) {
					Main.appConfig.setRemoteOn(false);
					Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
				}
				Main.closeAllRemotesWithError(null);
				if (Main.jaMainForm != null) {
					Main.jaMainForm.updateRemoteButtonStatus();
				}
			}
            
            checkOrRepairOffline();
            return;
        }

        // Cases 0 and 1 are handled the same way: a non-empty payload goes to processReceivedData,
        // and an empty one re-sends the login.
        switch (dataType) {
            case 0:
                if (isInternet) {
                    if (result != null && result.length() > 0) {
                        processReceivedData(result);
                        return;
                    }

                    doLogin();
                    return;
                }

                checkOrRepairOffline();
                break;
            case 1:
                if (isInternet) {
                    if (result != null && result.length() > 0) {
                        processReceivedData(result);
                        return;
                    }

                    doLogin();
                    return;
                }
                checkOrRepairOffline();
                break;
            // Handles a check made with a stored, parsed serial. Unlike processReceivedData there
            // is no user id check. A payload without "activation" clears the credentials through
            // askLogin, and an empty payload falls back to the offline check.
            case 3: // checklicense
                if (isInternet) {
                    if (result != null && result.length() > 0) {
                        if (result.has("activation")) {
                            String nume = "";
                            JSONArray linku = null;
                            if (result.has("links")) {
                				JSONArray temp = result.getJSONArray("links");
                				linku = temp;
                			}
                            // The nesting differs from processReceivedData. A value equal to
                            // oldUUID or to "0" calls updateActivation with the current UUID. A
                            // value equal to UUID passes without an update. Anything else shows
                            // phrase 66 and opens the renewal form with the login fields.
                            if (!oldUUID.equals(result.get("activation").toString())) {
				    			if (!result.get("activation").toString().equals("0")) {
				    				if (!UUID.equals(result.get("activation").toString())) {
				    					if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
				    	                JaMessage.showMessageTimed(null, 2,
				    	                        Translator.TranslateString(PhrasesConstants.PHRASES[66]), 3);
				    					askRenewLicense(0, true);
				    					return;
				    				}
				    			} else {
				    				Main.updateActivation(null, UUID);
				    			}
				    		} else {
								Main.updateActivation(null, UUID);
							}

							Main.setStatus(68, "Checking account...");
				    		if (result.has("lite")) {
				            	nume = result.get("lite").toString();
				            	if (Main.license == null) {
				            		createFreshLicense();
				                }
				                Main.license.setLite(nume.equals("1"));
				            }
				            
				            Main.setStatus(69, "Checking account...");
				            if (result.has("active")) {
				                String active = result.get("active").toString();
				                if (active.equals("0")) {
                                	if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
			        	            JaMessage.showMessageTimed(null, 2,
			        	            	Translator.TranslateString(PhrasesConstants.PHRASES[66]), 3);
									Tools.Sleep(3200);
			        	            Main.shutDown("Inactive account.");
				                }
				            }

				            Main.setStatus(70, "Checking days...");
							if (result.has("remained")) {
								if (Main.license == null) {
	                                createFreshLicense();
	                            }
	                            if (Tools.isStringNumeric(result.get("remained").toString())) {
	                                // getInt reads the same value that isStringNumeric just
	                                // checked as text.
	                                Main.license.setNr_zile(result.getInt("remained"));
	                            } else {
	                                Main.license.setNr_zile(0);
	                            }
							}
				            
				            Main.setStatus(71, "Checking version...");
				            String versiune = "";
				            if (result.has("ver")) {
				            	versiune = result.get("ver").toString();
				            	// The version is compared ignoring case here. A matching version
				            	// only drops the links, without touching the update-now flag.
				            	if (!"27.1.1".equalsIgnoreCase(versiune)) {
                                	if (result.getString("ver") != null && !result.getString("ver").isEmpty()) {
                                		askForAppUpdate(linku, Main.license.getNr_zile());
                                		return;
                                	}
				            	} else {
				            		linku = null;
				            	}
				            }
				            
				            Main.setStatus(71, "Checking password...");
				            if (result.has("")) {
				            	
				            }
				            
				            // The zip code is copied into the shared Main field only when the
				            // reply carries it.
				            if (result.has("zipcode")) {
                                Main.zipcode = result.getString("zipcode");
                            }
				            
				    		// The license serial is written back to the configuration before
				    		// askForAppUpdate, which resets the dates and saves it again.
				    		Main.appConfig.setAppId(Main.license.toSerial());
                            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
				            
				    		askForAppUpdate(linku, Main.license.getNr_zile());
				            return;
				        }

                        askLogin();
                        return;
                    }

                    checkOrRepairOffline();
                    return;
                }

                checkOrRepairOffline();
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for property-list replies. Without a connection only the queue is cleared;
     * remote control is left as it is, unlike the JSON variant. No null check is made on the
     * result.
     */
    @Override
    public void gotResult(PropertyList result) {
        boolean isInternet = NetQueue.isInternet(result);
        if (!isInternet) {
            if (Main.NQ != null) { Main.NQ.clearAll(); }
        }

        // Routing matches the JSON variant for cases 0 and 1; an empty list re-sends the login.
        switch (dataType) {
            case 0:
                if (isInternet) {
                    if (!result.isEmpty()) {
                        processReceivedData(result);
                        return;
                    }

                    doLogin();
                    return;
                }

                checkOrRepairOffline();
                break;
            case 1:
                if (isInternet) {
                    if (!result.isEmpty()) {
                        processReceivedData(result);
                        return;
                    }

                    doLogin();
                    return;
                }
                checkOrRepairOffline();
                break;
            case 3: // checklicense
                if (isInternet) {
                    // Unlike the JSON case 3, there is no empty-payload check: a list without
                    // "activation" goes straight to askLogin.
                    if (result.containsKey("activation")) {
                        String nume = "";
                        String linku = null;
                        if (result.containsKey("links")) {
            				String temp = result.getProperty("links");
            				linku = temp;
            			}
                        // Trace: a value equal to oldUUID calls updateActivation with the current
                        // UUID. A value equal to UUID passes without an update. Anything else
                        // shows phrase 66 and requests shutdown with "Wrong machine.", with no
                        // wait and no return.
                        if (!oldUUID.equals(result.getProperty("activation"))) {
			    			if (!UUID.equals(result.getProperty("activation"))) {
			    				if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
			    	            JaMessage.showMessageTimed(null, 2,
			    	                    Translator.TranslateString(PhrasesConstants.PHRASES[66]), 3);
			    	            Main.shutDown("Wrong machine.");
			    			}
			    		} else {
			    			Main.updateActivation(null, UUID);
			    		}

						Main.setStatus(68, "Checking account...");
			    		if (result.containsKey("lite")) {
			            	nume = result.getProperty("lite");
			            	if (Main.license == null) {
			            		createFreshLicense();
			                }
			                Main.license.setLite(nume.equals("1"));
			            }
			            
			            Main.setStatus(69, "Checking account...");
			            if (result.containsKey("active")) {
			                String active = result.getProperty("active");
			                if (active.equals("0")) {
                            	if (Main.mainLoader != null && Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(false); }
		        	            JaMessage.showMessageTimed(null, 2,
		        	            	Translator.TranslateString(PhrasesConstants.PHRASES[66]), 3);
								Tools.Sleep(3200);
		        	            Main.shutDown("Inactive account.");
			                }
			            }

			            Main.setStatus(70, "Checking days...");
			    		if (result.containsKey("remained")) {
			    			if (Main.license == null) {
								createFreshLicense();
							}
			    			if (Tools.isStringNumeric(result.getProperty("remained"))) {
								Main.license.setNr_zile(Integer.parseInt(result.getProperty("remained")));
							} else {
								Main.license.setNr_zile(0);
							}
			    		}
			            
			            Main.setStatus(71, "Checking version...");
			            if (result.containsKey("ver")) {
			            	if (!"27.1.1".equals(result.getProperty("ver"))) {
			            		if (result.getProperty("ver") != null && !result.getProperty("ver").isEmpty()) {
			            			askForAppUpdate(linku, Main.license.getNr_zile());
			            			return;
			            		}
			            	} else {
			            		linku = null;
			            	}
			            }
			            
		        		// Reached when the version is missing, empty or equal; in the equal case
		        		// linku was set to null just above, so no update link is passed on.
		        		askForAppUpdate(linku, Main.license.getNr_zile());
			            return;
			        }

                    askLogin();
                    return;
                }

                checkOrRepairOffline();
                break;
            default:
                break;
        }
    }

    /**
     * Applies a typed registration key offline. It parses the key into a temporary License,
     * requires its user name to equal the stored account user, and computes the days left. On
     * success it stores the serial and continues through checkOrRepairOffline. Each failure shows
     * a message and leaves the form open.
     */
    private void doRegistration(String regTxt, int remainedDays) {
        // Sets the mode to 2, so a network reply arriving later falls into the default branch of
        // both gotResult methods and is ignored. This method sends no request itself.
        dataType = 2;
        // The temporary license is only promoted by storing its serial; Main.license is not
        // replaced here.
        License temp = new License();
        temp.setData_calculator(new Date());
        if (regTxt != null && !regTxt.isEmpty()) {
            if (temp.parseSerial(regTxt)) {
                // A key issued for another user name shows phrase 205 and is not applied.
                if (!Main.appConfig.getAccountUser().equals(temp.getUsername())) {
                    JaMessage.showMessage(null, 2,
                            Translator.TranslateString(PhrasesConstants.PHRASES[205]));
                } else {
                    // Elapsed whole days between the license's calculation date and its purchase
                    // date. Integer division truncates, so 47 hours counts as 1 day.
                    long avaldays = (temp.getData_calculator().getTime() - temp.getData_achizitionare().getTime())
                            / (1000 * 60 * 60 * 24);
                    // Example: a 30-day key bought 10 days ago gives 20 days. If remainedDays is
                    // 5, the total becomes 25. Zero or negative carry-over is ignored.
                    avaldays = temp.getNr_zile() - avaldays;
                    if (remainedDays > 0) {
                        avaldays += remainedDays;
                    }
                    temp.setNr_zile((int) avaldays);
                    // A key with no days left shows phrase 199 and is not stored.
                    if (avaldays <= 0) {
                        JaMessage.showMessage(null, 2,
                                Translator.TranslateString(PhrasesConstants.PHRASES[199]));
                    } else {
                        Main.appConfig.setAppId(temp.toSerial());
                        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                        // The offline check reloads the stored serial and then goes on to
                        // askForAppUpdate or the renewal form.
                        checkOrRepairOffline();
                    }
                }
            } else {
                JaMessage.showMessage(null, 2,
                        Translator.TranslateString(PhrasesConstants.PHRASES[202]));
            }
        } else {
            JaMessage.showMessage(null, 2,
                    Translator.TranslateString(PhrasesConstants.PHRASES[204]));
        }
    }

    /**
     * Builds the renewal window on this frame. With toRelog true, the user and password boxes are
     * shown; with it false, only the registration key box is shown. The accept button either sends
     * a login (empty key) or applies the key through doRegistration, passing remainedDays through.
     */
    private void askRenewLicense(int remainedDays, boolean toRelog) {
        setTitle(Translator.TranslateString(PhrasesConstants.PHRASES[55]));
        // The anonymous panel paints the machine identifier at the top-left after the normal
        // painting, with anti-aliasing and quality hints on a copy of the graphics context.
        JPanel holder = new JPanel() {
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setColor(JaTheme.labelForegroundColor);
                g2.setFont(JaTheme.labelFont);
                // Draws UUID at x 10, y 15 as plain text above the form, using the theme label
                // color and font.
                g2.drawString(UUID, 10, 15);
                g2.dispose();
            }
        };
        // The panel takes the frame's 600x400 size, which the horizontal gap arithmetic below
        // depends on.
        holder.setSize(getSize());
        holder.setPreferredSize(holder.getSize());
        JaTheme.setPanelUI(holder);

        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        // Reassigning the shared fields means doLogin and processReceivedData read the boxes of
        // the form shown last.
        jTextField1 = new JaTextBoxWithCaret(null);
        jTextField2 = new JaTextBoxWithCaret(null);
        jTextField1.setEditable(true);
        jLabel1.setText(Translator.TranslateString(PhrasesConstants.PHRASES[195]));
        jLabel2.setText(Translator.TranslateString(PhrasesConstants.PHRASES[196]));
        JaTheme.setLabelUI(jLabel1);
        JaTheme.setLabelUI(jLabel2);
        jLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);

        JLabel jLabel3 = new JLabel();
        JaTextField regText = new JaTextField(null);
        JButton jButton5 = new JButton();
        JButton jButton6 = new JButton();
        JButton getLic = new JButton();
        JButton popSite = new JButton();
        jLabel3.setText(Translator.TranslateString(PhrasesConstants.PHRASES[197]));
        JaTheme.setLabelUI(jLabel3);
        jLabel3.setHorizontalTextPosition(SwingConstants.RIGHT);
        JaTheme.setButtonUI(jButton5);
        JaTheme.setButtonUI(jButton6);
        JaTheme.setButtonUI(getLic);
        JaTheme.setButtonUI(popSite);
        JaUtils.setAcceptIcon(jButton6);
        JaUtils.setCloseIcon(jButton5);
        getLic.setText(Translator.TranslateString(PhrasesConstants.PHRASES[74]));
        popSite.setText(Translator.TranslateString(PhrasesConstants.PHRASES[75]));
        // Close
        jButton5.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                forceShutdown();
            }
        });
        // Login or apply the registration key
        jButton6.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Makes sure a license exists before its user name and machine identifier are set
                // from the form.
                if (Main.license == null) { createFreshLicense(); }
                if (!jTextField1.getText().isEmpty()) {
                    Main.appConfig.setAccountUser(jTextField1.getText());
                    Main.license.setUsername(Main.appConfig.getAccountUser());
                    // The license is bound to the current UUID only when a user name was typed.
                    Main.license.setSeria_mb(UUID);
                }
                
                // This path hashes the lowercased password, while doLogin hashes the text as
                // typed.
                if (!jTextField2.getText().isEmpty()) {
                    Main.appConfig.setAccountPassword(Tools.MD5(jTextField2.getText().toLowerCase()));
                }
                
                // The serial is saved on every click, even when both boxes are empty.
                Main.appConfig.setAppId(Main.license.toSerial());
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);

                if (regText.getText().isEmpty()) {
                    // With an empty key and either box empty, the click saves the configuration
                    // but sends nothing.
                    if (!jTextField1.getText().isEmpty() && !jTextField2.getText().isEmpty()) {
                        dataType = 0;
                        askServerForData(UUID);
                    }
                } else {
                    doRegistration(regText.getText(), remainedDays);
                }
            }
        });
        // Quick support
        getLic.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	Tools.SimpleExecute("BACKSOUND_QUICKSUPPORT.exe");
            }
        });
        // Open the account site with auto login
        popSite.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The query carries the MD5 of the stored user name followed directly by the
                // stored password hash, then the plain user name.
                String tosend = "http://www.licensing-host.example/login/pages/auto_login.php?hash=" + Tools.MD5(Main.appConfig.getAccountUser()) + Main.appConfig.getAccountPassword() + "&username=" + Main.appConfig.getAccountUser();
                Tools.openURL(tosend);
            }
        });

        // Only one of the two input modes is visible at a time; hidden components stay in the
        // layout.
        if (toRelog) {
            regText.setVisible(false);
            jLabel3.setVisible(false);
            jLabel1.setVisible(true);
            jLabel2.setVisible(true);
            jTextField1.setVisible(true);
            jTextField2.setVisible(true);
        } else {
            regText.setVisible(true);
            jLabel3.setVisible(true);
            jLabel1.setVisible(false);
            jLabel2.setVisible(false);
            jTextField1.setVisible(false);
            jTextField2.setVisible(false);
        }

        GroupLayout layout = new GroupLayout(holder);
        holder.setLayout(layout);
        // The fixed gap pushes the accept and close buttons to the right edge. Example: at the
        // 600-pixel width, two 200-pixel text buttons and 30 pixels of margins leave 170 minus
        // twice JaTheme.itemHeight.
        layout.setHorizontalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup()
                                .addComponent(getLic, GroupLayout.DEFAULT_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(popSite, GroupLayout.DEFAULT_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addGap((getWidth() - 400 - JaTheme.itemHeight * 2 - 30))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(
                                GroupLayout.Alignment.TRAILING, false).addComponent(jLabel3,
                                        GroupLayout.DEFAULT_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(regText)))
                        .addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(
                                GroupLayout.Alignment.TRAILING, false).addComponent(jLabel1,
                                        GroupLayout.DEFAULT_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jTextField1)))
                        .addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(
                                GroupLayout.Alignment.TRAILING, false).addComponent(jLabel2,
                                        GroupLayout.DEFAULT_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jTextField2))))
                        .addContainerGap()));
        // Rows are placed after a top gap of 60 to 80 pixels in this order: key, user, password. A
        // stretchable gap then pins the button row to the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                        .addContainerGap(60, 80)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(regText, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, JaTheme.itemHeight,
                                Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(getLic, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(popSite, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE))
                        .addContainerGap()));

        // Replacing the content pane lets the same frame switch between the renewal and login
        // forms.
        setContentPane(holder);
        // The loader is hidden so it does not sit over this always-on-top frame.
        if (Main.mainLoader != null && Main.mainLoader.isVisible()) {
            Main.mainLoader.setVisible(false);
        }
        setVisible(true);
        toFront();
    }

    /**
     * Final step after an online check. It stamps the license with the server's day count, saves
     * it, and then chooses between launching, warning, offering renewal or shutting down based on
     * DAYSTOWARN. A null license shows phrase 410 and shuts down with "Corrupted files.".
     */
    private void askForAppUpdate(JSONArray linku, int remainedDays) {
        if (Main.license != null) {
            // Both dates are reset to now, so the elapsed time computed from them in
            // checkOrRepairOffline starts again from this save.
            Main.license.setData_calculator(new Date());
            Main.license.setData_achizitionare(new Date());
            Main.license.setUsername(Main.appConfig.getAccountUser());
            Main.license.setNr_zile(remainedDays);
            Main.appConfig.setAppId(Main.license.toSerial());
            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            // Example: 9 days shows phrase 68, the number 9 and phrase 69. Choosing option 1 opens
            // the renewal form in key mode; any other choice launches with the links.
            if (Main.license.getNr_zile() < DAYSTOWARN) {
                if (Main.license.getNr_zile() > 0) {
                    int opt = JaMessage.showMessage(null, 1,
                            Translator.TranslateString(PhrasesConstants.PHRASES[68]) + Integer.toString(Main.license.getNr_zile()) + Translator.TranslateString(PhrasesConstants.PHRASES[69]));
                    if (opt == 1) {
                        askRenewLicense(remainedDays, false);
                    } else {
                        lauchApp(linku);
                    }
                } else {
                    // 0 or fewer days shows phrase 67. Option 1 opens the renewal form in key
                    // mode; any other choice shuts down with "Expired license.".
                    int opt = JaMessage.showMessage(null, 1,
                            Translator.TranslateString(PhrasesConstants.PHRASES[67]));
                    if (opt == 1) {
                        askRenewLicense(remainedDays, false);
                    } else {
                        Main.shutDown("Expired license.");
                    }
                }
            } else {
                lauchApp(linku);
            }
        } else {
            JaMessage.showMessage(null, 2,
                    Translator.TranslateString(PhrasesConstants.PHRASES[410]));
            Main.shutDown("Corrupted files.");
        }
    }
    
    /**
     * Variant used by the offline path and the property-list replies. It keeps the stored dates
     * and user name, sets only the day count and saves the serial. It uses the same DAYSTOWARN
     * branches as the JSONArray version.
     */
    private void askForAppUpdate(String linku, int remainedDays) {
        if (Main.license != null) {
            Main.license.setNr_zile(remainedDays);
            Main.appConfig.setAppId(Main.license.toSerial());
            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            if (Main.license.getNr_zile() < DAYSTOWARN) {
                if (Main.license.getNr_zile() > 0) {
                    int opt = JaMessage.showMessage(null, 1,
                            Translator.TranslateString(PhrasesConstants.PHRASES[68]) + Integer.toString(Main.license.getNr_zile()) + Translator.TranslateString(PhrasesConstants.PHRASES[69]));
                    if (opt == 1) {
                        askRenewLicense(remainedDays, false);
                    } else {
                        lauchApp(linku);
                    }
                } else {
                    int opt = JaMessage.showMessage(null, 1,
                            Translator.TranslateString(PhrasesConstants.PHRASES[67]));
                    if (opt == 1) {
                        askRenewLicense(remainedDays, false);
                    } else {
                        Main.shutDown("Expired license.");
                    }
                }
            } else {
                lauchApp(linku);
            }
        } else {
            JaMessage.showMessage(null, 2,
                    Translator.TranslateString(PhrasesConstants.PHRASES[410]));
            Main.shutDown("Corrupted files.");
        }
    }

    /**
     * Replaces the license with a fresh one fixed at 90 days. It stores its serial and records the
     * license's machine identifier as the configuration defaults, so the check in
     * checkOrRepairOffline does not run it again.
     */
    private void fixLicense() {
        createFreshLicense();
        Main.license.setNr_zile(90);
        Main.appConfig.setAppId(Main.license.toSerial());
        Main.appConfig.setDefaults(Main.license.getSeria_mb());
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    /**
     * Validates the stored license without the server. It needs a stored user and password, or it
     * shows the login form. It needs a stored serial, or it shows the renewal form. It checks the
     * license's machine identifier against both local identifiers, then subtracts the elapsed days
     * and continues through askForAppUpdate.
     */
    private void checkOrRepairOffline() {
    	// Remote control is switched off in memory here; the setting reaches the file through one
    	// of the later saves.
    	if (Main.isRemoteOn()) {
			if (Main.appConfig != null) {
				Main.appConfig.setRemoteOn(false);
			}
			Main.closeAllRemotesWithError(null);
			if (Main.jaMainForm != null) {
				Main.jaMainForm.updateRemoteButtonStatus();
			}
		}
		
        String offlineUser = Main.appConfig.getAccountUser();
        String offlinePass = Main.appConfig.getAccountPassword();

        // Either credential missing clears both and shows the login form.
        if (offlineUser == null || offlineUser.isEmpty() || offlinePass == null || offlinePass.isEmpty()) {
            askLogin();
            return;
        }

        // Main.license here is normally the one checkLicense parsed from this same stored serial.
        if (!Main.appConfig.getAppId().isEmpty()) {
            if (Main.license == null) {
                createFreshLicense();
            }
            // Empty defaults replace the parsed license with a fresh 90-day one bound to the
            // current UUID.
            if (Main.appConfig.getDefaults() == null || Main.appConfig.getDefaults().isEmpty()) {
                fixLicense(); // fix to 90 days
            }
            // A license whose machine identifier matches neither local identifier shows phrase 205
            // and asks Main to shut down with "Bad license.".
            if (!Main.license.getSeria_mb().equals(UUID) && !Main.license.getSeria_mb().equals(oldUUID)) {
                JaMessage.showMessage(null, 2,
                        Translator.TranslateString(PhrasesConstants.PHRASES[205]));
                Main.shutDown("Bad license.");
            }

            // The calculation date comes from the stored player id, decoded by Convertor. When
            // none is stored, now is used and saved in the same encoding for the next run.
            if (!Main.appConfig.getPlayerId().isEmpty()) {
                Main.license.setData_calculator(Convertor.HH2Date(Main.appConfig.getPlayerId()));
            } else {
                Main.license.setData_calculator(new Date());
                Main.appConfig.setPlayerId(Convertor.Date2HH(new Date()));
            }
            // Whole days from the purchase date to the calculation date, truncated by integer
            // division.
            long avaldays = (Main.license.getData_calculator().getTime() - Main.license.getData_achizitionare().getTime()) / (1000 * 60 * 60 * 24);
            // Example: 30 licensed days, with a purchase date 5 days before the calculation date,
            // leaves 25. A negative result leads to the expired prompt.
            avaldays = Main.license.getNr_zile() - avaldays;
            Main.license.setNr_zile((int) (avaldays));
            // The purchase date moves to now, so the subtracted days are not counted again on the
            // next run once the serial is saved in askForAppUpdate.
            Main.license.setData_achizitionare(new Date());
            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            askForAppUpdate((String)null, Main.license.getNr_zile());
        } else {
            // A stored login without a serial opens the renewal form with the user and password
            // boxes.
            askRenewLicense(0, true);
        }
    }

    /**
     * Every caller that sees a null license, plus the constructor and fixLicense, uses this
     * method. It always replaces Main.license with one bound to UUID and carrying today as both
     * dates.
     */
    private void createFreshLicense() {
        Main.license = new License();
        Main.license.setSeria_mb(UUID);
        Main.license.setData_achizitionare(new Date());
        Main.license.setData_calculator(new Date());
    }

    /**
     * Starts the program after an online check. It opens the remote connection with the stored
     * credentials, then creates the rooms one by one on the calling thread, scans the music
     * folder, saves the configuration and checks the volume. Finally it builds the main form on
     * the Swing event thread and starts an update when links were given.
     */
    private void lauchApp(JSONArray linku) {
        if (Main.mainLoader != null && !Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(true); }
        // The remote connection is made only here; the string variant of lauchApp does not create
        // one.
        Main.remote = new IORemote(Main.appConfig.getAccountUser(), Main.appConfig.getAccountPassword());
        Main.remote.connectSocket();

        Main.setStatus(72, "Starting room(s)...");
        // More than one room turns on multi-room mode.
        int rms = Tools.MaxRooms();
        Main.multiroom = rms > 1;
        Main.jaRoomInstances = new ArrayList<>();
        for (int i = 0; i < rms; i++) {
        	JaRoomInstance jri = new JaRoomInstance(i);
            // Polls every 100 ms until the room reports that it is done. This blocks the calling
            // thread, so rooms are created strictly in order.
            while (!jri.isDone) {
                Tools.Sleep(100);
            }
            Main.jaRoomInstances.add(jri);
            if (i == 0) {
            	// The first created room becomes the current room.
            	Main.currentRoomId = jri.getID();
            }
        }

        Main.setStatus(86, "Setting main room...");
        // With zero rooms, a default room config is added and room 0 is created as the only room.
        if (Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 0) {
            // leave also rooms
        } else {
        	Main.jaRoomInstances.clear();
            Main.appConfig.getRooms().add(new RoomConfig());
            JaRoomInstance roomInstance = new JaRoomInstance(0);
            Main.jaRoomInstances.add(roomInstance);
            Main.currentRoomId = roomInstance.getID();
        }

        Main.setStatus(87, "Scanning music folder...");
        Tools.ScanMusicFolder();

        Main.setStatus(88, "Verifying volumes...");
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        // The current room id is used as an index into jaRoomInstances.
        Tools.checkOriginalWinmmVolume(Main.currentRoomId, Main.jaRoomInstances.get(Main.currentRoomId));

        // Swing components are created on the event dispatch thread, after the room set-up on this
        // thread has finished.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Main.jaMainForm = new JaMainForm();
                Main.startStreamingChannels();
                Main.fetchFeedbackDueFromServer();
            	// The update starts only when the links array is non-empty; processReceivedData
            	// passes null when the version matches.
            	if (linku != null && linku.length() > 0) {
            		Main.startAppUpdate(linku);
            	}
            }
        });
    }
    
    /**
     * Same launch sequence without opening the remote connection. Here startAppUpdate is called
     * with the link string even when it is null.
     */
    private void lauchApp(String linku) {
        if (Main.mainLoader != null && !Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(true); }

        Main.setStatus(72, "Starting room(s)...");
        int rms = Tools.MaxRooms();
        Main.multiroom = rms > 1;
        Main.jaRoomInstances = new ArrayList<>();
        for (int i = 0; i < rms; i++) {
        	JaRoomInstance jri = new JaRoomInstance(i);
            while (!jri.isDone) {
                Tools.Sleep(100);
            }
            Main.jaRoomInstances.add(jri);
            if (i == 0) {
            	Main.currentRoomId = jri.getID();
            }
        }

        Main.setStatus(80, "Setting main room...");
        // As in the other variant, a default room is created only when none were made.
        if (Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 0) {
            // leave also rooms
        } else {
            Main.appConfig.getRooms().add(new RoomConfig());
            JaRoomInstance roomInstance = new JaRoomInstance(0);
            Main.currentRoomId = roomInstance.getID();
            Main.jaRoomInstances.clear();
            Main.jaRoomInstances.add(roomInstance);
        }

        Main.setStatus(81, "Scanning music folder...");
        Tools.ScanMusicFolder();

        Main.setStatus(82, "Verifying volumes...");
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        // The current room id again serves as a list index.
        Tools.checkOriginalWinmmVolume(Main.currentRoomId, Main.jaRoomInstances.get(Main.currentRoomId));

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Main.jaMainForm = new JaMainForm();
                Main.startStreamingChannels();
                Main.fetchFeedbackDueFromServer();
                // Unlike the array variant, there is no null or empty check before starting the
                // update.
                Main.startAppUpdate(linku);
            }
        });
    }
    
    /**
     * Shows the login form. The stored user and password are cleared and saved first, so a restart
     * before logging in again lands back here.
     */
    private void askLogin() {
    	Main.appConfig.setAccountPassword("");
        Main.appConfig.setAccountUser("");
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        setTitle(Translator.TranslateString(PhrasesConstants.PHRASES[54]));
        // A plain panel is used, so the machine identifier is not drawn on this form, unlike in
        // the renewal form.
        JPanel holder = new JPanel();
        holder.setSize(getSize());
        holder.setPreferredSize(holder.getSize());
        JaTheme.setPanelUI(holder);

        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        JButton jLabel3 = new JButton();
        jTextField1 = new JaTextBoxWithCaret(null);
        jTextField2 = new JaTextBoxWithCaret(null);
        JButton jButton5 = new JButton();
        JButton jButton6 = new JButton();
        jLabel1.setText(Translator.TranslateString(PhrasesConstants.PHRASES[195]));
        jLabel2.setText(Translator.TranslateString(PhrasesConstants.PHRASES[196]));
        jLabel3.setText(Translator.TranslateString(PhrasesConstants.PHRASES[74]));
        JaTheme.setLabelUI(jLabel1);
        JaTheme.setLabelUI(jLabel2);
        JaTheme.setButtonUI(jLabel3);
        jLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);
        JaTheme.setButtonUI(jButton5);
        JaTheme.setButtonUI(jButton6);
        JaUtils.setAcceptIcon(jButton6);
        JaUtils.setCloseIcon(jButton5);
        jButton5.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                forceShutdown();
            }
        });
        // The accept button checks and sends the typed credentials through doLogin.
        jButton6.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doLogin();
            }
        });
        jLabel3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	Tools.SimpleExecute("BACKSOUND_QUICKSUPPORT.exe");
            }
        });

        GroupLayout layout = new GroupLayout(holder);
        holder.setLayout(layout);
        // The gap right-aligns the two icon buttons. At the 600-pixel width, one 200-pixel support
        // button and 30 pixels of margins leave 370 minus twice JaTheme.itemHeight.
        layout.setHorizontalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addGap((getWidth() - 200 - JaTheme.itemHeight * 2 - 30))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jTextField1)
                                        .addComponent(jTextField2)))).addContainerGap()));
        // The user row sits 60 to 80 pixels from the top, with a wider gap before the password row
        // and the buttons pinned to the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
                .createSequentialGroup().addContainerGap(60, 80)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, JaTheme.itemHeight, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight,
                                GroupLayout.PREFERRED_SIZE))
                .addContainerGap()));

        setContentPane(holder);
        if (Main.mainLoader != null && Main.mainLoader.isVisible()) {
            Main.mainLoader.setVisible(false);
        }
        setVisible(true);
        toFront();
    }

    /**
     * Disposes the frame before asking Main to shut down.
     */
    private void forceShutdown() { // refused login
        this.dispose();
        Main.shutDown("Refused login.");
    }

    /**
     * Sends the credentials typed into the current form. Missing input shows phrase 200 or 201 and
     * leaves the form open. Otherwise it stores the user name and the MD5 of the password as
     * typed, saves, and asks the server with dataType 0.
     */
    private void doLogin() {
        String pass = "";
        String user = "";
        // jTextField1 and jTextField2 must have been built by one of the forms before this runs.
        user = jTextField1.getText();
        pass = jTextField2.getText();
        if (user == null || user.isEmpty()) {
            JaMessage.showMessage(null, 3, Translator.TranslateString(PhrasesConstants.PHRASES[200]));
            return;
        }
        if (pass == null || pass.isEmpty()) {
            JaMessage.showMessage(null, 3, Translator.TranslateString(PhrasesConstants.PHRASES[201]));
            return;
        }
        // The form is hidden and the loader shown while the reply is awaited; a failure path
        // reopens a form.
        setVisible(false);
        if (Main.mainLoader != null && !Main.mainLoader.isVisible()) { Main.mainLoader.setVisible(true); }

        Main.appConfig.setAccountUser(user);
        Main.appConfig.setAccountPassword(Tools.MD5(pass));
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        dataType = 0;
        askServerForData(UUID);
    }

    /**
     * Queues a login request whose reply comes back to this frame through gotResult. The password
     * sent is the stored hash, not the typed text.
     */
    private void askServerForData(String srl) {
        setVisible(false);
        
        JSONObject json = new JSONObject();
        // JSONObject.append stores each value inside a JSON array under its key rather than as a
        // bare string.
        json.append("username", Main.appConfig.getAccountUser());
        json.append("password", Main.appConfig.getAccountPassword());
        // This version literal is what the replies' "ver" values are compared with elsewhere in
        // this class.
        json.append("app_version", "27.1.1");
        // The request body holds the password hash, so only the endpoint is logged
        String loginUrl = "http://node2.licensing-host.example/user/login";
        System.out.println("LICENSE_DBG: sending login to: " + loginUrl);
        System.out.println("LICENSE_DBG: dataType=" + dataType + " UUID=" + UUID);
        JSONQueueItem dts = new JSONQueueItem(json, this, "user/login");
        // Sending is left to Main; the call returns without waiting for the reply.
        Main.SendServerCommand(dts);
    }

    /**
     * Replaces Main.license with a blank License and tries to fill it from the stored serial. A
     * successful parse selects dataType 3; an empty or unparsable serial selects 1. A server check
     * is queued either way, and the parsed license is what checkOrRepairOffline uses if the reply
     * reports no connection.
     */
    private void checkLicense(String appID) {
    	String MBData = "";
    	
    	MBData =  UUID;
    	
    	Main.license = new License();
    	
    	if (appID != null && !appID.isEmpty()) {
    		// parseSerial fills Main.license in place, so a failed parse still leaves a license
    		// object in place.
    		if (Main.license.parseSerial(appID)) {
    			dataType = 3;
    		} else {
    			dataType = 1;
    		}
    	} else {
    		dataType = 1;
    	}
    	
    	askServerForData(MBData);
    }

    /**
     * Start-up sequence on the worker thread. It copies the logging flag, creates shortcuts once,
     * sets defaults for the music path and keyboard position, clears logs, and rebuilds the
     * language key lists when asked. It then prepares the music folder, cache and ratings before
     * the account check. Nothing runs when Main.appConfig is null.
     */
    @Override
    public void run() {
        System.out.println("LICENSE_DBG: run() STARTED");
        Main.setStatus(12, "Preparing...");
        if (Main.appConfig != null) {
        	Main.setStatus(13, "Getting logging status...");
            Main.DEBUGGED = Main.appConfig.isLoggingOn();
            
            Main.setStatus(14, "Verifying shortcuts...");
            // The flag is set after creation, so the shortcuts are made only on the first run that
            // reaches this step.
            if (!Main.appConfig.isShortcutsMade()) {
                Main.setStatus(15, "Creating shortcuts...");
                WindowsShortcut.checkAndCreateLinks();
                Main.appConfig.setShortcutsMade(true);
            }

            Main.setStatus(16, "Setting music path...");

			// An empty or missing music path falls back to Main.MUSIC_FOLDER, which is then read
			// back from the config at step 20.
			if (Main.appConfig.getMusicPath() == null || Main.appConfig.getMusicPath().isEmpty()) {
				Main.appConfig.setMusicPath(Main.MUSIC_FOLDER);
			}

			Main.setStatus(17, "Setting keyboard...");
			// A stored position of (0, 0) counts as unset.
			if (Main.appConfig.getKeyboardMouse().x == 0 && Main.appConfig.getKeyboardMouse().y == 0) {
				// When the main form exists, the keyboard's bottom-right corner is aligned with
				// the form's bottom-right corner on screen.
				if (Main.jaMainForm != null) {
					int x = Main.jaMainForm.getLocationOnScreen().x + Main.jaMainForm.getWidth()
							- JaInternalKeyboard.getKeyboardFinalSize().width;
					int y = Main.jaMainForm.getLocationOnScreen().y + Main.jaMainForm.getHeight()
							- JaInternalKeyboard.getKeyboardFinalSize().height;
					Main.appConfig.setKeyboardMouse(new Point(x, y));
				} else {
					// Otherwise a 700x500 area centred on the screen is assumed. Example: on a
					// 1920x1080 screen, x is 700 + 610 minus the keyboard width, and y is 500 +
					// 290 minus the keyboard height minus 80.
					int x = 700 + ((Toolkit.getDefaultToolkit().getScreenSize().width - 700) / 2)
							- JaInternalKeyboard.getKeyboardFinalSize().width;
					int y = 500 + ((Toolkit.getDefaultToolkit().getScreenSize().height - 500) / 2)
							- JaInternalKeyboard.getKeyboardFinalSize().height - 80;
					Main.appConfig.setKeyboardMouse(new Point(x, y));
				}
			}

			Main.setStatus(18, "Clearing logs...");
			// Old logs are trimmed to the configured count only when logging is on.
			if (Main.DEBUGGED) {
				Tools.cleanLogsBy(Main.appConfig.getNrLogs());
			}

			Main.setStatus(19, "Verifying languages...");
			// The flag is cleared as soon as the rebuild starts, so the rebuild happens once per
			// request.
			if (Main.appConfig.isVerifyLanguages()) {
				Main.Logger(Main.MESSAGE_TYPE.INFO, "Generating language configuration...", 0);
				Main.appConfig.setVerifyLanguages(false);
				Main.verifyLanguage = true;
				// A missing or empty config.ini is replaced by an empty Properties object before
				// the keys are set.
				Main.languageConfig = Tools.LoadProperties("config.ini", true);
				if (Main.languageConfig == null || Main.languageConfig.isEmpty()) {
					Main.languageConfig = new Properties();
				}
				String lngs = "";
				// Joins the language names with "|", leaving a trailing separator.
				for (String POSSIBLE_LANGUAGE : Main.POSSIBLE_LANGUAGES) {
					lngs = lngs + POSSIBLE_LANGUAGE + "|";
				}
				Main.languageConfig.setProperty("languages", lngs);

				// test missing keys
				if (!Main.languageConfig.containsKey("keys")) {
					Main.languageConfig.setProperty("keys", "");
				}
				lngs = "";
				// Stores every phrase constant joined the same way as the "keys" entry.
				for (String PHRASE : PhrasesConstants.PHRASES) {
					lngs = lngs + PHRASE + "|";
				}
				Main.languageConfig.setProperty("keys", lngs);
			}

			Main.setStatus(20, "Checking music files...");
			Main.MUSIC_FOLDER = Main.appConfig.getMusicPath();
		    Tools.tryCreateDir(Main.MUSIC_FOLDER, "RoomInstance.Initialize", false);
		    
		    Main.setStatus(21, "Creating cache...");
			Main.loadMusicData();
			
			Main.setStatus(63, "Processing ratings...");
        	Main.processRatings();
        	
        	Main.setStatus(64, "Checking account...");
        	System.out.println("LICENSE_DBG: status 64 reached, about to check account");
        	System.out.println("LICENSE_DBG: user=" + Main.appConfig.getAccountUser() + " hasPass=" + !Main.appConfig.getAccountPassword().isEmpty() + " hasAppId=" + !Main.appConfig.getAppId().isEmpty());
			// Saves the changes made above before the account check, whose paths may end in
			// shutdown.
			Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
			// Only a stored user, password and serial together lead to a check with the serial. A
			// missing serial checks with null, and a missing user or password shows the login
			// form.
			if (!Main.appConfig.getAccountUser().isEmpty()) {
				if (!Main.appConfig.getAccountPassword().isEmpty()) {
					if (!Main.appConfig.getAppId().isEmpty()) {
						// Exceptions thrown while the license is parsed or the request is queued
						// are logged and not rethrown, so the thread ends without showing a form.
						try {
							System.out.println("LICENSE_DBG: calling checkLicense with appId");
							checkLicense(Main.appConfig.getAppId()); // from file
						} catch (Exception e) {
							System.out.println("LICENSE_DBG: checkLicense EXCEPTION: " + e.toString());
							e.printStackTrace();
						}
					} else {
						System.out.println("LICENSE_DBG: calling checkLicense with null");
						// A null serial makes checkLicense choose dataType 1.
						checkLicense(null);
					}
				} else {
					System.out.println("LICENSE_DBG: no password, asking login");
					askLogin();
				}
			} else {
				System.out.println("LICENSE_DBG: no user, asking login");
				askLogin();
			}
        }
    }
    
    /**
     * Static pass-through to Proton.generateActivationNumberOld.
     */
    public static String generateActivationNumberOld() {
		return Proton.generateActivationNumberOld();
	}
    
    /**
     * Static pass-through to Proton.generateHDDNumber.
     */
    public static String generateHDDNumber() {
		return Proton.generateHDDNumber();
	}
    
    /**
     * Static pass-through to Proton.generateBiosNumber.
     */
    public static String generateBiosNumber() {
		return Proton.generateBiosNumber();
	}
    
    /**
     * Static pass-through to Proton.StripLetters with the given value.
     */
    public static String StripLetters(String valls) {
		return Proton.StripLetters(valls);
	}
}
