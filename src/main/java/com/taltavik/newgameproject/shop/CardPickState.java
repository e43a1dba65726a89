/*
 * Shows the three cards of an opened crate, lets the player flip them by touch or through a
 * key-driven selector, and hands control back to its CrateScreen owner once every card is flipped.
 * loadAssets builds one LootCrateView per rolled item of owner.crate and registers each with the
 * selector. drawOverlay draws the cards and a centred prompt, which switches from the open text to
 * the continue text when allRevealed holds. A touch release, which the owner routes to
 * onPointerDrag, either reveals the card under the point or, after all cards are flipped, asks the
 * owner for the reward list or the exit. The owner's font must be loaded before construction,
 * since both prompt widths are measured there.
 */
package com.taltavik.newgameproject.shop;

import app.screens3.LootCrateView;
import app.currency.Selector;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.GameGDX;

public class CardPickState extends Screen {
    /**
     * One view per crate item, in the same order as owner.crate.items; it is null until loadAssets
     * runs and null again after dispose.
     */
    public LootCrateView[] slots;
    public boolean disposing = false;
    public CrateScreen owner;
    public String openPrompt;
    public float openPromptScale;
    public float openPromptWidth;
    public String continuePrompt;
    public float continuePromptScale;
    public float continuePromptWidth;

    public CardPickState(int ID, CrateScreen owner) {
        super(ID, owner);
        this.owner = owner;
        openPrompt = "Press To Open";
        openPromptScale = 2f;
        // The width is measured at scale 1 and then multiplied, so a text 100 px wide takes 200 px
        // at scale 2; it is stored so drawOverlay can centre the text without measuring it each
        // frame.
        openPromptWidth = owner.font.measureWidth("Press To Open") * openPromptScale;
        continuePrompt = "Touch To Continue";
        if (GameGDX.controllerConnected)
        {
            continuePrompt = "Press To Open";
        }
        continuePrompt = "Press To Continue";
        continuePromptScale = 2f;
        // This is measured from the same literal that ends up in continuePrompt, so the centring
        // in drawOverlay matches the text actually drawn.
        continuePromptWidth = owner.font.measureWidth("Press To Continue") * continuePromptScale;
    }

    /**
     * Throws if called before loadAssets has filled slots.
     */
    public final boolean allRevealed() {
        // Any unflipped slot keeps the open prompt on screen and sends taps to tryReveal instead
        // of leaving the state; an empty array would count as all revealed.
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].isFlipped()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void loadAssets()
    {
        // This needs owner.crate with at least three items, which CrateScreen.initGame creates
        // before onEnterScreen calls this method. Cards sit at the vertical centre, 300 px apart:
        // on a screen 1280 px wide they land at x 340, 640 and 940.
        slots = new LootCrateView[3];
        slots[0] = new LootCrateView(1, GameManager.screenWidth / 2 - 300, GameManager.screenHeight / 2, owner.crate.items[0], this);
        slots[1] = new LootCrateView(1, GameManager.screenWidth / 2, GameManager.screenHeight / 2, owner.crate.items[1], this);
        slots[2] = new LootCrateView(1, GameManager.screenWidth / 2 + 300, GameManager.screenHeight / 2, owner.crate.items[2], this);
        transition = new Selector();
        // The first slot is the only one added with the flag set; the other two follow in
        // left-to-right order.
        transition.addSelectable(slots[0], true);
        transition.addSelectable(slots[1], false);
        transition.addSelectable(slots[2], false);
    }

    @Override
    public void dispose() {
        // CrateScreen.dispose disposes this state, and this method disposes the owner in turn, so
        // the flag stops the pair from recursing; the owner's own flag makes its nested call
        // return at once.
        if (disposing) {
            return;
        }
        disposing = true;

        if (owner != null) {
            owner.dispose();
        }
        slots = null;
        owner = null;
        // The flag is cleared after teardown, so a later dispose call runs in full again.
        super.dispose();
        disposing = false;
    }

    @Override
    public void onEnter() {
        if (transition != null)
            transition.update();
        for (int i = 0; i < slots.length; i++) {
            slots[i].update();
        }
    }

    @Override
    public void onLeave() {

    }

    @Override
    public void onKeyDown(int keyCode) {
        if (transition != null) {
            transition.onButtonDown(keyCode);
            // On key 118 the selected card's select point is passed to onPointerUp as if it were a
            // touch, with 0 in the first argument, matching the owner's pointer-first calls.
            if (keyCode == 118) {
                if (transition.getSelected() != null)
                    onPointerUp(0,
                            (int) (transition.getSelected().getSelectX()),
                            (int) (transition.getSelected().getSelectY()));
            }
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        if (transition != null) {
            transition.onButtonUp(keyCode);
            // When the same key is released, the selected card's point goes to onPointerDrag, the
            // handler that reveals cards or leaves the state, so a press and release of the key
            // act like a tap on that card.
            if (keyCode == 118) {
                if (transition.getSelected() != null)
                    onPointerDrag(0,
                            (int) (transition.getSelected().getSelectX()),
                            (int) (transition.getSelected().getSelectY()));
            }
        }
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < slots.length; i++) {
            // The draw order is: card views first, then the prompt, then the selection highlight,
            // and finally the card sprites on top through paintSlots.
            slots[i].paint(polygonSpriteBatch, LevelManager.getInstance().cameraPosition);
        }
        // The prompt is centred horizontally, with its line centred at 80% of the screen height;
        // on a screen 720 px tall that is y 576 minus half the line height.
        if (allRevealed()) {
            owner.font.drawTinted(continuePrompt, polygonSpriteBatch, (GameManager.screenWidth / 2) - continuePromptWidth / 2, GameManager.screenHeight * 0.8F - owner.font.lineHeight / 2, 255, 255, 255, 255, continuePromptScale);

        } else {
            owner.font.drawTinted(openPrompt, polygonSpriteBatch, (GameManager.screenWidth / 2) - openPromptWidth / 2, GameManager.screenHeight * 0.8F - owner.font.lineHeight / 2, 255, 255, 255, 255, openPromptScale);

        }

        if (transition != null) {
            transition.paintSelection(polygonSpriteBatch);
        }
        paintSlots(polygonSpriteBatch);
    }

    public void paintSlots(PolygonSpriteBatch polygonSpriteBatch) {
        // The batch's blend functions are saved before the card sprites are drawn and restored
        // afterwards, so any blend the sprites set does not carry over to later drawing.
        final int tempz = polygonSpriteBatch.getBlendSrcFunc();
        final int tempy = polygonSpriteBatch.getBlendDstFunc();
        for (int i = 0; i < slots.length; i++) {
            slots[i].renderCardSprite(polygonSpriteBatch, LevelManager.getInstance().cameraPosition);
        }
        polygonSpriteBatch.setBlendFunction(tempz, tempy);
    }

    @Override
    public void onPointerDown(int x, int y, int pointerID) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointerID) {

    }

    @Override
    public void onPointerDrag(int x, int y, int pointerID) {
        // Once all cards are revealed, any tap leaves the state, going to the reward list when
        // maxed items were collected and exiting otherwise.
        if (allRevealed()) {
            if (owner.hasRewards()) {
                owner.showRewardList();
            } else {
                owner.exitCrate();
            }
            return;
        }
        // Every card receives the same point, and each view decides for itself whether the point
        // hits it.
        for (int i = 0; i < slots.length; i++) {
            slots[i].tryReveal(x, y, pointerID);
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int comm, int data, String[] args) {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume()
    {

    }
}
