package app.currency;

/**
 * Selectable element whose value and offsetX the controller reads as a tap position.
 */
public interface TimedProgress {
	public void dispose();

	public float getSpeed();

	public float getOffsetY();

	public float getDuration();

	public float getOffsetX();

	public void setTarget(float timeScale);

	public void setPaused(boolean noMove);

	public boolean isFinished();

	public boolean isReady();

	public boolean isPaused();

	public void reset2();

	public float getValue();
}
