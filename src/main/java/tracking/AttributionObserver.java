package tracking;

import com.appsflyer.AppsFlyerConversionListener;

/**
 * Receives the attribution service's conversion results.
 */
public interface AttributionObserver extends AppsFlyerConversionListener {
}
