package services;

import app.common.KeyValueMap;

/**
 * Sets up the ad networks: their SDKs, the ad classes each network name stands for, and the
 * user's consent to personalised ads.
 */
public abstract class AdsService {

    public abstract void initialize();

    public abstract void initOptionalSdks();

    /**
     * Registry receives the ad classes each network name stands for.
     */
    public abstract void registerAdProviders(boolean hasFb, KeyValueMap registry);

    public abstract void setGdprConsent(boolean accepted);
}
