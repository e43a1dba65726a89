package com.taltavik.gamemanager;

/**
 * One actor of a Switch_v2: the entity named name gets attribute attr set to the on or off value
 * (a number, or text in onAttr/offAttr; -999 and "---" mean no event) when the switch turns.
 */
public class SwitchEventData {
    /**
     * onAttr and offAttr hold text values; "---" means no event for that state.
     */
    private String name, attr, onAttr, offAttr;
    /**
     * Numeric values; -999 means no event for that state.
     */
    private float onValue, offValue;
    /**
     * The entity found for name; null until set.
     */
    private GameEntity entity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getOnAttr() {
        return onAttr;
    }

    public void setOnAttr(String onAttr) {
        this.onAttr = onAttr;
    }

    public String getOffAttr() {
        return offAttr;
    }

    public void setOffAttr(String offAttr) {
        this.offAttr = offAttr;
    }

    public float getOnValue() {
        return onValue;
    }

    public void setOnValue(float onValue) {
        this.onValue = onValue;
    }

    public float getOffValue() {
        return offValue;
    }

    public void setOffValue(float offValue) {
        this.offValue = offValue;
    }

    public GameEntity getEntity() {
        return entity;
    }

    public void setEntity(GameEntity entity) {
        this.entity = entity;
    }
}
