/* Stand-in for the Xiaomi mediation SDK (not served): the settings of an ad load. */
package com.xiaomi.ad.mediation;

import android.view.ViewGroup;

public class MMAdConfig {
    public int viewWidth;
    public int viewHeight;
    /** The view that a template ad is put into. */
    public ViewGroup templateContainer;

    public void setTemplateContainer(ViewGroup container) {
        templateContainer = container;
    }
}
