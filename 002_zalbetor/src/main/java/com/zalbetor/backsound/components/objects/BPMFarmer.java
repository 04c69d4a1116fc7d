/*
 * Background worker that collects tag values for queued audio files. Callers add files from any
 * thread; the worker takes them one at a time in queue order, decodes each, reads its tags and,
 * when the genre tag parses as a float, stores it in Main.bpms under the file's parsed name.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.codec.Codec;
import com.zalbetor.backsound.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class BPMFarmer
		implements Runnable
{

	/**
	 * Shared queue, always guarded by locking on itself, because the worker thread and the adding
	 * threads both touch it.
	 */
	private ArrayList<File> songs = new ArrayList<>();
	/**
	 * Created once with the instance, and a Java thread can only be started once.
	 */
	private Thread runner = new Thread(this, "BPMFarmer");
	private boolean runit;

	@Override
	public void run()
	{
		while (runit)
		{
			try
			{
				File next = null;
				synchronized (songs)
				{
					if (songs.size() > 0)
					{
						next = songs.remove(0);
						songs.trimToSize();
					}
				}

				if (next != null && next.exists())
				{
					processSongItem(next);
				}

				// The 50 ms pause runs even when the queue is empty, which keeps the loop from
				// spinning.
				Thread.sleep(50);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void Start()
	{
		runit = true;
		runner.start();
	}

	public void Stop()
	{
		runit = false;
	}

	public void AddSongItemToQueue(File si)
	{
		if (songs != null)
		{
			synchronized (songs)
			{
				songs.add(si);
			}
		}
	}

	private void processSongItem(File si)
	{
		if (si != null && si.isFile())
		{
			File f = Codec.DecodeBuffed(si, false, 0);
			Map mp = Tools.getMP3Tags(f, 1);
			String BPM = null;

			if (mp != null)
			{
				if (mp.get("mp3.id3tag.genre") != null)
				{
					String bpm = mp.get("mp3.id3tag.genre").toString();
					if (Tools.isStringFloat(bpm))
					{
						BPM = bpm;
						// Left-pads to six characters before the suffix, so "120.5" becomes "
						// 120.5 BPM".
						while (BPM.length() < 6)
						{
							BPM = " " + BPM;
						}

						BPM += " BPM";
					}
				}

				if (Main.bpms != null && BPM != null)
				{
					Main.bpms.setProperty(Tools.getFileNameParsed(si), BPM);
				}
			} else
			{
				System.err.println("BPMFarmer file error: " + si.getAbsolutePath());
			}

			if (f != null)
			{
				f.delete();
			}
		}
	}

}
