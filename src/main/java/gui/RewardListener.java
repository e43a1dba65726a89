package gui;

/**
 * Told how a rewarded video request given to GameController.showRewardedVideo ended.
 */
public interface RewardListener {
    void onRewardGranted();

    void onNoInternet();

    void onNoVideo();
}
