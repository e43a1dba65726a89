/*
 * Opens the Facebook or Twitter page. Each method first builds a deep-link URI passed through
 * RedirectTraffic.checkConnectionUri and starts it as an ACTION_VIEW intent from
 * GameContext.activity. On any exception, such as no app being able to handle the URI, it opens a
 * web address through Utility2.openStoreUrl instead.
 */
package app.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.util.Utility2;
import com.taltavik.riextensions.GameContext;
import com.tornelor.fast.intercept.RedirectTraffic;

public abstract class SocialLinks {

    public static void openFacebookPage()
    {
        try {
            Uri uri=Uri.parse(RedirectTraffic.checkConnectionUri("fb://page/000000000000000"));
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW,uri);
            ((Activity)GameContext.activity).startActivity(facebookIntent);
        } catch (Exception e) {Utility2.openStoreUrl("https://www.facebook.com/ExampleStudio");}
    }

    public static void openTwitterPage()
    {
        try
        {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(RedirectTraffic.checkConnectionUri("twitter://user?screen_name=ExampleStudio")));
            ((Activity)GameContext.activity).startActivity(facebookIntent);
        } catch (Exception e)
        {
            Utility2.openStoreUrl("https://www.twitter.com/ExampleStudio");
        }
    }
}
