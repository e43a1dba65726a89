/*
 * Parses two bundled JSON files into static maps keyed by each top-level entry's name, with
 * GameSettings marked not ready for the duration. Bitmap entries become arrays of font configs,
 * and skeleton entries become SkeletonStrings objects.
 */
package app.strings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameSettings;
import com.taltavik.localization.LocalizedFontConfig;

import app.common.KeyValueMap;

public abstract class LocalizationLoader {

    public static KeyValueMap bitmapStrings = new KeyValueMap();
    public static KeyValueMap skeletonStrings = new KeyValueMap();
    public static KeyValueMap extraStrings = new KeyValueMap();

     /**
      * If parsing throws, the exception propagates and the ready flag stays false.
      */
     public static void load() {
        GameSettings.setReady(false);
        JsonReader reader = new JsonReader();

        JsonValue jsonValue = reader.parse(Gdx.files.internal("jsonFiles/stringsOnBitmap.json"));
        for (int i = 0; i < jsonValue.size; i++) {
            // The array has one slot per child of the entry, in file order.
            LocalizedFontConfig[] languageFonts = new LocalizedFontConfig[jsonValue.get(i).size];
            for (int j = 0; j < languageFonts.length; j++)
            {
                // Entries tagged "TB" are drawn as text labels on the bitmap.
                if (jsonValue.get(i).get(j).name.contains("TB")) {
                    languageFonts[j] = new TaggedBitmapText(jsonValue.get(i).get(j));
                } else {
                    languageFonts[j] = new LocalizedFontConfig(jsonValue.get(i).get(j));
                }
            }
            // A repeated top-level name replaces the earlier array.
            bitmapStrings.put(jsonValue.get(i).name, languageFonts);
        }

        jsonValue = reader.parse(Gdx.files.internal("jsonFiles/stringsOnSkeleton.json"));
         for (int i = 0; i < jsonValue.size; i++) {
            SkeletonStrings skeletonStrings = new SkeletonStrings(jsonValue.get(i));
            LocalizationLoader.skeletonStrings.put(jsonValue.get(i).name, skeletonStrings);
        }

        GameSettings.setReady(true);
    }
}
