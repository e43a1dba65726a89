/*
 * Reads the experiment name and variant strings from ConfigLoader.mainConfig, returning "not_set"
 * when a lookup fails.
 */
package R;

public class AbTestConfig {
    public static String getExperimentName() {
        String experimentName;
        try {
            experimentName = ConfigLoader.mainConfig.getString("experiment_name");
        } catch (Exception e) {
            // This branch is also reached while mainConfig is still null, because the resulting
            // NullPointerException is caught too.
            experimentName = "not_set";
        }

        return experimentName;
    }

    public static String getVariant() {
        String variant;
        try {
            variant = ConfigLoader.mainConfig.getString("variant");
        } catch (Exception e) {
            variant = "not_set";
        }
        return variant;
    }
}
