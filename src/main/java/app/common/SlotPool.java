/*
 * Keeps three timed position slots, each dead, alive or asleep. spawn with bDuplicate claims the
 * first dead slot and puts every other alive slot to sleep; without it, spawn resets all slots.
 * update steps each slot's timer by one frame, and when a slot expires it is released and every
 * sleeping slot resumes with its remaining time. render draws nothing.
 */
package app.common;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;

public class SlotPool {

    /**
     * Shared by every pool, so slot ids start at 1 and keep rising across pools.
     */
    public static int nextId = 0;

    public class Slot2 {
        public FrameTimer timer = new FrameTimer(1.0F);
        public float x, y;
        public int state = dead;
        public int slotId = ++nextId;

        /**
         * Only a dead slot is taken. expire is in milliseconds and is passed to the timer in
         * seconds, so 1500 becomes 1.5.
         */
        public boolean tryAcquire(float x, float y, int expire) {
            if (state == dead) {
                this.x = x;
                this.y = y;
                state = alive;
                timer.setDurationSeconds(expire / 1000f);
                timer.start();
                return true;
            }
            return false;
        }

        public void release() {
            state = dead;
            x = y = 0;
            timer.stop();
        }

        /**
         * Only an alive slot goes to sleep; dead slots stay dead.
         */
        public void sleep() {
            if (state == alive) {
                state = sleep;
            }
        }

        /**
         * Calls timer.advance(1f), so each check also steps the timer by one frame.
         */
        public boolean isExpired() {
            return timer.advance(1f);
        }

        public boolean wake() {
            if (state == sleep) {
                // The difference between duration and elapsed frames is divided by 60 and scaled
                // to milliseconds: a difference of 30 gives (int)(30 / 60f * 1000) = 500, and the
                // timer restarts with that as its full duration.
                int expire = (int) ((timer.getDuration() - timer.getElapsedFrames()) / 60f * 1000);//ticks --> ms
                timer.setDurationSeconds(expire / 1000f);
                timer.start();
                state = alive;
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            if (state == alive) {
                return "ALIVE: " + timer.getElapsedFrames();
            } else if (state == dead) {
                return "DEAD";
            } else if (state == sleep) {
                return "SLEEP: " + timer.getElapsedFrames();
            } else {
                return "" + state;
            }
        }

    }

    /**
     * Fixed at three slots; the constructor fills every entry.
     */
    public Slot2[] slots = new Slot2[3];

    public SlotPool() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot2();
        }
    }

    /**
     * Distinct state codes; toString prints any other value as a raw number.
     */
    static final int dead = 1;
    static final int alive = 2;
    static final int sleep = 3;

    public void render(PolygonSpriteBatch ex) {

    }

    /**
     * Releases every slot whatever its state, including sleeping ones.
     */
    public final void resetAll() {
        for (int i = 0; i < slots.length; i++) {
            Slot2 slot = slots[i];
            int oldState = slot.state;
            slot.release();
        }
    }

    /**
     * One expiry wakes every sleeping slot, not just one; slots that are already alive are
     * untouched, because wake acts only on sleep.
     */
    public void update() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isExpired()) {
                slots[i].release();

                //wake other up
                for (int j = 0; j < slots.length; j++) {
                    slots[j].wake();
                }
            }
        }
    }

    /**
     * If no slot is dead, wakeSlotIndex stays -1, so every alive slot is put to sleep and no new
     * slot starts.
     */
    public void spawn(float x, float y, int expire, boolean bDuplicate) {
        boolean status = false;
        if (bDuplicate) {
            int wakeSlotIndex = -1;
            for (int i = 0; i < slots.length; i++) {
                status = slots[i].tryAcquire(x, y, expire);
                if (status) {
                    wakeSlotIndex = i;
                    break;//once we find one, others go to sleep
                }
            }
            for (int i = 0; i < slots.length; i++) {
                //all unused slots go to sleep
                if (i != wakeSlotIndex) {
                    slots[i].sleep();
                }
            }
        } else {
            // With bDuplicate false, nothing is placed at x, y; every slot is cleared instead.
            resetAll();
        }
    }

}
