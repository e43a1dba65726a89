/*
 * Static registry of side-mission sets, one per area number starting at 1. load parses
 * jsonFiles/sideMission.json into ten SideMissionSets, then hands each level from index 2 onward
 * to the set whose number matches the level's area id. The lookups turn a 1-based number into a
 * list index. unlockInfo is cleared by load and read by the two unlock checks.
 */
package app.currency;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import app.common.ObjectList;
import levelselect.BaseEntity;

public class SideMissionManager {

    public static ObjectList missions;
    public static BaseEntity unlockInfo;

    public static boolean isUnlocked(){
        // -1 and -999 both mean "never unlocked"; any other value is the minimum session progress,
        // compared inclusively.
        if(((unlockInfo.requiredProgress == -1) || (unlockInfo.requiredProgress == -999))) {
            return false;
        }

        if(GameStats.getSessionProgress() >= unlockInfo.requiredProgress)
            return true;
        else
            return false;
    }

    /**
     * Active from requiredLevel upward: with requiredLevel 5, level 4 gives false and level 5
     * gives true. -999 disables it, and so does a null unlockInfo.
     */
    public static boolean isMissionActive(int levelNumber){
        if(unlockInfo == null){
            return false;
        }
        if(unlockInfo.requiredLevel == -999)
            return false;

        if(unlockInfo.requiredLevel <= levelNumber){
            return true;
        }

        return false;
    }

    public static SideMissionSet getSideMission(int testLevel) {
        // 1-based: testLevel 1 reads index 0.
        return (SideMissionSet)missions.get(testLevel-1);
    }

    public static int getGameOverCount(int levelId) {
        return getSideMission(levelId).getGameOverCount();
    }

    /**
     * Returns the stamina cost of the first mission in the set with this challenge id, or 0 when
     * none matches.
     */
    public static int getStaminaCost(int levelId, int challengeId) {
        SideMissionSet  set = (SideMissionSet)missions.get(levelId-1);
        for(int i =0; i<set.missions.size();i++){
            if(((SideMissionSet.SideMission)set.missions.get(i)).challengeId == challengeId){
                return ((SideMissionSet.SideMission)set.missions.get(i)).staminaCost;
            }
        }
        return 0;
    }

    public static void load() {
        unlockInfo = null;
        JsonReader jsonReader = new JsonReader();
        // The file is read from the app's internal files.
        JsonValue jsonValue = jsonReader.parse(Gdx.files.internal("jsonFiles/sideMission.json"));
        missions = new ObjectList();
        
        // Exactly ten sets, numbered 1 to 10, built from the first ten children of the first
        // top-level JSON entry.
        for (int i = 0; i < 10; i++) {
            SideMissionSet mission = new SideMissionSet(i + 1, jsonValue.get(0).get(i));
            missions.add(mission);
        }
        // Reads LevelManager.levels as it stands when load runs.
        assingLevels();
    }

    private static void assingLevels(){
        ObjectList levels = LevelManager.levels;

        // Starts at index 2, so the first two levels join no set. Each area id string is parsed as
        // an integer and used 1-based.
        for (int i = 2; i < levels.size(); i++) {
            ((SideMissionSet)missions.get(Integer.parseInt(((Level)levels.get(i)).getAreaId())-1)).addLevel(((Level)levels.get(i)));
        }
    }

}
