/*
 * Stand-in for the Sprint handset media API interface com.sprintpcs.media.PlayerListener: told
 * when the clip that com.sprintpcs.media.Player plays starts, ends or stops.
 */
package com.sprintpcs.media;

public interface PlayerListener {

    void playerUpdate(int event, Object data);
}
