/*
 * MicroEmulator 2.0.4's Manager, mended, on the class path before MicroEmulator's own: it made a
 * player for WAV, AU, MP3 and MIDI streams only (every other type and every locator got null), it
 * handed out a player for a stream its player could not read, and its players gave no controls
 * and went through no JSR-135 states or events. Every player it hands out now is the phone's
 * player stand-in, standin.media.StandInPlayer; for the types MicroEmulator plays, its own player
 * opens the stream (a MediaException where it cannot, as on the phone) and plays the sound.
 */
/*
 *  MicroEmulator
 *  Copyright (C) 2006 Bartek Teodorczyk <barteo@barteo.net>
 *
 *  It is licensed under the following two licenses as alternatives:
 *    1. GNU Lesser General Public License (the "LGPL") version 2.1 or any newer version
 *    2. Apache License (the "AL") Version 2.0
 *
 *  You may not use this file except in compliance with at least one of
 *  the above two licenses.
 *
 *  You may obtain a copy of the LGPL at
 *      http://www.gnu.org/licenses/old-licenses/lgpl-2.1.txt
 *
 *  You may obtain a copy of the AL at
 *      http://www.apache.org/licenses/LICENSE-2.0
 *
 *  Unless required by applicable law or agreed to in writing, software
 *  distributed under the License is distributed on an "AS IS" BASIS,
 *  WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
 *  See the LGPL or the AL for the specific language governing permissions and
 *  limitations.
 *  
 *  Contributor(s):
 *    Travis Berthelot
 */

package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import standin.media.StandInPlayer;

public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	public static String[] getSupportedContentTypes(String protocol) 
	{
		// TODO
		return new String[0];
	}

	public static String[] getSupportedProtocols(String content_type) 
	{
		// TODO
		return new String[0];
	}

	public static Player createPlayer(String locator) 
			throws IOException, MediaException 
	{
		// the phone tells video by the locator's file name (or by the server's content type)
		String path = locator.indexOf('?') < 0 ? locator : locator.substring(0, locator.indexOf('?'));
		String type = path.endsWith(".3gp") || path.endsWith(".3g2") ? "video/3gpp"
				: path.endsWith(".mp4") ? "video/mp4" : null;
		if (locator.startsWith("http:") || locator.startsWith("https:")) {
			URLConnection connection = new URL(locator).openConnection();
			InputStream stream = connection.getInputStream();
			return player(read(stream), type != null ? type : connection.getContentType());
		}
		// a live stream (rtsp): no data of known length, so it plays until stopped
		return player(null, type);
	}

	public static Player createPlayer(InputStream stream, String type)
			throws IOException, MediaException 
	{
		return player(read(stream), type);
	}

	private static Player player(byte[] data, String type)
			throws MediaException 
	{
		Player sound = null;
		boolean opened = true;
		if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
			SampledAudioPlayer audPlayer = new SampledAudioPlayer();
			opened = audPlayer.open(new ByteArrayInputStream(data), type);
			sound = audPlayer;
		} else if ("audio/midi".equals(type)) {
			MidiAudioPlayer midiPlayer = new MidiAudioPlayer();
			opened = midiPlayer.open(new ByteArrayInputStream(data), type);
			sound = midiPlayer;
		}
		if (!opened) {
			sound.close();
			throw new MediaException("cannot open this " + type + " stream");
		}
		Player player = new StandInPlayer(type, data, sound);
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	private static byte[] read(InputStream stream) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = stream.read(buf)) > 0; ) {
			data.write(buf, 0, n);
		}
		return data.toByteArray();
	}

	private static final PCTone pcTone = new PCTone();

	public synchronized static void playTone(int frequency, int time, int volume)
			throws MediaException 
	{
		pcTone.play(frequency, time, volume);
	}

}
