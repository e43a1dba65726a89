package app.core2;

import app.common.ObjectList;
import java.util.Random;

public abstract class MathUtils2 {
	public static Random random;
	public static int startupMode;
	
	public static float sinDeg(float degrees) {
		return (float)Math.sin(Math.toRadians(degrees));
	}
	
	public static float sinDegrees(float degrees) {
		return (float)Math.sin(Math.toRadians(degrees));
	}
	
	public static float cosDeg(float degrees) {
		return (float)Math.cos(Math.toRadians(degrees));
	}
	
	public static float clamp(float value, float min, float max) {
		if (value < min) {
			return min;
		} else if (value > max) {
			return max;
		}
		return value;
	}

	public static boolean randomBoolean() {
		if (random == null) {
			random = new Random();
		}
		return random.nextBoolean();
	}

	public static double randomDouble() {
		if (random == null) {
			random = new Random();
		}
		return random.nextDouble();
	}

	public static int randomInt(int value) {
		if (random == null) {
			random = new Random();
		}
		// value must be positive or Random throws.
		return random.nextInt(value);
	}

	/**
	 * Returns a value in [min, max); max must be greater than min.
	 */
	public static int randomRange(int min, int max) {
		if (random == null) {
			random = new Random();
		}
		return random.nextInt(max - min) + min;
	}

	public static float distance(float x, float y, float x2, float y2) {
		float dx = x - x2;
		float dy = y - y2;
		return (float) Math.sqrt(dx*dx+dy*dy);
	}

	/**
	 * t outside 0..1 extrapolates rather than clamping.
	 */
	public static float lerp(float a, float b, float t) {
		// a and b are the numbers to interpolate between,
		// t is value between 0-1
		return a + t * (b-a);
	}
	
	/**
	 * Rotates a point around an origin
	 * 
	 * @param x The point's x coord
	 * @param y The point's y coord
	 * @param originX The origin's x coord
	 * @param originY The origin's y coord
	 * @param rotation Rotation angle in degrees
	 * @param sx X scale factor
	 * @param sy Y scale factor
	 * @return Coordinate
	 */
	public static float rotatePointX(float x, float y, float originX, float originY, float rotation, float sx, float sy) {
		// The distance points from the point to the origin, scaled by sx and sy before rotating.
		float xDist = sx * (originX - x);
		float yDist = sy * (originY - y);
		
		return x + xDist * cosDeg(rotation) + yDist * sinDeg(rotation);
	}
	
	/**
	 * Rotates a point around an origin
	 * 
	 * @param x The point's x coord
	 * @param y The point's y coord
	 * @param originX The origin's x coord
	 * @param originY The origin's y coord
	 * @param rotation Rotation angle in degrees
	 * @param sx X scale factor
	 * @param sy Y scale factor
	 * @return Coordinate
	 */
	public static float rotatePointY(float x, float y, float originX, float originY, float rotation, float sx, float sy) {
		float xDist = sx * (originX - x);
		float yDist = sy * (originY - y);
		
		return y - xDist * sinDeg(rotation) + yDist * cosDeg(rotation);
	}

	/**
	 * Checks whether any of the given strings contains the
	 * "value" string (case insensitive)
	 * 
	 * @param strings An array of strings
	 * @param value A string to check if members of strings contain, ignoring case
	 * @return true if at least one string contains the given value
	 */
	public static boolean containsIgnoreCase(String[] strings, String value) {
		for (int i = 0; i < strings.length; i++) {
			if (strings[i].toLowerCase().contains(value.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public static int sign(float value) {
		if (value < 0) {
			return -1;
		} else if (value > 0) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns an empty string for an empty string, and for one made only of digits.
	 */
	public static String stripTrailingDigits(String text) {
		int o = text.length()-1;
		while (o >= 0 && text.charAt(o) >= '0' && text.charAt(o) <= '9') {
			o--;
		}
		o++;
		return text.substring(0, o);
	}
	/**
	 * delims is a regular expression, not a literal; trailing empty strings are dropped.
	 */
	public static String[] split(String str, String delims) {
		return str.split(delims);
	}

	/**
	 * Take a string argument (e.g. "4-7") and split
	 * into the appropriate elements, e.g. {"4", "5", "6", "7"}
	 */
	public static String[] expandDashRange(String toSplit) {
		ObjectList strs = new ObjectList();
		if (toSplit.contains("-")) {
			// Range of numbers
			String dashRange[] = toSplit.split("-");
			String start = dashRange[0];
			String end = dashRange[1];
			String base = stripTrailingDigits(start);
			int s = Integer.parseInt(start.substring(base.length()));
			int e = Integer.parseInt(end.substring(base.length()));

			for (; s <= e; s++) {
				strs.add(base+s);
			}
		} else {
			String cList[] = toSplit.split(",");
			for (int c = 0; c < cList.length; c++) {
				// Comma element
				strs.add(cList[c]);
			}
		}
		String res[] = new String[strs.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = (String)strs.get(i);
		}
		return res;
	}

	/**
	 * Same as expandDashRange but uses ';' as the range separator.
	 */
	public static String[] expandSemicolonRange(String toSplit) {
		ObjectList strs = new ObjectList();
		if (toSplit.contains(";")) {
			// Range of numbers
			String dashRange[] = toSplit.split(";");
			String start = dashRange[0];
			String end = dashRange[1];
			String base = stripTrailingDigits(start);
			int s = Integer.parseInt(start.substring(base.length()));
			int e = Integer.parseInt(end.substring(base.length()));

			for (; s <= e; s++) {
				strs.add(base+s);
			}
		} else {
			String cList[] = toSplit.split(",");
			for (int c = 0; c < cList.length; c++) {
				// Comma element
				strs.add(cList[c]);
			}
		}
		String res[] = new String[strs.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = (String)strs.get(i);
		}
		return res;
	}

	/**
	 * Splits on a literal string; null gives {""}, and a trailing separator yields a final empty
	 * element. An empty split never ends the loop.
	 */
	public static String[] splitByString(String text, String split) {
		ObjectList cs = new ObjectList();
		if (text == null) {
			text = "";
		}
		while (true) {
			int i = text.indexOf(split);
			if (i == -1) {
				break;
			}
			cs.add(text.substring(0, i));
			text = text.substring(i+split.length());
		}
		cs.add(text);
		String[] a = new String[cs.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = (String)cs.get(i);
		}
		return a;
	}

	/**
	 * Returns a larger copy; the new slots are null.
	 */
	public static Object[] extendObjectArray(Object[] array, int amount) {
		Object[] out = new Object[array.length+amount];
		System.arraycopy(array, 0, out, 0, array.length);
		return out;
	}

	/**
	 * Copies row references only; added rows are null.
	 */
	public static int[][] extendIntMatrix(int[][] array, int amount) {
		int[][] out = new int[array.length+amount][];
		System.arraycopy(array, 0, out, 0, array.length);
		return out;
	}
}
