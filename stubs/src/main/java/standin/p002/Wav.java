/*
 * Renders the ringtone mixer's (part 002) musical parts to sound for its stand-in server. A part
 * is a pattern of eight steps, each a frequency in Hz or 0 for a rest ("220;0;330;0;..."); a
 * mix plays the patterns of its parts together, twice, with steps the faster the higher the tempo
 * (25 to 100), as an 8 kHz 8-bit mono WAV.
 */
package standin.p002;

import java.io.ByteArrayOutputStream;
import java.util.List;

final class Wav {

    private static final int RATE = 8000;

    static byte[] mix(List<String> patterns, int tempo) {
        int step = RATE * 60 / (2 * (60 + tempo));
        double[] sum = new double[16 * step];
        for (String pattern : patterns) {
            String[] notes = pattern.split(";");
            for (int s = 0; s < 16; s++) {
                double hz = Double.parseDouble(notes[s % notes.length]);
                for (int i = 0; hz > 0 && i < step; i++) {
                    // each note fades out over its step
                    sum[s * step + i] += Math.sin(2 * Math.PI * hz * i / RATE) * (step - i) / step;
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(), 0, 4);
        int32(out, 36 + sum.length);
        out.write("WAVEfmt ".getBytes(), 0, 8);
        int32(out, 16);
        int16(out, 1);
        int16(out, 1);
        int32(out, RATE);
        int32(out, RATE);
        int16(out, 1);
        int16(out, 8);
        out.write("data".getBytes(), 0, 4);
        int32(out, sum.length);
        for (double v : sum) {
            out.write(128 + (int) Math.round(120 * v / patterns.size()));
        }
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        int16(out, v);
        int16(out, v >> 16);
    }

    private static void int16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }
}
