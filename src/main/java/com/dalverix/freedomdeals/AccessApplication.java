/*
 * Sets up app-wide analytics when the process starts: it touches the Analytics singleton, then
 * turns off Flurry logging and starts Flurry with the key from resources.
 */
package com.dalverix.freedomdeals;

import android.app.Application;

import com.dalverix.freedomdeals.utils.Analytics;
import com.flurry.android.FlurryAgent;

public class AccessApplication
    extends Application
{
    public void onCreate()
    {
        super.onCreate();

        Analytics.getInstance();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init( this, getString( R.string.flurry_api_key ) );
    }
}
