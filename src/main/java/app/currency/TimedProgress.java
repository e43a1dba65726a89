package app.currency;

/**
 * Selectable element whose select x and y the controller reads as a tap position,
 * with its width, height and place in the selection order.
 */
public interface TimedProgress {
	public void dispose();

	public float getSelectWidth();

	public float getSelectHeight();

	public float getSelectOrder();

	public float getSelectY();

	public void setHighlightScale(float target);

	public void setHighlighted(boolean highlight);

	public boolean isBlackLayer();

	public boolean isHidden();

	public boolean isGuiItem();

	public void onConfirmDown();

	public float getSelectX();
}
