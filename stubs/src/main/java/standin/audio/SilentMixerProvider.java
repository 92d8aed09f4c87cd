/*
 * Stand-in for a phone's loudspeaker where the machine has no audio device (a server, CI, Xvfb):
 * a Java Sound mixer whose clips play in silence, in real time. A clip takes the whole sound,
 * runs for its length, reports its position, and tells its listeners when it starts and stops,
 * which is all MicroEmulator's sampled-audio player asks of an audio line. A source data line
 * (what Java's MIDI synthesizer, behind MicroEmulator's MIDI player, writes to) takes the sound
 * as fast as a loudspeaker would play it. Java Sound lists the JDK's own devices first, so a
 * machine with a real device plays through that one.
 */
package standin.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Java Sound asks this provider for its one mixer, which hands out a new SilentClip or
 * SilentSourceLine on each getLine call, both built on SilentLine's open flag and listener list. A
 * clip times a run with System.nanoTime and a daemon thread that sleeps for the rest of the sound,
 * then fires STOP unless a stop, reposition or restart has raised its run counter. A source line
 * counts written frames against frames played by the clock, and write blocks while more than a
 * buffer is queued.
 */
public class SilentMixerProvider extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Silent speaker", "phoneapps",
            "plays nothing, in real time", "1.0") { };

    private static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == INFO) {
            return MIXER;
        }
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }

    /** Gives clips and source data lines. */
    static class SilentMixer extends SilentLine implements Mixer {
        private static final Line.Info CLIP = new DataLine.Info(Clip.class, null);
        private static final Line.Info SOURCE = new DataLine.Info(SourceDataLine.class, null);

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {CLIP, SOURCE};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(Clip.class)
                    || info.getLineClass().isAssignableFrom(SilentSourceLine.class);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("only clips and source data lines: " + info);
            }
            return info.getLineClass().isAssignableFrom(Clip.class) ? new SilentClip() : new SilentSourceLine();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        /**
         * Gives no lines even while clips or source lines are open, unlike Java Sound, where this
         * lists the mixer's open source lines.
         */
        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** Open/close state, no controls and listeners. */
    static class SilentLine implements Line {
        final List<LineListener> listeners = new CopyOnWriteArrayList<>();
        volatile boolean open;

        public Line.Info getLineInfo() {
            return new Line.Info(getClass());
        }

        public void open() throws LineUnavailableException {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls");
        }

        public void addLineListener(LineListener listener) {
            listeners.add(listener);
        }

        public void removeLineListener(LineListener listener) {
            listeners.remove(listener);
        }

        void fire(LineEvent.Type type, long framePosition) {
            LineEvent event = new LineEvent(this, type, framePosition);
            for (LineListener l : listeners) {
                l.update(event);
            }
        }
    }

    /** Runs for the length of its sound from start() to its end or stop(). */
    static class SilentClip extends SilentLine implements Clip {
        private AudioFormat format;
        private int frames;
        private long startFrame;
        private long startedAt;
        private boolean running;
        private int run;

        public void open(AudioFormat format, byte[] data, int offset, int length) {
            this.format = format;
            this.frames = length / Math.max(1, format.getFrameSize());
            open = true;
            fire(LineEvent.Type.OPEN, 0);
        }

        public void open(AudioInputStream stream) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            open(stream.getFormat(), bytes.toByteArray(), 0, bytes.size());
        }

        private float rate() {
            return format != null && format.getFrameRate() > 0 ? format.getFrameRate() : 8000f;
        }

        public synchronized long getLongFramePosition() {
            if (!running) {
                return startFrame;
            }
            long elapsed = (long) ((System.nanoTime() - startedAt) / 1e9 * rate());
            return Math.min(frames, startFrame + elapsed);
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1e6 / rate());
        }

        public int getFrameLength() {
            return frames;
        }

        public long getMicrosecondLength() {
            return (long) (frames * 1e6 / rate());
        }

        public synchronized void setFramePosition(int frame) {
            boolean wasRunning = running;
            stopSilently();
            startFrame = Math.max(0, Math.min(frames, frame));
            if (wasRunning) {
                start();
            }
        }

        public void setMicrosecondPosition(long microseconds) {
            setFramePosition((int) (microseconds * rate() / 1e6));
        }

        public void setLoopPoints(int start, int end) {
        }

        /**
         * Plays once from the current position whatever the count, ignoring the loop points,
         * unlike Java Sound, where count more passes follow (without end for LOOP_CONTINUOUSLY).
         */
        public void loop(int count) {
            start();
        }

        public synchronized void start() {
            if (running || !open) {
                return;
            }
            running = true;
            startedAt = System.nanoTime();
            final int thisRun = ++run;
            final long millis = (long) ((frames - startFrame) * 1000 / rate());
            Thread end = new Thread("silent clip") {
                public void run() {
                    try {
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (SilentClip.this) {
                        if (!running || run != thisRun) {
                            return;
                        }
                        startFrame = frames;
                        running = false;
                    }
                    fire(LineEvent.Type.STOP, frames);
                }
            };
            end.setDaemon(true);
            end.start();
            fire(LineEvent.Type.START, startFrame);
        }

        private synchronized boolean stopSilently() {
            if (!running) {
                return false;
            }
            startFrame = getLongFramePosition();
            running = false;
            run++;
            return true;
        }

        public void stop() {
            if (stopSilently()) {
                fire(LineEvent.Type.STOP, startFrame);
            }
        }

        public void close() {
            stopSilently();
            if (open) {
                open = false;
                fire(LineEvent.Type.CLOSE, startFrame);
            }
        }

        /**
         * Returns at once, unlike Java Sound, where drain blocks until the queued sound has
         * played.
         */
        public void drain() {
        }

        public void flush() {
        }

        public synchronized boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return isRunning();
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return frames * (format != null ? format.getFrameSize() : 1);
        }

        public int available() {
            return 0;
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }

    /** Drops what is written, taking it no faster than it plays: a buffer ahead of the position. */
    static class SilentSourceLine extends SilentLine implements SourceDataLine {
        private AudioFormat format;
        private int bufferSize;
        private long written;
        private long startFrame;
        private long startedAt;
        private volatile boolean running;

        /**
         * Neither open, start, stop nor close on this line tells its listeners, unlike Java
         * Sound's lines, which send OPEN, START, STOP and CLOSE events.
         */
        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() / 2 * format.getFrameSize();
            open = true;
        }

        public void open(AudioFormat format) {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        public int write(byte[] b, int off, int len) {
            synchronized (this) {
                written += len / format.getFrameSize();
            }
            for (long over; open && (over = queued() - bufferSize / format.getFrameSize()) > 0; ) {
                try {
                    Thread.sleep(running ? 1 + over * 1000 / (long) format.getFrameRate() : 10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return len;
        }

        /** Frames written and not played yet. */
        private synchronized long queued() {
            return written - getLongFramePosition();
        }

        public synchronized long getLongFramePosition() {
            long played = running ? (long) ((System.nanoTime() - startedAt) / 1e9 * format.getFrameRate()) : 0;
            return Math.min(written, startFrame + played);
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
        }

        public synchronized void start() {
            if (!running) {
                startedAt = System.nanoTime();
                running = true;
            }
        }

        public synchronized void stop() {
            startFrame = getLongFramePosition();
            running = false;
        }

        public void close() {
            stop();
            open = false;
        }

        public void drain() {
            while (open && running && getLongFramePosition() < written) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public synchronized void flush() {
            startFrame = getLongFramePosition();
            startedAt = System.nanoTime();
            written = startFrame;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public int available() {
            return (int) Math.max(0, bufferSize - queued() * format.getFrameSize());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
