/*
 * Keeps an on-screen log panel and echoes each message to standard output. log() prints every
 * message passed while the glyph is enabled, adding the caller's source location when debugLogging
 * is on. While the console is visible, log() also appends a numbered line to logLines, and
 * renderOverlay draws those lines starting from scrollIndex. Touches set hold flags that
 * renderOverlay reads on each call to move scrollOffset. scrollLocked is set by scrolling up and
 * cleared on reaching the end; while it is set, log() stops following new lines.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import app.common.ObjectList;

public class DebugConsole extends Glyph {

    public static DebugConsole instance;

    /**
     * Creates the single shared console on the first call. alphaBuild is fixed at that moment from
     * GameGDX's game name, so GameGDX.instance must already exist.
     */
    public static DebugConsole getInstance() {
        if (instance == null) {
            instance = new DebugConsole();
            instance.alphaBuild = GameGDX.instance.getGameName().equals("NewGameProject Desktop");
        }
        return instance;
    }

    public ObjectList logLines = new ObjectList();
    public boolean visible;
    public int scrollIndex;
    /**
     * Counts stored lines, including ones later removed by the 500-line cap, so the numbers on
     * screen keep rising.
     */
    public int logCount;
    public boolean scrollLocked = false, scrollUpHeld = false, scrollDownHeld = false;
    public float scrollOffset = 0;
    public boolean alphaBuild;
    public boolean disposing = false;

    @Override
    public void dispose() {
        // Re-entry guard: a nested dispose() reached through super.dispose() returns at once.
        if(disposing) return;
        disposing = true;
        if(logLines!=null)
            logLines.clear();
        logLines = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDeactivate(String menuKey) {

    }

    @Override
    public void onEntityNamed(int worldID, String newName) {

    }

    @Override
    public void onDialogResult(int id, int buttonIndex, String[] checkboxes) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivate(String menuKey) {

    }

    @Override
    public void update() {

    }

    @Override
    public void renderDebug(PolygonSpriteBatch batch, float deltaTime) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if(!enabled){
            return;
        }
        if (!visible) {
            return;
        }
        Bitmap.fillRect(batch, 20, 20, 760, 440, 57, 69, 49, 100);
        Bitmap.fillRect(batch, 15, 15, 5, 450, 57, 69, 49, 255);
        Bitmap.fillRect(batch, 775, 15, 5, 450, 57, 69, 49, 255);
        Bitmap.fillRect(batch, 15, 15, 760, 5, 57, 69, 49, 255);
        Bitmap.fillRect(batch, 15, 460, 760, 5, 57, 69, 49, 255);
        // While a flag is held, the view moves 0.2 of a line per call, about one line every five
        // calls; truncating scrollOffset gives the index.
        if (scrollUpHeld) {
            scrollOffset = scrollOffset - 0.2f;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            scrollIndex = (int) scrollOffset;
            scrollLocked = true;
        }
        else if (scrollDownHeld) {
            scrollOffset += 0.2f;
            scrollIndex = (int) scrollOffset;
            // At the last page the view unlocks and snaps: with 30 lines the index stops at 11, so
            // rows 11 to 29 fill the 19 slots.
            if (scrollIndex > logLines.size() - 19) {
                scrollLocked = false;
                scrollIndex = logLines.size() - 19;
                scrollOffset = scrollIndex;
            }
        }
        // Rows sit one font height apart, starting at y 30. The loop ends at the first index
        // outside the list, and a null entry leaves its row blank.
        for (int i = 0; i < 19; i++) {
            if (scrollIndex + i >= logLines.size() || scrollIndex + i < 0) {
                break;
            }
            if (logLines.get(scrollIndex + i) != null) {
                Bitmap.drawScaledText(batch, (String) logLines.get(scrollIndex + i), 30, 30 + Bitmap.getFontSize() * i, 255, 255, 255, 255, 0.5f);
            }
        }
    }
    public static boolean debugLogging;
    public static void setDebugLogging(boolean debugLogging){
        DebugConsole.debugLogging = debugLogging;
    }

    public void log(String message, String tag, String format){
        if(!enabled) return;
        if(debugLogging){
            // The scan starts at index 3 and moves outward past frames whose text names
            // Debug.java. The substring from the last '(' keeps only the file-and-line part of the
            // frame text.
            StackTraceElement[] stackTraceElements = (Thread.currentThread().getStackTrace());
            int i = 2;
            String source;
            // skip frames from the debug helpers themselves
            do {
                i++;
                source = ( (stackTraceElements[i].toString())
                        .substring((stackTraceElements[i].toString()).lastIndexOf('(',
                                (stackTraceElements[i].toString()).lastIndexOf(')'))));
            } while (source.contains("Debug.java"));
            System.out.printf(".%-50s  %s\n",source, (tag + format + message +"\u001B[0m"));
        }
        else{
            System.out.println("<<==ALPHA GUNS 2==>>" + message);
        }
        if (visible) {
            // At 500 lines, a locked view drops the new message without counting it, so the lines
            // being read do not shift. Otherwise the oldest line is removed.
            if (logLines.size() >= 500) {
                if (scrollLocked) {
                    return;
                }
                logLines.removeAt(0);
            }
            logLines.add(logCount + " " + message);
            logCount++;
            // Following the end: 25 lines gives scrollIndex 5, and 10 lines clamps it to 0.
            // scrollOffset is synced so the next held scroll starts from here.
            if (!scrollLocked) {
                scrollIndex = logLines.size() - 20;
                scrollIndex = scrollIndex >= 0 ? scrollIndex : 0;
                scrollOffset = scrollIndex;
            }
        }
    }

    @Override
    public void renderModels(ModelBatch batch) {

    }

    @Override
    public void advance() {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        // Only the band from 40% to 60% of the width reacts. On an 800 by 480 screen, x must be
        // between 320 and 480; y below 96 scrolls up and y above 384 scrolls down. Setting one
        // flag clears the other.
        if(!enabled) return;
        if (x > GameManager.screenWidth * 0.4f && x < GameManager.screenWidth * 0.6f) {
            if (y < GameManager.screenHeight * 0.2f) {
                scrollUpHeld = true;
                scrollDownHeld = false;
            } else if (y > GameManager.screenHeight * 0.8f) {
                scrollDownHeld = true;
                scrollUpHeld = false;
            }
        }
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        if(!enabled) return;
        // A release clears only the flag for the zone it lands in, so releasing elsewhere leaves
        // scrolling on.
        if (x > GameManager.screenWidth * 0.4f && x < GameManager.screenWidth * 0.6f) {
            if (y < GameManager.screenHeight * 0.2f) {
                scrollUpHeld = false;
            } else if (y > GameManager.screenHeight * 0.8f) {
                scrollDownHeld = false;
            }
        }
    }

    @Override
    public void onKeyPressed(int keyCode, int scanCode) {

    }

    @Override
    public void onKeyDown(int keyCode, int scanCode) {

    }

    @Override
    public void onKeyUp(int keyCode, int scanCode) {

    }
}
