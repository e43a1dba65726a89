/*
 * Drives a series of enemy waves as a non-drawing, always-updated game object, configured from map
 * attributes with defaults from a shared CSV config. After loading, the static applyWaveSettings
 * and applyGroupSettings attach waves and camera groups to the manager named by each one's
 * belongsTo attribute. An activation switch event with value 1 sets isActive and calls startWaves,
 * which sorts waves by spawnIndex and spawns one. While active, update advances the frame timer.
 * Each time it fires, update steps the counters and then spawns the next wave, or at the end of
 * the list loops, resets for re-activation or finishes. Finishing resumes the camera, notifies the
 * linked switch and marks the manager for removal.
 */
package com.taltavik.newgameproject;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.camera.CameraManager;
import app.debug.DebugManager;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationListener;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.RandomBag;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;

public class WaveManager extends AnimatedGameObject implements AnimationListener {

    /**
     * EnemyWave entries; their order after sortWaves sets the sequence order.
     */
    public ObjectList waves;
    public EnemyWave currentWave;
    public ObjectList groups;
    public FrameTimer timer;

    /**
     * Delay text split on "-". The constructor's timer uses the first value, and createTimer(-1)
     * picks randomly between the first two, so "2-5" gives a delay between 2 and 5.
     */
    public String[] intervals;
    public boolean isLoop;
    public boolean isSequence;
    public boolean isActive;
    public boolean deallocating = false;
    public int spawnedCount = 0;
    /**
     * Bag of wave indexes, built only when not in sequence mode; spawnCurrentWave draws from it.
     */
    public RandomBag randomIndexes;
    /**
     * Pass counter starting at 1; advanceWave raises it on each loop, and wave entities are added
     * to the level only during pass 1.
     */
    public int waveNumber;
    /**
     * Counts timer firings in the current pass; reaching waves.size() ends the pass.
     */
    public int sequenceCounter;
    public boolean isActivatedFromSwitch;
    public GameEntity linkedSwitch;
    public EntitySpawner spawner;


    /**
     * Shared by every instance; loaded once by loadConfig and released by _deallocateStatic.
     */
    public static EnemyConfig config;

    /**
     * Settings are read before the timer is built because the timer parses intervals[0]. With
     * isSequence and startWaveAt above 1, both counters skip ahead: startWaveAt 3 starts at index
     * 2.
     */
    public WaveManager(EntityMapInfo entityMapInfo) {
        super(99998, entityMapInfo);
        loadConfig();
        readSettings( entityMapInfo.attributes );
        waves = new ObjectList();
        groups = new ObjectList();

        timer = new FrameTimer( Float.parseFloat( intervals[0] ) );
        waveNumber = 1;
        spawner = new EntitySpawner();

        if( startWaveAt > 1 && isSequence)
        {
            nextWaveIndex = startWaveAt - 1;
            sequenceCounter = nextWaveIndex;
        }
    }

    /**
     * Fills the bag with 0 to n-1, one entry per wave. n is taken at call time, so waves must
     * already be attached.
     */
    private void createWaveIndexes()
    {
        Integer[] indexes = new Integer[ waves.size() ];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        randomIndexes = new RandomBag( indexes );
    }

    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
    }

    public static void _initStatic() {
        config =null;
    }

    /**
     * Loads the CSV defaults once; later calls reuse the static config until _deallocateStatic
     * clears it.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/WaveManager.csv");
    }

    /**
     * Each setting takes the attribute value when its key is present and the config default
     * otherwise. The switch flag falls back to config.enabled, and startWaveAt defaults to 1.
     */
    private void readSettings(KeyValueMap attributes) {
        intervals = GeometryUtil.split(attributes.containsKey("intervalBetweenTwoWaves") ? (String) attributes.get("intervalBetweenTwoWaves") : config.intervalBetweenTwoWaves, "-");
        isLoop = attributes.containsKey("isLoop") ? Boolean.parseBoolean((String) attributes.get("isLoop")) : config.isLoop;
        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean((String) attributes.get("isSequence")) : config.isSequence;
        isActivatedFromSwitch = attributes.containsKey("isActivatedFormWaveSwitch") ? Boolean.parseBoolean((String) attributes.get("isActivatedFormWaveSwitch")) : config.enabled;
        startWaveAt = Integer.parseInt( (String) attributes.getOrDefault( "startWaveAt" , "1") );
    }

    /**
     * Every value in the map is cast to EnemyWave. The delayForNextWave and waveNumber attributes
     * override initialDelay and spawnIndex. A wave whose belongsTo names no registered manager
     * still gets those overrides but is not attached.
     */
    public static void applyWaveSettings(KeyValueMap entityMap) {
        Object[] keys = entityMap.keys();

        for (int i = 0; i < keys.length; i++) {
            EnemyWave eachWaveInfo = (EnemyWave) entityMap.get(keys[i]);
            String belongsTo = (String) eachWaveInfo.entityMapInfo.attributes.get("belongsTo");
            WaveManager manager = (WaveManager) LevelManager.namedEntities.get(belongsTo);

            if (eachWaveInfo.entityMapInfo.attributes.get("delayForNextWave") != null) {
                eachWaveInfo.initialDelay = Float.parseFloat( (String) eachWaveInfo.entityMapInfo.attributes.get("delayForNextWave") );
            }
            if (eachWaveInfo.entityMapInfo.attributes.get("waveNumber") != null)
            {
                eachWaveInfo.spawnIndex = Integer.parseInt( (String) eachWaveInfo.entityMapInfo.attributes.get("waveNumber") );
            }

            if(manager != null)
                manager.addWave(eachWaveInfo, manager);
        }
    }

    /**
     * belongsTo may list several managers separated by commas, and the same group is added to each
     * one found: "A,B" adds it to both A and B.
     */
    public static void applyGroupSettings(KeyValueMap entityMap) {
        Object[] keys = entityMap.keys();

        for (int i = 0; i < keys.length; i++) {
            CameraAnchor group = (CameraAnchor) entityMap.get(keys[i]);
            String[] managerNames = GeometryUtil.split( (String) group.entityMapInfo.attributes.get("belongsTo") ,",")  ;

            for (int j = 0; j < managerNames.length; j++) {
                WaveManager manager = (WaveManager) LevelManager.namedEntities.get( managerNames[j] );
                if( manager != null )
                    manager.addGroup(group);
            }
        }
    }

    /**
     * Bubble sort by ascending spawnIndex, swapping by removing and reinserting both entries. The
     * strict comparison keeps equal indexes in their prior order; spawnIndex 3,1,2 becomes 1,2,3.
     */
    public static void sortWaveList(ObjectList waves) {
        for (int i = 0; i < waves.size(); i++) {
            for (int j = 1; j < waves.size() - i; j++) {
                if( ((EnemyWave)waves.get( j - 1)).spawnIndex > ((EnemyWave)waves.get( j )).spawnIndex ) {
                    EnemyWave temp = (EnemyWave)waves.get( j - 1 );
                    EnemyWave temp1 = (EnemyWave)waves.get( j );
                    waves.removeAt( j - 1 );
                    waves.insert( j - 1 , temp1 );
                    waves.removeAt( j );
                    waves.insert( j, temp );
                }
            }
        }
    }

    public void addGroup(CameraAnchor group) {
        groups.add(group);
    }

    /**
     * Links the wave back to its manager through waveData before storing it.
     */
    public void addWave(EnemyWave wave, WaveManager manager) {
        wave.waveData = manager;
        waves.add(wave);
    }

    public int nextWaveIndex;

    /**
     * Returns true when the pass has ended and was handled here, and false when the caller should
     * spawn the next wave. Without looping, the end either finishes the manager or, when
     * switch-activated, rebuilds every wave's entities and goes idle at index 0 so a later
     * activation restarts. With looping, a new pass begins: waveNumber rises and a wave is spawned
     * again.
     */
    public boolean advanceWave() {

        if (!isLoop && sequenceCounter >= waves.size()) {

            if(!isActivatedFromSwitch) finishWaves();
            else
            {
                for (int i = 0; i < waves.size(); i++)
                {
                    ((EnemyWave)waves.get(i)).recreateEntities();
                }
                sequenceCounter = 0;
                nextWaveIndex = 0;
                isActive = false;
            }

            return true;
        }
        if (sequenceCounter >= waves.size()) {
            waveNumber++;
            sequenceCounter = 0;
            nextWaveIndex = 0;
            for (int i = 0; i < waves.size(); i++) {
                EnemyWave enemyWave = (EnemyWave)waves.get(i);
                enemyWave.recreateEntities();
            }
            spawnCurrentWave();
            return true;
        } else {
            return false;
        }
    }

    /**
     * When isSequence holds and nextWaveIndex is in range, waves[nextWaveIndex] is used. In other
     * cases the wave comes from randomIndexes, but only while sequenceCounter is below the wave
     * count. Only in pass 1 is the wave registered with the level through EntitySpawner.addEntity;
     * later passes just reset and restart it.
     */
    public final void spawnCurrentWave() {

        if (isSequence && nextWaveIndex < waves.size()) {
            EnemyWave enemyWave = (EnemyWave)waves.get(nextWaveIndex);
            if (waveNumber == 1)
                EntitySpawner.addEntity(LevelManager.getInstance(), enemyWave, entityMapInfo.name, entityMapInfo.attributes);

            enemyWave.reset();
            enemyWave.setRemove(false);
            currentWave = enemyWave;
            enemyWave.startWave();
        } else {
            if( sequenceCounter < waves.size() )
            {
                EnemyWave enemyWave = (EnemyWave) waves.get((Integer) randomIndexes.next());

                if (waveNumber == 1) {
                    EntitySpawner.addEntity(LevelManager.getInstance(), enemyWave, entityMapInfo.name, entityMapInfo.attributes);
                }
                enemyWave.reset();
                enemyWave.setRemove(false);
                currentWave = enemyWave;
                enemyWave.startWave();
            }
        }
    }

    public int startWaveAt;

    public void setTimer(float time) {
        timer = createTimer(time);
    }

    /**
     * -1 requests a random delay from the first two intervals entries, so intervalBetweenTwoWaves
     * then needs a "-" range. Any other value is used as given.
     */
    public FrameTimer createTimer(float time) {
        FrameTimer newTimer;
        if (time == -1) {
            newTimer = new FrameTimer(PlatformService2.randomFloat(Float.parseFloat(intervals[0]) , Float.parseFloat(intervals[1])));
        } else {
            newTimer = new FrameTimer(time);
        }
        return newTimer;
    }

    /**
     * Resumes the camera, which lockScreenAndPlayer may have suspended. It then looks up the
     * switch and sends it an external event with this manager as sender before marking itself for
     * removal.
     */
    public void finishWaves() {
        CameraManager.resume();
        findSwitch();
        if(linkedSwitch != null)
            linkedSwitch.onExternalEvent(604,this);

        setRemove(true);
    }

    /**
     * Sorting runs on every start, and the bag is rebuilt only in random mode, so it matches the
     * current wave count.
     */
    public final void startWaves() {
        sortWaves();

        if(!isSequence)
        {
            createWaveIndexes();
        }
        spawnCurrentWave();
    }

    /**
     * Clearing isActive stops update from advancing the timer.
     */
    public void pauseWaves() {
        isActive = false;
        if (currentWave != null) {
            currentWave.stop();
        }
    }

    public void resetWaves() {
        for (int i = 0; i < waves.size(); i++) {
            ((EnemyWave)waves.get(i)).recreateEntities();
        }
    }

    public void resetTimer() {
        timer.start();
    }

    /**
     * The guard makes nested calls return at once. Attached waves and camera groups are
     * deallocated along with the manager, before the base class.
     */
    @Override
    public void _deallocateClass() {
        if(deallocating){
            return;
        }
        deallocating=true;

        if (waves != null) {
            for (int i = 0; i < waves.size(); i++) {
                if (waves.get(i) != null)
                    ((EnemyWave)waves.get(i))._deallocateClass();
            }
            waves.clear();
        }
        waves = null;

        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i) != null) ((CameraAnchor)groups.get(i))._deallocateClass();
            }
            groups.clear();
        }
        groups = null;
        spawner = null;
        randomIndexes = null;
        if (currentWave != null) currentWave._deallocateClass();
        currentWave = null;
        super._deallocateClass();
        deallocating=false;
    }

    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    public void animationStateComplete(int trackIndex) {

    }

    /**
     * Only while active. When the timer fires, update stops it, steps both counters and lets
     * advanceWave choose between ending the pass and spawning the next wave. The timer is not
     * restarted here.
     */
    public void update() {
        if (isActive) {
            if (timer.advance(deltaTime)) {
                timer.stop();
                nextWaveIndex++;
                sequenceCounter++;
                if (!advanceWave()) spawnCurrentWave();
            }
        }
    }

    public void paint(PolygonSpriteBatch spriteBatch, Vec3 cameraTranslation) {
    }

    public void deallocate() {

    }

    public void onAwake() {

    }

    public boolean onCollision(AnimatedGameObject hitter) {
        return false;
    }

    public void resetGameObject() {

    }

    /**
     * Marks itself global and always asks to be updated, so it ticks whatever the screen rect.
     */
    public boolean shouldUpdateObject(ScalableRect screenRect) {
        isGlobalEntity = true;
        return true;
    }

    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    public boolean shouldUpdateGridCell() {
        return false;
    }

    /**
     * Looks up the entity named by this manager's own belongsTo attribute; a missing entry is
     * logged and leaves linkedSwitch null.
     */
    public void findSwitch()
    {
        String switchName = (String) entityMapInfo.attributes.get("belongsTo");
        linkedSwitch = (GameEntity) LevelManager.namedEntities.get(switchName);
        if(linkedSwitch == null) DebugManager.logInfo("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! "+switchName);
    }


    /**
     * Reports being inside exactly when active, ignoring the rect.
     */
    public boolean areObjectBoundsInsideRect(ScalableRect r) {
        return isActive;
    }


    public final void sortWaves() {
        sortWaveList(waves);
    }

    @Override
    public void onStart(GameEntity gameEntity) {

    }

    @Override
    public void onComplete(GameEntity gameEntity) {
    }


    /**
     * The float argument carries the switch value: 1 or 0 for on/off events, and a raw value for
     * scale and rotation. activation 1 starts waves only when idle, and activation 0 finishes
     * them. pause and resume toggle isActive, stopping or starting the current wave only while the
     * timer is not running. lockScreenAndPlayer 1 suspends the camera and locks the world, and 0
     * undoes both.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sender, String eventName , float rotation) {
        if (eventName.equalsIgnoreCase("activation")) {
            if (rotation == 1 && isActive == false) {
                DebugManager.logInfo("Activate WaveManager: " + this);
                isActive = true;
                startWaves();
            } else if (rotation == 0) {

                finishWaves();
            }
        }
        if (eventName.equalsIgnoreCase("pause")) {
            if (rotation == 1) {
                DebugManager.logInfo("Pause WaveManager: " + this);
                isActive = false;
                if (currentWave != null && timer.isRunning() == false) {
                    currentWave.stop();
                }
            }
        }
        if (eventName.equalsIgnoreCase("resume")) {
            if (rotation == 1) {
                DebugManager.logInfo("Resume WaveManager: " + this);
                isActive = true;
                if (currentWave != null && timer.isRunning() == false) {
                    currentWave.start();
                }
            }
        }
        if(eventName.equalsIgnoreCase("lockScreenAndPlayer"))
        {

            if(rotation == 1)
            {
                CameraManager.suspend();
                GameplayScreen.gameWorld.setLocked( true );
            }
            else if(rotation == 0)
            {
                CameraManager.resume();
                GameplayScreen.gameWorld.setLocked( false );
            }
        }
        if(eventName.equalsIgnoreCase("scale"))
        {
            setScale(rotation);
        }
        if(eventName.equalsIgnoreCase("rotation"))
        {
            this.rotation = rotation;
        }
    }

    /**
     * keepAlive defaults to true and is assigned inside the condition; when it is true, the
     * manager is recorded through LevelManager.recordEntityName.
     */
    @Override
    public void setKeepAlive() {
        if (keepAlive = Boolean.parseBoolean( (String)entityMapInfo.attributes.getOrDefault("keepAlive", "true") )) {
            LevelManager.getInstance().recordEntityName(this);
        }
    }

    @Override
    public void onEvent(int eventType, GameEntity go, Object... object) {

    }

    @Override
    public void delayedUpdate() {

    }
}
