/*
 * Turns a remote "top" chart into a saved local playlist. Engage sends the request with this
 * object as listener. gotResult(JSONObject) then parses a command "0056" reply into topSongs and
 * calls startEngine, which runs run on a new thread. run builds a PlaylistObject from the song
 * URLs and copies a cover image. It then writes a .bpl file to the playlists folder, registers and
 * selects that playlist, and tells every room instance's genre list to refresh. topSongs is filled
 * on the network callback and read by the worker thread.
 */
package com.zalbetor.backsound.ioremoting;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class TopDownloader implements Runnable, NetQueueListener {
	private Thread runner;
	private final ArrayList<JaListItem> topSongs;
	private final String topTitle;
	private final String topId;
	/**
	 * Set true when run starts, and false when run ends or stop is called.
	 */
	private boolean _alive;
	public TopDownloader(final String topName, final String topId) {
		this.topTitle = topName;
		this.topId = topId;
		this.topSongs = new ArrayList<>();
		this._alive = false;
	}
	public boolean isAlive() {
		return this._alive;
	}

	/**
	 * Only sends the request. No work starts until a matching reply arrives in gotResult.
	 */
	public void Engage() {
		Main.requestTopSongsByTopId(this.topId, this);
	}

	@Override
	public void run() {
		this._alive = true;
		final PlaylistObject po = new PlaylistObject();
		po.setTitle(this.topTitle.toUpperCase());
		po.setPrivacy(false);
		// Items without an additional value, meaning the reply entry had no "path", add no song.
		for (final JaListItem jli : this.topSongs) {
			if (jli!=null && jli.getAdditionalValue()!=null) {
				String pth = jli.getAdditionalValue().toString();
				// Only spaces are encoded. A URL that still fails is printed, and only that song
				// is left out.
				pth = pth.replace(" ", "%20");
				try {
					po.getSongs().add(new SoundSource(null,new URL(pth)));
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
		// For example, title "Rock" copies rock.png to PLL_ROCK.png. ImageIO.read returns null for
		// an unreadable format, so nothing is written then.
		final File imgtrg = new File(Main.IMAGE_FOLDER+File.separator+this.topTitle.toLowerCase()+".png");
		final File imgdest = new File(Main.IMAGE_FOLDER+File.separator+"PLL_"+this.topTitle.toUpperCase()+".png");
		if (imgtrg.exists()) {
			try {
				final BufferedImage bi = ImageIO.read(imgtrg);
				if (bi!=null) {
					ImageIO.write(bi,"png",imgdest);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// Slashes become underscores so the title cannot reach a subfolder, for example "AC/DC"
		// becomes AC_DC.
		String fln = Main.PLAYLISTS_FOLDER+File.separator+this.topTitle.toUpperCase().replace("/", "_").replace("\\", "_");
		if (!fln.toUpperCase().contains(".bpl")) {
			fln+=".bpl";
		}
		final File dest = new File(fln);
		// A playlist already stored under this file is deleted first, so the new one replaces it.
		if (dest.exists()) {
			PlaylistObject.deletePlaylist(new PlaylistObject(dest));
		}
		po.setSource(dest);
		po.savePlaylist();
		Main.musicData.addPlaylist(dest);
		Main.musicData.selectGenre(Main.currentRoomId,dest,true,"remote");
		for (JaRoomInstance jri:Main.jaRoomInstances) {
		  jri.genreList.startProcessing("refresh forced by TopsPanel");
		}
		po.refreshPlaylistInCache(true);
		this._alive = false;
	}

	@Override
	public void gotResult(final PropertyList result) {
	}

	public void stop() {
		if (this.runner != null) {
			if (this.runner.isAlive()) {
				try {
					this.runner.interrupt();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			this.runner = null;
		}
		this._alive = false;
	}

	private void startEngine() {
		// Stops any earlier runner before starting a new thread, so only one thread is tracked.
		this.stop();
		this.runner = new Thread(this);
		this.runner.start();
	}

	@Override
	public void gotResult(final JSONObject result) {
		// Returns early when NetQueue reports that the result shows no connection.
		if (!NetQueue.isInternet(result)) {
			return;
		}
		// Only "0056" replies are handled. Their command and topid keys are removed before
		// checking that anything is left.
		if ((result != null) && (result.length() > 0) && result.has("command") && result.getString("command").equals("0056")) {
			result.remove("command");
			result.remove("topid");
			if (result.length() > 0 && result.has("results")) {
				if (result.get("results") instanceof JSONArray) {
					final JSONArray songs = result.getJSONArray("results");
					for (int i = 0; i < songs.length(); i++) {
						final JaListItem jli = new JaListItem();
						final JSONObject jso = songs.getJSONObject(i);
						if (jso!=null && jso.length()>0 && jso.has("id")) {
							jli.setName(jso.get("id").toString());
							if (jso.has("name")) {
								String tit = jso.getString("name");
								tit = tit.replace(".MPB", "");
								// The rank comes from the array index, so entry 0 named "Song.MPB"
								// becomes "1. Song". Entries without "id" are skipped but still
								// use up a number.
								jli.setTitle(Integer.toString(i+1)+". "+tit);
							}
							if (jso.has("path")) {
								String path = jso.getString("path");
								// "../a/b.mp3" loses its leading "../" and is then prefixed with
								// the host.
								if (path.indexOf("../")==0) {
									path = path.substring(3,path.length());
								}
								path = "http://www.songs-host.example/"+path;
								jli.setAdditionalValue(path);
							}
							this.topSongs.add(jli);
						}
					}
					// Starts the worker for any array reply, even an empty one.
					startEngine();
				}
			}
		}
	}
}
