/*
 * Captures a rectangle of the current OpenGL framebuffer into a Pixmap, resizes it, and writes it
 * as a PNG to an absolute path. captureScaled must run first, on the thread that owns the GL
 * context. writePng, called directly or through run, then saves and frees the image, so each
 * capture is written only once.
 */
package app.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.IOException;

// Utility class to capture a screenshot and save it as PNG
public class ScreenshotSaver implements Runnable {
    public Pixmap pixmap;
    public String filePath;

    public ScreenshotSaver(String filePath) {
        this.filePath = filePath;
    }

    public void captureScaled(int x, int y, int w, int h, float scale) {
        // Sets the pixel pack alignment before reading pixels back.
        Gdx.gl.glPixelStorei(3333, 1);

        pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        // Reads raw RGBA bytes straight into the pixmap's buffer, which must be w × h × 4 bytes
        // long.
        Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixmap.getPixels());

        // Sizes are truncated. An 800 × 600 capture at scale 0.5 becomes 400 × 300.
        int newW = (int) (w * scale), newH = (int) (h * scale);
        Pixmap scaledMap = new Pixmap(newW, newH, Pixmap.Format.RGBA8888);
        scaledMap.drawPixmap(pixmap, 0, 0, w, h, 0, 0, newW, newH);
        // The full-size pixmap is freed once it has been copied, and only the scaled copy is kept.
        pixmap.dispose();
        pixmap = scaledMap;
    }

    public void writePng(boolean flipY) {
        PixmapIO.PNG writer = new PixmapIO.PNG();
        writer.setFlipY(flipY);
        try {
            // Needs a non-null pixmap, so captureScaled must be called before this.
            writer.write(Gdx.files.absolute(filePath), pixmap);
        } catch (IOException err) {
            err.printStackTrace();
        }
        // The pixmap is freed even if the write fails, and the error is only printed.
        pixmap.dispose();
        pixmap = null;
    }

    @Override
    public void run() {
        // Run as a Runnable, the PNG is written without flipping, so the write can happen off the
        // render thread.
        writePng(false);
    }
}
