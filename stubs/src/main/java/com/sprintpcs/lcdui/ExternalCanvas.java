/*
 * Stand-in for the Sprint handset API class com.sprintpcs.lcdui.ExternalCanvas: a Canvas that a
 * flip phone can also show on its outer display. MicroEmulator has one display, so it is a plain
 * Canvas.
 */
package com.sprintpcs.lcdui;

import javax.microedition.lcdui.Canvas;

public abstract class ExternalCanvas extends Canvas {
}
