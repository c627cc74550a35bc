/*
 * Keeps ad-timing state in the app's default shared preferences: a first-shown flag, the creation
 * time and the last-shown time, both in epoch milliseconds. Each setter commits synchronously, so
 * a read later in the same run sees the new value.
 */
package com.GarneVan;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

public class AdPrefs {
 
 public static boolean isFirstShown(Context context) { 
     SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
     return settings.getBoolean("firstShown", false);
 } 
 
 public static void setFirstShown(Context context, boolean shown) { 
     SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
     SharedPreferences.Editor editor = settings.edit();
     editor.putBoolean("firstShown", shown);
     editor.commit();
 } 
 
 public static Long getTimeCreated(Context context) { 
     SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
     // Returns 0 until saveTimeCreated runs; this key must match the one written there.
     return settings.getLong("timaCreated", 0L);
 } 
 
 public static Long getLastShown(Context context) { 
     SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
     // Returns 0 until setLastShown has run once.
     return settings.getLong("lastShown", 0L);
 }
 
 public static void setLastShown(Date time, Context context) { 
     SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
     SharedPreferences.Editor editor = settings.edit();
     editor.putLong("lastShown", time.getTime());
     editor.commit();
 } 
 
 /**
  * Overwrites any earlier value, so calling it again restarts the wait before the first ad.
  */
 public static void saveTimeCreated(Context context) { 
 	Date time = new Date(System.currentTimeMillis());
     SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
     SharedPreferences.Editor editor = settings.edit();
     editor.putLong("timaCreated", time.getTime());
     editor.commit();
     Log.d("FirstCreated Time",""+time.getTime());
 } 
 
}
