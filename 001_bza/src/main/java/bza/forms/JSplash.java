/*
 * Shows an undecorated, always-on-top progress window and, on its own thread, fills shared
 * bza.Main fields before the main window is built. The constructor lays out the bar and sets
 * Main.branchid. It then starts a thread whose run resolves the data folder and program folder,
 * applies the system look and feel, loads the language properties and finally creates JMain.
 * Progress updates go through setMessage, which closes the window once a value of 100 or more
 * arrives.
 */
package bza.forms;

public class JSplash extends javax.swing.JFrame implements Runnable {

    private javax.swing.JProgressBar jProgressBar1;

    public JSplash() {
        initComponents();
        bza.Main.branchid = "0";
        // Passing this as the Runnable makes run execute on the new thread named JSplash, so the
        // constructor returns while loading goes on.
        new Thread(this, "JSplash").start();
    }

    private void initComponents() {
        jProgressBar1 = new javax.swing.JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("BZA - Loader");
        setAlwaysOnTop(true);
        setResizable(false);
        setUndecorated(true);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jProgressBar1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jProgressBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32,
                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE));
        pack();
    }

    /**
     * Writes the percentage into the bar and its painted label, e.g. (30, "Loading props...")
     * shows "Loading props... 30%". Any value of 100 or more also disposes the window; run itself
     * never sends one, since it stops at 50.
     */
    public void setMessage(int vall, String mess) {
        jProgressBar1.setValue(vall);
        jProgressBar1.setStringPainted(true);
        jProgressBar1.setString(mess + " " + Integer.toString(vall) + "%");
        if (vall >= 100) {
            dispose();
        }
    }

    public void run() {
        setLocationRelativeTo(null);
        setVisible(true);

        // ROOT stays empty when user.home is missing or empty; otherwise it is user.home joined
        // with two fixed folder names by the platform separator.
        bza.Main.ROOT = "";
        if (System.getProperty("user.home") != null && !System.getProperty("user.home").isEmpty()) {
            bza.Main.ROOT = System.getProperty("user.home") + java.io.File.separator + "Application Data" + java.io.File.separator + "Bizmusic";
        }

        System.out.println("Folder used: " + bza.Main.ROOT);

        // A relative File resolves against the working directory, so cutting at the last separator
        // leaves that directory, whether or not BZA.exe exists there.
        java.io.File me = new java.io.File("BZA.exe");
        bza.Main.PROGRAM_FILES = me.getAbsolutePath();

        bza.Main.PROGRAM_FILES = bza.Main.PROGRAM_FILES.substring(0, bza.Main.PROGRAM_FILES.lastIndexOf(java.io.File.separator));

        System.out.println("Program folder used: " + bza.Main.PROGRAM_FILES);


        setMessage(0, "Loading skin...");
        // A failure to set the system look and feel is swallowed, leaving the default one in
        // place.
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Exception cnf) {
        }
        setMessage(30, "Loading props...");

        bza.Main.USERNAME = "register";
        bza.Main.PASSWORD = "register";
        // USERNAME, PASSWORD and the language properties are all set before JMain is constructed
        // on the next step.
        bza.Main.language = bza.utils.Tools.LoadProperties(bza.Main.LANGUAGE_FILE);

        setMessage(50, "Starting...");

        bza.Main.mainer = new JMain();

    }
}
