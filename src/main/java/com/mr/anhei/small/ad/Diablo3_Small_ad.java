/*
 * Starts the Android app. onCreate builds the game view and sets it as the content, and onPause
 * and onResume pass the host's life cycle on to the game. The other methods let game code open
 * links and control ads. The static instance gives other code a way to reach the activity and its
 * vibrator.
 */
package com.mr.anhei.small.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;

import ads.AdService;
import app.game.GameMain;

/**
 * The program's start: Android creates this activity, which creates the game canvas and shows it.
 */
public class Diablo3_Small_ad extends Activity {
    public static Diablo3_Small_ad instance;
    public Vibrator vibrator;
    GameMain game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Android needs window features requested before setContentView, so the title bar is
        // removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        game = new GameMain();
        setContentView(game);
        // Focus goes to the game view so that key events reach it.
        game.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        game.hostPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        game.hostResumed();
    }

    public void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.i("openUrl", e.toString());
        }
    }

    public static void showAd() {
        AdService.showInterstitial();
    }

    public static void closeAds() {
        AdService.close();
    }

    public void showBanner() {
        AdService.setBanner(true);
    }

    public void hideBanner() {
        AdService.setBanner(false);
    }
}
