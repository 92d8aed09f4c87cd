/*
 * A Node with kind 2 that carries a track index and an optional start frame; mediaTime,
 * repeatCount and videoControl start at zero or null.
 */
package unnamed;

import javax.microedition.media.control.VideoControl;

public final class VideoTrack extends Node {
	public int trackIndex;
	public int startFrame = 0;
	public long mediaTime = 0L;
	public int repeatCount = 0;
	public VideoControl videoControl = null;

	public VideoTrack(int track) {
		this.kind = 2;
		this.trackIndex = track;
	}

	public VideoTrack(int track, int frame) {
		this.kind = 2;
		this.trackIndex = track;
		this.startFrame = frame;
	}
}
