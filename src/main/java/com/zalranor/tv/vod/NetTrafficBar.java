/*
 * Shows the device's total received-data rate as text, refreshed about once a second while the
 * view is attached. onAttachedToWindow records a baseline from TrafficStats.getTotalRxBytes and
 * starts a ticker that displays the bytes received since the last tick in KB, resets the baseline
 * and reposts itself at the next whole second of uptime. onDetachedFromWindow stops the ticker.
 * mBitrate is static, so the latest reading is shared by all instances and read through
 * getBitrate.
 */
package com.zalranor.tv.vod;

import android.content.Context;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.text.DecimalFormat;

public class NetTrafficBar extends AppCompatTextView {
    private Context mContext;
    private Handler mHandler;
    private Runnable mTicker;
    /**
     * Both constructors call init, which replaces this pattern, so the "Bitrate:" format is the
     * one displayed.
     */
    private DecimalFormat mBitrateFormat = new DecimalFormat("D: 0.0 KB/s");

    public static Long mBitrate = 0L;
    private Long mBaseLine = 0L;
    private boolean mTickerStopped = false;

    public long getBitrate() {
        return mBitrate;
    }


    public NetTrafficBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public NetTrafficBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mBitrateFormat = new DecimalFormat("Bitrate: 0.0 KB/s");
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
            mTickerStopped = false;
            mHandler = new Handler();
            mBaseLine = TrafficStats.getTotalRxBytes();
            mTicker = new Runnable() {
                public void run() {
                    // Checked in case a run already queued gets past removeCallbacks after
                    // detaching.
                    if(mTickerStopped) return;
                    try {
                        // Integer division by 1024 drops the fraction: 153600 bytes gives 150,
                        // shown as "Bitrate: 150.0 KB/s".
                        mBitrate = (TrafficStats.getTotalRxBytes() - mBaseLine) / 1024;
                        setText(mBitrateFormat.format(mBitrate));
                        setTextColor(Color.WHITE);
                        mBaseLine = TrafficStats.getTotalRxBytes();
                        invalidate();
                        long now = SystemClock.uptimeMillis();
                        // Rounds up to the next whole second of uptime: 12345 gives 13000, and
                        // exactly 13000 gives 14000.
                        long next = now + (1000 - now % 1000);
                        mHandler.postAtTime(mTicker, next);
                    }
                    catch(Exception ex){
                        mBaseLine = TrafficStats.getTotalRxBytes();
                        invalidate();
                        long now = SystemClock.uptimeMillis();
                        long next = now + (1000 - now % 1000);
                        mHandler.postAtTime(mTicker, next);
                    }
                }
            };
            // The first run happens right after the baseline is taken, so the first figure shown
            // is close to zero.
            mTicker.run();
        }
        catch(Exception ex){
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        mHandler.removeCallbacks(mTicker);
    }
}
