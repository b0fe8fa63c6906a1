/*
 * Plays MIDI music from /Music/<id>.mid through one static MMAPI Player. play maps a bank and slot
 * to a track id through the table given to setup, and startTrack stops the current player before
 * creating and starting the next. pending marks that playback still needs starting: pause and stop
 * set it, and resume clears it once start succeeds. Nothing plays while enabled is false, and
 * playerCount allows a new player only when no other is counted as open.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
	public static boolean enabled;

	private static int[][] tracks;
	private static int currentBank;
	private static int currentTrack;
	private static String contentType;
	private static Player player;
	private static boolean pending;
	private static int playerCount = 0;

	public static final void setup(String contentType, int[][] tracks, int defaultTrack) {
		MusicPlayer.contentType = contentType;
		MusicPlayer.tracks = tracks;
		pending = true;
		currentBank = -1;
		currentTrack = -1;
		player = null;
	}

	private static final Player createPlayerById(int trackId, String extraExt) {
		return createPlayerByPath("/Music/" + trackId + ".mid", extraExt);
	}

	private static final Player createPlayerByPath(String path, String extraExt) {
		byte[] midiData = ResourceCache.readBytes(path, false, false);
		return createPlayerFromBytes(midiData, extraExt);
	}

	private static final Player createPlayerFromBytes(byte[] midiData, String extraExt) {
		if (midiData == null)
			return null;
		// A new player is refused while another is counted as open; stop lowers the count.
		if (playerCount > 0)
			return null;
		try {
			Player p = Manager.createPlayer(new ByteArrayInputStream(midiData), extraExt);
			p.realize();
			p.prefetch();
			playerCount++;
			return p;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final void stop() {
		pending = true;
		try {
			if (player != null) {
				try {
					player.stop();
					player.deallocate();
				} catch (Exception e) {
				}
				playerCount--;
				player.close();
				player = null;
			}
			currentBank = -1;
			currentTrack = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void pause() {
		pending = true;
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void resume() {
		if (!enabled || !pending || player == null)
			return;
		try {
			player.start();
			pending = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final void startTrack(int bankIndex, int trackId, int loopCount, boolean force) {
		if (!force && bankIndex == currentBank && trackId == currentTrack)
			return;
		stop();
		// The track is recorded before the player is created, so if loading fails, a later request
		// for the same track is skipped unless force is set.
		currentBank = bankIndex;
		currentTrack = trackId;
		player = createPlayerById(trackId, contentType);
		// A missing file or a refused creation leaves player null, and resume then does nothing.
		if (player != null)
			player.setLoopCount(loopCount);
		resume();
	}

	public static final void play(int bankIndex, int slotIndex, int loopCount, boolean force) {
		if (!enabled)
			return;
		startTrack(bankIndex, tracks[bankIndex][slotIndex], loopCount, force);
	}
}
