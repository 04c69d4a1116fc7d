/*
 * Small window holding one slider that edits the current room's crossfade setting. It closes
 * itself through a four-second Swing timer. The timer starts when the window is shown or the
 * pointer leaves the slider, and stops when the pointer enters, so the window stays open while the
 * user is on it. A released slider change is written to the room, the player panel redraws, and
 * the room config goes to the remote link when that is on.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.graphics.JaWindow;
import com.zalbetor.backsound.components.uis.JaSliderUI;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.Timer;

public class CrossFadeWindow
		extends JaWindow
{

	private JSlider crossSlider;
	private Timer timer;

	public CrossFadeWindow(JFrame owner, Point location, Dimension size)
	{
		super(owner, location, size);
		createContent();
	}

	private void createContent()
	{
		crossSlider = new JSlider();
		crossSlider.setMajorTickSpacing(5);
		// With the default minimum of 0, the scale runs 0 to 15, with a major tick every 5;
		// snapping keeps the value on whole steps.
		crossSlider.setMaximum(15);
		crossSlider.setMinorTickSpacing(1);
		crossSlider.setPaintLabels(true);
		crossSlider.setPaintTicks(true);
		// The room stores ten times the slider value. A stored 50 shows as 5, and integer division
		// drops any remainder, so 57 also shows as 5.
		crossSlider.setValue(Main.jaRoomInstances.get(Main.currentRoomId).getCrossFadingTimer() / 10);
		crossSlider.setSnapToTicks(true);
		crossSlider.setToolTipText("Crossfading (in seconds)");

		crossSlider.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (e.getSource() instanceof JSlider)
				{
					JSlider sl = (JSlider) e.getSource();
					// The value is written on release and not on every tick, so the panel repaint
					// and the remote config push happen once per adjustment.
					Main.jaRoomInstances.get(Main.currentRoomId).setCrossFadingTime(sl.getValue() * 10);
					Main.jaMainForm.playerPanel.repaintRightSide();

					if (Main.isRemoteOn())
					{
						Main.remote.sendConfig(Main.jaRoomInstances.get(Main.currentRoomId));
					}
				}
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				if (e.getSource() instanceof JSlider)
				{
					JSlider sl = (JSlider) e.getSource();
					Main.jaRoomInstances.get(Main.currentRoomId).setCrossFadingTime(sl.getValue() * 10);
				}
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				// Hovering stops the countdown, so the window cannot close under the pointer.
				stopTimer();
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				startTimer();
			}

		});

		GroupLayout layout = new GroupLayout(getPanel());
		getPanel().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addComponent(crossSlider, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addComponent(crossSlider, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
						.addContainerGap()));

		crossSlider.setUI(new JaSliderUI(crossSlider));

		// The timer calls dispose after 4000 ms. Each restart begins a full 4000 ms again.
		timer = new Timer(4000, new insideTimerAction());
	}

	private void startTimer()
	{
		if (timer != null)
		{
			timer.start();
		}
	}

	protected class insideTimerAction
			implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
			timerCallback();
		}

	}

	private void timerCallback()
	{
		dispose();
	}

	private void stopTimer()
	{
		if (timer != null)
		{
			timer.stop();
		}
	}

	@Override
	public void dispose()
	{
		// The timer is stopped before the window goes away, so it cannot fire dispose again later.
		stopTimer();
		super.dispose();
	}

	@Override
	public void setVisible(boolean visibility)
	{
		super.setVisible(visibility);
		if (visibility)
		{
			// The countdown starts only on showing; hiding leaves the timer state as it was.
			startTimer();
		}
	}

}
