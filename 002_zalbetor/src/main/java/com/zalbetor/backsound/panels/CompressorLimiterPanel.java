/*
 * Builds the compressor, limiter and loudness-normalizer controls for one room and ties each
 * control to three places: a DSPProcessor created for that room, the room's entry in
 * Main.appConfig, and the config file saved after each change. The constructor creates the
 * processor and meters, then updateControls creates the controls and loads each from the stored
 * config into the processor. It then lays everything out and wires the buttons. Many stored values
 * are scaled (times 10 or 100) while knobs and processor use the unscaled value, so each load
 * divides and each save multiplies by the same factor. showKnobs then decides which knobs the user
 * sees.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.RoomClass;
import com.zalbetor.backsound.components.objects.graphics.JaCheckBox;
import com.zalbetor.backsound.components.objects.graphics.JaKnob;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.sound.processing.CompressionIndicator;
import com.zalbetor.backsound.components.sound.processing.DSPProcessor;
import com.zalbetor.backsound.components.sound.processing.LevelMeter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class CompressorLimiterPanel extends JPanel {

    /**
     * Fixed at false, so showKnobs always hides the six compressor and limiter knobs whatever flag
     * it gets; they are still created, loaded from config and copied into the processor.
     */
    private static final boolean OLD_STYLE_NORMALIZING = false;

    public CompressionIndicator CompressorLevelMeter1;
    public CompressionIndicator LimiterLevelMeter1;
    public LevelMeter LevelMeter1;
    /**
     * Processor for this room; the knobs, the bypass box and both buttons write its public fields
     * directly. It must exist before updateControls runs, because both the loading code and the
     * callbacks assign to it.
     */
    public DSPProcessor DSP1;
    /**
     * Room whose ID selects the config entry that every read and write in this panel goes through.
     */
    private final RoomClass roomClass;

    private JButton jButton1;
    private JButton jButton2;
    private JaCheckBox jCheckBox1;
    private JaKnob sliderCompressorAttack;
    private JaKnob sliderCompressorGain;
    private JaKnob sliderCompressorInputGain;
    private JaKnob sliderCompressorRatio;
    private JaKnob sliderCompressorRelease;
    private JaKnob sliderCompressorThreshold;
    private JaKnob sliderLimiterRelease;
    private JaKnob sliderLimiterThreshold;

    /**
     * DSP1 and the meters are built before updateControls because that method assigns processor
     * fields and hands the meters to the layout.
     */
    public CompressorLimiterPanel(RoomClass rc) {
        roomClass = rc;
        DSP1 = new DSPProcessor(roomClass);
        CompressorLevelMeter1 = new CompressionIndicator();
        CompressorLevelMeter1.setToolTipText("Compression Level (dB)");
        LimiterLevelMeter1 = new CompressionIndicator();
        LimiterLevelMeter1.setToolTipText("Limiting Level (dB)");
        LevelMeter1 = new LevelMeter();
        LevelMeter1.setToolTipText("Sound Level (dB)");
        // The layout adds each meter with minimum and maximum equal to its preferred size, so the
        // compression and limiting meters stay 215 by 40 and the level meter 415 by 55.
        CompressorLevelMeter1.setPreferredSize(new Dimension(215, 40));
        LimiterLevelMeter1.setPreferredSize(new Dimension(215, 40));
        LevelMeter1.setPreferredSize(new Dimension(415, 55));

        updateControls();
    }

    /**
     * Runs once from the constructor. For each knob it sets range and format, loads the stored
     * value divided by the factor used when saving, then copies the knob's value into the
     * processor. It then restores the activate and bypass states from config, builds the layout,
     * applies the theme, attaches the button listeners and applies knob visibility.
     */
    private void updateControls() {
        jButton1 = new JButton();
        jButton2 = new JButton();
        // Selected maps to bypass 1 in the processor and true in the room's config, cleared maps
        // to 0 and false; the config file is saved on every toggle.
        jCheckBox1 = new JaCheckBox() {
            @Override
            protected void actionTriggered(boolean st) {
                if (st) {
                    DSP1.bypass = 1;
                    Main.appConfig.getRooms().get(roomClass.getID()).setDspBypassOn(true);
                } else {
                    DSP1.bypass = 0;
                    Main.appConfig.getRooms().get(roomClass.getID()).setDspBypassOn(false);
                }
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        // This knob sets the LUFS loudness limit, not an input gain; the value is stored unscaled,
        // so -19.0 on the knob is -19.0 in the config and in DSP1.lufsLimiter.
        sliderCompressorInputGain = new JaKnob() {

            @Override
            protected void valueHasChanged(double val) {
                DSP1.lufsLimiter = val;
                Main.appConfig.getRooms().get(roomClass.getID()).setLufsLimit(val);
                // Each knob change saves the whole config to the file, once per call of
                // valueHasChanged.
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        // This knob, titled Attack below, drives the normalizer attack in cycles through
        // DSP1.limiterAttack rather than any compressor threshold.
        sliderCompressorThreshold = new JaKnob() {

            @Override
            protected void valueHasChanged(double val) {
                // The cast truncates, so 12.7 becomes 12, and the same truncated value goes to
                // both the processor and the config, keeping them in agreement.
                DSP1.limiterAttack = (int) val;
                Main.appConfig.getRooms().get(roomClass.getID()).setNormalizerAttack((int) val);
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        // Ratio goes to the processor as is but is saved times 10, so a knob value of 2.0 is
        // stored as 20 and read back as 20 / 10.0 = 2.0 at load.
        sliderCompressorRatio = new JaKnob() {

            @Override
            protected void valueHasChanged(double val) {
                DSP1.compressorRatio = val;
                Main.appConfig.getRooms().get(roomClass.getID()).setCompressorRatio(val * 10);
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        // Attack is shown in milliseconds, given to the processor in seconds and saved in tenths
        // of a millisecond: a knob value of 10.0 gives compressorAttack 0.01 and a stored 100.
        sliderCompressorAttack = new JaKnob() {

            @Override
            protected void valueHasChanged(double val) {
                DSP1.compressorAttack = val / 1000.0;
                Main.appConfig.getRooms().get(roomClass.getID()).setCompressorAttack(val * 10);
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        // Release is in seconds on both knob and processor and saved times 10, so 0.6 s is stored
        // as 6.
        sliderCompressorRelease = new JaKnob() {

            @Override
            protected void valueHasChanged(double val) {
                DSP1.compressorRelease = val;
                Main.appConfig.getRooms().get(roomClass.getID()).setCompressorRelease(val * 10);
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        // Up gain in dB is stored unscaled, so its load applies no factor either.
        sliderCompressorGain = new JaKnob() {

            @Override
            protected void valueHasChanged(double val) {
                DSP1.compressorGain = val;
                Main.appConfig.getRooms().get(roomClass.getID()).setCompressorGain(val);
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        // Limiter threshold in dB is saved times 10: -0.1 dB is stored as -1 and divided back to
        // -0.1 at load.
        sliderLimiterThreshold = new JaKnob() {

            @Override
            protected void valueHasChanged(double val) {
                DSP1.limiterThreshold = val;
                Main.appConfig.getRooms().get(roomClass.getID()).setLimiterThreshold(val * 10);
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        // Limiter release is the only value saved times 100: 0.1 s becomes 10, which is why its
        // load divides by 100.0 rather than 10.0.
        sliderLimiterRelease = new JaKnob() {

            @Override
            protected void valueHasChanged(double val) {
                DSP1.limiterRelease = val;
                Main.appConfig.getRooms().get(roomClass.getID()).setLimiterRelease(val * 100);
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };

        jButton1.setText("Activate");
        jButton2.setText("Default");
        jCheckBox1.setText("Bypass");
        // Range is -24 to -11 LUFS; the stored limit is loaded without scaling.
        sliderCompressorInputGain.setTitle("LUFS Limit");
        sliderCompressorInputGain.setValueFormat("#.#LUFS");
        sliderCompressorInputGain.setMajorTicksInterval(30);
        sliderCompressorInputGain.setSnapOnTicks(true);
        sliderCompressorInputGain.setMax(-11.0);
        sliderCompressorInputGain.setMin(-24.0);
        sliderCompressorInputGain.setValue(Main.appConfig.getRooms().get(roomClass.getID()).getLufsLimit());

        sliderCompressorThreshold.setMajorTicksInterval(20);
        sliderCompressorThreshold.setMax(20.0);
        sliderCompressorThreshold.setMin(0.0);
        sliderCompressorThreshold.setSnapOnTicks(true);
        sliderCompressorThreshold.setValueFormat("#Cyc");
        sliderCompressorThreshold.setTitle("Attack");
        // Range is 0 to 20 cycles; the stored normalizer attack is loaded without scaling.
        sliderCompressorThreshold.setValue(Main.appConfig.getRooms().get(roomClass.getID()).getNormalizerAttack());

        sliderCompressorRatio.setMajorTicksInterval(10);
        sliderCompressorRatio.setMin(1.0);
        sliderCompressorRatio.setMax(10.0);
        sliderCompressorRatio.setSnapOnTicks(true);
        sliderCompressorRatio.setValueFormat("#:1");
        sliderCompressorRatio.setToolTipText("Ratio");
        // The stored ratio is divided by the callback's factor, then the knob's own value, not the
        // raw stored number, is copied into the processor.
        sliderCompressorRatio.setValue(Main.appConfig.getRooms().get(roomClass.getID()).getCompressorRatio() / 10.0);
        DSP1.compressorRatio = sliderCompressorRatio.getValue();

        sliderCompressorAttack.setMajorTicksInterval(30);
        sliderCompressorAttack.setMax(30.0);
        sliderCompressorAttack.setSnapOnTicks(true);
        sliderCompressorAttack.setValueFormat("#.#ms");
        sliderCompressorAttack.setToolTipText("Attack");
        sliderCompressorAttack.setValue(Main.appConfig.getRooms().get(roomClass.getID()).getCompressorAttack() / 10.0);
        // Same millisecond-to-second conversion as the callback, so a stored 100 loads as 10.0 ms
        // and reaches the processor as 0.01.
        DSP1.compressorAttack = sliderCompressorAttack.getValue() / 1000.0;

        sliderCompressorRelease.setMajorTicksInterval(10);
        sliderCompressorRelease.setMax(2);
        // Overwritten by the stored value a few lines down; 0.6 is also the value the Default
        // button restores.
        sliderCompressorRelease.setValue(0.6);
        sliderCompressorRelease.setSnapOnTicks(true);
        sliderCompressorRelease.setValueFormat("#.#s");
        sliderCompressorRelease.setToolTipText("Release");
        sliderCompressorRelease.setValue(Main.appConfig.getRooms().get(roomClass.getID()).getCompressorRelease() / 10.0);
        DSP1.compressorRelease = sliderCompressorRelease.getValue();

        sliderCompressorGain.setMajorTicksInterval(30);
        sliderCompressorGain.setMax(30.0);
        sliderCompressorGain.setMin(0.0);
        // Overwritten by the stored gain below; 0.0 matches the Default reset.
        sliderCompressorGain.setValue(0.0);
        sliderCompressorGain.setSnapOnTicks(true);
        sliderCompressorGain.setValueFormat("#.#dB");
        sliderCompressorGain.setTitle("Up Gain");
        sliderCompressorGain.setValue(Main.appConfig.getRooms().get(roomClass.getID()).getCompressorGain());
        DSP1.compressorGain = sliderCompressorGain.getValue();

        sliderLimiterThreshold.setMajorTicksInterval(10);
        sliderLimiterThreshold.setMax(0.0);
        sliderLimiterThreshold.setMin(-10.0);
        // Overwritten by the stored threshold below; -0.1 matches the Default reset.
        sliderLimiterThreshold.setValue(-0.1);
        sliderLimiterThreshold.setValueFormat("#.#dB");
        sliderLimiterThreshold.setTitle("Limiter Threshold");
        sliderLimiterThreshold.setValue(Main.appConfig.getRooms().get(roomClass.getID()).getLimiterThreshold() / 10.0);
        DSP1.limiterThreshold = sliderLimiterThreshold.getValue();

        sliderLimiterRelease.setMajorTicksInterval(10);
        sliderLimiterRelease.setMin(00);
        sliderLimiterRelease.setMax(1);
        // Overwritten by the stored release divided by 100.0 below; 0.1 matches the Default reset.
        sliderLimiterRelease.setValue(0.1);
        sliderLimiterRelease.setSnapOnTicks(true);
        sliderLimiterRelease.setValueFormat("#.##s");
        sliderLimiterRelease.setTitle("Limiter Release (s)");
        sliderLimiterRelease.setValue(Main.appConfig.getRooms().get(roomClass.getID()).getLimiterRelease() / 100.0);
        DSP1.limiterRelease = sliderLimiterRelease.getValue();

        // The label is set to match the stored flag because the click listener below decides
        // whether to turn the processor on or off by reading this label.
        if (Main.appConfig.getRooms().get(roomClass.getID()).isDspFlagOn()) {
            jButton1.setText("Deactivate");
            DSP1.flag = 1;
        } else {
            jButton1.setText("Activate");
            DSP1.flag = 0;
        }
        // Restores the checkbox and the processor's bypass from config so both start in step with
        // the saved state.
        if (Main.appConfig.getRooms().get(roomClass.getID()).isDspBypassOn()) {
            jCheckBox1.setSelected(true);
            DSP1.bypass = 1;
        } else {
            jCheckBox1.setSelected(false);
            DSP1.bypass = 0;
        }

        // GroupLayout is built on this panel itself and installed as its layout before any groups
        // are added.
        GroupLayout layout = new GroupLayout((this));
        this.setLayout(layout);
        // Horizontally each row starts at the left container gap: the control row, the level
        // meter, six compressor knobs at a fixed 60 pixels each, the compression meter, the two
        // limiter knobs, then the limiting meter. The trailing gap can grow to Short.MAX_VALUE, so
        // extra width stays on the right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jCheckBox1, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(LevelMeter1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(sliderCompressorInputGain, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(sliderCompressorThreshold, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(sliderCompressorRatio, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(sliderCompressorAttack, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(sliderCompressorRelease, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(sliderCompressorGain, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(CompressorLevelMeter1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(sliderLimiterThreshold, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(sliderLimiterRelease, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(LimiterLevelMeter1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically the order differs from the horizontal listing: the baseline-aligned control
        // row at the theme's item height, a 22-pixel gap, the compressor knobs (70 pixels
        // preferred, free to stretch), an 18-pixel gap, the limiter knobs, then the compression,
        // limiting and level meters in that order.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jCheckBox1, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                                .addGap(22, 22, 22)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(sliderCompressorGain, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(sliderCompressorThreshold, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                                .addComponent(sliderCompressorInputGain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(sliderCompressorRatio, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(sliderCompressorAttack, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(sliderCompressorRelease, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(sliderLimiterThreshold, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(sliderLimiterRelease, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(CompressorLevelMeter1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(LimiterLevelMeter1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(LevelMeter1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Theme calls are made only for the panel and the two plain buttons; the knobs and
        // checkbox are the project's own components and get no call here.
        JaTheme.setPanelUI(CompressorLimiterPanel.this);
        JaTheme.setButtonUI(jButton1);
        JaTheme.setButtonUI(jButton2);

        // The button's text is its state: clicking while it reads Activate sets the processor flag
        // to 1, stores true and relabels it Deactivate, otherwise the reverse. Changing the label
        // strings without changing the comparison would break the toggle.
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jButton1.getText().equals("Activate")) {
                    jButton1.setText("Deactivate");
                    DSP1.flag = 1;
                    Main.appConfig.getRooms().get(roomClass.getID()).setDspFlagOn(true);
                } else {
                    jButton1.setText("Activate");
                    DSP1.flag = 0;
                    Main.appConfig.getRooms().get(roomClass.getID()).setDspFlagOn(false);
                }
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        });

        // Resets this room to fixed values and clears both bypass and the processor flag. Each
        // value is written to config in its scaled form, set on the knob unscaled, then copied
        // from the knob into the processor; the file is saved once at the end rather than per
        // value.
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.appConfig.getRooms().get(roomClass.getID()).setDspBypassOn(false);
                jCheckBox1.setSelected(false);
                DSP1.bypass = 0;

                Main.appConfig.getRooms().get(roomClass.getID()).setDspFlagOn(false);
                jButton1.setText("Activate");
                DSP1.flag = 0;

                Main.appConfig.getRooms().get(roomClass.getID()).setLimiterRelease(10);
                sliderLimiterRelease.setValue(0.1);
                DSP1.limiterRelease = sliderLimiterRelease.getValue();

                // Stored -1 becomes -0.1 dB after the divide by 10 at load, matching the knob
                // value set on the next line.
                Main.appConfig.getRooms().get(roomClass.getID()).setLimiterThreshold(-1d);
                sliderLimiterThreshold.setValue(-0.1);
                DSP1.limiterThreshold = sliderLimiterThreshold.getValue();

                Main.appConfig.getRooms().get(roomClass.getID()).setCompressorGain(0d);
                sliderCompressorGain.setValue(0.0);
                DSP1.compressorGain = sliderCompressorGain.getValue();

                Main.appConfig.getRooms().get(roomClass.getID()).setCompressorRelease(6d);
                sliderCompressorRelease.setValue(0.6);
                DSP1.compressorRelease = sliderCompressorRelease.getValue();

                // Stored 100 matches a 10.0 ms knob value and 0.01 s in the processor.
                Main.appConfig.getRooms().get(roomClass.getID()).setCompressorAttack(100d);
                sliderCompressorAttack.setValue(10.0);
                DSP1.compressorAttack = sliderCompressorAttack.getValue() / 1000.0;

                Main.appConfig.getRooms().get(roomClass.getID()).setCompressorRatio(20d);
                sliderCompressorRatio.setValue(2.0);
                DSP1.compressorRatio = sliderCompressorRatio.getValue();

                // The compressor threshold and input gain entries are only reset here; no knob in
                // this panel reads or writes them.
                Main.appConfig.getRooms().get(roomClass.getID()).setCompressorThreshold(0d);
                // Normalizer attack is stored unscaled, so 10 here matches the knob's 10.0 and the
                // processor's 10.
                Main.appConfig.getRooms().get(roomClass.getID()).setNormalizerAttack(10);
                sliderCompressorThreshold.setValue(10.0);
                DSP1.limiterAttack = (int) sliderCompressorThreshold.getValue();

                Main.appConfig.getRooms().get(roomClass.getID()).setCompressorInputGain(0d);
                Main.appConfig.getRooms().get(roomClass.getID()).setLufsLimit(-19.0);
                sliderCompressorInputGain.setValue(-19.0);
                DSP1.lufsLimiter = sliderCompressorInputGain.getValue();
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        });
        // Visibility comes from an app-wide config setting, not from this room's entry.
        showKnobs(Main.appConfig.isShowNormalizerKnobs());
    }

    /**
     * Only the LUFS knob, the normalizer attack knob and the Default button follow st; the other
     * six knobs always take OLD_STYLE_NORMALIZING, so st has no effect on them. Being public, it
     * can change visibility after construction.
     */
    public void showKnobs(boolean st) {
        sliderCompressorInputGain.setVisible(st);
        sliderCompressorThreshold.setVisible(st);
        jButton2.setVisible(st);
        sliderCompressorAttack.setVisible(OLD_STYLE_NORMALIZING);
        sliderCompressorGain.setVisible(OLD_STYLE_NORMALIZING);
        sliderCompressorRatio.setVisible(OLD_STYLE_NORMALIZING);
        sliderCompressorRelease.setVisible(OLD_STYLE_NORMALIZING);
        sliderLimiterRelease.setVisible(OLD_STYLE_NORMALIZING);
        sliderLimiterThreshold.setVisible(OLD_STYLE_NORMALIZING);
    }

}
