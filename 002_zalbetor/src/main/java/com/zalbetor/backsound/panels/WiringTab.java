/*
 * Builds a titled panel of audio settings for one room: its sound card, the cue sound card, the
 * streaming buffer, and four playback checkboxes. Each control is an anonymous subclass whose
 * actionTriggered writes the new value into Main.appConfig and saves the whole configuration to
 * Main.NEW_PROPERTY_FILE straight away, so every change persists on its own. Settings for the room
 * are looked up each time by roomClass.getID() in the rooms list. Cue output and buffer are stored
 * directly on Main.appConfig instead. Controls are filled from the current configuration after
 * they are built, then placed in a GroupLayout of a label column and a control column.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.RoomClass;
import com.zalbetor.backsound.components.objects.graphics.JaCheckBox;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class WiringTab extends JPanel {
	/**
	 * The room whose settings this tab edits; its ID selects the entry in
	 * Main.appConfig.getRooms(), and it is told when its sound card changes.
	 */
	private final RoomClass roomClass;

	/**
	 * Expects Main.appConfig to be loaded and to hold an entry for the ID of rc, since
	 * createContent reads it at once.
	 */
	public WiringTab(RoomClass rc) {
		this.roomClass = rc;
		createContent();
	}

	private void createContent() {
		this.setOpaque(false);
		// Line border with rounded corners in the theme text colour, with the title centred on the
		// top edge.
		this.setBorder(BorderFactory.createTitledBorder(new LineBorder(JaTheme.buttonTextColor, 1, true), " Wiring ", TitledBorder.CENTER, TitledBorder.TOP, JaTheme.buttonFont, JaTheme.buttonTextColor));

		// Four themed labels are made; labels 0, 2 and 3 head the sound card, cue and buffer rows
		// in the layout below.
		JLabel[] labels = new JLabel[4];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = new JLabel();
			JaTheme.setLabelUI(labels[i]);
		}
		labels[0].setText(Translator.TranslateString(PhrasesConstants.PHRASES[141]));
		labels[1].setText(Translator.TranslateString(PhrasesConstants.PHRASES[408]));
		labels[2].setText(Translator.TranslateString(PhrasesConstants.PHRASES[409]));
		labels[3].setText(Translator.TranslateString(PhrasesConstants.PHRASES[506]));

		JaDropDownButton soundOutput = new JaDropDownButton(Tools.getSoundCards()) {
			protected void actionTriggered(String val) {
				Main.appConfig.getRooms().get(roomClass.getID()).setSoundCardUsed(val);
				Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);

				// Called only after the new card has been written into the room entry and saved.
				roomClass.soundCardChanged();
			}
		};

		// Cue output is held once on Main.appConfig rather than per room, so every room's tab
		// edits the same value.
		JaDropDownButton cueOutput = new JaDropDownButton(Tools.getSoundCards()) {
			protected void actionTriggered(String val) {
				Main.appConfig.setCueSoundard(val);
				Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
			}
		};

		// The chosen text is multiplied by 16 and truncated before it is stored; for example,
		// "0.5" stores 8 and "11" stores 176.
		JaDropDownButton streamBuffer = new JaDropDownButton(new String[]{"0.5", "1", "2", "4", "8", "10", "11", "16", "20"}) {
			protected void actionTriggered(String val) {
				try {
					float ss = Float.parseFloat(val);
					int kbs = (int)(ss * 16);
					if (Main.appConfig != null) {
						Main.appConfig.setStreamingBuffer(kbs);
						Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// set sizes
		soundOutput.setSize(390, JaTheme.itemHeight);
		// Every control copies the sound output size of 390 by one item height, so the control
		// column lines up.
		cueOutput.setSize(soundOutput.getSize());
		streamBuffer.setSize(soundOutput.getSize());
		soundOutput.setPreferredSize(soundOutput.getSize());
		cueOutput.setPreferredSize(soundOutput.getSize());
		streamBuffer.setPreferredSize(soundOutput.getSize());

		// Each checkbox maps to one flag of the room and saves on every toggle; its tooltip
		// repeats its label.
		JaCheckBox check1 = new JaCheckBox(Translator.TranslateString(PhrasesConstants.PHRASES[144])) {
			protected void actionTriggered(boolean st) {
				Main.appConfig.getRooms().get(roomClass.getID()).setPlaylistAutoplayOn(st);
				Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
			}
		};
		check1.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[144]));
		check1.setSize(soundOutput.getSize());
		check1.setPreferredSize(soundOutput.getSize());

		JaCheckBox check2 = new JaCheckBox(Translator.TranslateString(PhrasesConstants.PHRASES[299])) {
			protected void actionTriggered(boolean st) {
				Main.appConfig.getRooms().get(roomClass.getID()).setStopPlayOn(st);
				Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
			}
		};
		check2.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[299]));
		check2.setSize(soundOutput.getSize());
		check2.setPreferredSize(soundOutput.getSize());

		JaCheckBox check3 = new JaCheckBox(Translator.TranslateString(PhrasesConstants.PHRASES[147])) {
			protected void actionTriggered(boolean st) {
				Main.appConfig.getRooms().get(roomClass.getID()).setPlaylistAutofillOn(st);
				Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
			}
		};
		check3.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[147]));
		check3.setSize(soundOutput.getSize());
		check3.setPreferredSize(soundOutput.getSize());

		JaCheckBox check4 = new JaCheckBox(Translator.TranslateString(PhrasesConstants.PHRASES[146])) {
			protected void actionTriggered(boolean st) {
				Main.appConfig.getRooms().get(roomClass.getID()).setPlaylistLoopOn(st);
				Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
			}
		};
		check4.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[146]));
		check4.setSize(soundOutput.getSize());
		check4.setPreferredSize(soundOutput.getSize());

		// Current values are pushed into the controls after their handlers exist; these reads use
		// the same room entry the handlers write to.
		soundOutput.setText(Main.appConfig.getRooms().get(roomClass.getID()).getSoundCardUsed());
		cueOutput.setText(Main.appConfig.getCueSoundard());
		// The stored buffer is divided by 16.0 to get the shown number: 8 shows as "0.5" and 16 as
		// "1.0", so a whole number comes back with a trailing ".0" unlike the choice list.
		double val = Main.appConfig.getStreamingBufferPlain() / 16.0;
		streamBuffer.setText(Double.toString(val));
		check1.setSelected(Main.appConfig.getRooms().get(roomClass.getID()).isPlaylistAutoplayOn());
		check2.setSelected(Main.appConfig.getRooms().get(roomClass.getID()).isStopPlayOn());
		check3.setSelected(Main.appConfig.getRooms().get(roomClass.getID()).isPlaylistAutofillOn());
		check4.setSelected(Main.appConfig.getRooms().get(roomClass.getID()).isPlaylistLoopOn());

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The label group is not resizable, so its width is that of the widest label, with labels
		// aligned to its right edge; the dropdowns may stretch to Short.MAX_VALUE and take up
		// extra width.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
												.addComponent(labels[0], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(labels[2], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(labels[3], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
								)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(soundOutput, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
												.addComponent(cueOutput, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
												.addComponent(streamBuffer, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
												.addComponent(check1).addComponent(check2).addComponent(check3).addComponent(check4)
								)
								.addContainerGap()
				)
		);

		// The three label and control rows are aligned on their text baseline and fixed at one
		// item height. The checkboxes follow, stacked with no gaps, and the closing gap of 0 to
		// Short.MAX_VALUE takes up any spare height so the content stays at the top.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(labels[0], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
												.addComponent(soundOutput, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
								)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(labels[2], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
												.addComponent(cueOutput, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
								)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(labels[3], GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
												.addComponent(streamBuffer, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
								)
								.addComponent(check1).addComponent(check2).addComponent(check3).addComponent(check4)
								.addContainerGap(0, Short.MAX_VALUE)
				)
		);
	}
}
