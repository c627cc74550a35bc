/*
 * Sets up app-wide state when the process starts: it restores a saved interface language, builds
 * one shared ad request (tagged with the device's best last known location if there is one), and
 * loads a single interstitial that reloads after each close. onCreate stores the static instance,
 * so getInstance returns null before it runs. Banner views are made on demand and reuse the shared
 * request. setLanguage saves and applies a language, and onConfigurationChanged reapplies it after
 * system changes.
 */
package com.GarneVan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ayrail.status.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;

public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();
	
	private String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID"; 

	private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"; 
	
	private String secondaryAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"; 
	/**
	 * The singleton of the application object.
	 */
	private static AppController instance;

	/**
	 * The adRequest of the application object.
	 */
	private AdRequest adRequest;

	/**
	 * The location manager object.
	 */
	private LocationManager locationManager;
	
	/**
	 * Stays null until setLanguage applies a non-empty language that differs from the current one.
	 * While it is null, onConfigurationChanged leaves the system locale alone.
	 */
	private Locale locale = null;

    /**
     * Returns null if called before onCreate has stored the instance.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }
    
    @Override
    public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		// A configuration change such as rotation delivers the device locale, so the chosen locale
		// is put on a copy of it and pushed back into the resources.
		if (this.locale != null)
		{
			Locale.setDefault(this.locale);
			Configuration configuration = new Configuration(config);
			configuration.locale = this.locale;
			getBaseContext().getResources().updateConfiguration(configuration,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}
    
	/**
	 * Called when the application is created. 
	 */
	@Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
        	
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty default means no language was saved, and setLanguage then changes nothing.
		String lang = preferences.getString(getString(R.string.locale_lang), "");
		setLanguage(lang);
		
        Log.d("Application created","hh");
        
        // The location only adds targeting to the request; without a fix the request is built
        // plainly.
        Location location = getBestLocation(this);
        if (location != null) {
        	adRequest = new AdRequest.Builder()
            .setLocation(location)
            .build();
        	Log.d("got location YO!!","YOYo");
        }
        else {
        	adRequest = new AdRequest.Builder().build();
            Log.d("No location found!!",":(");
        }
        
        interstitial = new InterstitialAd(this);
        // Set the ad unit ID for the interstitial
        interstitial.setAdUnitId(interstitialAdUnitId);
        // Load ads into Interstitials
        interstitial.loadAd(adRequest);
        // After each close the same interstitial loads a new ad with the shared request, so
        // another one can be ready next time.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
              interstitial.loadAd(adRequest);
            }
          });
    }
	public void setLanguage(String lang)
	{
		Resources resources = this.getBaseContext().getResources();
		Configuration configuration = resources.getConfiguration();
		// With lang "fr" and a current language of "en", the choice is saved and applied. With
		// "en" or "", nothing is saved or changed.
		if(!"".equals(lang) && !configuration.locale.getLanguage().equals(lang))
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(getString(R.string.locale_lang), lang);
			// commit writes synchronously, so the choice is stored before the locale is switched.
			editor.commit();
			this.locale = new Locale(lang);
			Locale.setDefault(this.locale);
			Configuration conf = new Configuration(configuration);
			conf.locale = this.locale;
			this.getBaseContext().getResources()
					.updateConfiguration(conf,
							this.getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	/**
	 * The interstitial object intially loaded in the application. 
	 */
	private InterstitialAd interstitial;

	/**
	 * Creates a banner ad view for the given context.
	 */
	public AdView getBannerAd(Context context) {
		return createBannerAd(context);
	}
	
	/**
	 * Among enabled providers, picks the last known fix with the smallest accuracy radius; for
	 * example, a fix at 8 m beats one at 40 m. Returns null if no provider has a fix, and keeps
	 * the manager in the locationManager field.
	 */
	private Location getBestLocation(Context context) {
	    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    
	    List<String> providers = locationManager.getProviders(true);
	    Location bestLocation = null;
	    for (String provider : providers) {
	        Location l = locationManager.getLastKnownLocation(provider);
	        if (l == null) {
	            continue;
	        }
	        if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
	            bestLocation = l;
	        }
	    }
	    return bestLocation;
	}
	
	/**
	 * The method called to get the shared instance of Interstitial
	 */
	public InterstitialAd getInterstitial() {
		return interstitial;
	}

	/**
	 * Loads a new interstitial ad with the shared request.
	 */
	public void showInterstitial() {
        // Starts a new load on the shared interstitial using the shared request.
        interstitial.loadAd(adRequest);
	}

	/**
	 * Returns the shared ad request.
	 */
	public AdRequest getAdRequest() {
		return adRequest;
	}
	
	/**
	 * Each call makes a new SMART_BANNER view, so adRequest must already have been built in
	 * onCreate.
	 */
	private AdView createBannerAd(Context context) {
		AdView bannerAdView =  new AdView(context);
		bannerAdView.setAdUnitId(bannerAdUnitId);
		bannerAdView.setAdSize(AdSize.SMART_BANNER);
		bannerAdView.loadAd(adRequest);
		return bannerAdView;
	}
	
	
	
	
}
