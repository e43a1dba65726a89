package com.taltavik.newgameproject;

/**
 * The asset registry under the name most screens use: AnimationIds holds every field and load
 * call.
 */
public class GameAssets extends AnimationIds {
}
