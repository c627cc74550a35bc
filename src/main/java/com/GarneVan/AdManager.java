/*
 * Decides when to show a full-screen interstitial ad, and passes banner, interstitial and
 * ad-request lookups through to the AppController singleton. showAdIfDue reads its two wait times
 * from a private preference file. It reads the timestamps and the first-shown flag from AdPrefs,
 * so AdPrefs.saveTimeCreated must run before the first wait can count from launch.
 */
package com.GarneVan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class AdManager {
	private InterstitialAd interstitial;
	
	public AdManager()
    {
		// Fetched once per AdManager; showAdIfDue always checks and shows this instance.
		interstitial = AppController.getInstance().getInterstitial();
    }
	
	
	
    protected AdView getAdView(Context c)
    {
    	return (AppController.getInstance().getBannerAd(c));
    }
    
    protected InterstitialAd getInterstitial(Context c)
    {
    	return (AppController.getInstance().getInterstitial());
    }
    
    public AdRequest getAdRequest()
    {
    	return (AppController.getInstance().getAdRequest());
    }
    
    protected void showAdIfDue(Context context)
    {
    	// Until the ad has loaded, nothing is shown and no timestamp changes.
    	if (interstitial.isLoaded()) { 
    		  Date initialDate = new Date(System.currentTimeMillis());
    		  SharedPreferences prefs = context.getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
				
    		  if(!AdPrefs.isFirstShown(context))
    		  {
    	    	// Seconds since the first launch
    	    	if((initialDate.getTime() - AdPrefs.getTimeCreated(context))/1000 > prefs.getInt("ad1_time", 40))
	    		{
	    			
	    			interstitial.show();
	    			AdPrefs.setFirstShown(context, true);
	    			AdPrefs.setLastShown(initialDate, context);
	    			Log.d("FirstShwon time",""+initialDate.getTime());
	    			AppController.getInstance().showInterstitial();
	    		}
    		  }
    		  else {
    				
    	    		// Seconds since the last ad was shown
    	    		if((initialDate.getTime() - AdPrefs.getLastShown(context))/1000 > prefs.getInt("ad2_time", 80))
    	    		{
    	    			interstitial.show();
    	    			AdPrefs.setLastShown(initialDate, context);  
    	    			Log.d("NextShwon time",""+initialDate.getTime());
    	    		}
    			}
				}
    	
    }
    
	
}
