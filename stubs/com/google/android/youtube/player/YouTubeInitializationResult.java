// Stand-in for the YouTube player service's library, which no registry here serves:
// why the player could not be initialized.
package com.google.android.youtube.player;

/**
 * The real enum has more values.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
