/*
 * Holds the active locale and a per-locale dictionary read from semicolon-separated CSV files, and
 * translates strings through it. init creates the maps and then calls applyLocale, which goes
 * through setLocale, loadLocale and readCsv. Loaded dictionaries are cached by locale in
 * dictionaries, so switching back to a locale does not reread its file. In English no dictionary
 * is consulted, and localize returns keys unchanged. init must run before localize or loadLocale,
 * because both use maps it creates.
 */
package com.taltavik.localization;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.common.TextFileReader;
import app.debug.DebugManager;
import app.dialog.Localizable;
import com.taltavik.newgameproject.GameController;

import java.io.IOException;

public abstract class LocalizationManager implements Localizable
{
    public static KeyValueMap englishCache = new KeyValueMap();

    public static KeyValueMap englishStrings = new KeyValueMap();
    
    
    public static locale currentLocale = locale.english;
    
    public static void setLocale(locale locale) {
    	// Re-selecting the current locale neither reloads it nor writes the preference.
    	if (currentLocale == locale) return;
    	loadLocale(locale);
    	PrefsStore.putString("setLocale",locale.toString());
    	currentLocale = locale;
   }

/**
 * Replaces each digit run with TEMP, looks up the lowercased template, then puts the numbers back
 * in order. For example, "Level 12 of 30" becomes "level temp of temp"; if that key maps to "NIVEL
 * TEMP DE TEMP", the result is "NIVEL 12 DE 30". Translations are upper-cased by readCsv, so their
 * placeholder reads TEMP.
 */
public static String translateNumbered(String text) {
		String numbers = "";
    int i = 0;
    boolean wasNumber = false;
    String build;
    for (i = 0; i < text.length(); i++) {
		if (Character.isDigit(text.charAt(i))) {
			if (!wasNumber) {
				// A comma separates consecutive digit runs, so "a1b23" collects "1,23".
				if (!numbers.equals("")) numbers += ",";
			}
			wasNumber = true;
			numbers += text.charAt(i);
		} else wasNumber = false;
	} if (numbers.equals("")) return text; // no numbers in string, just return the string
    
    String[] parts = numbers.split(",");
    
    build = text;
    for (i = 0; i < parts.length; i++) {
		build = build.replace(parts[i], "TEMP");
	} build = build.toLowerCase();
	
	build = (String) dictionary.get(build);
	// Templates without an entry give back the original text unchanged.
	if (build == null) return text;
	
	for (i = 0; i < parts.length; i++) build = build.replaceFirst("TEMP", parts[i]);
	
	return build;
	}

  public static TextFileReader csvReader;

  // internal class fields declarations
    public static KeyValueMap numbers;
    /**
     * dictionary maps a source key to its upper-cased translation; reverseDictionary maps that
     * translation to the lowercased key.
     */
    public static KeyValueMap dictionary;
    public static KeyValueMap reverseDictionary;
    public static ObjectList spareList;
    public static KeyValueMap dictionaries;
    public static ObjectList fixedWords;

    /**
     * allLocales lists the same nine constants in declaration order.
     */
    public enum locale {
    	english, portuguese, spanish, french, germany, italy, indonesian, russian, viatnam;

		public static locale[] allLocales() {
			return new locale[] {english, portuguese, spanish, french, germany, italy, indonesian, russian, viatnam};
		}
    } // UPDATE getLocaleFolder() AFTER UPDATING THIS

    public static void closeCsv() {
        try {
            csvReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * These language names are mapped to themselves in every dictionary, so they appear unchanged
     * whatever the locale.
     */
    public static void addFixedWords() {
    	fixedWords.add("ENGLISH");
    	fixedWords.add("PORTUGUÊS");
    	fixedWords.add("ESPAÑOL");
    	fixedWords.add("РУССКИЙ");
    	fixedWords.add("FRANÇAIS");
    	fixedWords.add("DEUTSCHE");
    }
    /**
     * Maps the strings "0" to "999" to themselves.
     */
    public static void preloadNumbers() {
    	for (int i = 0; i < 1000; i++) {
    		numbers.put(i + "", i + "");
    	}
    }
    public static String getCharset(locale e) {
    	return "UTF-8";
	}

    public static locale getCurrentLocale() {
        return currentLocale;
    }

    /**
     * A key that is already a translation (found in reverseDictionary) is returned as is, so it is
     * not translated twice. An unknown key goes through translateNumbered.
     */
    public static String localize(String key) {
        if (currentLocale == locale.english) return key;
        String temp = (String) dictionary.get(key);
        
        if (reverseDictionary.containsKey(key)) return key;
       if (temp == null) return translateNumbered(key);
        
        return  (String) dictionary.get(key);
    }


    /**
     * English and any unlisted locale fall through to the default, "locale/French", which differs
     * from French's own "locale/France".
     */
    public static String getLocaleFolder(locale language) {
    
        switch (language) {
        case french:
            return "locale/France";
        case spanish:
            return "locale/Spanish";
        case portuguese:
            return "locale/Portuguese";
        case germany:
            return "locale/Germany";
        case italy:
            return "locale/Italy";
        case indonesian:
        	return "locale/Indonesian";
        case russian:
        	return "locale/Russian";
        case viatnam:
        	return "locale/Vietnamese";
        default:
            return "locale/French";
        }
    }

    public static void init(locale locale) {
        dictionary = new KeyValueMap();
        reverseDictionary = new KeyValueMap();
        dictionaries = new KeyValueMap();
        spareList = new ObjectList();
        fixedWords = new ObjectList();
        addFixedWords();
        numbers = new KeyValueMap();
        preloadNumbers();
        applyLocale(locale);
    }

    public static void loadLocale(locale locale) {
    	// English loads nothing and leaves dictionary as it was.
    	if (locale == locale.english) return;
    	dictionary = (KeyValueMap) dictionaries.get(locale);
    	if (dictionary == null) {
			dictionary = new KeyValueMap();
			reverseDictionary = new KeyValueMap();
			// A dictionary is cached only if readCsv finishes without throwing; closeCsv runs
			// either way. If openCsv failed, readCsv works on whatever csvReader held before, and
			// any exception it throws is caught here.
			openCsv(locale);
			try {
				readCsv();
				dictionaries.put(locale, dictionary);
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeCsv();
		}
    }

    public static void openCsv(locale locale) {
        try {
            // The file is the locale folder plus ".csv", so spanish reads "locale/Spanish.csv".
            csvReader = new TextFileReader(getLocaleFolder(locale) + ".csv", getCharset(locale));
        } catch (Exception e) {
        	DebugManager.logInfo("Locale file not found");
            e.printStackTrace();
        }
    }

    public static void readCsv() throws IOException {
        String line;
        String words[];
        String temp;
       while ((line = csvReader.readLine()) != null) {
            // Only lines with exactly two fields are kept. For example, "Play;Jugar" adds "Play"
            // to "JUGAR" and "JUGAR" to "play".
            words = line.split(";");
            if (words.length == 2) {
                words[1] = words[1].toUpperCase();
                dictionary.put(words[0].trim(), words[1].trim());
                reverseDictionary.put(words[1].trim(), words[0].trim().toLowerCase());
            }
         }
       // The fixed words are added after the file, so they override any CSV entry with the same
       // key.
       for (int i = 0; i < fixedWords.size(); i++) {
    	   temp = (String) fixedWords.get(i);
	     dictionary.put(temp, temp);
	  }
    }

    public static void applyLocale(locale locale) {
        // setLocale loads the dictionary and stores the preference, unless this locale is already
        // current.
        setLocale(locale);
        currentLocale = locale;
        if (getCurrentLocale() == locale.english) {
            // The ads flag is tied to the locale being english.
            GameController.isAdsDisabled = true;
        } else {
            GameController.isAdsDisabled = false;
        }
    }
    
}
