/*
 * Hosts a WebView page for browsing and playing videos, loading the URL passed in the intent extra
 * "myNewUrl" and registering this activity under the name "app" so page scripts can call check,
 * saveIndex, getIndex and playvideo. playvideo hands playback to youtubePlayerActivity or
 * PlayerActivity. youtubePlayerActivity reaches back through the static getMain reference to call
 * playNext, which runs the page's playbyep function with the next episode index. Watch positions
 * are kept in the "vodcms" preferences under "mysave" as a string of "#id,index" entries, written
 * by saveIndex and read by getIndex. The field iNowPlayIndex is shared between saveIndex, which
 * sets it, and playNext, which advances it.
 */
package com.zalranor.tv.vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class newWindowActivity extends AppCompatActivity {
    /**
     * Last vodid given to playvideo; it starts at 0, so the first call with a nonzero id counts as
     * a change of title.
     */
    int old_vodid;
    String mMac;
    ConstraintLayout mMainlayout;
    /**
     * Rebuilt on each non-YouTube playvideo call, with one "name,url" entry per m3u8 part.
     */
    ArrayList<String> aryVods = new ArrayList<String>();
    /**
     * Set in onCreate and returned by getMain, so it refers to the most recently created instance;
     * youtubePlayerActivity uses it to call playNext.
     */
    private static newWindowActivity main;
    WebView webView;
    AppCompatActivity myThis;
    /**
     * Stays -1 until saveIndex sets it. playNext increments it before use, so a call while it is
     * -1 sends episode 0.
     */
    int iNowPlayIndex = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before setContentView, because requestWindowFeature is rejected by Android once
        // content has been added.
        setFullScreen();
        setContentView(R.layout.activity_new_window);
        mMainlayout = (ConstraintLayout)findViewById(R.id.activity_new_window);
        mMac = Function.getMacAddr();
        myThis = this;
        main = this;

        String newUrl = getIntent().getStringExtra("myNewUrl");
        loadMainPage(newUrl);
        Function.checkVersion(this, getString(R.string.version_url), getString(R.string.apk_url));
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    public static newWindowActivity getMain() {
        return main;
    }
    /**
     * Needs webView from onCreate; for example, after saveIndex(…, 3) it runs
     * javascript:playbyep(4); in the page.
     */
    public void playNext(){
        iNowPlayIndex+=1;
        webView.loadUrl("javascript:playbyep("+iNowPlayIndex+");");
    }

    private void setFullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            View decorView = getWindow().getDecorView();
            // Whenever the FULLSCREEN bit clears, for example when the system bars are revealed,
            // the full immersive flag set is applied again.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN)==0){
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void hideKeyBoard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard: it shows it when hidden and hides it when shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }


    private void loadMainPage(String goUrl){
        webView = (WebView) findViewById(R.id.vodmain);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new myWebClient());
        webView.setWebChromeClient(new WebChromeClient());

        webView.loadUrl(goUrl);
        webSettings.setJavaScriptEnabled(true);
        // Only methods marked @JavascriptInterface are callable from the page as app.<method>.
        webView.addJavascriptInterface(this,"app");
    }

    class myWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the bridge is for the portal's own pages: a page on another host is not loaded
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getString(R.string.portal_url)).getHost())) return true;
            view.loadUrl(url);
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isKeyDown = (event.getAction() == KeyEvent.ACTION_DOWN);
        if (isKeyDown && event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_UNKNOWN) {
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Closes the activity when the page-supplied value differs from the one read by
     * Function.getMacAddr in onCreate, including when the page passes null.
     */
    @JavascriptInterface
    public void check(String myMac){
        if(!TextUtils.equals(myMac, mMac)){
            myThis.finish();
        }
    }

    @JavascriptInterface
    public void saveIndex(int vodid,int vodindex){
        iNowPlayIndex = vodindex;
        SharedPreferences prefs = getSharedPreferences("vodcms", MODE_PRIVATE);
        String sMysave =  prefs.getString("mysave","");
        String newSave = "";
        if (sMysave.isEmpty()){
            newSave = "#"+vodid+","+vodindex;
        }else{
            // Splitting at '#' leaves an empty ss[0] before the first entry, which is why the
            // loops begin at index 1 or 2.
            String[] ss = sMysave.split("#");
            // The leading '#' and trailing ',' make the match exact: id 12 does not match
            // "#123,4".
            if (sMysave.indexOf("#"+vodid+",")>-1){
                for(int i=1;i<ss.length;i++){
                    if(ss[i].startsWith(vodid+",")){
                        newSave +="#"+vodid+","+vodindex;
                    }else{
                        newSave +="#"+ss[i];
                    }
                }
            }else{
                // ss.length counts the empty ss[0], so the list is capped at 99 entries. At 99
                // entries ss.length is 100, so ss[1] is dropped before appending, and the count
                // stays at 99.
                if(ss.length<100){
                    newSave = sMysave+"#"+vodid+","+vodindex;
                }else{
                    // drop the oldest entry (ss[0] is the empty part before the first '#')
                    for(int i=2;i<ss.length;i++){
                        newSave +="#"+ss[i];
                    }
                    newSave = newSave+"#"+vodid+","+vodindex;
                }
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("mysave",newSave);
        editor.apply();
    }

    @JavascriptInterface
    public int getIndex(String vodid){
        SharedPreferences prefs = getSharedPreferences("vodcms", MODE_PRIVATE);
        String sMysave =  prefs.getString("mysave","");
        if (sMysave.indexOf("#"+vodid+",")>-1){
            String[] ss = sMysave.split("#");
            for(int i=0;i<ss.length;i++){
                if(ss[i].startsWith(vodid+",")){
                    String[] tempss = ss[i].split(",");
                    return Integer.parseInt(tempss[1]);
                }
            }
        }
        return 0;
    }

    @JavascriptInterface
    public void playvideo(int vodid,String myuri){
        if(myuri.indexOf("youtu")>1){
            Intent intent = new Intent(this,youtubePlayerActivity.class);
            // No "ptype" extra is put here, so youtubePlayerActivity falls back to 1 and returns
            // to this activity through getMain.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            String[] strT = myuri.trim().replace("$","#").replace("https://youtu.be/","").replace("https://www.youtube.com/watch?v=","").replace("&","#").replace("?","#").split("#");
            intent.putExtra("mychannels",strT[1]);
            startActivity(intent);
        }else{
            String movies = myuri.replace("$$$","###");
            aryVods.clear();
            // This resets a stored preference named "iNowPlayIndex", which is separate from the
            // field of the same name, whenever a different title is played.
            if (vodid!=old_vodid){
                SharedPreferences prefs = getSharedPreferences("vodcms", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("iNowPlayIndex",0);
                editor.apply();
                old_vodid = vodid;
            }
            String[] myMovs= movies.split("###");
            for(int i=0;i<myMovs.length;i++){
                String myMov = myMovs[i];
                if(myMov.indexOf("m3u8")>-1){
                    String myVod = myMov.replace("$", ",");
                    aryVods.add(myVod);
                }
            }
            Intent intent = new Intent(this,PlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ptype",1);
            intent.putExtra("mychannels",aryVods);
            startActivity(intent);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

}
