package com.sorrent.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.MainCanvas;

/**
 * The diner game: shows MainCanvas and keeps the best score of each level in the record store.
 */
public class GameMIDletDINER extends MIDlet {

    // QA switch: while set, # ends a level with the goal score and * with none
    public static boolean active = false;

    private static final String STORE = "DinerScores";

    private MainCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            loadScores();
            canvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.end();
        }
    }

    /**
     * Writes the best score and the passed flag of every level as one record.
     */
    public static void saveScores() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int a = 0; a < MainCanvas.bestScores.length; a++) {
                out.writeInt(MainCanvas.bestScores[a]);
                out.writeBoolean(MainCanvas.levelPassed[a]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadScores() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int a = 0; a < MainCanvas.bestScores.length; a++) {
                    MainCanvas.bestScores[a] = in.readInt();
                    MainCanvas.levelPassed[a] = in.readBoolean();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the text in lines no wider than width, breaking at spaces, with the current font.
     * Each line is drawn at x with the anchor; no text draws nothing.
     */
    public static void drawWrapped(Graphics g, String text, int x, int y, int width, int anchor) {
        if (text == null) {
            return;
        }
        Font font = g.getFont();
        String line = "";
        int a = 0;
        while (a < text.length()) {
            int space = text.indexOf(' ', a);
            if (space == -1) {
                space = text.length();
            }
            String word = text.substring(a, space);
            String longer = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.stringWidth(longer) > width) {
                g.drawString(line, x, y, anchor);
                y += font.getHeight();
                line = word;
            } else {
                line = longer;
            }
            a = space + 1;
        }
        if (line.length() > 0) {
            g.drawString(line, x, y, anchor);
        }
    }
}
