/*
 * One area's side missions and the two currently chosen ones, kept in PrefsStore under a per-level
 * key. Each SideMission is built from a named JSON entry: the type name sets the challenge id, the
 * Waves and Timer strings become float arrays, and a wave index is drawn at random. The set
 * constructor builds every mission, then either chooses two and saves them or restores the saved
 * choice. The saved string holds groups of four underscore-separated fields: type name, wave
 * index, slot x, slot y. replaceMission and saveSlot rewrite that string after a change.
 */
package app.currency;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.RandomBag;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.Level;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.store.TimeFormat;

public class SideMissionSet {
    /**
     * An inner, non-static class, so saveSlot can read the enclosing set's selectedMissionsKey.
     */
    public class SideMission {
        public String typeName;
        public float[] timers;
        public float[] waves;
        public String description;
        public String goalText;
        public float hpMultiplier;
        public float xpMultiplier;
        public float cashMultiplier;
        public float cashReward;
        public float goldReward;
        public int staminaCost;
        public int challengeId;
        public float riflePower;
        public float pistolPower;
        public float meleePower;
        /**
         * -999 marks "not chosen yet" for the wave index and the slot position.
         */
        public int waveIndex = -999;
        public float slotX = -999;
        public float slotY = -999;

        public SideMission(com.badlogic.gdx.utils.JsonValue json) {
            this.typeName = json.name;
            // BossChallenge is 1005, TimeChallenge 1007 and WaveChallenge 1006. Any other name
            // keeps 0, which buildGoalText handles like a time challenge.
            if(typeName.equals("BossChallenge")){
                challengeId = 1005;
            }else if(typeName.equals("TimeChallenge")){
                challengeId = 1007;
            }else if(typeName.equals("WaveChallenge")){
                challengeId = 1006;
            }


            waves = parseFloats(json.getString("Waves"));
            timers = parseFloats(json.getString("Timer"));
            // waveIndex still holds its -999 initializer here, so the constructor always draws an
            // index bounded by waves.length.
            if (waveIndex == -999) {
                if (waves != null)
                    waveIndex = PlatformService2.randomIntBelow(waves.length);
            }
            // Wave challenges ignore the JSON timers and get one -999 per wave. This keeps
            // timers.length equal to waves.length for assignRandomWave.
            if (json.name.equals("WaveChallenge")) {
               timers = new float[waves.length];
                for (int i = 0; i < waves.length; i++)
                    timers[i] = -999;

            }
            hpMultiplier = Float.parseFloat(json.getString("hpMultiplier"));
            xpMultiplier = Float.parseFloat(json.getString("xpMultiplier"));
            cashMultiplier = Float.parseFloat(json.getString("cashMultiplier"));
            cashReward = Float.parseFloat(json.getString("cash"));
            goldReward = Float.parseFloat(json.getString("gold"));
            staminaCost = Integer.parseInt(json.getString("staminaCost"));
            // In debug mode the stamina cost is zero.
            if (GameController.isDebugMode)
                staminaCost = 0;
            // The weapon powers are optional. The first exception stops the remaining parses:
            // earlier values stay set and later ones stay 0.
            try {
                riflePower = Float.parseFloat(json.getString("riflePower"));
                pistolPower = Float.parseFloat(json.getString("pistolPower"));
                meleePower = Float.parseFloat(json.getString("meleePower"));
            }catch (Exception e){

            }
            buildGoalText();
        }

        public float[] parseFloats(String value) {
            // "5,10,15" gives {5, 10, 15}; a non-numeric entry throws NumberFormatException.
            String[] split = GeometryUtil.split(value,",");
            float[] temp = new float[split.length];

            for (int i = 0; i < temp.length; i++) {
                temp[i] = Float.parseFloat(split[i]);
            }

            return temp;
        }

        public String getGoalText() {
            return goalText;
        }

        public void buildGoalText() {
            if (waveIndex == -999) {
                description = " ";
            }
            // A boss goal ignores the wave. A wave goal names waves[waveIndex]. A time goal also
            // gives timers[waveIndex], formatted as minutes. With waves {5, 10} and index 1, a
            // wave goal reads "Complete wave 10".
            if(challengeId == 1005){
                description = "Defeat the boss";
                goalText = "Goal: " + description;
            }else if (challengeId == 1006) {
                description = "Complete wave " + (int) waves[waveIndex];
                goalText = "Goal: Wave " + (int) waves[waveIndex];
            } else {
                description = "Complete wave " + (int) waves[waveIndex] + " within " + TimeFormat.formatMinutes((int) timers[waveIndex]);
                goalText = "Goal: Wave  " + (int) waves[waveIndex] ;
            }
        }

        /**
         * Finds the saved group whose first field is this type, replaces its wave, x and y, and
         * mirrors them into this mission. "Boss_2_-999_-999_Wave_0_-999_-999" with saveSlot(1, 40,
         * 80) on Wave becomes "Boss_2_-999_-999_Wave_1_40.0_80.0". If the type is absent, the
         * string is rewritten unchanged.
         */
        public void saveSlot(int j, float x, float y) {
            String slot = "";
            String[] t = GeometryUtil.split(PrefsStore.getString(selectedMissionsKey, ""),"_");
            for (int i = 0; i < t.length; i += 4) {
                if (t[i].equals(typeName)) {
                    t[i + 1] = "" + j;
                    t[i + 2] = "" + x;
                    t[i + 3] = "" + y;
                    this.slotX = x;
                    this.slotY = y;
                    waveIndex = j;
                }
            }
            // Joins with "_" and no trailing separator.
            for (int i = 0; i < t.length; i++) {
                slot += t[i];
                if (i != t.length - 1)
                    slot += "_";
            }

            PrefsStore.putString(selectedMissionsKey, slot);
        }

        public void assignRandomWave() {
            // Bounded by timers.length, which is the wave count for wave challenges and the JSON
            // timer count for the others.
            waveIndex = PlatformService2.randomIntBelow(timers.length);
        }
    }


    public String selectedMissionsKey;
    public ObjectList missions;
    public ObjectList levels;
    public int levelId;
    public ObjectList selectedMissions;
    public RandomBag pickOrder;

    public float maxMultiplier = 10;
    public RandomBag challengeOrder = new RandomBag(new Integer[]{1005, 1007, 1006});
    public int gameOverCount;
    public final String gameOverKey;

    public SideMissionSet(int level, JsonValue missionsData) {
        // For level 3 this gives "3_SELECTED_MISSIONS" and "3__GAMEOVER_COUNT" (two underscores).
        selectedMissionsKey = level + "_SELECTED_MISSIONS";
        gameOverKey = level + "__GAMEOVER_COUNT";
        // Stored as a string, with "0" when it is absent.
        gameOverCount = Integer.parseInt(PrefsStore.getString(gameOverKey, "0"));
        levels = new ObjectList();
        levelId = level;
        missions = new ObjectList();
        selectedMissions = new ObjectList();
        JsonValue jsonData = missionsData;
        // Missions keep their JSON order. The index draws below (0 to 2) and replaceMission both
        // expect at least three missions.
        for (int i = 0; i < jsonData.size; i++) {
            SideMission mission = new SideMission(jsonData.get(i));
            missions.add(mission);
        }
        pickOrder = new RandomBag(new Integer[]{0, 1, 2});
        // The first run picks two different missions and saves each with its wave and slot -999;
        // later runs restore that saved selection.
        if (PrefsStore.getString(selectedMissionsKey, "").equals("")) {


            // Each call draws one index from the bag over 0, 1 and 2.
            selectedMissions.add(missions.get((Integer) pickOrder.next()));
            selectedMissions.add(missions.get((Integer) pickOrder.next()));

            String value = "";

            for (int i = 0; i < selectedMissions.size(); i++) {

                // The wave index comes from the SideMission constructor, and the slots are written
                // as the integer -999.
                value += ((SideMission) selectedMissions.get(i)).typeName + "_" + ((SideMission) selectedMissions.get(i)).waveIndex + "_" + -999 + "_" + -999;
                if (i != selectedMissions.size() - 1)
                    value += "_";
            }

            PrefsStore.putString(selectedMissionsKey, value);

        } else {

            // Each four-field group is matched to a mission by type name, and names that match
            // none are skipped. The saved wave is restored, or redrawn if it is -999, and the goal
            // text is rebuilt for it. The slots are restored, and saveSlot writes everything back
            // so a redrawn wave is persisted.
            String[] t = GeometryUtil.split(PrefsStore.getString(selectedMissionsKey, ""),"_");
            for (int i = 0; i < t.length; i += 4) {
                for (int j = 0; j < missions.size(); j++) {
                    if (((SideMission) missions.get(j)).typeName.equals(t[i])) {
                        selectedMissions.add(missions.get(j));
                        ((SideMission) missions.get(j)).waveIndex = Integer.parseInt(t[i + 1]);

                        if (((SideMission) missions.get(j)).waveIndex == -999) {
                            ((SideMission) missions.get(j)).assignRandomWave();
                        }
                        ((SideMission) missions.get(j)).buildGoalText();
                        ((SideMission) missions.get(j)).slotX = Float.parseFloat(t[i + 2]);
                        ((SideMission) missions.get(j)).slotY = Float.parseFloat(t[i + 3]);
                        ((SideMission) missions.get(j)).saveSlot(((SideMission) missions.get(j)).waveIndex, ((SideMission) missions.get(j)).slotX, ((SideMission) missions.get(j)).slotY);
                        break;
                    }
                }
            }
        }

    }

    public void addLevel(Level level) {
        levels.add(level);
    }


    public int getGameOverCount() {
        return gameOverCount;
    }


    /**
     * Matches on challenge id, not on the mission object.
     */
    public boolean isChallengeSelected(int challengeId) {
        for (int i = 0; i < selectedMissions.size(); i++) {
            if (((SideMission) selectedMissions.get(i)).challengeId == challengeId)
                return true;
        }
        return false;
    }

    /**
     * True when every assigned level is unlocked, including when no levels are assigned.
     */
    public boolean isAllLevelsDone() {
        for (int i = 0; i < levels.size(); i++) {
            if (!((Level) levels.get(i)).isUnlocked())
                return false;
        }
        return true;
    }

    /**
     * Picks the one of missions 0 to 2 not already chosen, assuming two are: 0 and 1 give 2, 1 and
     * 2 give 0, and otherwise 1. With 0 and 2 chosen, replacing 0 leaves {2, 1}. The removed
     * mission loses its wave and slot before the new choice is saved.
     */
    public void replaceMission(SideMission mission) {
        SideMission selected;

        if (selectedMissions.contains(missions.get(0)) && selectedMissions.contains(missions.get(1))) {
            selected = (SideMission) missions.get(2);
        } else if (selectedMissions.contains(missions.get(2)) && selectedMissions.contains(missions.get(1))) {
            selected = (SideMission) missions.get(0);
        } else {
            selected = (SideMission) missions.get(1);
        }

        selectedMissions.remove(mission);

        mission.waveIndex = -999;
        mission.slotX = mission.slotY = -999;

        selectedMissions.add(selected);
        saveSelection();
    }

    /**
     * Unlike the constructor, this writes the slots as floats (-999.0) and ends every field, the
     * last one included, with "_". A chosen mission with no wave gets a random one first, so a
     * real index is saved.
     */
    public final void saveSelection() {
        String value = "";

        for (int i = 0; i < selectedMissions.size(); i++) {

            value = value + ((SideMission) selectedMissions.get(i)).typeName + "_";
            int tempIndex = ((SideMission) selectedMissions.get(i)).waveIndex;
            if (tempIndex == -999) {
                ((SideMission) selectedMissions.get(i)).assignRandomWave();
                tempIndex = ((SideMission) selectedMissions.get(i)).waveIndex;
            }
            value += tempIndex + "_";
            value += ((SideMission) selectedMissions.get(i)).slotX + "_";
            value += ((SideMission) selectedMissions.get(i)).slotY + "_";
        }
        PrefsStore.putString(selectedMissionsKey, value);
    }
}
