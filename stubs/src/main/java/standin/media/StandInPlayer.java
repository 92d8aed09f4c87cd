/*
 * Stand-in for the phone's media player (JSR-135 Player with its VolumeControl and, for video, its
 * VideoControl), which MicroEmulator 2.0.4 lacks: javax.microedition.media.Manager hands one out
 * for every stream and locator. It goes through the JSR-135 states and tells its listeners when it
 * starts, stops, reaches the end of its media and closes. Its media time runs with the clock while
 * it is started; its duration comes from the data where the format fixes the rate (sampled sound
 * whose header gives rate and length, a MIDI sequence), else (a live locator, video) it plays until
 * stopped. It makes no sound: for the types MicroEmulator plays, MicroEmulator's own player plays
 * alongside. The volume level and mute, and the video's display mode, place, size, visibility and
 * full screen are kept; no video is drawn.
 */
package standin.media;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.microemu.MIDletBridge;

public class StandInPlayer implements Player, VolumeControl, VideoControl {

    private final Vector<PlayerListener> listeners = new Vector<>();
    private final String type;
    private final long duration;
    /** MicroEmulator's own player of the same data, or null. */
    private final Player sound;
    private int state = UNREALIZED;
    private int loops = 1;
    /** The media time when last started, stopped or set. */
    private long time;
    private long startedAt;
    /** Counts starts and stops, so that an end of media timed for an earlier run is dropped. */
    private int run;
    private int level = 100;
    private boolean muted;
    private int displayMode = -1;
    private Object display;
    private int x, y, width, height;
    private boolean visible, fullScreen;

    /** data is the whole stream, null for a live locator. */
    public StandInPlayer(String type, byte[] data, Player sound) {
        this.type = type;
        this.duration = data == null ? TIME_UNKNOWN : duration(data);
        this.sound = sound;
    }

    private static long duration(byte[] data) {
        try {
            return MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength();
        } catch (Exception e) {
            // not MIDI
        }
        try {
            AudioFileFormat f = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
            if (f.getFrameLength() > 0) {
                return (long) (f.getFrameLength() * 1e6 / f.getFormat().getFrameRate());
            }
        } catch (Exception e) {
            // no sampled sound either
        }
        return TIME_UNKNOWN;
    }

    public synchronized void realize() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        long from;
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            from = time;
            end(++run);
        }
        if (sound != null) {
            try {
                sound.start();
            } catch (Exception e) {
                // no sound
            }
        }
        fire(PlayerListener.STARTED, Long.valueOf(from));
    }

    /** Ends the media (or starts its next loop) when the clock reaches the duration in this run. */
    private void end(final int thisRun) {
        if (duration == TIME_UNKNOWN) {
            return;
        }
        final long millis = (duration - time) / 1000;
        Thread t = new Thread("stand-in player") {
            public void run() {
                try {
                    Thread.sleep(Math.max(0, millis));
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (StandInPlayer.this) {
                    if (run != thisRun) {
                        return;
                    }
                    if (loops != 1) {
                        loops = loops > 1 ? loops - 1 : loops;
                        time = 0;
                        startedAt = System.currentTimeMillis();
                        end(thisRun);
                        return;
                    }
                    state = PREFETCHED;
                    time = duration;
                    run++;
                }
                fire(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        long at;
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            at = time = getMediaTime();
            state = PREFETCHED;
            run++;
        }
        if (sound != null) {
            try {
                sound.stop();
            } catch (Exception e) {
                // no sound
            }
        }
        fire(PlayerListener.STOPPED, Long.valueOf(at));
    }

    public void deallocate() {
        stop();
        synchronized (this) {
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            run++;
        }
        if (sound != null) {
            sound.close();
        }
        MIDletBridge.removeMediaPlayer(this);
        fire(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) {
        time = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        if (state == STARTED) {
            end(++run);
        }
        if (sound != null) {
            try {
                sound.setMediaTime(time);
            } catch (Exception e) {
                // no sound
            }
        }
        return time;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return time;
        }
        long now = time + (System.currentTimeMillis() - startedAt) * 1000;
        return duration == TIME_UNKNOWN ? now : Math.min(now, duration);
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return type;
    }

    public synchronized void setLoopCount(int count) {
        loops = count;
        if (sound != null) {
            sound.setLoopCount(count);
        }
    }

    public void addPlayerListener(PlayerListener playerListener) {
        listeners.add(playerListener);
    }

    public void removePlayerListener(PlayerListener playerListener) {
        listeners.remove(playerListener);
    }

    private void fire(String event, Object data) {
        for (Object l : listeners.toArray()) {
            ((PlayerListener) l).playerUpdate(this, event, data);
        }
    }

    /** VolumeControl (by the short or the full name), and VideoControl for video. */
    public Control getControl(String controlType) {
        String name = controlType.substring(controlType.lastIndexOf('.') + 1);
        boolean video = type != null && type.startsWith("video/");
        return name.equals("VolumeControl") || name.equals("VideoControl") && video ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized Object initDisplayMode(int mode, Object arg) {
        displayMode = mode;
        display = arg;
        return null;
    }

    public synchronized void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public synchronized void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void setDisplayFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }
}
