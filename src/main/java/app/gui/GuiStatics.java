package app.gui;

import app.currency.CurrencyConvertor;
import app.currency.RankUpScreen;
import app.entities.ActionSwitch;
import app.entities.MainMenuButton;
import app.entities.PremiumStoreItem;
import app.hud.LevelButton;
import levelselect.BaseEntity;
import shop.EquipButton;

/**
 * The static state of the GUI entities, reset and released together when the game view is torn
 * down.
 */
public class GuiStatics {
    /**
     * Sets up each GUI entity class's static state. Any class added here must also be added to
     * _deallocateStatic.
     */
    public static void _initStatic() {
        ActionSwitch._initStatic();
        MainMenuButton._initStatic();
        PremiumStoreItem._initStatic();
        LevelButton._initStatic();
        CurrencyConvertor._initStatic();
        RankUpScreen._initStatic();
        EquipButton._initStatic();
        BaseEntity._initStatic();
    }

    /**
     * Releases the same classes in the same order as _initStatic, not in reverse order.
     */
    public static void _deallocateStatic() {
        ActionSwitch._deallocateStatic();
        MainMenuButton._deallocateStatic();
        PremiumStoreItem._deallocateStatic();
        LevelButton._deallocateStatic();
        CurrencyConvertor._deallocateStatic();
        RankUpScreen._deallocateStatic();
        EquipButton._deallocateStatic();
        BaseEntity._deallocateStatic();
    }
}
