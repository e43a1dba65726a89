package testsupport;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/** A GL20 with no GPU behind it: every call succeeds and draws nothing, so frames can run in a test. */
public final class NoGL {
    private NoGL() {
    }

    public static void install() {
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            if (method.getName().startsWith("glGet") && args != null) {
                for (Object arg : args) {
                    // Integer queries read 1, so shader compile and program link status read as
                    // success; attribute queries and every other program query read 0, so active
                    // attribute and uniform counts are 0 and nothing is iterated.
                    if (arg instanceof IntBuffer) ((IntBuffer) arg).put(0, method.getName().endsWith("Attribiv") || method.getName().startsWith("glGetProgramiv") && (int) args[1] != GL20.GL_LINK_STATUS ? 0 : 1);
                }
            }
            // Strings are empty, booleans true, floats 0 and objects null.
            if (type == String.class) return "";
            if (type == boolean.class) return true;
            // Other ints are 1, as 0 is the failure handle of calls such as glCreateShader;
            // locations are 0, a valid location, where -1 would mean none.
            if (type == int.class) return method.getName().startsWith("glGetUniformLocation") || method.getName().startsWith("glGetAttribLocation") ? 0 : 1;
            if (type == float.class) return 0f;
            return null;
        });
        Gdx.gl = gl;
        Gdx.gl20 = gl;
    }
}
