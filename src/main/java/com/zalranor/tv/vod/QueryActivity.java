package com.zalranor.tv.vod;

import android.os.Bundle;

// the second portal window: players started with a ptype other than 1 move it on
public class QueryActivity extends newWindowActivity {
    private static QueryActivity main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so getMain() gives null until a QueryActivity has been
        // created.
        main = this;
    }

    public static QueryActivity getMain() {
        return main;
    }
}
