package com.taltavik.gamemanager;

import app.common.ObjectList;

/**
 * Choices with weights, picked at random in proportion to their weights.
 */
public class WeightedSelector {
    public Object owner;
    public ObjectList choices = new ObjectList();
    public ObjectList weights = new ObjectList();
    /**
     * Sum of every weight added; nothing here lowers it.
     */
    public int totalWeight;

    public WeightedSelector(Object owner) {
        this.owner = owner;
    }

    public void add(Object choice, int weight) {
        choices.add(choice);
        weights.add(weight);
        totalWeight += weight;
    }

    public Object pick() {
        // With weights 1 and 3, a roll of 0 picks the first choice and a roll of 1 to 3 picks the
        // second.
        int roll = (int) (Math.random() * totalWeight);
        for (int i = 0; i < choices.size(); i++) {
            roll -= (Integer) weights.get(i);
            if (roll < 0) return choices.get(i);
        }
        // Reached when there are no choices or the weights sum to zero.
        return null;
    }
}
