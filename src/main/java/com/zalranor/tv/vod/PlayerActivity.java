/*
 * Plays a list of "name,url" entries one at a time in a full-screen VideoView. It starts at the
 * index stored under "iNowPlayIndex" in the "vodcms" preferences and writes back each index it
 * starts. A playback error skips to the next entry, and running past the last entry finishes the
 * activity. When a video completes, the window picked by the "ptype" extra is asked for its next
 * episode and the player closes.
 */
package com.zalranor.tv.vod;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import java.util.ArrayList;

// the m3u8 player: plays the "name,url" entries that the portal window hands on
public class PlayerActivity extends AppCompatActivity {
    PlayerActivity mythis;
    VideoView mVideoView;
    ArrayList<String> aryVods;
    /**
     * Only one of myMain1 and myMain2 is set in onCreate, according to mMainType; the completion
     * listener reads the same one.
     */
    private newWindowActivity myMain1 = null;
    private QueryActivity myMain2 = null;
    private int mMainType = -1;
    int iNowPlayIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_player);

        Intent intent = getIntent();
        aryVods = intent.getStringArrayListExtra("mychannels");
        // With no "ptype" extra the default 1 applies, so the player reports back to the portal
        // window.
        mMainType = intent.getIntExtra("ptype",1);
        if(mMainType==1){
            myMain1 = newWindowActivity.getMain();
        }else{
            myMain2 = QueryActivity.getMain();
        }

        mythis = this;
        mVideoView = (VideoView) findViewById(R.id.video);
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // No bounds check is needed here, because playIndex finishes the activity once the
                // index reaches the list size.
                playIndex(iNowPlayIndex+1);
                return true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(mMainType==1){
                    myMain1.playNext();
                }else{
                    myMain2.playNext();
                }
                mythis.finish();
            }
        });
        // A stored index at or past the end finishes the player at once; with an empty list even
        // index 0 does.
        playIndex(getSharedPreferences("vodcms", MODE_PRIVATE).getInt("iNowPlayIndex",0));
    }

    // plays entry i and keeps its index; past the last entry nothing is left to play
    private void playIndex(int i){
        if(i>=aryVods.size()){
            finish();
            return;
        }
        iNowPlayIndex = i;
        // Saving before playing lets a new player built from the same intent resume at this entry.
        getSharedPreferences("vodcms", MODE_PRIVATE).edit().putInt("iNowPlayIndex",i).apply();
        String myVod = aryVods.get(i);
        mVideoView.setVideoURI(Uri.parse(myVod.substring(myVod.indexOf(",")+1)));
        mVideoView.start();
    }
}
