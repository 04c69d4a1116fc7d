/*
 * Builds a titled panel of four knobs that edit one room's sound: three equalizer bands and a
 * stereo pan position. Each knob starts from the value stored for that room in Main.appConfig,
 * looked up by the room's ID. Each change is pushed straight to the RoomClass given to the
 * constructor: through its equalizer for the bands and through setPan for panning. Nothing here
 * writes back to the config, so the stored levels are only read. All widgets are created and laid
 * out once, by createContent.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.RoomClass;
import com.zalbetor.backsound.components.objects.graphics.JaKnob;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.utils.Tools;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class EQTab extends JPanel {

    private final RoomClass roomClass;

    public EQTab(RoomClass rc) {
        super();
        // Assigned before createContent because that method calls roomClass.getID() to read the
        // stored levels; swapping these two lines would make those lookups hit a null field.
        roomClass = rc;
        createContent();
    }

    private void createContent() {
        setOpaque(false);
        // The border is a rounded 1-pixel line titled EQ, centred at the top, in the theme's
        // button font and text colour; setOpaque(false) lets the parent's background show through.
        setBorder(BorderFactory.createTitledBorder(
                new LineBorder(JaTheme.buttonTextColor, 1, true), " EQ ", TitledBorder.CENTER, TitledBorder.TOP,
                JaTheme.buttonFont, JaTheme.buttonTextColor));

        JLabel loLabel = new JLabel("LO");
        JLabel miLabel = new JLabel("MI");
        JLabel hiLabel = new JLabel("HI");
        JLabel panLabel = new JLabel("PANNING");

        JaTheme.setLabelUI(loLabel);
        JaTheme.setLabelUI(miLabel);
        JaTheme.setLabelUI(hiLabel);
        JaTheme.setLabelUI(panLabel);

        JaKnob lowFreq = new JaKnob() {
            @Override
            protected void valueHasChanged(double val) {
                // The knob reports a double, and the cast to int truncates toward zero, so 2.9
                // becomes 2 and -2.9 becomes -2 before Tools.getPercentFromdB converts it for
                // setBass.
                roomClass.getEqualizer().setBass(Tools.getPercentFromdB(((int) (val))));
            }
        };
        // Calling setSize and then setPreferredSize(getSize()) makes 70x80 the preferred size that
        // the GroupLayout below works from.
        lowFreq.setSize(70, 80);
        lowFreq.setPreferredSize(lowFreq.getSize());
        lowFreq.setMin(-6);
        lowFreq.setMax(6);
        lowFreq.setTitle("LOW");
        lowFreq.setValueFormat("#.#dB");
        // A major tick interval of 12 is exactly the width of the -6 to +6 range set above.
        lowFreq.setMajorTicksInterval(12);
        lowFreq.setSnapOnTicks(true);
        // The starting position is the room's stored bass level, passed through
        // Tools.getdBFromPercent to put it on the knob's dB scale.
        lowFreq.setValue(Tools.getdBFromPercent(Main.appConfig.getRooms().get(roomClass.getID()).getBassLevel()));

        JaKnob midFreq = new JaKnob() {
            @Override
            protected void valueHasChanged(double val) {
                // Same pattern as the low knob, feeding setMiddle.
                roomClass.getEqualizer().setMiddle(Tools.getPercentFromdB(((int) (val))));
            }
        };
        midFreq.setSize(70, 80);
        midFreq.setPreferredSize(midFreq.getSize());
        midFreq.setMin(-6);
        midFreq.setMax(6);
        midFreq.setTitle("MIDDLE");
        midFreq.setValueFormat("#.#dB");
        midFreq.setMajorTicksInterval(12);
        midFreq.setSnapOnTicks(true);
        midFreq.setValue(Tools.getdBFromPercent(Main.appConfig.getRooms().get(roomClass.getID()).getMidLevel()));

        JaKnob highFreq = new JaKnob() {
            @Override
            protected void valueHasChanged(double val) {
                // Same pattern again, feeding setTreble.
                roomClass.getEqualizer().setTreble(Tools.getPercentFromdB(((int) (val))));
            }
        };
        highFreq.setSize(70, 80);
        highFreq.setPreferredSize(highFreq.getSize());
        highFreq.setMin(-6);
        highFreq.setMax(6);
        highFreq.setTitle("HIGH");
        highFreq.setValueFormat("#.#dB");
        highFreq.setMajorTicksInterval(12);
        highFreq.setSnapOnTicks(true);
        highFreq.setValue(Tools.getdBFromPercent(Main.appConfig.getRooms().get(roomClass.getID()).getTrebleLevel()));

        JaKnob panning = new JaKnob() {
            @Override
            protected void valueHasChanged(double val) {
                // Maps the knob's -1..1 range onto 0..100 as (val+1)*100/2. For example, -1 gives
                // 0, 0 gives 50, 0.5 gives 75 and 1 gives 100; the int cast truncates, so 0.33
                // gives 66. For values inside -1..1, val+1 is never negative, so Math.abs leaves
                // it unchanged.
                roomClass.setPan((int) (Math.abs(val + 1) * 100 / 2));
            }
        };
        panning.setSize(70, 80);
        panning.setPreferredSize(panning.getSize());
        panning.setMin(-1);
        panning.setMax(1);
        panning.setTitle("PAN");
        panning.setValueFormat("#.##");
        panning.setMajorTicksInterval(10);
        panning.setSnapOnTicks(true);
        // Inverse of the mapping in valueHasChanged: a stored pan of 75 gives 2*75/100.0 - 1 =
        // 0.5. Dividing by 100.0 keeps the arithmetic in double, so in-between positions are not
        // cut to whole numbers.
        panning.setValue((2 * Main.appConfig.getRooms().get(roomClass.getID()).getPanValue() / 100.0) - 1.0d);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Four columns run left to right, each holding a label above its knob, with unrelated-size
        // gaps between them. Each column is a non-resizable parallel group, so it stays at its
        // preferred width, and both members stretch to that width; 70 is the label's preferred
        // width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(loLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                .addComponent(lowFreq, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(miLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                .addComponent(midFreq, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(hiLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                .addComponent(highFreq, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(panLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                .addComponent(panning, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
        // Vertically there is one row of labels fixed at JaTheme.itemHeight - 10, a small related
        // gap, then the row of knobs at their preferred height. The closing gap can grow without
        // limit, so extra height collects below the knobs instead of stretching them.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(loLabel, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight - 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(miLabel, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight - 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(hiLabel, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight - 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(panLabel, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight - 10, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(lowFreq, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(midFreq, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(highFreq, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(panning, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
