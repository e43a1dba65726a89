package com.taltavik.newgameproject;

/**
 * One trail template from the trails JSON: the min and max of each randomised trail property.
 */
public class TrailTemplate {
    public int type;
    /**
     * Whether trails of this template draw additively.
     */
    public boolean additive;
    public float intervalMin, intervalMax, gravityMin, gravityMax, maxVelocityMin, maxVelocityMax;
    public float horizontalSpeedMin, horizontalSpeedMax, upwardVelocityMin, upwardVelocityMax, scaleMin, scaleMax;
    /**
     * Integer properties, also stored as min and max pairs.
     */
    public int trailsMin, trailsMax, particlesMin, particlesMax, animationMin, animationMax;
}
