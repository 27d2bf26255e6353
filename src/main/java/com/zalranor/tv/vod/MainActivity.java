package com.zalranor.tv.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// the launcher: opens the portal window on the portal URL setting, then closes
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, newWindowActivity.class);
        intent.putExtra("myNewUrl", getString(R.string.portal_url));
        startActivity(intent);
        // Finishing at once keeps the launcher off the back stack, so Back from the portal leaves
        // the app.
        finish();
    }
}
