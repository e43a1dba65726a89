/*
 * Holds floating text messages. addMessage queues an entry with its own position, velocity,
 * colour, size and lifetime. update moves each entry and counts its time down by one 60 fps frame
 * per call, removing expired ones, and render draws each entry centred on its x with the shared
 * font. A second list of fading entries is timed the same way but, instead of moving, grows its
 * scale toward targetScale in its first second and shrinks it in its last.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameController;
import app.common.ObjectList;
import app.debug.DebugManager;

public class MessageQueue {
    public boolean disposing = false;
    public ObjectList messages;
    public ObjectList fadingMessages;
    public SpriteFont messageFont;
    // duration of one frame at 60 fps, in milliseconds
    private static final float MILLIS = 1000f / 60f;

    public MessageQueue() {
        this.messages = new ObjectList();
        this.fadingMessages = new ObjectList();
        messageFont = GameController.font2;
    }

    /**
     * Disposes every entry in both lists and drops the lists; the queue cannot be used afterwards
     * because both are null.
     */
    public void dispose(){
        if (disposing) return;
        disposing = true;
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i) != null) ((MessageEntry) messages.get(i)).dispose();
            }
            messages.clear();
        }
        messages = null;

        if (fadingMessages != null) {
            for (int i = 0; i < fadingMessages.size(); i++) {
                if (fadingMessages.get(i) != null) ((MessageEntry) fadingMessages.get(i)).dispose();
            }
            fadingMessages.clear();
        }
        fadingMessages = null;
        disposing = false;
    }

    public void addMessage(String messageText, int durationMS, Vec3 position, Vec3 velocity,
                           int r, int g, int b, float size) {
        MessageEntry msg = new MessageEntry(messageText, durationMS, position, velocity, r, g, b, size);
        messages.add(msg);
    }

    /**
     * When no font is set, it logs a warning and returns before drawing anything.
     */
    public void render(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < messages.size(); i++) {

            MessageEntry m = (MessageEntry) messages.get(i);
            if (messageFont == null) {
                DebugManager.log("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }

            // Half the scaled text width, so subtracting it centres the text on the entry's x;
            // example: width 40 at scale 1.5 gives 30.
            float x = messageFont.measureWidth(m.text)*m.scale/2.0f;

            messageFont.drawTinted(m.text, spriteBatch, (int)(m.position.coordX-x), (int)m.position.coordY, m.red, m.green,
                    m.blue, 255, m.scale);
        }
        for (int i = 0; i < fadingMessages.size(); i++) {
            MessageEntry m = (MessageEntry) fadingMessages.get(i);

            if (messageFont == null) {
                DebugManager.log("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }

            float x = messageFont.measureWidth(m.text)*m.scale/2.0f;
            messageFont.drawTinted(m.text, spriteBatch, (int)(m.position.coordX-x), (int)m.position.coordY, m.red, m.green,
                    m.blue, 255, m.scale);
        }
    }

    public void update(){
        for (int i = 0; i < messages.size(); i++){

            MessageEntry m = (MessageEntry) messages.get(i);
            m.position.coordX = m.position.coordX + m.velocity.coordX;
            m.position.coordY = m.position.coordY + m.velocity.coordY;
            // Each call counts as one frame of about 16.67 ms, so a 1000 ms message lasts about 60
            // calls whatever the real frame time.
            m.timeLeft -= MILLIS;
            if (m.timeLeft <= 0) {
                messages.remove(m);
            }
        }
        for (int i = 0; i < fadingMessages.size(); i++) {

            MessageEntry m = (MessageEntry) fadingMessages.get(i);
            m.timeLeft -= MILLIS;
            if (m.timeLeft <= 0) {
                fadingMessages.remove(m);
            }else if (m.timeLeft >= m.duration - 1000){
                m.scale = GeometryUtil.lerp(m.scale, m.targetScale, 0.1F);
            }else if (m.timeLeft <= 1000){
                m.scale = GeometryUtil.dampedValue(m.scale, 0.05F);
            }
        }
    }

}
