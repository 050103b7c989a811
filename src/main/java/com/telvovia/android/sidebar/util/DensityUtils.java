package com.telvovia.android.sidebar.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.telvovia.android.sidebar.Application;

public class DensityUtils {

    public static int dpToPx(int dp){
        Resources r = Application.getInstance().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // The scale is the logical density. Example: density 2 (320 dpi), so 10 dp becomes 20 px.
        return Math.round(dp* metrics.density);
    }
}
