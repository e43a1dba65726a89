/*
 * Abstract base exposing a single long-returning method a().
 */
package syrolia.coroutines.b;

public abstract class g_2 {
    public abstract long a();
}
