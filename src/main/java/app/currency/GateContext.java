package app.currency;

/**
 * What the selected energy gate (SideMissionManager.unlockInfo) asks before entry: its challenge,
 * which the area must have selected, and the stamina its mission costs.
 */
public class GateContext {
    public static int requiredFlag;
    public static int staminaCost;

    /**
     * The values are copies; call refresh again when the selected gate changes.
     */
    public static void refresh() {
        // unlockInfo must be an EnergyGate, else the cast throws.
        EnergyGate gate = (EnergyGate) SideMissionManager.unlockInfo;
        requiredFlag = gate.gameModeInfo.modeId;
        staminaCost = gate.config.staminaCost;
    }
}
