/*
 * Opens a store page named by a string resource, choosing the store at run time: the Amazon and
 * alternate-store branches return early, and otherwise Play Store links are built. Successful
 * paths pass an app URL and a web URL to StoreIntentHelper.openUrl.
 */
package com.mivorio.dev677982.app698301;

import android.content.Context;
import android.widget.Toast;

public class Market151457 {
	public void runIntent(Context c)
    {
        String sublink = c.getApplicationContext().getResources().getString(R.string.Market151457_sublink);
        
        if (StoreIntentHelper.isAmazonStore())
        {
        	String asin = StoreIntentHelper.extractAppId(sublink);
        	// An empty extracted ID means there is no usable Amazon link, so a short toast is
        	// shown instead.
        	if(asin.length()>0) {
        		String amazonAppUrl ="amzn://apps/";
        		amazonAppUrl +=asin;
        		String amazonWebUrl ="http://www.amazon.com/gp/mas/dl/";
        		amazonWebUrl+=asin;
        		StoreIntentHelper.openUrl(c, amazonAppUrl, amazonWebUrl);
        	} else {
        		 Toast.makeText(c, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        	}
        	return;
        }
        
        if (StoreIntentHelper.isAlternateStore())
        {
            final String url = StoreIntentHelper.resolveLink(c, sublink);
            // A null or empty resolved link opens nothing and returns silently.
            if (url != null && !url.equals(""))
            {
                StoreIntentHelper.openUrl(c, url, url);
            }
            return;
        }

        final String defaultMarket = "market://";
        final String defaultWeb = "http://play.google.com/store/";
        final String marketUrl = defaultMarket+sublink;
        String webUrl = defaultWeb;
        if (sublink.startsWith("details?") || sublink.startsWith("developer?"))
        {
            webUrl = defaultWeb + "apps/";
        }
        else if (sublink.startsWith("dev?"))
        {
            webUrl = "https://play.google.com/store/apps/"; // Why it is diferrent from the others?
        }
        webUrl += sublink;
        StoreIntentHelper.openUrl(c, marketUrl, webUrl);
    }

}
