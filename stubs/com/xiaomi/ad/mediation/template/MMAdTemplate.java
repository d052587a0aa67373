/*
 * Stand-in for the Xiaomi mediation SDK (not served): loads template ads. No network is asked:
 * any id other than an empty one is filled by the "mimo" network with one placeholder ad.
 */
package com.xiaomi.ad.mediation.template;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdTemplate {
    private final Context context;
    private final String adId;
    private Handler mainHandler;

    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> list);

        void onTemplateAdLoadError(MMAdError error);
    }

    public MMAdTemplate(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    public void onCreate() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Answers on the main looper: an error for an empty id, else one ad. */
    public void load(final MMAdConfig config, final TemplateAdListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adId)) {
                    listener.onTemplateAdLoadError(
                            new MMAdError(MMAdError.LOAD_NO_AD_ID, "", "empty ad id"));
                } else {
                    listener.onTemplateAdLoaded(
                            Collections.singletonList(new MMTemplateAd(context, config.templateContainer)));
                }
            }
        });
    }
}
