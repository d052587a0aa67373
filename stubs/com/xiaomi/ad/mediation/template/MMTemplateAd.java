/*
 * Stand-in for the Xiaomi mediation SDK (not served): a loaded template ad, shown as a plain
 * placeholder view with the word "AD" in the template container.
 */
package com.xiaomi.ad.mediation.template;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdError;

public class MMTemplateAd {
    private final ViewGroup container;
    private final TextView adView;

    public interface TemplateAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onError(MMAdError error);
    }

    MMTemplateAd(Context context, ViewGroup container) {
        this.container = container;
        adView = new TextView(context);
        adView.setText("AD");
        adView.setGravity(Gravity.CENTER);
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.rgb(0xF5, 0x7C, 0x00));
    }

    public void showAd(final TemplateAdInteractionListener listener) {
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        listener.onAdShow();
    }

    /** The network that filled this ad. */
    public String getDspName() {
        return "mimo";
    }

    public void destroy() {
        container.removeView(adView);
    }
}
