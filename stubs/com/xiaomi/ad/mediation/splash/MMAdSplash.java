/*
 * Stand-in for the Xiaomi mediation SDK (not served): a splash ad, shown as a plain placeholder
 * view with the word "AD" over the activity for three seconds, then dismissed.
 */
package com.xiaomi.ad.mediation.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdSplash {
    public static final long SHOW_MILLIS = 3000;

    private final Activity activity;
    private final String adId;
    private Handler mainHandler;

    public interface SplashAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onError(MMAdError error);
    }

    public MMAdSplash(Activity activity, String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    public void onCreate() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Answers on the main looper: an error for an empty id, else the ad is shown and dismissed. */
    public void load(MMAdConfig config, final SplashAdInteractionListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adId)) {
                    listener.onError(new MMAdError(MMAdError.LOAD_NO_AD_ID, "", "empty ad id"));
                    return;
                }
                final TextView adView = new TextView(activity);
                adView.setText("AD");
                adView.setTextSize(48);
                adView.setGravity(Gravity.CENTER);
                adView.setTextColor(Color.WHITE);
                adView.setBackgroundColor(Color.rgb(0xF5, 0x7C, 0x00));
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked();
                    }
                });
                activity.addContentView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdShow();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        listener.onAdDismissed();
                    }
                }, SHOW_MILLIS);
            }
        });
    }
}
