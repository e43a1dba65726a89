package app.render;

public abstract class CastUtil {
	// Throws unless the given object is null.
	public static void requireNull(Object obj) {
		if (obj != null) {
			throw new ClassCastException();
		}
	}
}
