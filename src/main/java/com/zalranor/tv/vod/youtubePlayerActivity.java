/*
 * Plays a single YouTube video full screen, taking the video id from the "mychannels" extra. The
 * D-pad left and right keys seek 30 seconds. When the video ends, playNext is called on either
 * newWindowActivity or QueryActivity, chosen by the "ptype" extra, and this activity finishes.
 * Player controls are shown for 5 seconds after start and after each seek through delayed
 * runnables on one Handler, which onDestroy clears.
 */
package com.zalranor.tv.vod;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class youtubePlayerActivity extends YouTubeBaseActivity{
    youtubePlayerActivity mythis;
    YouTubePlayerView youTubePlayerView;
    /**
     * Stays null until initialization succeeds; dispatchKeyEvent checks for null, so keys pressed
     * earlier fall through to the default handling.
     */
    YouTubePlayer myPlayer;
    Handler handler = new Handler();
    private  newWindowActivity myMain1 = null;
    private QueryActivity myMain2 = null;
    /**
     * A value of 1 selects newWindowActivity and any other value selects QueryActivity. It
     * defaults to 1 when the extra is absent.
     */
    private  int mMainType = -1;
    String inVod ="";
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isKeyDown = (event.getAction() == KeyEvent.ACTION_DOWN);
        // Only the first key-down with a repeat count of 0 seeks, so holding a key down does not
        // keep skipping.
        if (isKeyDown && event.getRepeatCount() == 0 && myPlayer != null) {
            if (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
                myPlayer.pause();
                int mp=myPlayer.getCurrentTimeMillis();
                // For example, at 65000 ms a right press seeks to 95000 ms.
                mp=mp+30*1000;
                myPlayer.seekToMillis(mp);
                myPlayer.play();
                // Controls appear, and a runnable switches back to chromeless 5000 ms later. Each
                // press posts another runnable without cancelling the earlier ones.
                myPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        myPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                    }
                },5000);
                return true;
            }else if (keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
                myPlayer.pause();
                int mp=myPlayer.getCurrentTimeMillis();
                mp=mp-30*1000;
                // Clamps at the start: at 12000 ms, 12000 − 30000 = −18000, so playback seeks to
                // 0.
                if (mp<0){mp=0;}
                myPlayer.seekToMillis(mp);
                myPlayer.play();
                myPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        myPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                    }
                },5000);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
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


        setContentView(R.layout.activity_youtube_player);

        Intent intent = getIntent();
        inVod = intent.getStringExtra("mychannels");
        mMainType = intent.getIntExtra("ptype",1);
        // Gets the caller through its static getMain, which is whichever instance of that activity
        // was created most recently.
        if(mMainType==1){
            myMain1 = newWindowActivity.getMain();
        }else{
            myMain2 = QueryActivity.getMain();
        }

        mythis = this;
        youTubePlayerView = findViewById(R.id.player);
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY",new YouTubePlayer.OnInitializedListener(){
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,boolean b){
                myPlayer=youTubePlayer;
                youTubePlayer.loadVideo(inVod);
                myPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        myPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                    }
                },5000);
                youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onLoaded(String s) {

                    }

                    @Override
                    public void onAdStarted() {

                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoEnded() {
                        // playNext advances the caller's episode index and asks its page to play
                        // it; this player then closes.
                        if(mMainType==1){
                            myMain1.playNext();
                        }else{
                            myMain2.playNext();
                        }
                        mythis.finish();

                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {

                    }
                });
            }
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult){
                String strErr=youTubeInitializationResult.toString();
                // Shows the initialization result as a long toast; the activity stays open without
                // a player.
                Toast.makeText(youtubePlayerActivity.this,strErr,Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable, so none of the delayed style changes can
        // run after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
