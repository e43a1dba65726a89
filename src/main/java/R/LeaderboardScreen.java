/*
 * Shows a per-level leaderboard: it posts the player's best scores to a server from a background
 * thread, parses the reply on the render thread into shared static boards, and fills one
 * scrollable row per level. Data moves from fetchScores to submitScores, then applyScoresData,
 * then LeaderboardRow.updateScore, then refreshLayout. After that, update() handles scrolling, the
 * visible range and layout each frame, and draw() shows either loading text, error text or the
 * rows. The flags showError, isLoading and showList pick what draw() renders. Static levelBoards
 * and responseData outlive the screen, so a rebuilt screen can reuse the last reply.
 */
package R;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import animation.entity.SkeletonAsset;
import app.analytics2.Analytics;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.common.SkeletonListener;
import app.currency.ScreenLifecycle;
import app.debug.DebugManager;
import app.screens2.LoadingScreen;
import app.store.ChoiceListener;
import app.store.PurchaseHelper;
import app.util.Utility2;
import collision.SkeletonCollider;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;

/**
 * Acts as its own Runnable so the network request runs on a separate Thread, and as
 * SkeletonListener for the screen skeleton's enter and exit animations.
 */
public class LeaderboardScreen extends BaseScreen implements Runnable, SkeletonListener {

    /**
     * Animation ids are hashes of the skeleton's animation names and are compared with the ids
     * passed back in the animation callbacks.
     */
    public static final int IDLE_ANIM = PlatformService2.hashString("idle");
    public static final int EXIT_ANIM = PlatformService2.hashString("exit");
    public static final int ENTER_ANIM = PlatformService2.hashString("enter");

    // The leaderboard server; a setting so that tests can point it at this machine.
    public static String leaderboardUrl = "https://leaderboards.example/Leaderboards/game.php";
    /**
     * Raw text of the last server reply, written in the response callback and parsed by
     * applyScoresData as board entries and submission flags separated by a dash.
     */
    public static String responseData = "";
    /**
     * Board entries per level, keyed by 1-based level number and holding ModelHolder lists of
     * ScoreRecord; static so it survives screen rebuilds.
     */
    public static KeyValueMap levelBoards;
    /**
     * Per-level flags from the second half of the reply, read by 0-based row index; a value of 1
     * makes updateScore pick the golden panel.
     */
    public static ObjectList submittedFlags;
    /**
     * While true, startSubmitOrLoad ignores cached boards and fetches again.
     */
    public static boolean isSubmitting = false;
    /**
     * Set once refreshLayout has completed.
     */
    public boolean initialized;
    /**
     * Drives the cycling dots of the loading text.
     */
    public FrameTimer dotTimer;
    public int dotCount;
    public boolean errorReported;
    public SpineSkeleton screenView;
    /**
     * Hit-tests attachments of the screen skeleton, such as closeBox in onTouchUp.
     */
    public SkeletonCollider screenRenderer;
    /**
     * Shared asset that every LeaderboardRow builds its skeleton from, so it must be loaded before
     * rows are created.
     */
    public SkeletonAsset tabAtlas;
    public ObjectList rows;
    public Bitmap background;
    /**
     * A y coordinate: the top of the list, 22% of screen height plus the camera offset, also used
     * as the upper scroll limit.
     */
    public float startX;
    /**
     * Pointer currently scrolling the list, or -999 when none.
     */
    public int activeTouchId = -999;
    /**
     * Velocity is added to the visible rows each frame and eased toward 0 with step
     * scrollFriction.
     */
    public float scrollVelocity = 0, scrollFriction = 0.1f;
    /**
     * The visible range is rows 0..lastVisibleIndex, the leading run of rows with a positive
     * server score; -1 means none. firstPlayableIndex is the first visible unlocked row without a
     * local score, and dragDistance sums scroll movement of the current touch to tell drags from
     * taps.
     */
    public int firstVisibleIndex = -1, lastVisibleIndex = -1, firstPlayableIndex = -1, dragDistance, lastDragY;
    public String loadingDots = "";
    /**
     * Name of the screen the player came from, sent as the analytics place.
     */
    public String place = "NA";
    /**
     * These three decide draw()'s branch; each path that changes one of them also sets the other
     * two.
     */
    public boolean showError, isLoading, showList;
    public String scoreString;
    public SpriteFont whiteFont, yellowFont, coinFont;
    /**
     * Counts down before the name prompt and is restarted after invalid input.
     */
    public FrameTimer submitTimer;
    // level index to scroll to when the layout is refreshed
    public static int pendingTabIndex = -1;

    public static void setPendingTab(int levelIndex) {
        pendingTabIndex = levelIndex;
    }

    public static void resetPendingTab() {
        pendingTabIndex = -1;
    }

    // whether the free daily challenge is available
    public boolean freeChallengeAvailable;

    /**
     * An empty string matches this pattern, so callers must reject it separately, as onEntityNamed
     * does.
     */
    public static boolean isAlphanumeric(String str) {
        if (str == null) return false;
        return str.matches("^[a-zA-Z0-9]*$");
    }

    /**
     * Turns the 0-based level index into the 1-based board key. A missing board makes the cast
     * yield null and the items access throw; the catch turns that into a null return, as happens
     * when no boards exist.
     */
    public static ObjectList getLevelEntries(int levelIndex) {
        try {
            KeyValueMap boards = levelBoards;
            if (boards != null) {
                return ((ModelHolder) boards.get(levelIndex + 1)).items;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Sends one POST containing the UUID, player name, package and entry counts, the platform or
     * desktop params and, when any best score is positive, a submitScore list. It is called from
     * run() on the thread started by startFetchThread. The callback only stores the reply and
     * hands parsing to submitScores, which moves it to the render thread.
     */
    public final void fetchScores(final String place) {
        String params = "&UUID=" + GameManager.uuid + "&fname=" + PlayerProfile.getPlayerName();

        DebugManager.logInfo("postData: " + params);

        // Fixed request fields; levelEntriesCount is the number of levels known to LevelManager.
        String basicDetails = "&packageName=com.example.game&responseEntriesCount=3&levelEntriesCount=" + LevelManager.levels.size();
        String postData, postData1;
        // An empty score string means nothing to submit, so the submitScore field is left out
        // entirely.
        if (!(postData1 = buildScoreString()).equals("")) {
            postData = "&submitScore=" + postData1;
        } else {
            postData = "";
        }
        // basicDetails follows the platform params on every platform; on desktop those params also
        // begin with it.
        String requestData = buildRequestParams(basicDetails) + basicDetails;
        PlatformService2.postToServerWithCallback(leaderboardUrl, params + ((!postData.equals("")) ? requestData + postData : requestData), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                DebugManager.logInfo("response:" + response);
                try {
                    // Only a null reply counts as a failure here; any other reply, even an empty
                    // one, goes to parsing, where malformed text ends in the parsingError path.
                    if (response != null) {
                        responseData = response;
                        showError = false;
                        showList = true;
                        isLoading = false;
                        submitScores();
                    } else {
                        showError = true;
                        isLoading = false;
                        showList = false;
                        sendFailureEvent("NullResponse", place);
                    }
                } catch (Exception e) {
                    showError = true;
                    isLoading = false;
                    showList = false;
                    sendFailureEvent("ExceptionWhileProcessingResponse", place);
                }
            }

        });
    }

    /**
     * Builds the screen skeleton, one row per level and the fonts, then either waits for a player
     * name or starts loading scores. The 300-unit row spacing is only a first guess; layoutRows
     * later restacks rows by their measured heights.
     */
    public LeaderboardScreen() {
        dotTimer = new FrameTimer(0.7f);
        dotTimer.start();

        SkeletonAsset screenAsset = new SkeletonAsset("Images/GUI/leaderboard/screen/", 0.9f);
        screenView = new SpineSkeleton(this, screenAsset);

        Skeleton skeleton1 = screenView.skeleton;
        skeleton1.setX(GameManager.screenWidth / 2);
        // The skeleton's y comes from cameraOffsetX, the same vertical offset that the draw and
        // cull code use.
        skeleton1.setY(GameGDX.cameraOffsetX);
        screenRenderer = new SkeletonCollider(skeleton1);

        // The enter animation plays once; when it completes, animationStateCompleteOfSkeleton
        // switches to the looping idle animation.
        screenView.setAnimationLooped(ENTER_ANIM, false);

        // Loaded before the row loop below, because each LeaderboardRow builds its skeleton from
        // tabAtlas.
        tabAtlas = new SkeletonAsset("Images/GUI/leaderboard/tab/", 0.9f);

        rows = new ObjectList();
        // Flags start empty for each new screen, while levelBoards below is kept.
        submittedFlags = new ObjectList();

        startX = GameManager.screenHeight * 0.22f + GameGDX.cameraOffsetX;
        for (int i = 0; i < LevelManager.levels.size(); i++) {
            rows.add(new LeaderboardRow(i, getLeftOffset() + GameManager.screenWidth / 2.0f, startX + (i * 300)));
        }
        // levelBoards is static - preserve entries across screen rebuilds; only recreate if null
        if (levelBoards == null) {
            levelBoards = new KeyValueMap();
        }
        background = new Bitmap("Images/GUI/leaderboard/bg1.png");

        try {
            whiteFont = new SpriteFont("Images/GUI/leaderboard/leaderBoard_white/fonts");
            yellowFont = new SpriteFont("Images/GUI/leaderboard/leaderBoard_yellow/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // FrameTimer.intToSeconds converts 10 into the delay before the name prompt.
        float intToSeconds = FrameTimer.intToSeconds(10);
        submitTimer = new FrameTimer(intToSeconds);
        // Called before loading starts so that place is set before run() passes it to fetchScores.
        sendImpressionEvent();
        // Without a stored player name, nothing is fetched until onEntityNamed accepts one after
        // the timer's prompt.
        if (!PlayerProfile.isPlayerNameSet()) {
            submitTimer.start();
        } else {
            startSubmitOrLoad();
        }

        // check if free daily challenge available
        freeChallengeAvailable = false;
        // A stored -1 means no free challenge was ever taken, which makes one available. Otherwise
        // one becomes available once more than 86400000 ms (24 hours) have passed; for example, a
        // check 90000000 ms after the last one is above the limit.
        long lastFreeTime = Long.parseLong(PrefsStore.getString("lastFreeChallengeTime", "-1"));
        if (lastFreeTime == -1) {
            freeChallengeAvailable = true;
        } else {
            long currentTime = PlatformService2.getCurrentTimeMillis();
            long timeDiff = currentTime - lastFreeTime;
            if (timeDiff > 86400000) freeChallengeAvailable = true;
        }

        // coin font used for challenge prices
        try { coinFont = new SpriteFont("fonts/leaderBoard_coins/fonts"); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Records where the player came from. The level number is added only when the previous screen
     * was levelClear, and a failing level lookup leaves it as NA.
     */
    public final void sendImpressionEvent() {
        try {
            KeyValueMap map = new KeyValueMap();
            String levelLandedFrom = "NA";
            if (BaseScreen.getScreenName(GameManager.previousViewId).equals("levelClear")) {
                try {
                    levelLandedFrom = LevelManager.getCurrentLevel().getLevelIndex() + 1 + "";
                } catch (Exception ignored) {

                }
            }
            map.put("levelLandedFrom", levelLandedFrom);
            map.put("place", BaseScreen.getScreenName(GameManager.previousViewId));
            place = BaseScreen.getScreenName(GameManager.previousViewId);
            Analytics.sendEvent("leaderboardImpression", map, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Off desktop the params come from the platform's default tracking data; on desktop they are
     * built from basicDetails and fixed values.
     */
    public final String buildRequestParams(String basicDetails) {
        String postData;
        if(Gdx.app.getType() != Application.ApplicationType.Desktop){
            postData = Utility2.encodeParams(Utility2.getDefaultTrackingParams());
        }
        else {
            postData = (basicDetails + "&appVersion=" + "150");
            postData += "&appName=" + "SF";
            postData += "&deviceUID="+"desktopID";
        }
        return postData;
    }

    /**
     * Builds one "level|score;" pair per level with a positive best score, using 1-based level
     * numbers. For example, best scores 120, 0, 45 give "1|120;3|45;", and no positive scores give
     * an empty string, which is also stored in scoreString.
     */
    public String buildScoreString() {
        int levelCount = LevelManager.levels.size();
        scoreString = "";

        int i = 0;
        while (i < levelCount) {
            int bestScore = PlayerProfile.getTopScore(i);
            if (bestScore > 0) {
                String key = (i + 1) + "|" + bestScore;
                scoreString += key + ";";
            }
            i++;
        }
        return scoreString;
    }

    /**
     * Reports at most one loading failure per screen instance; errorReported is set before
     * sending, so a send that throws still blocks repeats.
     */
    public final void sendFailureEvent(String reason, String place) {
        if (errorReported) return;
        try {
            errorReported = true;
            KeyValueMap map = new KeyValueMap();
            map.put("place", place);
            map.put("reason", reason);
            Analytics.sendEvent("leaderboardLoadingFailed", map, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startLoading() {
        showError = false;
        isLoading = true;
        showList = false;
        startFetchThread();
    }

    /**
     * Reuses boards cached by an earlier screen when there are any and no submission is pending,
     * reparsing the stored responseData; otherwise it clears them and fetches. Clearing here drops
     * the ModelHolder objects, while applyScoresData only empties them.
     */
    public final void startSubmitOrLoad() {
        if (levelBoards.size() != 0 && !isSubmitting) {
            showList = true;
            isLoading = false;
            showError = false;
            submitScores();
        } else {
            levelBoards.clear();
            startLoading();
        }
    }

    /**
     * Loads the stored UUID into GameManager.uuid, or generates one when none is stored.
     */
    public final void ensureUuid() {
        if (PrefsStore.getString("UUID", null) != null) {
            GameManager.uuid = PrefsStore.getString("UUID", "");
        } else {
            GameManager.generateUuid();
        }
    }

    /**
     * The thread runs run(), which calls fetchScores; the flags are set first so the loading text
     * shows while it runs.
     */
    public final void startFetchThread() {
        showError = false;
        showList = false;
        isLoading = true;
        new Thread(this).start();
    }

    @Override
    public void onHide() {
        // Hiding plays the exit animation once, and the screen leaves when it completes.
        screenView.setAnimationLooped(EXIT_ANIM, false);
    }

    /**
     * Runs after parsing on the render thread. It resets rows to their stacked positions and
     * recomputes the visible range, then scrolls to one of three targets: a returning opponent
     * level, a pending tab, or the first playable row.
     */
    public void refreshLayout() {
        dotTimer.stop();
        GameConfig.load();
        ensureUuid();
        resetRowPositions();
        updateVisibleRange();
        // A non-negative opponent id takes priority; pendingTabIndex is cleared so it is not used
        // on a later refresh.
        if (LoadingScreen.getOpponentId() > -1) {
            setPendingTab(-1);
            // Rows are restacked before scrolling because scrollToRow reads their current Y.
            layoutRows();
            int i = LoadingScreen.getOpponentId();
            int rowIndex = LoadingScreen.getOpponentId();
            int score = ((LeaderboardRow) rows.get(rowIndex)).score;
            // A better local best replaces the row's leader entry through setScoreData, and flag 1
            // there plays the golden entry animation.
            if (PlayerProfile.getTopScore(rowIndex) > score) {
                ((LeaderboardRow) rows.get(rowIndex)).setScoreData(PlayerProfile.getPlayerName(), PlayerProfile.getTopScore(rowIndex), 1);
            }
            scrollToRow(i);
        } else if (pendingTabIndex > -1) {
            layoutRows();
            scrollToRow(pendingTabIndex);

        } else if (firstVisibleIndex > -1 && lastVisibleIndex > -1 && firstPlayableIndex > -1) {
            // Fallback path: every row whose local best beats the server score is refreshed before
            // scrolling to the first playable row.
            for (int i = 0; i < rows.size(); i++) {
                int score = ((LeaderboardRow) rows.get(i)).score;
                if (PlayerProfile.getTopScore(i) > score) {
                    ((LeaderboardRow) rows.get(i)).updateScore(PlayerProfile.getPlayerName(), PlayerProfile.getTopScore(i), 1);
                }

            }
            scrollToRow(firstPlayableIndex);
        }
        DebugManager.logInfo("");
        initialized = true;
    }

    public final float getLeftOffset() {
        return 0;
    }

    /**
     * Refreshes the visible rows' skeletons and records the first one whose local best is 0 and
     * whose level is unlocked. firstPlayableIndex is only set while it is -1 and is never reset,
     * so later calls keep the first value found.
     */
    public final void updateFirstPlayable() {
        if (firstVisibleIndex > -1 && lastVisibleIndex > -1) {
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                ((LeaderboardRow) rows.get(i)).updateRow();
                if (((LeaderboardRow) rows.get(i)).localScore == 0 && firstPlayableIndex == -1) {
                    Level level = LevelManager.findLevelById(i);
                    if (level != null && level.getLevelIndex() <= LevelManager.getLastLevelUnlocked()) {
                        firstPlayableIndex = i;
                    }
                }
            }
        }

    }

    /**
     * The range covers only the leading run of rows with a positive server score; for example,
     * scores 500, 300, 0, 700 give lastVisibleIndex 1, so row 3 stays hidden. lastVisibleIndex is
     * not reset first, so it keeps an earlier value when row 0 has no score.
     */
    public final void updateVisibleRange() {
        for (int i = 0; i < rows.size(); i++) {
            if (((LeaderboardRow) rows.get(i)).score <= 0) {
                break;
            }
            lastVisibleIndex = i;
        }
        if (lastVisibleIndex >= 0) {
            firstVisibleIndex = 0;
        }

        updateFirstPlayable();
    }

    /**
     * Runs applyScoresData on the render thread: directly if already there, otherwise via
     * postRunnable from the fetch thread. Any exception while parsing or applying switches to the
     * error view and reports parsingError.
     */
    public final void submitScores() {
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            try {
                applyScoresData();
            } catch (Exception e) {
                isLoading = false;
                showList = false;
                showError = true;
                sendFailureEvent("parsingError", place);
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        applyScoresData();
                    } catch (Exception e) {
                        isLoading = false;
                        showList = false;
                        showError = true;
                        sendFailureEvent("parsingError", place);
                    }
                }
            });
        }
    }

    /**
     * Expects responseData as "entries-flags". entries is a "|" list read in groups of four (entry
     * id, player name, 1-based level number, score), and flags is a "|" list indexed by 0-based
     * level. For example, "a|Sam|3|900|b|Kim|3|850-0|0|1" adds Sam and then Kim to board 3, and
     * row 2 shows Sam with 900 and flag 1.
     */
    public final void applyScoresData() {
        String[] data = responseData.split("-");
        String data1 = data[0];
        String scores = data[1];
        String[] arr = data1.split("\\|");
        // Existing boards are emptied rather than dropped, so ModelHolder objects survive across
        // refreshes while their entries are replaced by this response.
        if (levelBoards != null) {
            Object[] keys = levelBoards.keys();
            for (int i = 0; i < keys.length; i++) {
                ((ModelHolder) levelBoards.get((Integer) keys[i])).items.clear();
            }
        }
        // An incomplete final group, or a level or score that is not a number, throws here and
        // submitScores turns that into the error view.
        for (int i = 0; i < arr.length; i += 4) {
            String entryId = arr[i];
            int id = Integer.parseInt(arr[i + 2]);
            String playerName = arr[i + 1];
            int score = Integer.parseInt(arr[i + 3]);
            ModelHolder list = (ModelHolder) levelBoards.get(id);
            if (list != null) {
                list.add(new ScoreRecord(playerName, entryId, score));
            } else {
                list = new ModelHolder(id);
                list.add(new ScoreRecord(playerName, entryId, score));
                levelBoards.put(id, list);
            }
        }
        String[] flagValues = scores.split("\\|");
        for (int i = 0; i < flagValues.length; i++) {
            submittedFlags.add(Integer.valueOf(flagValues[i]));
        }
        // Each board's first record, in reply order, becomes its row's leader. A board kept from
        // an earlier reply but absent from this one is empty, so get(0) throws and the
        // parsingError path runs; a level number outside the row count also throws.
        Object[] keys = levelBoards.keys();
        for (int i = 0; i < keys.length; i++) {
            int idx = ((Integer) keys[i]).intValue() - 1;
            ModelHolder list = (ModelHolder) levelBoards.get((Integer) keys[i]);
            ((LeaderboardRow) rows.get(idx)).updateScore(((ScoreRecord) list.items.get(0)).name, ((ScoreRecord) list.items.get(0)).score, (Integer) submittedFlags.get(idx));
        }
        // Runs last so that scrolling uses the rows' new heights and panels.
        refreshLayout();
    }

    /**
     * Stacks rows from startX by their measured heights. It is called every frame, so scrolling
     * lives in each row's dragOffset, not in posY.
     */
    public final void layoutRows() {
        float y = startX;
        for (int i = 0; i < rows.size(); i++) {
            ((LeaderboardRow) rows.get(i)).posY = y;
            y += ((LeaderboardRow) rows.get(i)).rowHeight;
        }
    }

    /**
     * With at most five visible rows, the limit is the last row's lower edge at its layout
     * position, so a short list can't scroll up past its layout. Longer lists may scroll until the
     * last row's lower edge reaches 90% of screen height.
     */
    public final float getBottomLimit() {
        if (lastVisibleIndex < 5) {
            return ((LeaderboardRow) rows.get(lastVisibleIndex)).posY + (((LeaderboardRow) rows.get(lastVisibleIndex)).rowRenderer.getHeight() / 2f);
        }
        return GameManager.screenHeight * 0.9f;
    }
    /**
     * Shifts all visible rows so the given row's Y moves to the vertical screen centre, clamped
     * like updateScroll. For example, with the first row at Y 300, a top limit of 300 and a shift
     * of +200, 500 exceeds 300, so the shift drops by 200 to 0. It only runs when at least two
     * rows are visible.
     */
    public final void scrollToRow(int index1){
        float difference = GeometryUtil.absDifferenceOrSum(((LeaderboardRow) rows.get(index1)).getY(), GameManager.screenHeight / 2f);
        // The shift is positive when the row lies above the centre (smaller Y), moving rows toward
        // larger Y.
        float dir = (((LeaderboardRow) rows.get(index1)).getY() < GameManager.screenHeight / 2f) ? 1 : -1;
        difference = (dir * difference);
        if (firstVisibleIndex > -1 && lastVisibleIndex > 0) {
            if (difference > 0 && ((LeaderboardRow) rows.get(firstVisibleIndex)).getY() + difference > getTopLimit()) {
                difference -= Math.abs(((LeaderboardRow) rows.get(firstVisibleIndex)).getY() + difference - getTopLimit());
            } else if (difference < 0 && ((LeaderboardRow) rows.get(lastVisibleIndex)).getY() + (((LeaderboardRow) rows.get(lastVisibleIndex)).rowRenderer.getHeight() / 2f) + difference < getBottomLimit()) {
                difference += Math.abs(((LeaderboardRow) rows.get(lastVisibleIndex)).getY() + (((LeaderboardRow) rows.get(lastVisibleIndex)).rowRenderer.getHeight() / 2f) + difference - getBottomLimit());
            }
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                ((LeaderboardRow) rows.get(i)).addOffset(difference);
            }
        }
    }

    /**
     * Scrolling can't give the first row a Y greater than startX.
     */
    public final float getTopLimit() {
        return startX;
    }

    /**
     * Clears scroll offsets and recomputes startX from the current screen height and camera
     * offset, spacing rows 300 apart until layoutRows restacks them.
     */
    public final void resetRowPositions() {
        for (int i = 0; i < rows.size(); i++) {
            ((LeaderboardRow) rows.get(i)).resetOffset();
        }
        this.startX = GameManager.screenHeight * 0.22f + GameGDX.cameraOffsetX;
        for (int i = 0; i < LevelManager.levels.size(); i++) {
            ((LeaderboardRow) rows.get(i)).posY = startX + (i * 300);
        }
    }

    /**
     * Applies scrollVelocity to the visible rows, first trimming it so the first row doesn't pass
     * the top limit and the last row's lower edge doesn't pass the bottom limit, then eases the
     * velocity toward 0.
     */
    public final void updateScroll() {
        if (firstVisibleIndex > -1 && lastVisibleIndex > 0) {
            if (scrollVelocity > 0 && ((LeaderboardRow) rows.get(firstVisibleIndex)).getY() + scrollVelocity > getTopLimit()) {
                scrollVelocity -= Math.abs(((LeaderboardRow) rows.get(firstVisibleIndex)).getY() + scrollVelocity - getTopLimit());
            } else if (scrollVelocity < 0 && ((LeaderboardRow) rows.get(lastVisibleIndex)).getY() + (((LeaderboardRow) rows.get(lastVisibleIndex)).rowRenderer.getHeight() / 2f) + scrollVelocity < getBottomLimit()) {
                scrollVelocity += Math.abs(((LeaderboardRow) rows.get(lastVisibleIndex)).getY() + (((LeaderboardRow) rows.get(lastVisibleIndex)).rowRenderer.getHeight() / 2f) + scrollVelocity - getBottomLimit());
            }
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                ((LeaderboardRow) rows.get(i)).addOffset(scrollVelocity);
            }
        }
        scrollVelocity = GeometryUtil.moveTowards(scrollVelocity, 0, scrollFriction);
    }

    /**
     * Per frame it cycles the loading dots, prompts for a name when due, scrolls, recomputes the
     * visible range and restacks rows. Layout only rewrites posY, so the offsets added by
     * scrolling stay intact.
     */
    @Override
    public void update() {
        if (dotTimer.tick()) {
            dotCount++;
            // dotCount cycles 0, 1, 2, 3, 0 each time dotTimer fires, giving zero to three dots.
            if (dotCount > 3) dotCount = 0;
            loadingDots = "";
            for (int i = 0; i < dotCount; i++) {
                loadingDots += ". ";
            }
        }

        // prompts for a user name once the timer expires
        if (submitTimer.tick()) {
            // Stopped so the prompt shows once; onEntityNamed restarts it after invalid input.
            // Event id 111 is the id onEntityNamed handles.
            submitTimer.stop();
            GameGDX.instance.platformBridge.sendEvent(111, "Set Your User Name, Max 8 characters");
        }

        updateScroll();
        updateVisibleRange();
        layoutRows();
        screenView.update();
        screenRenderer.updatePosition();
    }

    @Override
    public void render(PolygonSpriteBatch sb, float alpha) {

    }

    @Override
    public void render3D(ModelBatch batch) {

    }

    @Override
    public void draw(PolygonSpriteBatch sb) {
        // Draws the background, then one of three things: loading text, error text (when loading
        // failed or no row has a score), or the visible rows. The screen skeleton is drawn on top.
        Bitmap.drawBitmapRotated(sb, background, getLeftOffset() + GameManager.screenWidth / 2f - (background.getWidth() / 2f), GameGDX.cameraOffsetX, (background.getWidth() / 2f), 0, 0, 1f, 1f);

        // centered loading indicator
        if (isLoading) {
            GameController.font2.drawAt("Loading " + loadingDots, sb, GameManager.screenWidth / 2f - (GameController.font1.measureWidth("Loading") / 2f) + getLeftOffset(),GameManager.screenHeight / 2 - GameController.font1.getLineHeight()/2);
        } else if (showError || (firstVisibleIndex == -1 && lastVisibleIndex == -1)) {
            // centered error message
            GameController.font2.drawAt("Could not load scores", sb, GameManager.screenWidth / 2f - (GameController.font2.measureWidth("Could not load scores") / 2f) + getLeftOffset(), GameManager.screenHeight / 2);
            GameController.font2.drawAt("Please Try Again later..", sb, GameManager.screenWidth / 2f - (GameController.font2.measureWidth("Please Try Again later..") / 2f) + getLeftOffset(), (GameManager.screenHeight / 2) + GameController.font2.lineHeight);
        } else if (showList && firstVisibleIndex > -1 && lastVisibleIndex > -1) {
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                ((LeaderboardRow) rows.get(i)).renderRow(sb);
            }
        }
        SpineSkeleton.drawSkeleton(sb, screenView.skeleton);
        screenRenderer.draw(sb, Vec3.ZERO);
    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onTouchDragged(int pointerIndex, int x, int y) {
        // Only the pointer recorded by onTouchDown scrolls. Velocity is moved toward this event's
        // y change with step 0.5, and velocities above 100 are not added to dragDistance.
        if (activeTouchId == pointerIndex) {
            scrollVelocity = GeometryUtil.moveTowards(scrollVelocity, y - lastDragY, 0.5f);
            lastDragY = y;
            if (scrollVelocity > 100) {
                return;
            }
            dragDistance += (int) Math.abs(scrollVelocity);
        }
    }

    @Override
    public void onTouchDown(int pointerIndex, int x, int y) {
        // Only the first pointer is tracked; -999 marks that none is active.
        if (activeTouchId == -999) {
            activeTouchId = pointerIndex;
            lastDragY = y;
            dragDistance = 0;
        }
    }

    @Override
    public void onTouchUp(int pointerIndex, int x, int y) {
        // A tracked pointer that moved more than 10 units in total ends as a scroll and sends no
        // clicks; taps and untracked pointers reach the rows and the close box.
        if (activeTouchId == pointerIndex) {
            activeTouchId = -999;
            if (dragDistance > 10) {
                return;
            }
        }
        if (firstVisibleIndex > -1 && lastVisibleIndex > -1) {
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                ((LeaderboardRow) rows.get(i)).onRowClick(x, y);
            }
        }
        // Any release that gets this far stops scrolling.
        scrollVelocity = 0;


        // Tapping the close box plays the exit animation, and the screen leaves when it completes.
        if (screenRenderer.getAttachmentAt(x, y).equals("closeBox")) {
            screenView.setAnimationLooped(EXIT_ANIM, false);
        }
    }

    @Override
    public void onDialogResult(int eventName, int trackIndex, String[] messages) {

    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int animIdx) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Enter hands over to the looping idle animation; completing exit resets the game view
        // with id 505.
        if (animationId == ENTER_ANIM) {
            screenView.setAnimationLooped(IDLE_ANIM, true);
        }
        if (animationId == EXIT_ANIM) {
            GameController.resetGameView(505);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void advance() {
        // Frees this screen's textures and skeletons. rows becomes null, so update, draw and touch
        // handlers must not run afterwards.
        if (coinFont != null) { coinFont.dispose(); } coinFont = null;
        if (tabAtlas != null) { tabAtlas.dispose(); } tabAtlas = null;
        if (background != null) { background.dispose(); } background = null;
        rows.clear(); rows = null;
        if (screenView != null) { screenView.dispose(); screenView = null; }

    }

    @Override
    public void run() {
        // Runs on the thread from startFetchThread.
        fetchScores(place);
    }

    @Override
    public void onEntityNamed(int id, String value) {
        // Accepts only answers to prompt 111 that are non-empty, letters and digits only, and at
        // most 8 characters. Invalid input shows a dialog and restarts submitTimer so the prompt
        // returns after the delay; a valid name is stored and loading starts.
        if (id == 111 && value != null) {
            if (!value.contains(" ") && (isAlphanumeric(value) && !value.equals(""))) {
                if (value.length() > 8) {
                    PlatformService2.showMessageDialog("Error", "Please enter max 8 characters");
                    submitTimer.start();
                } else {
                    PlayerProfile.setPlayerName(value);
                    startSubmitOrLoad();
                }
            } else {
                PlatformService2.showMessageDialog("Error", "Name cannot contain spaces or special characters");
                submitTimer.start();
            }
        }
    }

    /**
     * One level's tab: a skeleton whose panel animation shows the locked, normal or golden state,
     * names and scores drawn at bones, and challenge buttons. posY is the layout position and
     * dragOffset the scroll, which getY adds together.
     */
    public class LeaderboardRow implements SkeletonListener, ScreenLifecycle, ChoiceListener {
        public String playerName = "No Leader yet";
        /**
         * score is the shown leader score, localScore the player's best for this level, index the
         * 0-based level, and sortKey the server flag.
         */
        public int score = 0,localScore = 0, index, sortKey;
        public float posY;
        public int currentPanel;

        public float dragOffset = 0;
        public SkeletonCollider rowRenderer;
        public SpineSkeleton rowView;

        public Bone name1Bone, name2Bone, score1Bone, score2Bone, levelBone, missionBone, challengeBone;

        // === internal enums / ids ===
        public final int LOCKED_PANEL = PlatformService2.hashString("panel");
        /**
         * LOCKED_PANEL and PANEL hash the same name, so a row still in its initial PANEL state is
         * rendered and locked as LOCKED_PANEL.
         */
        public final int NORMAL_PANEL = PlatformService2.hashString("normalPanel");

        public final int GOLDEN_PANEL = PlatformService2.hashString("goldenPanel");
        public final int GOLDEN_ENTRY_PANEL = PlatformService2.hashString("goldenPanel_entry");

        public final int PANEL = PlatformService2.hashString("panel");
        public final int CHALLENGE_CLICK = PlatformService2.hashString("challengeClick");
        public final int WATCH_AD_CLICK = PlatformService2.hashString("watchAdClick");
        /**
         * Measured from the skeleton and used by layoutRows for stacking.
         */
        public float rowHeight = 0;
        public boolean isPlayable;
        public float baseX;
        public Bone challengeBone2;
        public int challengeCost;
        /**
         * Set by onHide; the next updateRow of this row while on screen calls claimLevelReward.
         */
        public boolean needsRefresh;

        public LeaderboardRow(int index, float baseX, float posY) {
            this.index = index;

            SkeletonAsset tabAsset = tabAtlas;
            rowView = new SpineSkeleton(this, tabAsset);

            Skeleton skeleton = rowView.skeleton;
            rowRenderer = new SkeletonCollider(skeleton);
            currentPanel = PANEL;
            rowView.setAnimationLooped(PANEL, true);
            this.baseX = baseX;
            this.posY = posY;

            name1Bone = skeleton.findBone("name1");
            name2Bone = skeleton.findBone("name2");
            score1Bone = skeleton.findBone("score1");
            score2Bone = skeleton.findBone("score2");
            levelBone = skeleton.findBone("level");
            missionBone = skeleton.findBone("mission");
            challengeBone = skeleton.findBone("challenge");
            // === determine if this row is "playable" (unlocked) ===
            final int lastLevelUnlocked = LevelManager.getLastLevelUnlocked() - 1;
            // Rows below the last unlocked level minus one are playable; for example,
            // getLastLevelUnlocked() returning 5 gives 4, so rows 0 to 3 are playable. When that
            // value is 219, row 219 is playable as well.
            isPlayable = this.index < lastLevelUnlocked ? true : false;
            if (lastLevelUnlocked == 219) {
                if (index == 219) {
                    isPlayable = true;
                }
            }
            // === challenge cost for this level ===
            challengeCost = GameConfig.getCost(this.index);
            // === bone where the challenge price is drawn ===
            challengeBone2 = skeleton.findBone("challenge");
            // === initial skeleton update and height ===
            rowView.update();
            // Updated once so that rowHeight can be measured before the first layout.
            rowRenderer.updatePosition();

            rowHeight = rowRenderer.getHeight();
        }

        @Override
        public void animationEventOfSkeleton(int animationId, float time, String event) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int animIdx) {

        }

        @Override
        public void onChoice(String key) {
            // This row is passed as listener to showRewardedAd and PurchaseHelper.setPending; any
            // choice here starts the challenge.
            claimLevelReward();
        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            // Button actions run when their click animation finishes, and the row then returns to
            // its looping panel. The coin path deducts challengeCost only when enough coins exist
            // (50 coins at cost 30 leave 20); otherwise it records a pending purchase and shows
            // the insufficient-credits dialog.
            if (animationId == WATCH_AD_CLICK) {
                trackChallengeClick("withAd");
                rowView.setAnimationLooped(currentPanel, true);
                GameController.showRewardedAd("leaderBoardChallenge", LeaderboardRow.this, "leaderBoardChallenge");
            } else if (animationId == CHALLENGE_CLICK) {
                trackChallengeClick("withCoins");
                rowView.setAnimationLooped(currentPanel, true);
                if (GameStats.getCoinCount() >= challengeCost) {
                    GameStats.setCoinCount(GameStats.getCoinCount() - challengeCost);
                    claimLevelReward();
                } else {
                    PurchaseHelper.setPending("challenge_" + index, challengeCost, LeaderboardRow.this);
                    PurchaseHelper.showInsufficientCredits(0, challengeCost, "leaderboard");
                }
            } else if (animationId == GOLDEN_ENTRY_PANEL) {
                // The one-shot golden entry animation from setScoreData hands over to the looping
                // golden panel.
                currentPanel = GOLDEN_PANEL;
                rowView.setAnimationLooped(currentPanel, true);
            }
        }

        public void addOffset(float drag) {
            dragOffset = dragOffset + drag;
        }

        @Override
        public void onHide() {
            needsRefresh=true;
        }

        @Override
        public void onShow() {
        }

        // === internal logic: apply challenge reward / enter level ===
        public final void claimLevelReward() {
            // Selects this level, records the current leader's name as the opponent, resets the
            // game view with id 12121 and returns the row to its looping panel.
            LevelManager.selectLevelById(index);
            String user = "" + playerName;
            int levelId = index;
            LoadingScreen.setVsInfo(user, levelId);
            GameController.resetGameView(12121);
            rowView.setAnimationLooped(currentPanel, true);
        }

        // === helper: global row offset (layout + user drag) ===
        public float getY() {
            return posY + dragOffset;
        }

        // === analytics: track challenge button click ===
        public void trackChallengeClick(String sink) {
            try {
                KeyValueMap map = new KeyValueMap();
                map.put("place", BaseScreen.getScreenName(GameManager.previousViewId));
                map.put("sink", sink);
                map.put("level", (index + 1));
                Analytics.sendEvent("challengeClicked", map, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // === main row rendering (visibility / font drawing) ===
        public void renderRow(PolygonSpriteBatch sb) {
            // Skips rows above cameraOffsetX or more than 100 below the bottom edge; updateRow
            // uses the same bounds.
            if (posY + dragOffset > GameManager.screenHeight - GameGDX.cameraOffsetX + 100 || posY + dragOffset < GameGDX.cameraOffsetX) {
                return;
            }

            SpineSkeleton.drawSkeleton(sb, rowView.skeleton);
            // Golden rows show the player's own name with score, which updateScore and
            // setScoreData set to the local best.
            if (currentPanel == GOLDEN_PANEL || currentPanel == GOLDEN_ENTRY_PANEL) {
                // uses the local player name as the active leaderboard entry.
                yellowFont.drawCenteredScaled(sb, "" + PlayerProfile.getPlayerName(), name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getScaleX());
                yellowFont.drawCenteredScaled(sb, "" + score, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getScaleX());
            } else if (currentPanel == NORMAL_PANEL || currentPanel == LOCKED_PANEL) {
                // shows stored row data + player stats.
                yellowFont.drawCenteredScaled(sb, "" + playerName, name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getScaleX());
                yellowFont.drawCenteredScaled(sb, "" + score, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getScaleX());

                String scoreText = "" + localScore;
                String label = "You";
                // Locked rows replace the player's label with Level Locked and hide the local
                // score.
                if (currentPanel == LOCKED_PANEL) {
                    label = "Level Locked";
                    scoreText = "";
                }
                whiteFont.drawCenteredScaled(sb, label, name2Bone.getWorldX(), name2Bone.getWorldY(), name2Bone.getScaleX());
                whiteFont.drawCenteredScaled(sb, "" + scoreText, score2Bone.getWorldX(), score2Bone.getWorldY(), score2Bone.getScaleX());
                // challenge price in coins.
                coinFont.drawCenteredScaled(sb, "`" + challengeCost, challengeBone2.getWorldX(), challengeBone2.getWorldY(), challengeBone2.getScaleY());
            }
            GameController.font2.drawCenteredScaled(sb, "Mission", missionBone.getWorldX(), missionBone.getWorldY(), missionBone.getScaleX());
            GameController.font2.drawCenteredScaled(sb, "" + (index + 1), levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getScaleX());

        }

        // === input: click handling for watch-ad / challenge attachments ===
        public void onRowClick(int x, int y) {
            // Only playable rows react. The first tap on watchAd_Box or priceBox starts that
            // button's click animation, and the action follows in
            // animationStateCompleteOfSkeleton; taps while it plays start nothing new.
            String attachments = rowRenderer.getAttachmentAt(x, y);

            if (isPlayable) {
                if (attachments.equals("watchAd_Box")) {
                    if (rowView.animationId != WATCH_AD_CLICK) {
                        rowView.setAnimation(WATCH_AD_CLICK, 1);
                        return;
                    }
                }
                if (attachments.equals("priceBox")) {
                    if (rowView.animationId != CHALLENGE_CLICK) {
                        rowView.setAnimation(CHALLENGE_CLICK, 1);
                        return;
                    }
                }
            }
        }

        // reset vertical offset to logical position
        public void resetOffset() {
            dragOffset = 0;
        }

        // applies a leaderboard entry and picks the panel to show
        public void updateScore(String playerName, int score, int key) {
            this.playerName = playerName;
            this.score = score;
            this.sortKey = key;

            int localScore = PlayerProfile.getTopScore(index);
            this.localScore = localScore;
            // The golden panel wins when the local best beats the server score or the flag is 1,
            // and score then shows the local best. For example, server 800 and local 900 with flag
            // 0 give golden with 900, while server 900 and local 800 give normal or locked
            // depending on isPlayable.
            if (localScore > score || key == 1) {
                this.currentPanel = GOLDEN_PANEL;
                this.score = localScore;
            } else {
                if (isPlayable) {
                    this.currentPanel = NORMAL_PANEL;
                } else {
                    this.currentPanel = LOCKED_PANEL;
                }
            }
            rowView.setAnimationLooped(currentPanel, true);
            rowView.update();
            rowRenderer.updatePosition();

            // Height is re-measured because the chosen panel can change the skeleton's size;
            // layoutRows picks it up next frame.
            rowHeight = rowRenderer.getHeight();
        }

        // applies a leaderboard entry, playing the golden entry animation when the player leads
        public void setScoreData(String playerName, int score, int key) {
            this.playerName = playerName;
            this.score = score;
            this.sortKey = key;
            this.localScore = PlayerProfile.getTopScore(index);
            // Unlike updateScore, this never picks the locked panel and does not re-measure
            // rowHeight. The golden entry plays once and then becomes golden in
            // animationStateCompleteOfSkeleton.
            if (localScore > score || key == 1) {
                this.currentPanel = GOLDEN_ENTRY_PANEL;
                rowView.setAnimationLooped(currentPanel, false);
                this.score = localScore;

            } else {
                this.currentPanel = NORMAL_PANEL;
                rowView.setAnimationLooped(currentPanel, true);
            }

        }

        public void updateRow() {
            // Off-screen rows are neither refreshed nor repositioned.
            if (posY + dragOffset > GameManager.screenHeight - GameGDX.cameraOffsetX + 100 || posY + dragOffset < GameGDX.cameraOffsetX) {
                return;
            }
            if(needsRefresh) { claimLevelReward();needsRefresh=false; }
            if( currentPanel == LOCKED_PANEL) {
                // The lock attachment is shown only on locked panels and cleared otherwise.
                rowView.skeleton.setAttachment("lock", "lock");
            }else {
                rowView.skeleton.setAttachment("lock", null);
            }

            // Places the skeleton at its layout position plus scroll offset and updates it, so
            // hit-tests in onRowClick match what is drawn.
            rowView.skeleton.setPosition(getLeftOffset() + baseX, posY+ dragOffset);
            rowView.update();
            rowRenderer.updatePosition();
        }

        @Override
        public void onRelease() {
        }
    }

}
