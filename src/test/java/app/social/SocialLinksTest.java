package app.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.taltavik.newgameproject.android.AndroidLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.GameStart;

/** The studio's pages open in their own app where it is installed, else in the browser. */
@RunWith(RobolectricTestRunner.class)
public class SocialLinksTest {
    @Test
    public void pagesOpenInTheirAppOrOnTheWeb() {
        AndroidLauncher launcher = GameStart.begin();
        // With activity checks on, starting an intent that nothing resolves fails, so only the
        // links registered below can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the twitter app link and the facebook web page get a resolver.
        canOpen(launcher, "twitter://user?screen_name=ExampleStudio");
        canOpen(launcher, "https://www.facebook.com/ExampleStudio");

        SocialLinks.openTwitterPage();
        // Each check takes the next started intent, so the order of the calls matters.
        assertEquals("twitter://user?screen_name=ExampleStudio", shadowOf(launcher).getNextStartedActivity().getDataString());
        // No app takes fb:// links.
        SocialLinks.openFacebookPage();
        assertEquals("https://www.facebook.com/ExampleStudio", shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    static void canOpen(AndroidLauncher launcher, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.viewer";
        info.activityInfo.name = "com.viewer.View";
        // This registers a resolver for exactly this view intent and URI.
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }
}
