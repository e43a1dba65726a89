package app.currency;

/**
 * Selectable element whose value and offsetX the controller reads as a tap position.
 * offsetY and speed are its width and height, and duration its place in the selection order.
 */
public interface TimedProgress {
	public void dispose();

	public float getOffsetY();

	public float getSpeed();

	public float getDuration();

	public float getOffsetX();

	public void setTarget(float target);

	public void setPaused(boolean paused);

	public boolean isFinished();

	public boolean isReady();

	public boolean isPaused();

	public void onConfirmDown();

	public float getValue();
}
