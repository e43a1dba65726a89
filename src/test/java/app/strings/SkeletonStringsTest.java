/*
 * Checks that SkeletonStrings keeps or drops each JSON entry by the current locale, which is
 * static, as is the ads flag. The @After puts both back to English with ads on, so later tests do
 * not inherit whatever a test left.
 */
package app.strings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.GameController;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkeletonStringsTest {
    /**
     * "title" carries ConsiderOnlyForNonEnglish "true" and "play" carries no flag, so only "title"
     * is expected to change with the language.
     */
    private static final JsonValue SKELETON = new JsonReader().parse(
            "{\"title\":{\"string\":\"TITLE\",\"ConsiderOnlyForNonEnglish\":\"true\"},\"play\":{\"string\":\"PLAY\"}}");

    /**
     * Runs even when an assertion fails, so the Spanish locale and disabled ads set mid-test never
     * reach the next test.
     */
    @After
    public void reset() {
        LocalizationManager.currentLocale = LocalizationManager.locale.english;
        GameController.isAdsDisabled = false;
    }

    /** An entry marked only for non-English text is dropped in English and kept in Spanish, whatever the ads setting. */
    @Test
    public void nonEnglishOnlyEntriesFollowTheLanguage() {
        GameController.isAdsDisabled = false;
        LocalizationManager.currentLocale = LocalizationManager.locale.english;
        SkeletonStrings english = new SkeletonStrings(SKELETON);
        assertFalse(english.entries.containsKey("title"));
        assertTrue(english.entries.containsKey("play"));

        // The Spanish run also switches ads off, so the title is expected back even with ads
        // disabled.
        GameController.isAdsDisabled = true;
        LocalizationManager.currentLocale = LocalizationManager.locale.spanish;
        assertTrue(new SkeletonStrings(SKELETON).entries.containsKey("title"));
    }
}
