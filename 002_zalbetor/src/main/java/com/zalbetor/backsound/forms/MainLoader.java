/*
 * Shows a splash window during start-up and runs the start-up sequence on a thread of its own,
 * reporting progress as a percentage and a message. The constructor builds and shows the window
 * and starts the image slideshow. StartRun then launches run, which calls Main.mainInitializer and
 * prepares the slideshow images. It then clears the update folder, loads BPM, ratings and
 * autocomplete data, and ends by creating and starting the license form. setStatus stores the
 * percentage in currentValue, and appendGraphics reads it to paint a coloured progress bar along
 * the bottom. fadeOut is a separate step that sets 100%, fades the window out and disposes it.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.graphics.JaImageBrowser;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaThemelessWindow;
import com.zalbetor.backsound.components.objects.graphics.JaWindow;
import com.zalbetor.backsound.utils.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

public class MainLoader extends JaThemelessWindow implements Runnable {

    private Thread runner;
    private final static long PICTURE_DELAY_INTERVAL = 5000;
    private JLabel logo;
    private JLabel status;
    private JaImageBrowser imageBrowser;
    /**
     * Progress from 0 to 100, written by setStatus from the loader thread and read back while
     * painting.
     */
    private int currentValue = 0;

    public MainLoader(Dimension size) {
        super(null, new Point(0, 0), size);
        initialize();
        // imageBrowser is created inside initialize, so it can only be started after that call.
        imageBrowser.start();
    }

    private void initialize() {
        // Centres the window on screen, replacing the Point passed to the super constructor.
        setLocationRelativeTo(null);
        logo = new JLabel();
        status = new JLabel("Init...");
        status.setForeground(Color.white);
        status.setFont(JaTheme.getProximaNovaBlackFont(16.0F));

        // The slideshow gets the window size minus 20 px of width and 100 px of height, leaving
        // room for the logo and the status line.
        Dimension d = new Dimension(getWidth() - 20, getHeight() - 100);
        imageBrowser = new JaImageBrowser(null, PICTURE_DELAY_INTERVAL, d);

        GroupLayout layout = new GroupLayout(getPanel());
        getPanel().setLayout(layout);

        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(logo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(status, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(imageBrowser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(logo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(imageBrowser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(status, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addContainerGap()));
        // pack and setVisible come before the logo icon is set because the icon is scaled to
        // logo.getSize(), which only has real values once layout has run.
        this.pack();
        setVisible(true);
        logo.setIcon(Tools.ResizeIconWithAspect(new ImageIcon(getClass().getResource("/resources/logo.png")), logo.getSize()));
        setIconImage(new ImageIcon(getClass().getResource("/resources/icon.png")).getImage());
    }

    @Override
    protected void appendGraphics(Graphics g) {
        super.appendGraphics(g);
        // Draws on a copy of the Graphics so the rendering hints stay out of other painting; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // add loading bar
        int xx = 10; // we need to draw from here
        int maxx = this.getPaneSize().width - 20;
        // Bar length grows linearly with progress and uses integer division: a pane 620 px wide
        // gives maxx 600, and 25% gives 150 px.
        int cmaxx = (maxx * currentValue) / 100;
        int yy = this.getPaneSize().height - 20;
        // Nothing is drawn at 0%.
        if (currentValue > 0) {
            // from a scale of 0 to 100, we want a scale of maxx
            // 0 -> 0
            // 100 -> maxx
            // y = (maxx*x)/100
            double H, S, B;
            // Hue runs from 0 (red) at 0% to 0.4 of the colour wheel (green) at 100%, with fixed
            // saturation and brightness; 50% gives hue 0.2.
            H = currentValue * 0.4 / 100.0;
            S = 0.9;
            B = 0.9;
            Color cc = Color.getHSBColor((float) H, (float) S, (float) B);
            g2.setColor(cc);
            // Three stacked strips form a bar 7 px high: a lighter 2 px strip from yy, the 4 px
            // base colour from yy+2, and a darker 1 px edge at yy+6.
            g2.fillRect(xx, yy + 2, cmaxx, 4);
            g2.setColor(cc.brighter());
            g2.fillRect(xx, yy, cmaxx, 2);
            g2.setColor(cc.darker());
            g2.fillRect(xx, yy + 6, cmaxx, 1);
        }
        g2.dispose();
    }

    public int getProgressStatus() {
        return currentValue;
    }

    public void setStatus(int percentage, String message) {
        // Only stores the value and text and invalidates the layout; the bar picks up the new
        // value on the window's next paint.
        currentValue = percentage;
        status.setText(message);
        invalidate();
    }

    public void StartRun() {
        // run executes on this named thread, so the slow start-up work stays off the caller's
        // thread.
        runner = new Thread(this, "JSplash");
        runner.start();
    }

    /**
     * Returns the absolute paths of files in the image folder whose names start with "loader_" in
     * any letter case, or null when there are none or the folder cannot be listed.
     */
    private String[] getImagesForLoader() {
        String[] poze = null;
        File[] images = (new File(Main.IMAGE_FOLDER)).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname != null && pathname.exists() && pathname.isFile()) {
                    return pathname.getName().toLowerCase().startsWith("loader_");
                }
                return false;
            }
        });
        if (images != null && images.length > 0) {
            poze = new String[images.length];
            for (int i = 0; i < images.length; i++) {
                poze[i] = images[i].getAbsolutePath();
            }
        }
        return poze;
    }

    private void downloadImagesForLoader() {
        // Fetches five numbered pictures into the image folder as loader_1.jpg to loader_5.jpg,
        // moving progress through 1 to 5. A picture that fails to read or write is skipped without
        // any report.
        for (int i = 0; i < 5; i++) {
            String poza = "http://www.loader-images.example/login/screensavers/loader_" + Integer.toString(i + 1) + ".jpg";
            File destination = new File(Main.IMAGE_FOLDER + File.separator + "loader_" + Integer.toString(i + 1) + ".jpg");
            try {
                BufferedImage bi = ImageIO.read(new URL(poza));
                ImageIO.write(bi, "JPG", destination);
                setStatus(i + 1, "Downloading resources...");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void run() {
        setStatus(0, "Initializing...");
        Main.mainInitializer();
        setStatus(0, "Loading resources...");
        String[] poze = getImagesForLoader();
        setStatus(1, "Loading resources...");

        // Local loader images are used when any exist; otherwise they are downloaded and the
        // folder is listed again.
        if (poze != null && poze.length > 0) {
            imageBrowser.reallocateImages(poze);
        } else {
            setStatus(2, "Downloading resources...");
            downloadImagesForLoader();
            setStatus(4, "Loading resources...");
            poze = getImagesForLoader();
            imageBrowser.reallocateImages(poze);
        }
        setStatus(5, "Clearing updates...");
        // Deletes every plain file in the update folder; subfolders are left alone because the
        // filter only accepts files.
        File[] updates = (new File(Main.UPDATE_FOLDER)).listFiles(
                new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.exists();
            }
        });
        if (updates != null && updates.length > 0) {
            for (File update : updates) {
                update.delete();
            }
        }
        setStatus(6, "Loading BPM...");
        Main.bpms = Tools.LoadProperties(Main.BPM_FILE, true);

        setStatus(7, "Preparing ratings...");

        // The history file is removed on every start.
        new File(Main.HISTORY_FILE).delete(); // clear history

        Main.Logger(Main.MESSAGE_TYPE.STACKTRACE, "TimeZone: " + TimeZone.getDefault().getID(), 0);
        Main.Logger(Main.MESSAGE_TYPE.STACKTRACE, "Localization: " + Tools.getDefaultLocale().toString(), 0);
        File ff = new File(Main.RATINGS_FILE);
        Main.Logger(Main.MESSAGE_TYPE.STACKTRACE, "Accessing rating file: " + ff.getAbsolutePath(), 0);
        // A missing ratings file is created empty and paired with empty Properties. If creation
        // fails, Main.ratings is left as it was and the error is only logged.
        if (!ff.exists()) {
            try {
                Main.Logger(Main.MESSAGE_TYPE.STACKTRACE, "Could NOT find rating file...creating it!", 0);
                ff.createNewFile();
                Main.ratings = new Properties();
            } catch (Exception e) {
                Main.Logger(Main.MESSAGE_TYPE.STACKTRACE, e.toString(), 0);
            }
        } else {
            Main.Logger(Main.MESSAGE_TYPE.STACKTRACE, "Found rating file and loading it!", 0);
            Main.ratings = Tools.LoadProperties(Main.RATINGS_FILE, true);
        }

        System.out.println("BOOT_DBG: ratings loaded OK");
        setStatus(8, "Cleaning any possible temporary files...");
        System.out.println("BOOT_DBG: status 8 - cleaning temp files");
        Main.cleanAll();
        setStatus(9, "Creating access key...");
        System.out.println("BOOT_DBG: status 9 - creating access key");
        Main.keyBytes = Tools.createKeyBytes(getClass().getResource("/resources/key.png"));

        setStatus(10, "Loading auto search...");
        System.out.println("BOOT_DBG: status 10 - loading auto search");
        Main.autosearch = new ArrayList<String>();
        File ks = new File(Main.AUTOCOMPLETE_FILE);
        if (ks.exists() && ks.isFile()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(ks));
                String line;

                int i = 0;
                // At most 30 lines count, blank and duplicate lines included. A file whose first
                // 30 lines contain 5 blanks yields at most 25 entries, and repeated lines are
                // added once.
                while ((line = br.readLine()) != null && i < 30) {
                    if (line != null && !line.isEmpty() && line.length() > 0) {
                        if (!Main.autosearch.contains(line)) {
                            Main.autosearch.add(line);
                        }
                    }
                    i++;
                }
                br.close();
            } catch (Exception e) {
                Main.Logger(Main.MESSAGE_TYPE.ERROR, e.toString(), 0);
            }
        }
        
        if(JaTheme.NO_ARTIST_IMAGE==null){
            
        }
        
        System.out.println("BOOT_DBG: status 11 - about to create JaLicensor");
        setStatus(11, "Checking license...");
        // License checking is the last step of run; this method never calls fadeOut, so the splash
        // stays up until fadeOut is called.
        Main.licenseForm = new JaLicensor();
        System.out.println("BOOT_DBG: JaLicensor created, calling startProcessing");
        Main.licenseForm.startProcessing();
        System.out.println("BOOT_DBG: startProcessing called, thread should be running");
    }

    private void autoFadeOut() {
        setStatus(100, "Ready.");
        // Lowers opacity in steps of 0.05 from fully opaque, about twenty steps with a 1 ms pause
        // each, then disposes the window.
        for (float i = 1.0f; i >= 0.0f; i -= 0.05f) {
            JaWindow.setWindowOpacity(this, i);
            Tools.Sleep(1L);
        }
        dispose();
    }

    public void fadeOut() {
        // Runs the fade on a new thread so the caller returns at once.
        new Thread() {
            @Override
            public void run() {
                autoFadeOut();
            }
        }.start();
    }
}
