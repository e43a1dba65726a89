/*
 * Base for ad sessions that time themselves in milliseconds and carry text fields defaulting to
 * "NA", "not_set" or null. Subclasses supply requesting, cancelling, activity checks and showing
 * an ad.
 */
package app.ads;

public abstract class TimedSession {

    public long startTime = 0, endTime = 0;
    public String status = "not_set";
    public String scale = "NA";
    public String label = "NA";

    public String kind = "NA";
    public String origin = null;

    public int code = 0;
    public String detail = "NA";

    /**
     * Needs markStart, then markEnd; calls 1500 ms apart give 1.5.
     */
    public float elapsedSeconds() {
        return (this.endTime - this.startTime) / 1000.0f;
    }

    public String getScale() {
        return scale;
    }

    public String getLabel() {
        return label;
    }

    public void markEnd() {
        this.endTime = System.currentTimeMillis();
    }

    public void markStart() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Stored as text, so 1.5f becomes "1.5".
     */
    public void setScale(float scale) {
        this.scale = scale + "";
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public abstract boolean requestAd(String kind, String label);
    public abstract void cancelAd();
    public abstract boolean isActive();
    public abstract void showAd(String source);
}
