/*
 * Keeps the player's name and per-level top scores in static fields. init restores them from
 * PrefsStore, and save or setPlayerName writes them back. init must run before the score methods,
 * because topScores is null until then.
 */
package R;

import com.taltavik.gamemanager.GameManager;

import app.common.KeyValueMap;
import app.common.PrefsStore;

public class PlayerProfile {

    public static boolean nameSet;
    public static boolean initialized;


    public static KeyValueMap topScores;

    public static String playerName = "Player";



    public static String getPlayerName() {
        return playerName;
    }

    public static int getTopScore(int levelNum) {
        return topScores.get(levelNum) != null ? (int)topScores.get(levelNum) : 0;
    }

    public static void init() {
        // The default name takes GameManager.uuid from its fourth character on, so the uuid must
        // be set and at least three characters long.
        PlayerProfile.playerName = PrefsStore.getString("playerName", "Player_" + GameManager.uuid.substring(3));
        nameSet = Boolean.parseBoolean(PrefsStore.getString("isPlayerNameSet", "false"));

        topScores = new KeyValueMap();
        PrefsStore.getString("levelTopScores", "");
        // Scores are read back from the map text written by save. The braces are stripped and each
        // "level=score" pair is parsed, so "{1=250, 2=90}" restores 250 for level 1 and 90 for
        // level 2. A pair that fails to parse is skipped without affecting the others.
        String levelTopScores = PrefsStore.getString("levelTopScores", "---").replace("{", "").replace("}", "");
        String[] levelToTopScores = levelTopScores.split(",");
        if(!levelTopScores.equals("---")) {
            for(int i = 0; i < levelToTopScores.length; i++) {
                try {
                    String[] values = levelToTopScores[i].split("=");
                    int levelNumber = Integer.parseInt(values[0].trim());
                    int topScore = Integer.parseInt(values[1].trim());
                    topScores.put(levelNumber, topScore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        initialized = true;
    }

    public static boolean isPlayerNameSet() {
        return nameSet;
    }

    /**
     * Keeps only the higher score for each level. The change stays in memory until save runs.
     */
    public static void updateTopScore(int levelNum, int score) {
        if(topScores.get(levelNum) != null) {
            if(score > (int)topScores.get(levelNum)) {
                topScores.put(levelNum, score);
            }
        } else {
            topScores.put(levelNum, score);
        }

    }

    public static void save() {
        PrefsStore.putString("playerName", playerName + "");
        // With no scores recorded, the stored score string is left as it was.
        if(topScores.size() > 0) {
            PrefsStore.putString("levelTopScores", topScores.toString() + "");
        }

    }

    public static void setPlayerName(String name) {
        PlayerProfile.playerName = name;
        nameSet = true;
        PrefsStore.putString("isPlayerNameSet", "true");
        PrefsStore.putString("playerName", playerName  + "");
    }

}
