package app.store;

import app.android.LoadingSpinner;
import app.common.KeyValueMap;
import app.common.PendingPurchaseHandler;
import app.common.PrefsStore;
import app.game.Wallet;
import billing.InAppBillingManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.GameContext;
import iap2.IapManager;
import java.util.function.BooleanSupplier;
import notifications.NotificationScheduler;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as the OS does, with fresh prefs, sets up its services as the launcher does
 * and loads the store as GameController.initAds does.
 */
public final class StoreStart {
    private StoreStart() {
    }

    public static AndroidLauncher start() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        PrefsStore.init();
        // the first steps of AndroidLauncher.setupAdsAndServices, without the SDK thread
        PendingPurchaseHandler.register();
        LoadingSpinner.createSpinner(launcher.layout, launcher);
        GameContext.initialize(launcher, new KeyValueMap(), launcher.layout);
        NotificationScheduler.resetExecutor();
        PrefsStore.cache.clear();
        ShopManager.resetStatics();
        ShopManager.load();
        BuildQueue.load();
        Wallet.resetBalances();
        return launcher;
    }

    /** Runs the main thread's queue until the condition holds (the code waits on it from its workers). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Starts billing as the launcher's start hook does and waits until the owned purchases are restored. */
    public static void startBilling() throws InterruptedException {
        IapManager.initialize();
        IapManager.executor.shutdown();
        if (!waitFor(() -> IapManager.executor.isTerminated() && InAppBillingManager.isBillingReady())) throw new AssertionError("billing not ready");
    }
}
