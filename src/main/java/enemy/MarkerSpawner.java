/*
 * A level object that, once enabled by a cinematic or switch event, spawns SniperMarker entities
 * on a timer until its shot count runs out. The constructor loads the shared config, reads the
 * shot count and a comma-separated interval list from the map attributes, and then initialize
 * builds a RandomBag over the intervals and starts a FrameTimer. On each update, when the timer
 * expires, the next interval is drawn, the timer restarts with it, and one marker is spawned and
 * counted. The bounds come from map offsets relative to the spawn position.
 */
package enemy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.RandomBag;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EnemyConfig;
import cinematic.Cinematic;

public class MarkerSpawner extends AnimatedGameObject {
    public  boolean active;
    public  FrameTimer intervalTimer;
    public  float currentInterval;
    public  Float[] intervals;
    public  int totalCount;
    public  int remainingShots;
    /**
     * Shared by every spawner and loaded by the first constructor; _deallocateStatic releases it.
     */
    public static EnemyConfig config ;

    public boolean deallocating = false;
    public  RandomBag intervalSelector;
    @Override
    public  void _deallocateClass(){
        if (deallocating){
            return;
        }
        deallocating = true;
        intervalSelector = null;
        intervals = null;
        if (intervalTimer != null){
            intervalTimer.resetFlag();
        }
        intervalTimer = null;
        super._deallocateClass();
        deallocating = false;
    }

    public  static void _deallocateStatic(){
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public  static void _initStatic() {
        config = null;
    }

    /**
     * loadConfig must run before initialize, because initialize builds the RandomBag from the
     * intervals it parses.
     */
    public  MarkerSpawner(EntityMapInfo entityMapInfo){
        super(336,entityMapInfo);
        loadConfig();
        initialize();
        setBounds(entityMapInfo);
    }
    /**
     * The bounds are offsets from the position, in the order left, top, right, bottom.
     */
    private void setBounds(EntityMapInfo entityMapInfo){
        left=position.coordX + entityMapInfo.bounds[0];
        right=position.coordX + entityMapInfo.bounds[2];
        top=position.coordY + entityMapInfo.bounds[1];
        bottom=position.coordY + entityMapInfo.bounds[3];
    }
    @Override
    public  void update() {
        if (!active)return;

        if (remainingShots == 0) return;

        // On expiry the next duration comes from the bag, e.g. with intervals 1, 2.5 and 0.5 the
        // gaps between markers are drawn from those three values.
        boolean advanced=intervalTimer.advance(deltaTime);
        if (advanced){
            currentInterval = (Float) intervalSelector.next();
            intervalTimer.start();
            intervalTimer.setDurationSeconds(currentInterval);
            spawnMarker();

        }

    }




    public  void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
    }

    public  void loadConfig() {
        if (config == null) {
            config =  new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
        // A count attribute overrides config.count, and both the total and the remaining shots
        // start at that value.
        remainingShots = totalCount = entityMapInfo.attributes.containsKey("count") ? Integer.parseInt(entityMapInfo.attributes.get("count")) : config.count;
        // Float.parseFloat accepts the f suffix in the default "1f,2.5f,0.5f".
        String[] tokens = GeometryUtil.split(entityMapInfo.attributes.getOrDefault("timeInterval","1f,2.5f,0.5f"),",");
         intervals = new Float[tokens.length];
         for (int i=0;i<intervals.length;i++){
             intervals[i] = Float.parseFloat(tokens[i]);
         }

    }

    public  void resetGameObject() {
    }


    @Override
    public  void animationEvent(int arg0, float arg1, String arg2) {
    }

    @Override
    public  void animationStateComplete(int animation) {
    }

    @Override
    public  boolean onCollision(AnimatedGameObject obj2) {
        return false;
    }

    @Override
    public  void onCinematicEvent(String eventName, String[] args, Cinematic c){
        super.onCinematicEvent(eventName,args,c);
        // Activation refills the shots but leaves the timer's current countdown running.
        if(eventName.equals("activate")){
            active=true;
            remainingShots=totalCount;


        }
        if(eventName.equals("deactivate")){
            active=false;

        }
    }

    @Override
    public  void onSwitchEvent(Switch_v2 self, String eventName, float eventValue) {
        // A switch value of 1 enables spawning and any other value disables it, yet shots are
        // refilled in either case.
        if(eventName.equals("activate")){
            active=eventValue == 1;
            remainingShots = totalCount;


        }

    }

    @Override
    public  void deallocate() {

    }

    @Override
    public  void delayedUpdate(){

    }
    public final void spawnMarker(){
        // Create a sniper marker at runtime and add it to the level.
        GameEntity entity =  new SniperMarker(1, entityMapInfo);
        // Type 1 makes the marker place itself near the nearest entity; it reuses this spawner's
        // map info for its name and attributes.
        EntitySpawner.addEntity(LevelManager.getInstance(),  entity, entity.entityMapInfo.name, entity.entityMapInfo.attributes);
        //Reduce the remaining shot
        remainingShots--;
    }

    public  void initialize(){

        // The first interval is drawn here, so the first marker appears after that delay rather
        // than at once.
        intervalSelector = new RandomBag(intervals );
        currentInterval= (Float) intervalSelector.next();

        intervalTimer = new FrameTimer(currentInterval);
        intervalTimer.start();
    }
}
