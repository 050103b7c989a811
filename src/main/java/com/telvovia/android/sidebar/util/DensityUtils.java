package com.telvovia.android.sidebar.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.telvovia.android.sidebar.Application;

public class DensityUtils {

    public static int dpToPx(int dp){
        Resources r = Application.getInstance().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // The scale comes from xdpi, the physical horizontal density, not the logical density
        // bucket. Example: xdpi 320 gives 320/160 = 2, so 10 dp becomes 20 px.
        int px = Math.round(dp* (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
}
