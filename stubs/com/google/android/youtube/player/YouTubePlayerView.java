// Stand-in for the YouTube player service's library, which no registry here serves:
// the view that hands a StandInPlayer to its listener. It shows nothing and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Always succeeds, unlike the real service.
        listener.onInitializationSuccess(this, new StandInPlayer(), false);
    }
}
