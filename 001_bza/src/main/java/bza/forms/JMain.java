/*
 * Drives a five-step registration wizard in a window whose scroll pane Holder shows one panel per
 * step. The integer step, 1 to 5 once run has set it, chooses the panel, the navigator label, the
 * border title and which buttons work; refresh redraws all of these and follows every change of
 * step. Next validates the current step, sends the matching request through Main and advances,
 * while server replies arrive in Main.CommandsFromNet, which calls back into goBack, the panels
 * and the public buttons. Construction shows the window and finishes setup on a separate thread.
 */
package bza.forms;

import bza.Main;
import bza.language.Translator;
import bza.panels.Panel3;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class JMain extends javax.swing.JFrame implements Runnable {
    /**
     * Returns 0 until run sets the first step.
     */
    public int getStep() {
        return step;
    }

    private int step;
    /**
     * Equals the number of entries in STEPS; reaching it turns Next into Finalize.
     */
    private static final int LAST_STEP = 5;
    /**
     * Indexed by step - 1 in refresh and createNavigator; each text is passed through
     * Translator.Translate before display.
     */
    private static final String[] STEPS =
    {"Subscribe", "Activation", "Industry selection", "Genre selection", "Finalize"};
    private bza.panels.Panel1 pan1;
    public bza.panels.Panel2 pan2;
    public bza.panels.Panel3 pan3;
    public bza.panels.Panel4 pan4;
    private bza.panels.Panel5 pan5;
    /**
     * Viewport that refresh points at the panel of the current step; both scrollbars are off.
     */
    private javax.swing.JScrollPane Holder;
    private javax.swing.JButton jButton1;
    public javax.swing.JButton jButton2;
    public javax.swing.JButton jButton3;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;

    /**
     * Creates new form JMain
     */
    public JMain() {
        setIconImage(new ImageIcon(getClass().getResource("/bza/resources/icon.png")).getImage());
        initComponents();
        jLabel2.setVisible(false);
        jLabel3.setVisible(false);
        jLabel4.setVisible(false);
        jLabel5.setVisible(false);
        // Reports splash progress, so Main.splash must already exist when the window is built.
        Main.splash.setMessage(60, "Loading...");
        // Only pan1 is built here; pan2, pan3 and pan5 come from run on the background thread and
        // stay null until it has run.
        pan1 = new bza.panels.Panel1();
        setLocationRelativeTo(null);
        setVisible(true);
        // run completes setup after the window is visible, moving to step 1 and raising splash
        // progress to 100.
        Thread newT = new Thread(this, "JMain");
        newT.start();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    //GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        Holder = new javax.swing.JScrollPane();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();

        // Closing the window exits directly; only the Exit button goes through Main.shutDown.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // refresh replaces this with the translated title.
        setTitle("BACKSOUND | REGISTRATION");
        setResizable(false);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("<html><b>Start</b></html>");

        jButton1.setText("Exit");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Next >");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("< Back");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "  Start:  ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(255, 102, 0)));

        Holder.setBackground(new java.awt.Color(255, 255, 255));
        Holder.setBorder(null);
        Holder.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        Holder.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        Holder.setOpaque(false);

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(Holder, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 642, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(Holder, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
        );

        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/bza/resources/UK.png")));
        jLabel2.setToolTipText("English");
        jLabel2.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jLabel2MouseReleased(evt);
            }
        });

        jLabel3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/bza/resources/Netherlands.png")));
        jLabel3.setToolTipText("Netherlands");
        // Starts disabled because a disabled flag marks the selected language, and
        // Main.SELECTED_LANGUAGE starts as "netherlands".
        jLabel3.setEnabled(false);
        jLabel3.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jLabel3MouseReleased(evt);
            }
        });

        jLabel4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/bza/resources/Germany.png")));
        jLabel4.setToolTipText("German");
        jLabel4.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jLabel4MouseReleased(evt);
            }
        });

        jLabel5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/bza/resources/France.png")));
        jLabel5.setToolTipText("French");
        jLabel5.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jLabel5MouseReleased(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Row of language flags, then a stretchable gap of 330 or more, then Back, Next and Exit
        // from left to right.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel4)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel5)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 330, Short.MAX_VALUE)
                        .add(jButton3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButton2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButton1)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 36, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jButton1)
                        .add(jButton2)
                        .add(jButton3)
                        .add(jLabel3))
                    .add(jLabel4)
                    .add(jLabel2)
                    .add(jLabel5))
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Called by Main.retrySend when it gives up. On step 2 the error goes into the panel and Next
     * is disabled, leaving Back as the way out. On any other step a dialog is shown and the wizard
     * drops back one step, so a failure on step 4 redisplays step 3; step 1 stays where it is.
     */
    public void treateazaEroare() {
        switch (step) {
            case 2:
                pan2.jLabel2.setVisible(false);
                pan2.setMessage(Translator.Translate("Experienced internet issues. Please try again by pressing BACK button."));
                jButton2.setEnabled(false);
                break;
            default:
                JOptionPane.showMessageDialog(null, Translator.Translate("You are experiencing internet problems. Please try again later."));
                if (step > 1) {
                    step--;
                    refresh();
                }
                break;
        }
    }

    /**
     * Redraws everything that depends on step and language; step must be 1 to 5, since STEPS[step
     * - 1] is read without a check. It also updates splash progress, so Main.splash must exist
     * whenever it runs. Next is re-enabled here only on step 1; on other steps its state is
     * whatever the last action or server reply left.
     */
    private void refresh() {
        createNavigator();
        Main.splash.setMessage(82, "Refreshing...");
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "  " + Translator.Translate(STEPS[step - 1]) + "  ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(255, 102, 0)));
        setTitle("BACKSOUND | " + Translator.Translate("REGISTRATION"));
        // Back is off on steps 1 and 3 and on for steps 2, 4 and 5.
        if (step == 1) {
            jButton3.setEnabled(false);
        } else if (step != 3) {
            jButton3.setEnabled(true);
        } else {
            jButton3.setEnabled(false);
        }
        // On the last step Back keeps the text an earlier refresh already translated.
        if (step == LAST_STEP) {
            jButton2.setText(Translator.Translate("Finalize"));
        } else {
            jButton2.setText(Translator.Translate("Next") + " >");
            jButton3.setText("< " + Translator.Translate("Back"));
        }
        Main.splash.setMessage(90, "Refreshing...");
        jButton1.setText(Translator.Translate("Exit"));
        switch (step) {
            case 1:
                Holder.setViewportView(pan1);
                jButton2.setEnabled(true);
                break;
            case 2:
                Holder.setViewportView(pan2);
                break;
            case 3:
                // industry selection is shown by panel 4
                Holder.setViewportView(pan4);
                break;
            case 4:
                // genre selection is shown by panel 3
                Holder.setViewportView(pan3);
                break;
            // finalizeIt runs on every entry to step 5, including a language change made while
            // there.
            case 5:
                pan5.finalizeIt();
                Holder.setViewportView(pan5);
                break;
            default:
                break;
        }
        Main.splash.setMessage(99, "Refreshing...");
    }

    /**
     * Posts pan3's genre choice as command 0013. Next has already moved to step 5 by the time the
     * reply arrives, so a result of "0" returns the wizard to step 4.
     */
    public void sendSelectedGenres() {
        Map<String, String> mp = new HashMap<String, String>();
        mp.put("command", "0013");
        mp.put("username", Main.USERNAME);
        mp.put("password", Main.PASSWORD);
        mp.put("genreid", pan3.getSelections());
        Main.sendPHPData(mp);
    }

    /**
     * Builds the HTML step trail: the current step bold and red, the others black, with " - "
     * between entries but not after the last. On step 2 it reads Subscribe - Activation - Industry
     * selection - Genre selection - Finalize with Activation highlighted, each text translated.
     */
    private void createNavigator() {
        String lbl = "<html>";
        for (int i = 0; i < STEPS.length; i++) {
            if (i == step - 1) {
                lbl += "<b><font color=\"#F00000\" size=\"3\">" + Translator.Translate(STEPS[i]) + "</font></b>";
            } else {
                lbl += "<font color=\"#000000\" size=\"3\">" + Translator.Translate(STEPS[i]) + "</font>";
            }
            if (i < STEPS.length - 1) {
                lbl += "<font color=\"#000000\" size=\"3\"> - </font>";
            }
        }
        lbl += "</html>";
        jLabel1.setText(lbl);
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        Main.shutDown();
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * Next works in two phases: the switch checks the current step and may veto with isok, then
     * the step is advanced or, on the last step, the user is asked whether to restart. Steps 2 and
     * 5 have no check.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        boolean isok = true;
        switch (step) {
            case 1:
                isok = pan1.isReadyToGo();
                break;
            case 3:
                // False only when no industry is selected; the request itself is sent before the
                // step moves on.
                isok = Main.sendSelectedBranch(pan4.getSelectedID());
                break;
            case 4:
                //send genres to server and continue
                if (pan3.selectedSize() >= 6) {
                    sendSelectedGenres();
                } else {
                    step--;
                    JOptionPane.showMessageDialog(null, Translator.Translate("You must select at least 6 genres."));
                }
                break;
            default:
                break;
        }
        if (isok) {
            if (step == 1) {
                // Local mode writes the config itself and stays on step 1 if that fails; otherwise
                // pan1's form fields go to the server as command 0012 with the current
                // Main.USERNAME.
                if (Main.isLocal) {
                    if (!Main.createLocalFile()) {
                        return;
                    }
                } else {
                    Map<String, String> mp = pan1.makePHPMap();
                    mp.put("command", "0012");
                    mp.put("username", Main.USERNAME);
                    Main.sendPHPData(mp);
                }
                // Next is disabled for step 2; on the server path the 0012 reply in Main
                // re-enables it.
                jButton2.setEnabled(false);
            }
            if (step < LAST_STEP) {
                step++;
                refresh();
            } else {
                // Only Yes restarts; No, Cancel or closing the dialog shuts the program down
                // instead.
                if (JOptionPane.showConfirmDialog(null, Translator.Translate("Application needs to restart computer in order to apply changes. Restart now?")) == JOptionPane.YES_OPTION) {
                    Main.RestartComputer();
                } else {
                    Main.shutDown();
                }
            }
        }
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        if (step > 1) {
            step--;
            refresh();
        }
    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Public entry for Main: replies and failures step back exactly as the Back button does, and
     * since the event argument is unused, null is passed.
     */
    public void goBack() {
        jButton3ActionPerformed(null);
    }

    /**
     * Each flag handler stores its language key in Main.SELECTED_LANGUAGE, disables its own flag
     * and enables the other three, so the disabled flag marks the current choice; tooltips and
     * every page text are then redrawn.
     */
    private void jLabel3MouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel3MouseReleased
        Main.SELECTED_LANGUAGE = "netherlands";
        jLabel3.setEnabled(false);
        jLabel2.setEnabled(true);
        jLabel4.setEnabled(true);
        jLabel5.setEnabled(true);
        translateHints();
        refresh();
    }//GEN-LAST:event_jLabel3MouseReleased

    private void jLabel4MouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel4MouseReleased
        Main.SELECTED_LANGUAGE = "german";
        jLabel3.setEnabled(true);
        jLabel2.setEnabled(true);
        jLabel4.setEnabled(false);
        jLabel5.setEnabled(true);
        translateHints();
        refresh();
    }//GEN-LAST:event_jLabel4MouseReleased

    private void jLabel2MouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel2MouseReleased
        Main.SELECTED_LANGUAGE = "english";
        jLabel3.setEnabled(true);
        jLabel2.setEnabled(false);
        jLabel4.setEnabled(true);
        jLabel5.setEnabled(true);
        translateHints();
        refresh();
    }//GEN-LAST:event_jLabel2MouseReleased

    private void jLabel5MouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel5MouseReleased
        Main.SELECTED_LANGUAGE = "french";
        jLabel3.setEnabled(true);
        jLabel2.setEnabled(true);
        jLabel4.setEnabled(true);
        jLabel5.setEnabled(false);
        translateHints();
        refresh();
    }//GEN-LAST:event_jLabel5MouseReleased

    /**
     * Called at start-up and after every language change so the tooltips are translated again.
     */
    private void translateHints() {
        jLabel2.setToolTipText(Translator.Translate("English"));
        jLabel3.setToolTipText(Translator.Translate("Netherlands"));
        jLabel4.setToolTipText(Translator.Translate("German"));
        jLabel5.setToolTipText(Translator.Translate("French"));
    }

    /**
     * Runs on the JMain thread started by the constructor. It builds the remaining panels, sets
     * hand cursors and tooltips, then sets step to 1 and refreshes, which puts pan1 into view.
     * Splash progress climbs from 70 to 100 along the way, and pan2, pan3 and pan5 exist only
     * after this has run.
     */
    public void run() {
        pan2 = new bza.panels.Panel2();
        pan5 = new bza.panels.Panel5();
        pan3 = new Panel3();
        jButton1.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButton2.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButton3.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jLabel2.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jLabel3.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jLabel4.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jLabel5.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        Main.splash.setMessage(70, "Creating hints...");
        translateHints();
        Main.splash.setMessage(80, "Refreshing...");
        step = 1;
        refresh();
        Main.splash.setMessage(100, "Done...");
    }
}
