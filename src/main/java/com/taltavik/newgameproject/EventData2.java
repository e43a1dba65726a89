/*
 * Holds an event's key array and start coordinates, plus a name that is set separately through
 * setName.
 */
package com.taltavik.newgameproject;

public class EventData2 {
	public String[] keys;
	public float startX;
	public float startY;
    public String name;

    public EventData2(String[] keysTemp, float startXTemp, float startYTemp) {
		this.keys = keysTemp;
		this.startX = startXTemp;
		this.startY = startYTemp;
	}

    public String getName() {
        return name;
    }

    public String[] getKeys() {
        return keys;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {

        return startY;
    }

    public void setName(String name) {

        this.name = name;
    }

    /**
     * The copy shares the same keys array and leaves name null.
     */
    public EventData2(EventData2 eventData2) {
        this.keys = eventData2.keys;
        this.startX = eventData2.startX;
        this.startY = eventData2.startY;
    }
}
