/*
 * A target marker that, each time its fire animation state completes, launches a SniperMissile
 * from the top-right of the visible area toward itself. Type 1, as created by MarkerSpawner,
 * places the marker at a random offset within configured ranges of the nearest entity and
 * activates it at once; any other type sits at its map position and waits for an activate event.
 * Its stats come from map attributes, falling back to a shared static config. Construction must
 * create the animation, then load the config so the ranges exist, and only then run initialize,
 * which uses both.
 */
package enemy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import app.common.PlatformService2;
import app.screens3.GameplayScreen;
import cinematic.Cinematic;
import enemy.bullets.SniperMissile;
import game.collision.BaseBullet;
import game.collision.TrailSettings;

public class SniperMarker extends AnimatedGameObject {
    /**
     * Gates update, paint and therefore missile launches; it is set by events or by dynamic
     * placement.
     */
    public  boolean active;
    public static EnemyConfig config;
    public  float explosionScale;
    public  float leftRange;
    public  float rightRange;
    public  float topRange;
    public  float bottomRange;
    public boolean deallocating =false;
    public  SniperMarker(int type, EntityMapInfo entityMapInfo ){
        super(315, entityMapInfo);
        this.type = type;
        // The animation must exist before initialize calls setupAnimation.
        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        loadConfig();
        initialize();
        // Makes sure the missile pool exists before the first launch.
        BaseBullet.createSniperMarkerMissilePool();

    }
    public  static void _deallocateStatic(){
        if (config != null){
            config.release();
        }
        config = null;
    }
    public  static void _initStatic() {
        config = null;
    }
    private  void setupAnimation(){
            // The root bone is scaled to a third of the object's horizontal scale.
            animation.platformObject.skeleton.getRootBone().setScale(getScaleX()/3);
            animation.setAnimation(AnimationNames.MarkerStates.fire, true, 1);
    }
    @Override
    public  void update() {
        if (!active) return;

        animation.updateTransform();
    }
    public  void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        if (!active) return;
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton,cameraPosition);
    }

    public  void loadConfig() {
        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
        // Each stat takes its map attribute when one is present and falls back to the shared
        // config otherwise.
        currentHP = maxHP = entityMapInfo.attributes.containsKey("HP") ? Integer.parseInt(entityMapInfo.attributes.get("HP")): config.hp ;
        damage = entityMapInfo.attributes.containsKey("damage") ? Float.parseFloat(entityMapInfo.attributes.get("damage")) : config.damage;
        movementSpeed = entityMapInfo.attributes.containsKey("speed") ? Float.parseFloat(entityMapInfo.attributes.get("speed")) : config.speed;
        range = entityMapInfo.attributes.containsKey("range") ? Float.parseFloat(entityMapInfo.attributes.get("range")) : config.range;
        rangeY = entityMapInfo.attributes.containsKey("rangeY") ? Float.parseFloat(entityMapInfo.attributes.get("rangeY")) : config.rangeY;
        explosionScale = entityMapInfo.attributes.containsKey("explosionScale") ? Float.parseFloat(entityMapInfo.attributes.get("explosionScale")) : config.explosionScale;
        // Ranges default to a symmetric span, e.g. range 200 gives left -200 and right 200.
        leftRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("leftRange",-range+""));
        rightRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rightRange",range+""));
        topRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("topRange", -rangeY+""));
        bottomRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("bottomRange",rangeY+""));

        // Equal bounds are widened by one so the two ends of the random range differ, e.g. 0 and 0
        // become -1 and 0.
        if(leftRange == rightRange) leftRange--;
        if(topRange == bottomRange) topRange--;


    }

    @Override
    public  void _deallocateClass() {
        // The flag stops re-entrant teardown of the base class.
        if (deallocating){
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public  void resetGameObject() {

    }

    @Override
    public  void animationEvent(int arg0,float arg1,String arg2) {

    }

    @Override
    public  void animationStateComplete(int animation){
        // Each completion of the fire state launches one missile.
        if (animation == AnimationNames.MarkerStates.fire){
            fireMissile();
        }
    }

    @Override
    public  boolean onCollision(AnimatedGameObject obj2) {
        return false;
    }

    @Override
    public  void onCinematicEvent(String eventName, String[] args,Cinematic c){
        super.onCinematicEvent(eventName,args,c);
        if(eventName.equals("activate")){
            active=true;

        }
        if(eventName.equals("deactivate")){
            active=false;

        }

    }

    @Override
    public  void onSwitchEvent(Switch_v2 self, String eventName, float eventValue) {

        // A value of 1 activates the marker and any other value deactivates it.
        if(eventName.equals("activate")){
            active=eventValue == 1;




        }

    }

    @Override
    public  void deallocate() {

    }

    /**
     * The missile starts at the top-right of the visible rect; setupMissile then aims it at this
     * marker, so the velocity passed as its direction is replaced.
     */
    private  void fireMissile(){
        TrailSettings data = new TrailSettings();
        float missileStartX = LevelManager.paintRect.getRightEdge();
        float missileStartY = LevelManager.paintRect.getTop();
        // The velocity fields are passed in the target slots before setupMissile replaces the
        // direction.
        float targetX = velocity.coordX;
        float targetY = velocity.coordY;
        float width = 2f;
        float height = 2f;
        float cornerRadius = 0f;

        data.configure(
                missileStartX,
                missileStartY,
                targetX,
                targetY,
                width,
                height,
                cornerRadius,
                damage,
                false,
                drawOrder + 1
        );
        // The horizontal offset is a random integer across the visible rect's width, and the spawn
        // top is its top edge.
        data.randomOffsetX = PlatformService2.randomIntInRange((int) LevelManager.paintRect.left, (int)LevelManager .paintRect.getRightEdge());
        data.spawnTop = LevelManager.paintRect.getTop();
        // The marker's speed and maxHP go to the missile along with the trail data.
        SniperMissile.spawn(data, this,  movementSpeed, maxHP);
    }
    @Override
    public void delayedUpdate() {

    }
    public  void initialize(){
        switch (type){
            default :{/*static*/
                // Static markers keep the position from the map.
                position.coordX = entityMapInfo.position[0];
                position.coordY = entityMapInfo.position[1];
                break;
            }
            case 1 :{/*dynamic*/
                // Find the nearest entity
                GameEntity obj = GameplayScreen.gameWorld.findNearestEntity(position);
                // The offsets are truncated to integers, e.g. an entity at (500, 300) with ranges
                // -200..200 and -100..100 puts the marker within those spans of that point.
                position.coordX =  obj.position.coordX + PlatformService2.randomIntInRange((int) leftRange, (int)rightRange);
                position.coordY =  obj.position.coordY + PlatformService2.randomIntInRange((int) topRange, (int)bottomRange);
                //Start the spawning.
                active=true;
                break;
            }
        }

        // Both placement types end with the animation set up at the final position.
        setupAnimation();
    }
}
