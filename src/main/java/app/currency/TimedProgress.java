package app.currency;

/**
 * Selectable element whose value and offsetX the controller reads as a tap position.
 */
public interface TimedProgress {
	public void dispose();

	public float getElapsed();

	public float getProgress();

	public float getDuration();

	public float getOffsetX();

	public void setTimeScale(float timeScale);

	public void setNoMove(boolean noMove);

	public boolean isFinished();

	public boolean isActive();

	public boolean isPaused();

	public void restart();

	public float getValue();
}
