/*
 * Hosts the game screen. On creation it registers itself in the shared MsbSdk as both the current
 * ad host and the main activity, so later native ads attach over it and post their dismissal back
 * to it.
 */
package com.evmevex.buin.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import celb.utils.MLog;

import com.welravel.xiaomisdk.MsbSdk;

/**
 * The main screen that the splash opens. The game runs here and attaches OuNativeAd; the game
 * itself is not part of this project.
 */
public class MyMainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the splash activity that MsbSdkManager.showSplashAd stored earlier, so ads
        // loaded from now on use this screen.
        MsbSdk.getInstance().activity = this;
        MsbSdk.getInstance().mainActivity = this;
        MLog.info("MyMainActivity", "onCreate");
    }
}
