/*
 * A pooled particle-trail entity. loadTemplates parses a JSON file of min/max ranges into a static
 * map keyed by the hashed template name. spawnBurst and spawnTrail draw random values from a
 * template, and createTrail configures an instance taken from the pool and adds it to the level.
 * Each instance moves as a single point, either by its own velocity and gravity or pinned to a
 * bone. Each timer tick drops a ring-buffered FrameAnimation particle at that point. Once the
 * timer is stopped and every particle has completed, the trail marks itself for removal and
 * onDestroy returns it to the pool. createPool must run first, or createTrail returns null.
 */
package com.taltavik.newgameproject;

import app.common.PlatformService2;
import app.common.KeyValueMap;
import app.debug.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

@SuppressWarnings("unchecked")
public class TrailEffect extends AnimatedGameObject {
    //animation
    public int trailAnimation;
    /**
     * Frame-set index passed to setFrames for every particle. Templates draw it from
     * animationMin..animationMax.
     */
    public int animationIndex;
    /**
     * Size of the three parallel particle arrays, rebuilt by initParticles.
     */
    public int particleCount;
    public FrameTimer timer;
    public FrameAnimation trailParticles[];
    public Vec3 particlePositions[];
    /**
     * true means the slot is free and is neither drawn nor updated. A slot becomes false when
     * spawned and turns true again when its animation completes.
     */
    public boolean particleFinished[];
    /**
     * Ring cursor to the next slot to spawn into. It wraps back to 0.
     */
    public int nextParticle;

    /**
     * Seconds given to the timer as its duration. Its ticks are what spawn particles.
     */
    public float lifetime;

    /**
     * Entity whose drawOrder the trail copies in initialize. It may be null.
     */
    public GameEntity layer;
    public boolean followBone;
    public Bone bone;

    //templates
    public static KeyValueMap templates;
    public static ObjectPool pool;
    /**
     * Parses only on the first call. It returns early if templates already exist or the file is
     * missing, leaving templates null in the latter case. The leading slash is stripped because
     * Gdx internal paths are relative to the assets root. Every range is read as a string and then
     * parsed, so a template missing a key or holding a non-numeric value throws while the map is
     * partly filled.
     */
    public static void loadTemplates(String filePath) {

        if(templates != null)
            return;

        if(filePath.startsWith("/"))
            filePath = filePath.substring(1);

        FileHandle file = Gdx.files.internal(filePath);
        if(!file.exists()) return;


        templates = new KeyValueMap();

        JsonReader jsonReader = new JsonReader();
        JsonValue root = jsonReader.parse(file);

        for (int i = 0; i < root.size; i++) {

            TrailTemplate template = new TrailTemplate();

            JsonValue trailJV = root.get(i);
            String templatename = trailJV.name;
            String file1 = trailJV.get("file").asString();
            int type = TrailEffect.parseTypeCode(file1);

            String additive = trailJV.get("additive").asString();
            boolean additiveBool = Boolean.parseBoolean(additive);
            // properties

            JsonValue interval = trailJV.get("interval");
            float intervalMin = Float.parseFloat(interval.get("min").asString());
            float intervalMax = Float.parseFloat(interval.get("max").asString());

            JsonValue gravity = trailJV.get("gravity");
            float gravityMin = Float.parseFloat(gravity.get("min").asString());
            float gravityMax = Float.parseFloat(gravity.get("max").asString());

            JsonValue maxVelocity = trailJV.get("maxVelocity");
            float maxVelocityMin = Float.parseFloat(maxVelocity.get("min").asString());
            float maxVelocityMax = Float.parseFloat(maxVelocity.get("max").asString());

            JsonValue noOfTrails = trailJV.get("noOfTrails");
            int noOfTrailsMin = Integer.parseInt(noOfTrails.get("min").asString());
            int noOfTrailsMax = Integer.parseInt(noOfTrails.get("max").asString());

            JsonValue horizontalSpeed = trailJV.get("horizontalSpeed");
            float horizontalSpeedMin = Float.parseFloat(horizontalSpeed.get("min").asString());
            float horizontalSpeedMax = Float.parseFloat(horizontalSpeed.get("max").asString());

            JsonValue upwardVelocity = trailJV.get("upwardVelocity");
            float upwardVelocityMin = Float.parseFloat(upwardVelocity.get("min").asString());
            float upwardVelocityMax = Float.parseFloat(upwardVelocity.get("max").asString());

            JsonValue scale = trailJV.get("scale");
            float scaleMin = Float.parseFloat(scale.get("min").asString());
            float scaleMax = Float.parseFloat(scale.get("max").asString());

            JsonValue noOfParticles = trailJV.get("noOfParticles");
            int noOfParticlesMin = Integer.parseInt(noOfParticles.get("min").asString());
            int noOfParticlesMax = Integer.parseInt(noOfParticles.get("max").asString());

            JsonValue animationTime = trailJV.get("animationTime");
            int animationTimeMin = Integer.parseInt(animationTime.get("min").asString());
            int animationTimeMax = Integer.parseInt(animationTime.get("max").asString());


            template.type = type;
            template.intervalMin = intervalMin;
            template.intervalMax = intervalMax;
            template.gravityMin = gravityMin;
            template.gravityMax = gravityMax;
            template.maxVelocityMin = maxVelocityMin;
            template.maxVelocityMax = maxVelocityMax;
            template.trailsMin = noOfTrailsMin;
            template.trailsMax = noOfTrailsMax;
            template.horizontalSpeedMin = horizontalSpeedMin;
            template.horizontalSpeedMax = horizontalSpeedMax;
            template.upwardVelocityMin = upwardVelocityMin;
            template.upwardVelocityMax = upwardVelocityMax;
            template.scaleMin = scaleMin;
            template.scaleMax = scaleMax;
            template.additive = additiveBool;
            template.particlesMin = noOfParticlesMin;
            template.particlesMax = noOfParticlesMax;
            template.animationMin = animationTimeMin;
            template.animationMax = animationTimeMax;


            // Stored under the hash of the JSON key name, so lookups must hash the same name with
            // PlatformService2.hashString.
            templates.put(PlatformService2.hashString(templatename), template);
        }
    }

    public static int parseTypeCode(String typeName) {
        if (typeName.equals("trail")) return 1;
        return 0;
    }

    //spawn effects
    public static void spawnBurst(TrailTemplate template, float x, float y, boolean followbone, Bone bone, GameEntity entity){
        // Each trail in the burst draws its own random values, so trails from one burst differ in
        // speed, scale and particle count.
        int noOfTrails = PlatformService2.randomIntInRange(template.trailsMin, template.trailsMax + 1);

        for(int i = 0; i < noOfTrails; i++){
            spawnTrail(template, x, y, followbone, bone, entity);
        }
    }

    public static boolean[] getFinishedFlags(TrailEffect trailEffect) {
        return trailEffect.particleFinished;
    }

    public static TrailEffect spawnTrail(TrailTemplate template, float x, float y, boolean followbone, Bone bone, GameEntity entity){


        float velX = PlatformService2.randomFloat(template.horizontalSpeedMin, template.horizontalSpeedMax);
        // The template gives upward speed as a positive number. It is negated because negative Y
        // moves up here.
        float velY = -PlatformService2.randomFloat(template.upwardVelocityMin, template.upwardVelocityMax);
        float scale = PlatformService2.randomFloat(template.scaleMin, template.scaleMax);
        float lifetime = PlatformService2.randomFloat(template.intervalMin, template.intervalMax);
        float gravity = PlatformService2.randomFloat(template.gravityMin, template.gravityMax);
        float maxY = PlatformService2.randomFloat(template.maxVelocityMin, template.maxVelocityMax);
        int noOfParticles = PlatformService2.randomIntInRange(template.particlesMin, template.particlesMax + 1);
        int particleAnim = PlatformService2.randomIntInRange(template.animationMin, template.animationMax + 1);

         TrailEffect trailEffect = createTrail(template.type, noOfParticles, x, y, velX, velY, gravity, maxY, lifetime,particleAnim, followbone, scale, bone, entity);
         // createTrail returns null when the pool is missing or exhausted, so the additive flag is
         // set only on success.
         if(trailEffect != null)
            trailEffect.isAdditiveAnim = template.additive;
         return trailEffect;
    }


    //creator
    public static TrailEffect createTrail(int trailAnim, int noOfParticles, float x, float y, float velX, float velY, float gravity, float maxY, float lifetime, int particleAnim, boolean followbone, float scale, Bone bone, GameEntity entity) {

        ObjectPool trailEffectpool = pool;

        if (trailEffectpool == null) {
            return null;
        }


        // The same pooled instances are reused, so every field below must be reset for each use.
        TrailEffect trail = (TrailEffect) trailEffectpool.obtain(TrailEffect.class);

        if (trail == null) {
            DebugManager.logInfo("Trail Pool Empty");
            return null;
        }

        trail.animationIndex = particleAnim;
        trail.particleCount = noOfParticles;
        trail.trailAnimation = trailAnim;
        trail.layer = entity;
        trail.followBone = followbone;
        trail.bone = bone;

        trail.position.setXY(x, y);
        // Random left or right. update multiplies velX by this value, so velX itself stays
        // non-negative.
        trail.movingDirection = PlatformService2.randomBoolean() ? 1 : -1;

        trail.lifetime = lifetime;
        trail.gravity = gravity;
        trail.maxVelocityY = maxY;
        trail.velocity.setXY(velX, velY);

        trail.setScale(scale);
        // Must come after particleCount, animationIndex and lifetime are set, because initialize
        // sizes the particle arrays and the timer from them.
        trail.initialize(); //sets timer based on lifetime

        trail.gameObject = null;
        trail.setRemove(false);

        // Registering with the level is what makes update and paint run. Removal later happens
        // through setRemove(true).
        LevelManager.getInstance().addEntity(trail);
        return trail;
    }


    /**
     * Uses fixed motion values instead of a template: gravity 1.5, a 500 cap on vertical speed, a
     * 0.01 s timer duration and frame set 300. Horizontal speed is random between 3 and 7, and
     * vertical speed is drawn from the -10/-17 bounds, which is upward.
     */
    public static TrailEffect createDefaultTrail(int trailAnim, int noOfParticles, float x, float y, boolean followbone, float scale, Bone bone, GameEntity entity) {

        float velX = PlatformService2.randomFloat(3, 7);
        float velY = PlatformService2.randomFloat(-10, -17);

        float gravity = 1.5f;

        float maxY = 500;

        float lifetime = 0.01f;
        int particleAnim = 300;


        return createTrail(trailAnim, noOfParticles, x, y, velX, velY, gravity, maxY, lifetime, particleAnim, followbone, scale, bone, entity);
    }


    /**
     * Preallocates 25 instances, which is the most trails that can exist at once. If allocation
     * throws, the error is logged and later createTrail calls may get null.
     */
    public static void createPool() {
        try {
            pool = new ObjectPool();
            pool.preallocate(TrailEffect.class, 25);
        } catch (Exception e) {
            DebugManager.logInfo("Error creating Trail Pool");
            e.printStackTrace();
        }
    }

    /**
     * Every preallocated instance calls loadTemplates, but only the first call parses the file.
     * The 0.01 s timer is overwritten by initialize on each use.
     */
    public TrailEffect() {
        super(360);
        loadTemplates("jsonFiles/trailTemplates.json");
        timer = new FrameTimer(0.01f);
    }

    /**
     * Draws only slots still animating. Each frame is offset by half its width and height so the
     * particle is centred on the position recorded at spawn. The trail's own scale is applied to
     * every particle.
     */
    public final void paintParticles(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        for(int i = 0; i < trailParticles.length; i++) {
            if(particleFinished[i] == false) {
                FrameAnimation trailParticle = trailParticles[i];
                Bitmap.drawRegion(polygonSpriteBatch, trailParticle.frames[trailParticle.animationId][trailParticle.loopCount], particlePositions[i].coordX - trailParticle.getWidth()/2, particlePositions[i].coordY - trailParticle.getHeight()/2, trailParticle.getWidth()/2, trailParticle.getHeight()/2,
                        0, getScaleX(), getScaleY(), point);
            }
        }

//        DEBUG!!!
        if (DebugManager.topLevelDebug) {
            Bitmap.drawPointOffset(polygonSpriteBatch, position.coordX, position.coordY, point);
        }
    }

    /**
     * Builds a fresh set of particles on every use. Each particle is wrapped in an anonymous
     * AnimatedGameObject whose only behaviour is to mark its slot finished when its animation
     * completes, which is how slots become free again.
     */
    public final void initParticles() {
        trailParticles = new FrameAnimation[particleCount];
        for(int i = 0; i < trailParticles.length; i++) {

            int index = i;
            trailParticles[i] = new FrameAnimation(new AnimatedGameObject(-1) {

                public int particleIndex = index;

                @Override
                public void update() { }
                @Override
                public void delayedUpdate() { }



                @Override
                public boolean onCollision(AnimatedGameObject other) {
                    return false;
                }

                @Override
                public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) { }

                @Override
                public void resetGameObject() {

                }


                @Override
                public void animationStateComplete(int track){
                    // The slot index is captured per particle, so completion frees exactly that
                    // slot in the owning trail.
                    getFinishedFlags(TrailEffect.this)[index] = true;
                }

                @Override
                public void animationEvent(int track, float time, String eventName) {

                }

                @Override
                public void animationEventOfSkeleton(int track, float time, String eventName) {

                }

                @Override
                public void animationStateCompleteOfSkeleton(int track) {

                }
            });

            trailParticles[i].setFrames(AnimationIds.armFrames, animationIndex);

            trailParticles[i].setFrames(AnimationIds.trailFrames, animationIndex);
        }

        particlePositions = new Vec3[particleCount];
        for(int i = 0; i < particlePositions.length; i++)
            particlePositions[i] = new Vec3();

        particleFinished = new boolean[particleCount];
        // All slots start finished, so nothing is drawn until a tick spawns it.
        for(int i = 0; i < particleFinished.length; i++)
            particleFinished[i] = true;
    }

    public void resetTimer(){
        timer.stop();
    }
    public void initialize() {

        initParticles();

        timer.setDurationSeconds(lifetime);
        // Restarted on every reuse so a pooled instance does not carry over the previous trail's
        // timing.
        timer.startWithReset(true);

        nextParticle = 0;

        // Sorting with the owning entity keeps the trail drawn in the same layer as its owner.
        if(layer != null)
        drawOrder = layer.drawOrder;
    }

    @Override
    public void onDestroy() {
        // Returns this instance for reuse. createTrail reinitialises every field it depends on.
        pool.release(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
            // Additive trails are not drawn here. They are queued to DrawOrderObject layer 1, and
            // non-additive ones are drawn immediately.
            if(isAdditiveAnim){
                DrawOrderObject.addObject(1, this);
            }
            else
                paintParticles(polygonSpriteBatch, point);
    }

    @Override
    public void update() {

        // Removal waits for both conditions: no more spawning, and every spawned particle
        // finished. Particles already emitted therefore play out after emission stops.
        if(!timer.isRunning()) {

            boolean allParticlesFinished = true;
            for(int i = 0; i < particleFinished.length; i++) {
                if(particleFinished[i] != true) {
                    allParticlesFinished = false;
                }
            }
            if(allParticlesFinished) {
                setRemove(true);
                return;
            }
        }

       // Once the point is outside the paint rect and moving down (positive Y), the timer is
       // stopped. No new particles appear, and the check above removes the trail after the rest
       // finish.
       if(!isPositionInsideRect(LevelManager.paintRect) && velocity.coordY > 0){
            resetTimer();
        }

        // A bone-following trail takes the bone's world position each frame and ignores velocity
        // and gravity.
        if(followBone){
            position.coordX = bone.getWorldX();
            position.coordY = bone.getWorldY();
        }
        else{
            position.coordX += velocity.coordX * movingDirection;
            // Horizontal speed decays by 0.01 per update and is clamped at 0. For example, a velX
            // of 5 stops after 500 updates.
            velocity.coordX -= 0.01f;
            if(velocity.coordX <= 0){
                velocity.coordX = 0;
            }
            UnitPhysics.applyGravity(this);
        }



        // A tick spawns only if the cursor's slot is free. If that particle is still animating,
        // the tick is skipped and the cursor stays put. For example, with 3 slots spawns go 0, 1,
        // 2, 0, and so on.
        if(timer.tick()) {
            if(particleFinished[nextParticle] == false) { }
            else {
                particleFinished[nextParticle] = false;
                // Each particle is pinned to where the trail was when it spawned. Later movement
                // of the trail does not move it.
                particlePositions[nextParticle].set(position);
                trailParticles[nextParticle].setAnimation(trailAnimation, true, 1);
                nextParticle++;
                if(nextParticle == trailParticles.length) {
                    nextParticle = 0;
                }
            }
        }

        // Only live particles advance their frames. Free slots stay idle until respawned.
        for(int i = 0; i < trailParticles.length; i++) {
            if(particleFinished[i] == false)
                trailParticles[i].updateTransform();
        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int track) {

    }

    @Override
    public void animationEvent(int track, float time, String eventName) {

    }

    @Override
    public boolean onCollision(AnimatedGameObject with) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Returns true for any rect, so a bounds check made through this method never treats the trail
     * as outside.
     */
    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect boundingRect){
        return true;
    }
}
