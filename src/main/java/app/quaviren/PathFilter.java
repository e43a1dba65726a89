package app.quaviren;

public abstract class PathFilter {

    /**
     * Returns true if {@code location} contains any of
     * {@link QuaviRenManager#bundleAliases}. Returns false when no
     * aliases are set.
     */
    public static boolean matchesAny(String location) {
        if (QuaviRenManager.bundleAliases == null) {
            return false;
        }
        // The loop returns on the first matching alias, so alias order affects only speed, not the
        // result.
        for (int i = 0; i < QuaviRenManager.bundleAliases.length; i++) {
            // normalise backslashes to forward slashes for comparison
            String candidate = location.replace("\\", "/");
            // Doubled forward slashes in an alias become backslashes before comparing against the
            // backslash-free candidate.
            String alias = QuaviRenManager.bundleAliases[i].replace("//", "\\");
            if (candidate.contains(alias)) {
                return true;
            }
        }
        return false;
    }
}
