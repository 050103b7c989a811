/*
 * Builds a readable device name from the build manufacturer and model, capitalizing the first
 * letter of whichever string leads the result.
 */
package com.telvovia.android.sidebar.util;

import android.os.Build;

/**
 * Device attributes helper, i.e. human readable device model.
 */
public class DeviceInfo {
	
	public static String getPhoneModel() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // The check is case-sensitive: "samsung" with model "SM-G900" gives "Samsung SM-G900",
	    // while a model that already begins with the manufacturer is returned alone.
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model);
	    } else {
	        return capitalize(manufacturer) + " " + model;
	    }
	}

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    } 
}
