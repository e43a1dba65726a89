/*
 * Holds one TimedSkill for each of five skill names and finds them by exact name. createSkills
 * must run before findSkill or activateSkill, because skills stays null until then. reloadSkills
 * builds a new set and reloads each skill's stored expiry, replacing the earlier instances.
 */
package app.store;

import app.common.ObjectList;

public class SkillRegistry {

    public static TimedSkill infiniteAmmoSkill;
    public static TimedSkill damageBoostSkill;
    public static TimedSkill ninjaJumpSkill;
    public static TimedSkill doubleJumpSkill;
    public static TimedSkill doubleCashSkill;

    public static ObjectList skills;

    /**
     * The name must match a created skill; otherwise findSkill returns null and this call throws.
     */
    public static void activateSkill(String name, float hours) {
        TimedSkill skill = findSkill(name);
        skill.activate(hours);
    }

    public static TimedSkill findSkill(String name){
        for(int i=0;i<skills.size();i++){
            if(((TimedSkill)skills.get(i)).name.equals(name)){
                return (TimedSkill) skills.get(i);
            }
        }
        return  null;
    }

    public static ObjectList getSkills() {
        return skills;
    }

    public static void createSkills(){
        infiniteAmmoSkill = new TimedSkill("infiniteAmmo");
        damageBoostSkill = new TimedSkill("damageBoost25");
        doubleJumpSkill = new TimedSkill("doubleJump");
        doubleCashSkill = new TimedSkill("doubleCash");
        ninjaJumpSkill = new TimedSkill("ninjaJump");

        skills = new ObjectList();
        skills.add(infiniteAmmoSkill);
        skills.add(damageBoostSkill);
        skills.add(doubleJumpSkill);
        skills.add(doubleCashSkill);
        skills.add(ninjaJumpSkill);

    }

    /**
     * True for any created name, whether active or not.
     */
    public static boolean hasSkill(String skillName){
        return findSkill(skillName)!=null;
    }

    public static void reloadSkills(){
        createSkills();
        for(int i=0;i<skills.size();i++){
            ((TimedSkill)skills.get(i)).loadState();
        }
    }

}
