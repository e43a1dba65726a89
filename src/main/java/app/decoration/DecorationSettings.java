package app.decoration;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;

import app.common.ObjectList;
import app.common.PlatformService2;

import collision.PolygonCollider;

/**
 * Object wrapper class for decoration settings.
 */
public class DecorationSettings {
    public float rotationMin, rotationMax, scaleMin, scaleMax, distance,  groupMin, groupMax, rotation = 0, scale = 1, amountRange, offsetX, offsetY, halfDistance, drawOrderMin, drawOrderY, drawOrderRandom;
    public Vec3 origin;
    public boolean bossLevel, encapsulate, topLeft, topRight, aboveTerrain, attachFromBottom, ignoreTerrainRotation;
	public String[] ignoredColliders;
    public Color tintColor;
    public ObjectList points;

    /**
     * Parse each settings value from a JSON element.
     * @param settings  a JSON element in a settings file.
     */
    public DecorationSettings(String decoTypeName, JsonValue settings) {
        try {
            parseRotation(settings);
            parseTint(settings);
            parseIgnored(settings);
            parsePositionOffset(settings);
            parseScale(settings);
            parseAmount(settings);
            parseDistance(settings);
            parseGroups(settings);
            parseDrawOrder(settings);
            // Unlike ignoreTerrainRotation, these keys are read without a null check, so a missing
            // key ends the constructor at that point and skips the parsers after it.
            aboveTerrain = Boolean.parseBoolean(settings.get("aboveTerrain").asString());
            attachFromBottom = Boolean.parseBoolean(settings.get("attachFromBottom").asString());
            if(settings.get("ignoreTerrainRotation") != null) {
                ignoreTerrainRotation = Boolean.parseBoolean(settings.get("ignoreTerrainRotation").asString());
            }
            parseBossLevel(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add points along the non-steep edges of the colliders.
     * @param colliders a static level or prefab collider.
     */
    public void attachToEdges(ObjectList colliders){
        // construct decoration points along colliders
		points = new ObjectList();
        for (int j = 0; j < colliders.size(); j++) {
            PolygonCollider collider = (PolygonCollider) colliders.get(j);
			// check if colliderName is ignored
			boolean valid = true;
			// ignoredColliders must be set by parseIgnored beforehand; any collider whose name
			// contains an ignored entry as a substring is skipped.
			for(String iName : ignoredColliders){
				if(collider.name.contains(iName)){
					valid = false;
				}
			}
			if(valid){
				// get parent entity
				float backgroundZ = getColliderY(collider);
				for (int i = 0; i < collider.vertices.length; i++) {
					Vec3 p1 = new Vec3(GeometryUtil.worldToScreenX(collider.offset[0] + collider.vertices[i].coordX),
							GeometryUtil.worldToScreenY(collider.offset[1] + collider.vertices[i].coordY),
							collider.offset[2]);
					Vec3 p2 = null;
					// The last vertex connects back to the first, closing the polygon.
					if (i == collider.vertices.length - 1) {
						p2 = new Vec3(GeometryUtil.worldToScreenX(collider.offset[0] + collider.vertices[0].coordX),
								GeometryUtil.worldToScreenY(collider.offset[1] + collider.vertices[0].coordY),
								collider.offset[2]);
					} else {
						p2 = new Vec3(GeometryUtil.worldToScreenX(collider.offset[0] + collider.vertices[i + 1].coordX),
								GeometryUtil.worldToScreenY(collider.offset[1] + collider.vertices[i + 1].coordY),
								collider.offset[2]);
					}
					double phi = Math.atan2(p2.coordY - p1.coordY, p2.coordX - p1.coordX) * 180 / Math.PI;
					// Negated because screen y points down; the test below keeps edges whose slope
					// is within 45 degrees of horizontal.
					float angle = - (float)phi;
					if (!(angle > 45 && angle < 135) && !(angle > 225 && angle < 315) && !(angle < -45 && angle > -135) && !(angle > -225 && angle < -315)) {
						float distance = (float) Math.sqrt(Math.pow(p2.coordX - p1.coordX, 2) + Math.pow(p2.coordY - p1.coordY, 2));
						float distance_x = p2.coordX - p1.coordX;
						float distance_y = p2.coordY - p1.coordY;
						// One point every 40 screen px, excluding the start; for example, a 130 px
						// edge gives n = 3 at 43.3, 86.7 and 130 px along the edge.
						for (int s = 1, n = (int) (distance / 40); s <= n; s++) {
							float distance_delta_x = (distance_x / n * s);
							float distance_delta_y = (distance_y / n * s);

							float modifiedX = GeometryUtil.screenToWorldX(p1.coordX + distance_delta_x);
							// Probes 15 px above the point; only points whose probe lies outside
							// the polygon are kept, which selects top faces.
							float modifiedY = GeometryUtil.screenToWorldY(p1.coordY  + distance_delta_y - 15f);

							boolean onPolygon = GeometryUtil.pointInPolygon(modifiedX, modifiedY, collider.vertices, collider.offset[0], collider.offset[1]);
							// add to list of final points to have decorators
							if (!onPolygon) {
								points.add(new Vec3(p1.coordX + distance_delta_x, p1.coordY + distance_delta_y, backgroundZ));
							}
						}
					}
				}
			}
        }
    }
    /**
     * Add one or more points to the outlet array.
     *
     * @param colliders a static level or prefab collider.
     */
    public void attachVertically(ObjectList colliders) {
        // construct decoration points along colliders
		points = new ObjectList();
        for (int j = 0; j < colliders.size(); j++) {
            PolygonCollider collider = (PolygonCollider) colliders.get(j);
			// check if colliderName is ignored
			boolean valid = true;
			for(String iName : ignoredColliders){
				if(collider.name.contains(iName)){
					valid = false;
                }
            }
			if(valid){
                // left side
                Vec3 dropPoint = new Vec3(collider.minX, collider.maxY);
                while (dropPoint.coordY > collider.minY) {
                    // Steps down in 500-unit steps before adding a point, so the first point is
                    // 500 below maxY and the last can fall up to 500 below minY.
                    dropPoint.coordY -= 500;
                    points.add(new Vec3(GeometryUtil.worldToScreenX(dropPoint.coordX), GeometryUtil.worldToScreenY(dropPoint.coordY)));
                }
                // right side
                dropPoint = new Vec3(collider.maxX, collider.maxY);
                while (dropPoint.coordY > collider.minY) {
                    dropPoint.coordY -= 500;
                    points.add(new Vec3(GeometryUtil.worldToScreenX(dropPoint.coordX), GeometryUtil.worldToScreenY(dropPoint.coordY)));
                }
            }
        }
    }

    /**
     * Get the Z of the parent GameEntity.
     * @param collider a static or non-static PolygonCollider.
     * @return the depth value of the first static GameEntity whose name matches the collider's.
     */
    public final float getColliderY(PolygonCollider collider) {
        ObjectList entities = LevelManager.getInstance().staticEntities;
        // The collider name must contain "_collider"; otherwise indexOf returns -1 and substring
        // throws.
        String utilName = collider.name.substring(0, collider.name.indexOf("_collider"));
        for (int i = 0; i < entities.size(); i++) {
            // Matches on a substring, so the first static entity whose name contains the prefix
            // wins.
            if (((GameEntity) entities.get(i)).name.contains(utilName)) {
				return ((GameEntity) entities.get(i)).position.coordZ;
            }
        }
        return 0;
    }
    /**
     * Parse the random number of decorations per sequence generated
     * @param settings A JSON field from a settings.json file
     */
    public final void parseAmount(JsonValue settings) {
        try {
            // Expects "min_max" separated by underscores; the random result is stored but not read
            // anywhere in these files.
            String[] r = settings.get("amount").asString().split("_");
            amountRange = PlatformService2.randomFloat(Float.parseFloat(r[0]), Float.parseFloat(r[1]));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Parse the random number of decorations each time invoked.
     * @param settings A JSON field from a settings.json file
     */
    public final void parseGroups(JsonValue settings) {
        try {
            if(settings.get("attachInGroups") != null) {
                // Uses a dash, unlike the other range fields, for example "2-4"; only groupMin
                // drives the group size.
                String[] r = settings.get("attachInGroups").asString().split("-");
                groupMin = Float.parseFloat(r[0]);
                groupMax = Float.parseFloat(r[1]);
            } else {
                groupMin = 1;
                groupMax = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void parseBossLevel(JsonValue settings) {
    	try {
			JsonValue bossLevel = settings.get("BossLevel");
			if(bossLevel != null) {
				this.bossLevel = true;
				if(bossLevel.get("encapsulate") != null) {
					encapsulate = Boolean.parseBoolean(bossLevel.get("encapsulate").asString());
				}
				if(bossLevel.get("topLeft") != null) {
					topLeft = Boolean.parseBoolean(bossLevel.get("topLeft").asString());
				}
				if(bossLevel.get("topRight") != null) {
					topRight = Boolean.parseBoolean(bossLevel.get("topRight").asString());
				}
			}
		} catch(Exception ex) {
    		ex.printStackTrace();
		}
	}

    /**
     * Parse a fixed distance between each decorator.
     * @param settings A JSON field from a settings.json file
     */
    public final void parseDistance(JsonValue settings) {
        try {
            String[] r = settings.get("Distance").asString().split("_");
            // Only the second value of the "a_b" pair is used.
            halfDistance = Float.parseFloat(r[1]) / 2;
            distance = Float.parseFloat(r[1]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void parseDrawOrder(JsonValue settings) {
        try {
            if(settings.get("drawOrder") != null) {
                String[] arr = settings.get("drawOrder").asString().split("_");
                drawOrderMin = Float.parseFloat(arr[0]);
                drawOrderY = Float.parseFloat(arr[1]);
                drawOrderRandom = PlatformService2.randomFloat(drawOrderMin, drawOrderY);
            } else {
                drawOrderMin = 0;
                drawOrderY = 0;
                drawOrderRandom = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	public final void parseIgnored(JsonValue settings) {
		try {
			if(settings.get("ignoredCollider") != null) {
				String[] r = settings.get("ignoredCollider").asString().split(",");
				ignoredColliders = r;
			} else {
				// An empty array makes the ignore loops run zero times rather than throw.
				ignoredColliders = new String[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Parse an absolute position offset on each decorator.
     * @param settings A JSON field from a settings.json file
     */
    public final void parsePositionOffset(JsonValue settings) {
        try {
            String[] r = settings.get("positionOffset").asString().split(",");
            // Given in percent; 50 becomes 0.5, a fraction of the image size.
            offsetX = Float.parseFloat(r[0]) / 100;
            offsetY = Float.parseFloat(r[1]) / 100;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Parse the random rotation value of decoration.
     * @param settings A JSON field from a settings.json file
     */
    public final void parseRotation(JsonValue settings) {
        try {
            String[] range = settings.get("rotation").asString().split("_");
            rotationMin = Float.parseFloat(range[0]);
            rotationMax = Float.parseFloat(range[1]);
            rotation = PlatformService2.randomFloat(rotationMin, rotationMax);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parse the random scale value of decoration.
     * @param settings A JSON field from a settings.json file
     */
    public final void parseScale(JsonValue settings) {
        try {
            String[] arr = settings.get("scale").asString().split("_");
            scaleMin = Float.parseFloat(arr[0]);
            scaleMax = Float.parseFloat(arr[1]);
            // Given in percent; for example "80_120" gives a scale from 0.8 to 1.2.
            scale = PlatformService2.randomFloat(scaleMin, scaleMax) / 100;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parse the 'tintColor' value from a 'settings.json' file
     * @param field A JSON field from a settings.json file
     */
    public final void parseTint(JsonValue field) {
        try {
            if(field.get("tintColor") != null) {
                String[] colors = field.get("tintColor").asString().split(",");
                tintColor = new Color(Float.parseFloat(colors[0]), Float.parseFloat(colors[1]), Float.parseFloat(colors[2]), Float.parseFloat(colors[3]));
            } else {
                // This default uses 255 while parsed values are used as given, so the two are on
                // different scales unless the file also uses 255.
                tintColor = new Color(255, 255, 255, 255);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
