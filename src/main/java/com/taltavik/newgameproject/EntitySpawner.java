/*
 * Turns level map records into live game objects and registers them with the level. Each
 * SceneListener callback parses its raw KeyValueMap into an EntityMapInfo and then picks what to
 * build. The choice is made by testing the upper-cased record name, or the record type, against a
 * chain of substrings, and the first match wins. Built entities go into LevelManager's allEntities
 * and gameObjects lists and into the static namedEntities map, through the add* helpers. Some
 * branches register their own entity and return null, so callers must not register it again.
 * setupAngularMotion swaps a static platform for a moving SoundPathEntity once the platform
 * exists.
 */
package com.taltavik.newgameproject;

import app.audio.MusicNode;
import app.audio.SoundNode;
import app.camera.AutoScrollEntity;
import app.camera.CameraManager;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.ResourceLoader;
import app.common.KeyValueMap;
import app.currency.CinematicTrigger;
import app.currency.EnergyGate;
import app.currency.GuiEntity;
import app.currency.RewardClaimPanel;
import app.currency.TriggerObject;
import app.currency.ZoneObject;
import app.debug.DebugManager;
import app.entities.ActionButton;
import app.entities.ActionSwitch;
import app.entities.ForceImageButton;
import app.entities.InteractiveEntity;
import app.entities.MainMenuButton;
import app.entities.StateButton;
import app.gauge.PlainGauge;
import app.gauge.StatBoostGauge;
import app.game.EnemyBullet;
import app.game.EnemyEntity;
import app.game.ExplosiveObject;
import app.input.InputManager;
import levelselect.LevelSelectScreen;
import levelselect.BaseEntity;
import app.scene.ScrollableLayer;
import app.screens3.GameplayScreen;
import animation.entity.ParallaxScrollPlatform;
import animation.entity.SkeletonAsset;
import animation.entity.SoundPathEntity;
import cinematic.Cinematic;
import cinematic.CinematicManager;
import collision.PolygonCollider;
import enemy.EnemyBase;
import enemy.MarkerSpawner;
import enemy.SniperMarker;
import enemy.bullets.CustomBullet;
import game.collision.CollisionGrid;
import respawn.SafePointObject;
import shop.ConfirmButton;
import shop.EquipButton;
import shop.PurchaseButton;
import shop.UpgradeButton;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CameraEventHandler;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.HelpText;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SceneListener;
import com.taltavik.gamemanager.SingletonGameEntity;
import com.taltavik.gamemanager.SkippablePaintEntity;
import com.taltavik.gamemanager.Switch_v2;

public class EntitySpawner implements SceneListener
{
    public int count = 0;
    public static void addGameObject( LevelManager levelManager,AnimatedGameObject go)
    {
        levelManager.gameObjects.add(go);


    }
    /**
     * Adds the entity to allEntities and, only when a name is given, maps that name to it in the
     * shared static namedEntities map.
     */
    public static void addEntityNamed(LevelManager levelManager,GameEntity entity,String name)
    {
        levelManager.allEntities.add(entity);
        if (name!=null)
            LevelManager.namedEntities.put(name,entity);
    }
    /**
     * Registers the bullet with the given grid's collidables rather than with a LevelManager list.
     * The name is mapped only when it is non-null.
     */
    public static void addNamedObject(CollisionGrid sceneManager,CustomBullet entity,String name)
    {
        sceneManager.getCollidables().add(entity);
        if (name!=null)
            LevelManager.namedEntities.put(name,entity);
    }
    /**
     * Unlike addEntityNamed, this always puts the name into namedEntities, even when it is null.
     * It also adds the entity's gameObject to gameObjects when that field is set.
     */
    public static void addEntity(LevelManager levelManager,GameEntity entity,String name,KeyValueMap attributes){
        LevelManager.namedEntities.put(name,entity);
        levelManager.allEntities.add(entity);
        AnimatedGameObject go = entity.gameObject;
        if (go!=null)
            levelManager.gameObjects.add(go);
    }
    /**
     * Goes to the CollisionGrid singleton's updatables rather than to the levelManager passed in.
     */
    public static void addToSceneList(LevelManager levelManager, CustomBullet entity, String name)
    {
        CollisionGrid.getInstance().getUpdatables().add(entity);
        if (name!=null)
            LevelManager.namedEntities.put(name,entity);
    }
    /**
     * The cast requires the entity to also be an AnimatedGameObject; any other GameEntity throws
     * ClassCastException here, after addEntityNamed has already registered it.
     */
    public static void addEntityAndObject(LevelManager levelManager,GameEntity entity,String name)
    {
        addEntityNamed(levelManager,entity,name);
        addGameObject(levelManager,(AnimatedGameObject)entity);
    }

    /**
     * Tests run in a fixed order and the first hit wins, so a record that matches an earlier test
     * never reaches a later one. Name tests are case-insensitive substring checks, so
     * "myCameraBound2" takes the empty cameraBound branch and is skipped.
     */
    @Override
    public void onEntityData(LevelManager levelManager,KeyValueMap entityMap, String type) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.parseSprite(levelManager,entityMap);
        String encodedName = entityMapInfo.name.toUpperCase();
        String itemName = entityMapInfo.name;
        if (encodedName.contains("cameraBound".toUpperCase()))
        {
        }
        else if (encodedName.contains("testConvex".toUpperCase()))
        {
            // Both attributes are split on "),(" into groups, and each group is parsed to a float
            // array. The vertex arrays and edge arrays together build one polygon, which is added
            // as a convex shape.
            GeometryUtil.addConvexShape(GeometryUtil.buildPolygon(GeometryUtil.parseFloatArrays(GeometryUtil.splitString((String) entityMap.get("vertices"),"),(")),
                    GeometryUtil.parseFloatArrays(GeometryUtil.splitString((String) entityMap.get("edges"),"),("))));
        }
        else if ((encodedName.contains("levelAnimation".toUpperCase())))
        {
            GeometryUtil.parseFloatArray((String) entityMap.get("scale"));
        }
        else if ((encodedName.contains("levelSelectArea".toUpperCase())))
        {
            // The bounds attribute holds offsets from the record position: b[0] and b[1] give one
            // corner and b[2] and b[3] the opposite corner. For example, position (100,50) with
            // bounds (-30,-20,30,20) gives x 70 to 130 and y 30 to 70.
            float b[] = GeometryUtil.parseFloatArray((String) entityMap.get("bounds"));
            float x = entityMapInfo.position[0] + b[0];
            float x2 = entityMapInfo.position[0] + b[2];
            float y = entityMapInfo.position[1] + b[1];
            float y2 = entityMapInfo.position[1] + b[3];
            // levelID must be an integer string. A missing or non-numeric value makes parseInt
            // throw NumberFormatException.
            int m=Integer.parseInt((String) entityMapInfo.attributes.get("levelID"));
            BaseEntity baseEntity = new BaseEntity(entityMapInfo, m,x,x2,y,y2);
            LevelSelectScreen.areas.add(baseEntity);
            // This branch keys the area by the upper-cased name, while the other branches here use
            // the name as written.
            LevelManager.namedEntities.put(encodedName,baseEntity);
        }
        else if (entityMapInfo.type.equalsIgnoreCase("CAMNODE"))
        {
            // TeleportNode is tested before LevelSelectNode. Any other CAMNODE becomes a plain
            // camera node.
            if (encodedName.contains("TeleportNode".toUpperCase()))
                CameraManager.createTeleportNode(entityMapInfo.position,entityMap);
            else if (encodedName.contains("LevelSelectNode".toUpperCase()))
                CameraManager.createAreaNode(entityMapInfo.position,entityMap);
            else
                CameraManager.createNode(entityMapInfo.position,entityMap);
        }
        else if (entityMapInfo.type.equalsIgnoreCase("CAMRECT"))
        {
            CameraManager.addLayout(entityMapInfo.position, entityMap);
        }


        else if ((encodedName.contains("Switch".toUpperCase())))
        {
            createSwitch(levelManager,entityMapInfo);
        }


        else if (GeometryUtil.containsIgnoreCase(type, "soundNode"))
        {
            SoundNode sn = new SoundNode(entityMapInfo);
            addEntityNamed(levelManager,sn,itemName);
        }
        else if (GeometryUtil.containsIgnoreCase(type, "musicNode"))
        {
            MusicNode musicNode = new MusicNode(entityMapInfo);
            addEntityNamed(levelManager,musicNode,itemName);
        }
        else if (type.equalsIgnoreCase("cinematicNode") || encodedName.contains("Animation_Node".toUpperCase()) || encodedName.contains("Cinematic_Node".toUpperCase())){
            Cinematic cinematic = new Cinematic(itemName,entityMapInfo.position,entityMapInfo.bounds,entityMapInfo.attributes,levelManager,entityMapInfo);
            CinematicManager.addCinematic(cinematic);
            LevelManager.namedEntities.put(itemName,cinematic);
        }
    }

    @Override
    public void onObjectData(LevelManager levelManager,KeyValueMap entityMap) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.parseSprite(levelManager,entityMap);
        // Records flagged for low-end devices are dropped before any entity is built or
        // registered.
        if (entityMapInfo.lowEndDevice){
            return;
        }
        spawnEntity(levelManager,entityMapInfo);
    }

    @Override
    public void onEntityCreated(LevelManager levelManager, GameEntity gameEntity) {
        if (gameEntity instanceof SkippablePaintEntity) {
        }
        if (gameEntity instanceof ParallaxScrollPlatform) {
            String subType = (String) ((ParallaxScrollPlatform) gameEntity).entityMapInfo.attributes.get("subType");
            // A missing subType leaves the platform static. "moving" is matched ignoring case.
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                setupAngularMotion(levelManager,(ParallaxScrollPlatform)gameEntity);
            }
        }

    }

    @Override
    public void onGuiData(LevelManager levelManager,KeyValueMap entityMap, String type)
    {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        // This is an exact, case-sensitive equals against the upper-cased literal. Only the type
        // GUI_BUTTON_ANIMATED gets Spine parsing; a longer type such as GUI_BUTTON_ANIMATED_X is
        // parsed as a sprite, yet createGuiButton still treats it as animated because that method
        // tests with contains.
        if (!type.equals(("GUI_Button_Animated").toUpperCase()))
            entityMapInfo.parseSprite(levelManager,entityMap);
        else
            entityMapInfo.parseSpine(levelManager,entityMap);
        GameEntity entity = createGuiButton(levelManager,entityMapInfo,type);
        // instanceof is false for null, so a type that builds no button skips this without a
        // separate null check.
        if (entity instanceof InteractiveEntity) {
            levelManager.lookupEntities.add((InteractiveEntity) entity);

        }

        // The null check guards both addEntity and create(), since no button is built in some
        // cases. That happens, for example, for a GUI_Text type or an unmatched
        // subType.
        if (null != entity) {
            // The button is registered before create() runs, so it is already findable by name
            // during its own creation.
            addEntity(levelManager,entity,entityMapInfo.name,entityMapInfo.attributes);
            entity.create();
        }
    }

    @Override
    public void onColliderCreated(PolygonCollider collider, KeyValueMap entityMap)
    {

    }

    /**
     * Only names containing enemyCustomAnim produce an entity. Any other name returns null. The
     * level's own singleton builds the animation, and the result is created here and then added to
     * the particles list as an EnemyBase.
     */
    public final GameEntity createEnemyCustomAnim(LevelManager levelManager, EntityMapInfo entityMapInfo) {
        GameEntity entity = null;
        if (entityMapInfo.name.toUpperCase().contains("enemyCustomAnim".toUpperCase())) {
            entity = LevelManager.getInstance().createEnemyAnimation(entityMapInfo.entityMap);
        }
        if (entity != null) {
            entity.create();
            levelManager.particles.add((EnemyBase) entity);
            return entity;
        } else {
            return null;
        }
    }

    /**
     * Three outcomes come back from createObject: null when there is nothing to register or the
     * branch registered itself, a switch that createSwitch already registered, or an entity still
     * to be registered here.
     */
    public final void spawnEntity(LevelManager levelManager, EntityMapInfo info) {
        GameEntity entity = createObject(levelManager,info);
        // createSwitch has already registered switches.
        if (entity == null || entity instanceof Switch_v2)
            return;
        // Entities with a parentWave attribute are only put into the name and object maps. They
        // are kept out of allEntities and gameObjects.
        if (entity.entityMapInfo.attributes.containsKey("parentWave"))
        {
            LevelManager.namedEntities.put(entity.entityMapInfo.name,entity);
            LevelManager.objectMap.put(entity.entityMapInfo.name, entity.gameObject);
        }
        else
        {
            addEntity(levelManager,entity,info.name,info.attributes);
        }
    }

    public void spawnGameObject(LevelManager levelManager, String fileName, float positionX, float positionY) {
        // The third coordinate is fixed at 15. For example, positionX 12.5 and positionY 40 give
        // "(12.5,40.0,15)".
        String  position = positionX + "," + positionY + "," + 15;
        KeyValueMap entityMap = new KeyValueMap();
        entityMap.put("name", fileName);
        entityMap.put("rotation", "(0,0,0");
        entityMap.put("bounds", "(-30,-30,30,30)");
        entityMap.put("scale", "(1,1,1");
        // For a .csv file, each property becomes key=value, and the pairs are joined with ';', so
        // keys a=1 and b=2 give "a=1;b=2". The last character is cut off to drop the trailing ';'.
        // If the file has no properties, the string is empty and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        if(fileName.endsWith(".csv")){
            String inf = "";

            KeyValueMap map = ResourceLoader.loadProperties(fileName);
            ObjectCursor keys = map.keyIterator();
            while (keys.next()){
                inf =  inf + keys.current() + "=" + map.get(keys.current()) + ";";
            }
            inf = inf.substring(0, inf.length() - 1);
            entityMap.put("attributes", inf);
        }else{
            entityMap.put("attributes", "");
        }
        entityMap.put("position", "("+position+")");
        entityMap.put("type", "gameObject");
        
        // The map is routed through onObjectData, so the low-end skip and the normal spawn rules both
        // apply.
        onObjectData(levelManager,entityMap);

    }

    /**
     * Both paths register the switch through addEntity. A parentWave switch is also put into
     * objectMap. onCreate runs only after registration, and the switch is returned so that
     * spawnEntity can see it and skip registering it twice.
     */
    public final GameEntity createSwitch(LevelManager levelManager,EntityMapInfo entityMapInfo) {
        Switch_v2 switchS = new Switch_v2(entityMapInfo);
        if (switchS.entityMapInfo.attributes.containsKey("parentWave"))
        {
            addEntity(levelManager,switchS,entityMapInfo.name,entityMapInfo.attributes);
            LevelManager.objectMap.put(switchS.entityMapInfo.name, switchS.gameObject);
        }
        else
        {
            addEntity(levelManager,switchS,entityMapInfo.name,entityMapInfo.attributes);
        }
        switchS.onCreate();
        return switchS;
    }

    public final GameEntity createGuiButton(LevelManager levelManager, EntityMapInfo mapInfo,String type)
    {
        KeyValueMap map = mapInfo.attributes;
        // Stores the directory part of the map path, so "maps/menu/main.map" gives "maps/menu". A
        // mapPath with no '/' makes lastIndexOf return -1, and substring then throws.
        map.put("mapDataPath",mapInfo.mapPath.substring(0,mapInfo.mapPath.lastIndexOf("/")));
        GuiEntity entity = null;
        // The animated test must come before the plain GUI_Button test, because "GUI_BUTTON" is a
        // substring of "GUI_BUTTON_ANIMATED". Toggle and multi-state types do not contain
        // "GUI_BUTTON", so they fall through to their own branches.
        if(type.toUpperCase().contains("GUI_Button_Animated".toUpperCase()))
        {
            SkeletonAsset skeletonAsset = LevelManager.getInstance().getAnimation(mapInfo.spinePath,mapInfo.mapPath);
            // Animated buttons that carry a shopCategory attribute become MainMenuButton. All
            // other animated buttons become ActionButton.
            if(mapInfo.attributes.containsKey("shopCategory")) {
                entity = new MainMenuButton(skeletonAsset,mapInfo,2, 1006);
            }
            else {
                entity = new ActionButton(skeletonAsset,mapInfo,2, 1006);
            }
        }
        else if (type.toUpperCase().contains("GUI_Button".toUpperCase()))
        {
            entity = new ForceImageButton( mapInfo, 1, 1001);
        }
        else if(type.toUpperCase().contains("GUI_Toggle_Button".toUpperCase())){
            entity = new ActionSwitch(mapInfo, 1, 1002);
        }
        else if(type.toUpperCase().contains("GUI_Text")){
        }
        else if(type.toUpperCase().contains("GUI_MultiStateButton".toUpperCase())){
            // A missing subType gives a StateButton. The other subTypes are matched
            // case-sensitively. An unmatched subType falls out of this block and returns the
            // still-null entity.
            String subType = (String)mapInfo.attributes.getOrDefault("subType", null);
            if (subType == null){
                return new StateButton(mapInfo, 1, 1005);
            }
            else if (subType.equals("upgrades")) {
                return new UpgradeButton(mapInfo, 1, 1003);
            }
            if (subType.equals("confirmationButton")) {
                return new ConfirmButton(mapInfo, 1, 1004);

            }
            if (subType.equals("purchaseAndUnlock")) {
                return new PurchaseButton(mapInfo, 1, 1004);

            }
            if (subType.equals("equip")) {
                return new EquipButton(mapInfo, 1, 1008);

            }
        }
        else if (type.toUpperCase().contains("GUI_Button_Animated") || type.toUpperCase().contains("GUI_Toggle_Button_Animated"))
        {
        }

        else if (type.toUpperCase().contains("GUI_Bar".toUpperCase())) {

            // A bar with three or fewer bitmaps becomes a PlainGauge; one with more becomes a
            // StatBoostGauge.
            if (mapInfo.bitmaps.length <= 3)
                return new PlainGauge(mapInfo);
            else return new StatBoostGauge(mapInfo);
        }

        return entity;
    }

    /**
     * Tests run in order and the first match wins, so an earlier, shorter pattern can capture a
     * later one. Branches that register their own entity leave or return null so that spawnEntity
     * adds nothing more.
     */
    public GameEntity createObject(LevelManager levelManager,EntityMapInfo entityMap)
    {
        GameEntity entity = null;
        String name = entityMap.name.toUpperCase();
        if (name.contains("EmptyObject".toUpperCase()))
        {
            entity =  new PathPlatform(entityMap);
        }

        else if (name.contains("BulletSpawner".toUpperCase()))
        {
            entity = new BulletSpawner(entityMap);
        }
        else if (name.contains("checkPoint".toUpperCase()))
        {
            entity = new CheckpointTrigger(entityMap);
        }


        else if (name.contains("dailyPackDisplay".toUpperCase()))
        {
            entity = new RewardClaimPanel(entityMap);
        }


        else if (name.contains("menuLootCrateDisplay".toUpperCase()))
        {
            entity = new ZoneObject(entityMap);
        }


        else if (name.contains("smallHealthBar".toUpperCase()))
        {
            entity = new HealthBar(entityMap);
        }


        else if (name.contains("skillDisplayObject".toUpperCase()))
        {
            entity = new TriggerObject(entityMap);
        }


        else if (name.contains("sideMissionSpot".toUpperCase()))
        {
            // Side-mission spots also take the record's own-case name and join LevelSelectScreen's
            // boss node list.
            entity = new EnergyGate(entityMap);
            entity.name=entityMap.name;
            LevelSelectScreen.bossNodes.add(entity);
        }


        else if (name.contains("SpawnPointPlayer".toUpperCase()))
        {
            entity = new SafePointObject(entityMap);
        }


        else if (name.contains("scrollObjectParent".toUpperCase()))
        {
            entity = new ScrollableLayer(entityMap);
        }


        else if (name.contains("guiGlobalAction".toUpperCase()))
        {
            entity = new CinematicTrigger(entityMap);
        }

        else if (name.contains("CustomVFX".toUpperCase())) {
            entity = new CustomVFX(entityMap);
        }

        else if (name.contains("DamagingObject".toUpperCase())) {
            entity = new DamagingObject(entityMap);
        }

        else if (name.contains("Enemy".toUpperCase())) {
            // Every name containing "enemy" stops here. Unless it also contains enemyCustomAnim,
            // the result is null, so, for example, "EnemyWave1" never reaches the wave branch
            // below.
            entity = createEnemyCustomAnim(levelManager,entityMap);
        }
        else if (name.toUpperCase().contains("player".toUpperCase()) && !name.toUpperCase().contains("spawnPoint".toUpperCase()))	{
            DebugManager.logInfo("player found");
            // When the level's first map name contains "playerGuns", no player is built and null
            // is returned.
            String map = levelManager.mapNames[0];
            if (map.contains("playerGuns"))
                return entity;
            EnemyEntity player;
            // The player is created, reset, filled from the map record, given its draw order and
            // placed on draw layer 1, in that order.
            player = new EnemyEntity(entityMap);
            player.create();
            player.reset();
            player.applyEntityMapInfo(entityMap,true);
            player.initDrawOrder();
            player.setDrawLayer(1);

            addEntityNamed(LevelManager.getInstance(),null,"slowMoVisuals."+ PlatformService2.getUniqueId());

            // The player joins the gameplay world before it is registered with the level and bound
            // to input under its own playerId.
            GameplayScreen.gameWorld.addEntity(player);
            addEntityAndObject(levelManager,player,entityMap.name);
            InputManager.setListener(player,player.playerId);
            // Only on the first launch, in the level with index 0, with equippedSkin1 set, does
            // the player start the non-looping tutorial animation; all other cases play "entry".
            if (GameManager.launchCount == 1 && com.taltavik.newgameproject.LevelManager.getCurrentLevel().getLevelIndex() == 0 && PlayerPurchases.equippedSkin1)
            {
                GameplayScreen.gameWorld.getPlayer().animation.platformObject.setAnimationLooped(PlatformService2.hashString("tutorial"), false);
                ObjectList<GameEntity> children = GameplayScreen.gameWorld.getPlayer().childrenList;
                if (children!=null)
                {
                    ObjectCursor iterator =  children.iterator();
                    while (iterator.next())
                    {
                        GameEntity childEntity  =(GameEntity) iterator.current();
                        // Children with ID 353 are treated as BulletSpawner. Each is activated
                        // only while its spawn timer is unfinished, no laser is active and it has
                        // a parent bone.
                        if (childEntity !=null && childEntity.ID == 353)
                        {
                            BulletSpawner spawner =(BulletSpawner) childEntity;
                            if (!spawner.spawnTimer.isFinished() && !Laser.laserActive && spawner.parentBone !=null)
                            {
                                spawner.activate();
                            }
                        }
                    }
                }
            }
            else
            {
                GameplayScreen.gameWorld.getPlayer().animation.platformObject.setAnimationLooped(PlatformService2.hashString("entry"),false);
            }
            // Steps the chosen animation four times before the level's first frame is drawn.
            GameplayScreen.gameWorld.getPlayer().animation.update();
            GameplayScreen.gameWorld.getPlayer().animation.update();
            GameplayScreen.gameWorld.getPlayer().animation.update();
            GameplayScreen.gameWorld.getPlayer().animation.update();
        }

        else if (name.contains("Wave_Manager".toUpperCase())) {
            // The wave manager is created and registered here. entity stays null, so spawnEntity
            // adds nothing more.
            WaveManager waveManager = new WaveManager(entityMap);
            waveManager.create();
            addEntityNamed(levelManager,waveManager,entityMap.name);
            levelManager.gameObjects.add(waveManager);

        }
        else if (name.contains("AdditiveObjectManager".toUpperCase())) {
            return new DrawOrderObject(entityMap);
        }
        else if (name.contains("FormationAttack".toUpperCase())) {

            // Formation attacks are built only when progress saving is off. Otherwise the branch
            // yields null.
            if (!GameController.isSaveProgressEnabled) {
                return new FormationAttackObject(entityMap);
            }
        }
        else if (name.contains("GlobalObject".toUpperCase())) {
            return CameraEventHandler.create(entityMap);
        }
        else if (name.contains("directionPointer".toUpperCase())) {
            return new DirectionPointer(entityMap);
        }
        else if (name.contains("bombSite".toUpperCase())) {
            return new BombSite(entityMap);
        }
        else if (name.contains("slowMoDrawOrder".toUpperCase())) {
            return new SingletonGameEntity(entityMap);
        }
        else if (name.contains("waveCounter".toUpperCase())) {
        }

        else if (name.contains("wave".toUpperCase()))	{
            // Waves are kept only in scriptEntities, not in allEntities or gameObjects, and the
            // method returns null for them.
            EnemyWave wave = new EnemyWave(entityMap);
            LevelManager.scriptEntities.put(entityMap.name,wave);

        }
        else if (name.contains("SpawnPoint".toUpperCase()) && !name.contains("player".toUpperCase())) {
            CameraAnchor sp = new CameraAnchor(entityMap);
            addEntityNamed(levelManager,sp,entityMap.name);
            LevelManager.secondObjectMap.put(entityMap.name, sp);
        }


        else if (PowerUp.isPowerUpVariant(entityMap.name)) {
            return new PowerUp(entityMap);
        }


        else if (name.contains("SimpleObject".toUpperCase())) {
            return new CameraTrackingObject(entityMap);
        }


        else if (name.contains("TutorialMessage".toUpperCase())) {
            return new TutorialPrompt(entityMap);
        }
        else if (name.contains("CameraObject".toUpperCase())) {
            return new CinematicLetterbox(entityMap);
        }
        else if (name.contains("HoverBoard".toUpperCase())) {
            return new EnemyBullet(entityMap);
        }

        else if (name.contains("HelpText".toUpperCase())) {
            return new HelpText(entityMap);
        }
        else if (name.contains("SniperMarkerCreator".toUpperCase())) {
            return new MarkerSpawner(entityMap);
        }
        else if (name.contains("SniperMarkerSingle".toUpperCase())) {
            return new SniperMarker(2,entityMap);
        }
        else if (name.contains("RewardBasket".toUpperCase())) {
            return new ChildCountTrigger(113,entityMap);
        }

        else if (name.contains("ExplosiveObject".toUpperCase())) {
            return new ExplosiveObject(421,entityMap);
        }

        else if (name.contains("DecorationTruck".toUpperCase())) {
            return new RideableVehicle(entityMap);
        }

        else if (name.contains("Switch".toUpperCase())) {
            return createSwitch(levelManager,entityMap);
        }

        else if (name.contains("CameraAutoScroll".toUpperCase())) {
            return new AutoScrollEntity(entityMap);
        }


        else if (name.contains("BubbleGenerator".toUpperCase())) {
            return new BubbleColumn(entityMap);
        }


        else if (name.contains("parachute".toUpperCase())) {
            Parachute parachute = new Parachute(entityMap);
            addEntityNamed(levelManager,parachute,entityMap.name);
            levelManager.gameObjects.add(parachute);
        }
        else if (name.contains("ObjectSpawner".toUpperCase())){
            // Object spawners go straight into allEntities and gameObjects without a namedEntities
            // entry. entity is cleared so the caller does not add them again.
            ObjectSpawner spawner = new ObjectSpawner(entityMap);
            levelManager.allEntities.add(spawner);
            levelManager.gameObjects.add(spawner);
            entity = null;
        }
        else if (name.contains("TutorialPanel".toUpperCase())) {
            return new TutorialTrigger(entityMap);
        }
        return entity;
    }


    // Replaces a static platform with a moving one built from its map attributes
    public final void setupAngularMotion(LevelManager levelManager, ParallaxScrollPlatform entity) {

        // Defaults are a 0 to 360 sweep, angular velocity 0, speed 0, loop path, no stop time and
        // one division.
        String sweepStart = (String) entity.entityMapInfo.attributes.getOrDefault("startAngle","0");
        String sweepDestination = (String) entity.entityMapInfo.attributes.getOrDefault("destinationAngle","360");
        String rotationSpeed = (String) entity.entityMapInfo.attributes.getOrDefault("angularVelocity","0");
        String rotationType = (String) entity.entityMapInfo.attributes.get("rotationType");
        String movementSpeed = (String) entity.entityMapInfo.attributes.getOrDefault("speed","0");
        String pathType = (String) entity.entityMapInfo.attributes.getOrDefault("pathType","loop");
        String stopTimer = (String) entity.entityMapInfo.attributes.getOrDefault("stopTimer","0");
        String numberOfStops = (String) entity.entityMapInfo.attributes.getOrDefault("stopDivisions","1");

        // The new entity takes the platform's transform. position is assigned as the same object,
        // while initialPosition gets copies of its coordinates.
        SoundPathEntity soundpathentity = new SoundPathEntity(entity.entityMapInfo);


        soundpathentity.name = entity.name;
        soundpathentity.position = entity.position;
        soundpathentity.initialPosition.coordX = entity.position.coordX;
        soundpathentity.initialPosition.coordY = entity.position.coordY;
        soundpathentity.setPreviousPosition(entity.position.coordX, entity.position.coordY);
        soundpathentity.bounds = entity.bounds;
        soundpathentity.faces = entity.faces;
        soundpathentity.parallaxFactor = entity.parallaxFactor;
        soundpathentity.rotation = entity.rotation;
        String lockXTemp = (String)entity.entityMapInfo.attributes.getOrDefault("lockX", "false");
        // Only the exact lower-case string "true" enables a flag; "TRUE" or "1" leave it false.
        // The same holds for the lockY, staticX and staticY flags below.
        soundpathentity.lockX = lockXTemp.equals("true")?true:false;
        // The presence of dontRotateWithParent is enough; its value is never read.
        if (entity.entityMapInfo.attributes.containsKey("dontRotateWithParent"))
            soundpathentity.ignoreParentRotation = true;
        lockXTemp = (String)entity.entityMapInfo.attributes.getOrDefault("lockY", "false");
        soundpathentity.lockY = lockXTemp.equals("true")?true:false;
        lockXTemp = (String)entity.entityMapInfo.attributes.getOrDefault("staticX","false");
        soundpathentity.ignoreParentX = lockXTemp.equals("true")?true:false;
        lockXTemp = (String)entity.entityMapInfo.attributes.getOrDefault("staticY","false");
        soundpathentity.ignoreParentY = lockXTemp.equals("true")?true:false;
        soundpathentity.left = entity.left;
        soundpathentity.right = entity.right;
        soundpathentity.bottom = entity.bottom;
        soundpathentity.top = entity.top;
        // The platform is removed from allEntities and the replacement added, and the name is
        // remapped, so later lookups by name return the moving entity.
        levelManager.allEntities.remove(entity);
        levelManager.allEntities.add(soundpathentity);
        LevelManager.namedEntities.put(soundpathentity.name,soundpathentity);
        soundpathentity.setParentName(entity.entityMapInfo.attributes);
        // Each numeric attribute must parse. A non-numeric value throws NumberFormatException
        // before the entity is created.
        soundpathentity.setSweep(Float.parseFloat(sweepStart), Float.parseFloat(sweepDestination), Float.parseFloat(rotationSpeed));
        soundpathentity.startSweepTimer(Integer.parseInt(stopTimer));

        int divisionAmount = Integer.parseInt(numberOfStops);
        // The sweep span set just above is split into equal steps, so 0 to 360 with 4 divisions
        // gives 90. With stopDivisions 0, this float division yields Infinity, or NaN when the
        // span is also 0.
        soundpathentity.cycleAngle = (float) ( Math. abs(soundpathentity.sweepFrom - soundpathentity.sweepTo )) / divisionAmount;
        soundpathentity.setMovementSpeed(Float.parseFloat(movementSpeed));
        // pingPong maps to 1 and once to 2. loop, the default, and any other value leave the path
        // speed unset.
        if (pathType.equalsIgnoreCase("pingPong"))
            soundpathentity.setPathSpeed(1);
        else if (pathType.equalsIgnoreCase("once"))
            soundpathentity.setPathSpeed(2);
        // An unrecognised rotationType leaves the rotation mode unset and the sweep intact. A
        // missing one resets the sweep to zero, but cycleAngle keeps the value computed from the
        // attributes.
        if (rotationType != null)
        {
            if (rotationType.equalsIgnoreCase("once"))
                soundpathentity.setRotationMode(2);
            else if (rotationType.equalsIgnoreCase("pingPong"))
                soundpathentity.setRotationMode(1);
            else if (rotationType.equalsIgnoreCase("loop"))
                soundpathentity.setRotationMode(3);
            else if (rotationType.equalsIgnoreCase("path"))
                soundpathentity.setRotationMode(4);
        }
        else
            soundpathentity.setSweep(0,0,0);

        // The name is mapped again, and create() runs last, after every field and mode is set.
        LevelManager.namedEntities.put(soundpathentity.name,soundpathentity);
        soundpathentity.create();

    }

}
