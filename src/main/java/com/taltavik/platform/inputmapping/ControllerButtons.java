/*
 * Holds the per-OS index of each gamepad button, d-pad direction, stick axis and trigger in public
 * static fields, filled once by the static initializer when the class is first used. The
 * initializer checks SharedLibraryLoader's isWindows, isLinux and isMac flags in that order, and a
 * final branch covers any other OS. -1 marks a control that has no index on that OS. The two
 * lookup methods translate between short names such as "LB" and these indices, so their results
 * depend on which branch ran.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.utils.SharedLibraryLoader;

/**
 * Abstract and made only of static members, so it cannot be instantiated directly. The fields are
 * public and not final, so any code can overwrite an index after the initializer has run.
 */
public abstract class ControllerButtons {
    public static int buttonA;
    public static int buttonB;
    public static int buttonX;
    public static int buttonY;
    public static int buttonBack;
    public static int buttonLB;
    public static int buttonRB;
    public static int buttonStart;
    public static int buttonGuide;
    public static int buttonLS;

    public static int buttonRS;
    public static int dpadUp;
    public static int dpadDown;
    public static int dpadLeft;
    public static int dpadRight;
    public static int axisLeftX;
    public static int axisLeftY;
    public static int axisRightX;
    public static int axisRightY;
    public static int triggerLeft;
    public static int triggerRight;


    static {
        ////////////////////////////////////////////////////////////////////////////////////////////
        // OS OFFSETS
        ////////////////////////////////////////////////////////////////////////////////////////////
        if (SharedLibraryLoader.isWindows){

            ////////////////////////////////////////////////////////////////////////////////////////////
            // BUTTONS
            ////////////////////////////////////////////////////////////////////////////////////////////

            buttonA = 0;
            // On Windows A, B, X, Y, LB, RB, Start, Guide, LS and RS take indices 0 to 9 in that
            // order, while Back, the d-pad, the stick axes and the triggers are all -1.
            buttonB = 1;
            buttonX = 2;
            buttonY = 3;
            buttonBack = -1;
            buttonLB = 4;
            buttonRB = 5;
            buttonStart = 6;
            buttonGuide = 7;
            buttonLS = 8;
            buttonRS = 9;

            ////////////////////////////////////////////////////////////////////////////////////////////
            // DPAD
            ////////////////////////////////////////////////////////////////////////////////////////////

            dpadUp = -1;
            dpadDown = -1;
            dpadLeft = -1;
            dpadRight = -1;

            ////////////////////////////////////////////////////////////////////////////////////////////
            // AXES
            ////////////////////////////////////////////////////////////////////////////////////////////

            axisLeftX = -1;
            axisLeftY = -1;
            axisRightX = -1;
            axisRightY = -1;


            ////////////////////////////////////////////////////////////////////////////////////////////
            // TRIGGERS
            ////////////////////////////////////////////////////////////////////////////////////////////

            triggerLeft = -1;
            triggerRight = -1;

        }else if(SharedLibraryLoader.isLinux){
            ////////////////////////////////////////////////////////////////////////////////////////////
            // BUTTONS
            ////////////////////////////////////////////////////////////////////////////////////////////
            buttonA = 0;
            buttonB = 1;
            buttonX = 2;
            buttonY = 3;
            // On Linux Back is 8, and the stick buttons, assigned further down among the axes and
            // triggers, are 9 and 10; the d-pad is the only group left at -1.
            buttonBack = 8;
            buttonLB = 4;
            buttonRB = 5;
            buttonStart = 6;
            buttonGuide = 7;

            ////////////////////////////////////////////////////////////////////////////////////////////
            // DPAD
            ////////////////////////////////////////////////////////////////////////////////////////////

            dpadUp = -1;
            dpadDown = -1;
            dpadLeft = -1;
            dpadRight = -1;


            ////////////////////////////////////////////////////////////////////////////////////////////
            // AXES
            ////////////////////////////////////////////////////////////////////////////////////////////

            axisLeftX = 2;
            axisLeftY = 5;
            axisRightX = 1;
            axisRightY = 0;

            buttonLS = 9;

            ////////////////////////////////////////////////////////////////////////////////////////////
            // TRIGGERS
            ////////////////////////////////////////////////////////////////////////////////////////////

            triggerLeft = 4;
            triggerRight = 3;
            buttonRS = 10;

        }else if(SharedLibraryLoader.isMac) {

            ////////////////////////////////////////////////////////////////////////////////////////////
            // BUTTONS
            ////////////////////////////////////////////////////////////////////////////////////////////

            buttonA = 11;
            // On Mac the d-pad uses button indices 0 to 3, the face buttons A, B, X, Y are 11 to
            // 14, and the stick buttons LS and RS are -1.
            buttonB = 12;
            buttonX = 13;
            buttonY = 14;
            buttonBack = 10;
            buttonLB = 8;
            buttonRB = 9;
            buttonStart = 5;
            buttonGuide = 4;
            buttonLS = -1;
            buttonRS = -1;

            ////////////////////////////////////////////////////////////////////////////////////////////
            // DPAD
            ////////////////////////////////////////////////////////////////////////////////////////////

            dpadUp = 0;
            dpadDown = 1;
            dpadLeft = 2;
            dpadRight = 3;


            ////////////////////////////////////////////////////////////////////////////////////////////
            // AXES
            ////////////////////////////////////////////////////////////////////////////////////////////

            axisLeftX = 0;
            // Mac stick axes are 0 and 1 for the left stick and 3 (X) and 2 (Y) for the right,
            // with the triggers on 5 (left) and 4 (right).
            axisLeftY = 1;
            axisRightX = 3;
            axisRightY = 2;


            ////////////////////////////////////////////////////////////////////////////////////////////
            // TRIGGERS
            ////////////////////////////////////////////////////////////////////////////////////////////

            triggerLeft = 5;
            triggerRight = 4;

        }else {
            ////////////////////////////////////////////////////////////////////////////////////////////
            // BUTTONS
            ////////////////////////////////////////////////////////////////////////////////////////////
            buttonA = -1;
            // Any other OS gets -1 for every control, leaving none with a usable index.
            buttonB = -1;
            buttonX = -1;
            buttonY = -1;
            buttonBack = -1;
            buttonLB = -1;
            buttonRB = -1;
            buttonStart = -1;
            buttonGuide = -1;
            buttonLS = -1;
            buttonRS = -1;

            ////////////////////////////////////////////////////////////////////////////////////////////
            // DPAD
            ////////////////////////////////////////////////////////////////////////////////////////////

            dpadUp = -1;
            dpadDown = -1;
            dpadLeft = -1;
            dpadRight = -1;


            ////////////////////////////////////////////////////////////////////////////////////////////
            // AXES
            ////////////////////////////////////////////////////////////////////////////////////////////

            axisLeftX = -1;
            axisLeftY = -1;
            axisRightX = -1;
            axisRightY = -1;


            ////////////////////////////////////////////////////////////////////////////////////////////
            // TRIGGERS
            ////////////////////////////////////////////////////////////////////////////////////////////

            triggerLeft = -1;
            triggerRight = -1;

        }
    }

    /**
     * This method uses internal indices
     * @param action String representing button name
     * @return its number
     */
    public static int buttonCodeFromName(String action) {
        // Matches only the eight names A, B, X, Y, LB, RB, LS and RS, case-sensitively; Back,
        // Start, Guide, the d-pad, the axes and the triggers have no name here. A null name throws
        // NullPointerException from the string switch.
        switch (action) {
            case "A":return ControllerButtons.buttonA;
            case "B":return ControllerButtons.buttonB;
            case "X":return ControllerButtons.buttonX;
            case "Y":return ControllerButtons.buttonY;
            case "LB":return ControllerButtons.buttonLB;
            case "RB":return ControllerButtons.buttonRB;
            case "LS":return ControllerButtons.buttonLS;
            case "RS":return ControllerButtons.buttonRS;
        }
        // Unknown names return -1, the same value a known name gives when its control has no index
        // on this OS, e.g. "LS" on Mac.
        return -1;
    }
    /**
     * Checks the fields in the same order as buttonCodeFromName and returns the first match, so
     * when two fields share a value the earlier name wins. For example, on Mac -1 gives "LS"
     * before "RS" is checked. A code matching none of the eight returns null.
     */
    public static String buttonNameFromCode(int buttonCode){
        if (buttonCode == buttonA) return "A";
        if (buttonCode == buttonB) return "B";
        if (buttonCode == buttonX) return "X";
        if (buttonCode == buttonY) return "Y";
        if (buttonCode == buttonLB) return "LB";
        if (buttonCode == buttonRB) return "RB";
        if (buttonCode == buttonLS) return "LS";
        if (buttonCode == buttonRS) return "RS";
        return null;
    }
}
