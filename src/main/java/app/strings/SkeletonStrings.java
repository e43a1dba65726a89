/*
 * Maps each child name of a skeleton JSON entry to a TextStyle with its fonts loaded. Under the
 * English locale it skips the styles marked onlyForNonEnglish.
 */
package app.strings;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.localization.TextStyle;

import app.common.KeyValueMap;

public class SkeletonStrings {
   public KeyValueMap entries;

   public SkeletonStrings(JsonValue skeletonStringJson) {
      this.entries = new KeyValueMap();

      for(int i = 0; i < skeletonStringJson.size; ++i)
      {
         String key = skeletonStringJson.get(i).name;

         TextStyle entry = new TextStyle(skeletonStringJson.get(i));
         
         // Fonts load before the locale check, so skipped styles still load theirs.
         entry.loadFonts();

         if (LocalizationManager.getCurrentLocale() == LocalizationManager.locale.english && entry.onlyForNonEnglish) continue;

         this.entries.put(key, entry);
      }
   }
}
