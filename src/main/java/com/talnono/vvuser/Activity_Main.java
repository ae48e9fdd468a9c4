package com.talnono.vvuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * The home and launcher. It stays single (singleTask), because several screens start it again
 * with a plain Intent, and it survives MyApplication.exit, which refreshes it with "mainRefresh".
 */
@ContentView(R.layout.activity_main)
public class Activity_Main extends ActivityBase {

    private final BroadcastReceiver mRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        registerReceiver(mRefresh, new IntentFilter("mainRefresh"));
        showState();
    }

    private void showState() {
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mRefresh);
        super.onDestroy();
    }
}
