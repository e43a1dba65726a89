/*
 * Implements an in-game level editor layer. While enabled2 is on, update() turns mouse motion into
 * grab, rotate or scale edits of the selected entities, and render() draws entity icons, gizmos
 * and a cinematic keyframe timeline. onKeyDown, onTouchDown and onTouchUp move the static mode
 * string among SELECT, GRAB, ROTATE and SCALE. Every entity that is selected, created or
 * duplicated gets an ObjectTransformState in the static entityStates map, which holds the Escape
 * checkpoint, the revert state and the extra properties that exportDelta writes to a delta text
 * file. Keyframe selections and moves are kept per cinematic under "actor,timeline,keyframe" index
 * keys, and Swing dialogs handle tinting, attributes, finding and animation choice.
 */
package app.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.Color8;
import com.taltavik.gamemanager.GameCamera;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.ResourceLoader;
import app.common.SoundEffect;
import app.screens2.DebugMenu;
import app.decoration.DecorationManager;
import app.camera.CameraManager;
import animation.entity.AnimatedEntity;
import animation.entity.ParallaxBoundsEntity;
import animation.entity.ParallaxScrollPlatform;
import animation.entity.SoundPathEntity;
import animation.entity.SkeletonAsset;
import cinematic.Cinematic;
import cinematic.CinematicManager;
import cinematic.CinematicSequence;
import cinematic.Keyframe;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One shared editor is kept in instance by getInstance(). enabled2, mode and entityStates are
 * static so static helpers such as createEntityFromFile, toggleEditor and setZoomScale can read
 * and change them without an instance.
 */
public class EntityEditor extends DebugLayer {
	/**
	 * Master switch. update, render, renderOverlay, the touch handlers, onDebugKeyUp, setZoomScale
	 * and createEntityFromFile return early while it is false. In onKeyDown only F2 works while it
	 * is false, and F2 flips it through toggleEditor.
	 */
	public static boolean enabled2 = false;

	/**
	 * Maps each touched GameEntity to its ObjectTransformState. Many methods cast the get result
	 * and use it without a null check, so an entity must get an entry (by being selected, created,
	 * duplicated or having its attributes edited) before grab, scale, rotate, delete or revert act
	 * on it.
	 */
	public static KeyValueMap entityStates = new KeyValueMap();

	/**
	 * Non-null while the cinematic timeline view is open (Alt+E). It switches update, render,
	 * renderOverlay, touch selection and box selection from entity editing to keyframe editing.
	 */
	public Cinematic editedCinematic;

	/**
	 * Axis locks for the current mode. In GRAB, constrainX lets only x change, constrainY only y,
	 * and constrainZ turns vertical mouse motion into depth. In SCALE, constrainX lets only the x
	 * scale change and constrainY only the y scale. Pressing the same axis key again prompts for a
	 * typed value.
	 */
	public boolean constrainX, constrainY, constrainZ;

	/**
	 * Icons are loaded once per editor instance. The move gizmo's height is also used to offset
	 * name labels in render for every mode, not only GRAB.
	 */
	public Bitmap moveGizmo = new Bitmap("/donotdelete/gizmo_move.png");
	public Bitmap rotateGizmo = new Bitmap("/donotdelete/gizmo_rotate.png");
	public Bitmap scaleGizmo = new Bitmap("/donotdelete/gizmo_scale.png");
	public Bitmap cinematicIcon = new Bitmap("/donotdelete/cinematic_icon.png");
	public Bitmap entityIcon = new Bitmap("/donotdelete/entity_icon.png");

	public Bitmap diamondIcon = new Bitmap("/donotdelete/anim_diamond.png");
	public Bitmap timelineIcon = new Bitmap("/donotdelete/anim_timeline.png");

	/**
	 * Per cinematic, a KeyValueMap from "actorIndex,timelineIndex,keyframeIndex" strings to the
	 * Keyframe objects that are selected. editCinematic creates it, and update, render and both
	 * keyframe selection methods read it.
	 */
	public KeyValueMap selectedKeyframes = new KeyValueMap();
	/**
	 * Uses the same key scheme as selectedKeyframes but records keyframes moved by mouse dragging.
	 * exportDelta writes one line for every key present here, and render draws those diamonds red.
	 */
	public KeyValueMap keyframeOffsets = new KeyValueMap();

	/**
	 * onKeyDown sets this to the time of the last handled key unless flags is -99, and
	 * onDebugKeyUp resets it to -1.
	 */
	public long lastActionTime = -1;

	/**
	 * True from B in SELECT mode until the next ENTER or touch release applies the box.
	 */
	public boolean boxSelecting = false;

	/**
	 * World position where a Shift-drag pan began. A value of -1 means no pan is in progress;
	 * onTouchUp resets both to -1.
	 */
	public float mouseStartX = -1, mouseStartY = -1;

	public int step = 1;

	/**
	 * Selected entities in selection order. The last one counts as the primary for the overlay
	 * name, Alt+E and the period key.
	 */
	public ObjectList selection = new ObjectList();

	public JColorChooser colorChooser;

	/**
	 * Current mode: "SELECT", "GRAB", "ROTATE" or "SCALE". It is empty until toggleEditor first
	 * enables the editor, and the switches on it ignore any other value.
	 */
	public static String mode;

	public boolean showHelp = false;

	public static EntityEditor instance = null;

	/**
	 * World position of the mouse at the start of the current drag step. GRAB and ROTATE reset it
	 * every frame, so motion is applied as per-frame deltas. SCALE keeps it fixed and measures
	 * from the checkpoint scale. Box select uses -1 to mean the first corner is not placed yet.
	 */
	public float dragStartX, dragStartY;
	public int lastKey;
	public JFrame findFrame;

	/**
	 * Builds the right-click menu once. The shared listener picks a branch by matching the start
	 * of each item's label with startsWith, so changing an item's first word changes which branch
	 * runs.
	 */
	public EntityEditor() {
		mode = "";

		ActionListener actionListener = new ActionListener() {
			/**
			 * Invoked when an action occurs.
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				DebugManager.logInfo("Action: " + e.getActionCommand());
				// Animate and Find both open the find dialog.
				if(e.getActionCommand().startsWith("Animate")) {
					openFindDialog();
				} else if(e.getActionCommand().startsWith("Find")) {
					// CTRL+F
					openFindDialog();
				} else if(e.getActionCommand().startsWith("Revert")) {
					// Revert calls commitEntity on every selected entity, so each must already
					// have an entry in entityStates.
					for(int i =0; i < selection.size();i++) {
						GameEntity entity = (GameEntity)selection.get(i);
						commitEntity(entity);
					}

				} else if(e.getActionCommand().startsWith("Save")) {
					// CTRL+s
					exportDelta();
				} else if(e.getActionCommand().startsWith("Duplicate")) {
					// Passing 0 as flags lets the G key that duplicateSelection sends afterwards
					// start GRAB mode; -99 would skip it.
					duplicateSelection(0);

				} else if(e.getActionCommand().startsWith("Delete")) {
					// x, del
					deleteSelected();
				} else if(e.getActionCommand().startsWith("Properties")) {
					editEntityAttributes();
				} else if(e.getActionCommand().startsWith("Color Tint")) {
					openColorTint();
				}
				// After any command the host frame is hidden again so it does not stay on screen.
				popupFrame.setVisible(false);


			}
		};
		// The popup is shown inside an otherwise empty frame with a null layout. showPopupMenu
		// moves that frame so the menu appears at the cursor.
		popupFrame = new JFrame("Right click menu");

		popupMenu = new JPopupMenu("Menu");
		popupMenu.add(new JMenuItem("Color Tint (D)"));
		popupMenu.add(new JMenuItem("Duplicate (Shift+D)"));
		popupMenu.add(new JMenuItem("Properties (P)"));
		popupMenu.add(new JMenuItem("Delete (X)"));
		popupMenu.add(new JMenuItem("Save (Ctrl+S)"));
		popupMenu.add(new JMenuItem("Revert (Ctrl+Z)"));
		popupMenu.add(new JMenuItem("Animate"));
		popupMenu.add(new JMenuItem("Find (Ctrl+F)"));

		((JMenuItem) popupMenu.getComponent(0)).addActionListener(actionListener);
		((JMenuItem) popupMenu.getComponent(1)).addActionListener(actionListener);
		((JMenuItem) popupMenu.getComponent(2)).addActionListener(actionListener);

		((JMenuItem) popupMenu.getComponent(3)).addActionListener(actionListener);
		((JMenuItem) popupMenu.getComponent(4)).addActionListener(actionListener);
		((JMenuItem) popupMenu.getComponent(5)).addActionListener(actionListener);
		((JMenuItem) popupMenu.getComponent(6)).addActionListener(actionListener);
		((JMenuItem) popupMenu.getComponent(7)).addActionListener(actionListener);
		popupFrame.add(popupMenu);
		popupFrame.setLayout(null);
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			/**
			 * This method is called before the popup menu becomes visible
			 *
			 * @param e a PopupMenuEvent instance giving extended description of the event
			 */
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				DebugManager.logInfo("popup menu: show");
				e.toString();
			}

			/**
			 * This method is called before the popup menu becomes invisible
			 * Note that a JPopupMenu can become invisible any time
			 *
			 * @param e a PopupMenuEvent instance giving extended description of the event
			 */
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				DebugManager.logInfo("popup menu: will close");
				e.toString();
			}

			/**
			 * This method is called when the popup menu is canceled
			 *
			 * @param e a PopupMenuEvent instance giving extended description of the event
			 */
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				DebugManager.logInfo("popup menu: canceled");
				e.toString();

				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						Thread thr = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(10000);
									popupMenu.show(popupFrame,9999,9999);
									Thread.sleep(10000);
									popupMenu.show(popupFrame,6666,6666);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
							}
						});
						thr.start();
					}
				});
			}
		});
	}

	/**
	 * Opens one non-modal color dialog for each selected entity, titled with the entity's name. A
	 * chooser left showing from an earlier call is hidden before the next one is created.
	 */
	public void openColorTint() {
		for(int i =0; i < selection.size();i++) {
			GameEntity entity = (GameEntity)selection.get(i);
			if(colorChooser != null && colorChooser.isShowing()) {
				colorChooser.setVisible(false);
			}

			// tintColor stores red, green, blue and alpha in r, g, b and a as 0..1 floats, as the
			// listener below writes them.
			colorChooser = new JColorChooser(new Color(entity.tintColor.r, entity.tintColor.g, entity.tintColor.b, entity.tintColor.a));

			// Removes every chooser panel whose display name is neither HSL nor RGB, so only those
			// two tabs remain.
			for(AbstractColorChooserPanel x : colorChooser.getChooserPanels()) {
				if(!x.getDisplayName().equals("HSL") && !x.getDisplayName().equals("RGB")) {
					colorChooser.removeChooserPanel(x);
				}
			}

			// The dialog is non-modal so the game keeps running and the new tint shows in the
			// scene while the dialog is open.
			JDialog d= new JOptionPane(colorChooser,
				JOptionPane.WARNING_MESSAGE).createDialog(null, "Color Tint: "+entity.name);
			d.setModal(false);
			d.setVisible(true);
			// Each change writes the chooser color back as 0..1 floats, but only while the chooser
			// is on screen. For example, red 128 becomes 128/255 ≈ 0.502.
			colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent changeEvent) {
					if(colorChooser.isShowing()) {
						Color color = colorChooser.getColor();
						entity.tintColor.r = color.getRed() / 255f;
						entity.tintColor.g = color.getGreen() / 255f;
						entity.tintColor.b = color.getBlue() / 255f;
						entity.tintColor.a = color.getAlpha() / 255f;
					}
				}
			});

		}
	}

	/**
	 * Creates a copy of entity, inserts it into the spatial grid and gives it an entityStates
	 * entry; the source must already have an entry. Entities made from a file (pendingTag set) are
	 * rebuilt through createEntityFromFile. Other entities are rebuilt by type from their
	 * entityMapInfo map. Returns null for any other type, and the caller sets the copy's
	 * transform.
	 */
	public GameEntity duplicateEntity(GameEntity entity) {
		if(((ObjectTransformState)entityStates.get(entity)).pendingTag != null) {
			if(!((ObjectTransformState)entityStates.get(entity)).pendingTag.endsWith(".png")) {
				// createEntityFromFile drops the last path segment, so appending any file name to
				// a folder tag makes it parse back to the folder itself.
				return createEntityFromFile(new String[] {((ObjectTransformState)entityStates.get(entity)).pendingTag+ "/any_name.png"});
			} else {
				return createEntityFromFile(new String[] {((ObjectTransformState)entityStates.get(entity)).pendingTag});
			}
		} else if(entity instanceof ParallaxBoundsEntity) {
			GameEntity entity2 = LevelManager.getInstance().createImageEntity(entity.entityMapInfo.entityMap);
			entity2.create();
			// addGameObjectToCells fills entity2.cellID. Each listed cell's entities array is then
			// replaced by growEntityArray(…, 1), and the copy is written to its last slot so the
			// cell reaches it.
			LevelManager.getInstance().spatialGrid.addGameObjectToCells(entity2);
			for(int i = 0; i < entity2.cellID.length; i++) {
				LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities, 1);
				LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities[LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities.length-1] = entity2;
			}

			ObjectTransformState objectTransformState = new ObjectTransformState(entity2);
			// The duplicateOf marker makes deleteEntity drop this copy's state instead of flagging
			// a deletion. The hash code keeps separate copies of one source apart in the exported
			// delta.
			objectTransformState.extraProps = ",duplicateOf="+entity.name+",hashCode="+entity2.hashCode();
			entityStates.put(entity2, objectTransformState);
			return entity2;
		} else if(entity instanceof ParallaxScrollPlatform) {
			GameEntity entity2 = LevelManager.getInstance().createPolygonEntity(entity.entityMapInfo.entityMap);
			entity2.create();
			LevelManager.getInstance().spatialGrid.addGameObjectToCells(entity2);
			for(int i = 0; i < entity2.cellID.length; i++) {
				LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities, 1);
				LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities[LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities.length-1] = entity2;
			}

			ObjectTransformState objectTransformState = new ObjectTransformState(entity2);
			objectTransformState.extraProps = ",duplicateOf="+entity.name+",hashCode="+entity2.hashCode();
			entityStates.put(entity2, objectTransformState);
			return entity2;
		} else if(entity instanceof AnimatedEntity) {
			// Animated copies are also appended to each cell's paintEntities array, which the
			// image and polygon branches leave alone.
			GameEntity entity2 = LevelManager.getInstance().createAnimationEntity(entity.entityMapInfo.entityMap);
			entity2.create();
			LevelManager.getInstance().spatialGrid.addGameObjectToCells(entity2);
			for(int i = 0; i < entity2.cellID.length; i++) {
				LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities, 1);
				LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].paintEntities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].paintEntities, 1);
				LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities[LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].entities.length-1] = entity2;
				LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].paintEntities[LevelManager.getInstance().spatialGrid.cells[entity2.cellID[i]].paintEntities.length-1] = entity2;
			}

			ObjectTransformState objectTransformState = new ObjectTransformState(entity2);
			objectTransformState.extraProps = ",duplicateOf="+entity.name+",hashCode="+entity2.hashCode();
			entityStates.put(entity2, objectTransformState);
			return entity2;
		}
		return null;
	}


	/**
	 * Shows an input dialog prefilled with def and returns the parsed float. On Cancel (null text)
	 * or text that is not a number, the exception is printed and def is returned unchanged. For
	 * example "12.5" returns 12.5 and "abc" returns def.
	 */
	public float promptFloat(String message, float def) {
		String line = JOptionPane.showInputDialog(null, message, (def));
		try {
			def = Float.parseFloat(line);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return def;
	}

	/**
	 * Recursively copies a file or a whole directory tree, creating target directories that do not
	 * exist yet. Plain files are copied with copyFile.
	 */
	public static void copyFolder(File file, File file2) {
		System.out.println("Copy folder "+file.getAbsolutePath()+" to "+file2.getAbsolutePath());
		if(file.isDirectory()) {
			//if directory not exists, create it
			if(!file2.exists()) {
				file2.mkdirs();
			}

			String[] children = file.list();
			for(int i=0; i<children.length; i++) {
				copyFolder(new File(file, children[i]), new File(file2, children[i]));
			}
		} else{
			copyFile(file,file2);
		}
	}

	/**
	 * Copies bytes in 1024-byte chunks until read returns 0 or less. On an exception it closes
	 * whichever streams were opened and returns without reporting the error, so the target may
	 * hold only part of the data.
	 */
	public static void copyFile(File file, File file2) {
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(file);
			out = new FileOutputStream(file2);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}

			in.close();
			out.close();
		} catch(Exception e) {
			if(in!=null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if(out!=null) {
				try {
					out.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a text with one "name-->serialized state" line per changed entity and one line per
	 * moved keyframe, and writes it to delta.txt in a fixed import folder. For entities created
	 * from files, the source folder or image is also copied into that folder so the delta can
	 * refer to it by name.
	 */
	public void exportDelta() {
		Object entityKeys[] = entityStates.keys();
		String delta = "";
		for(int i=0; i< entityKeys.length;i++) {
			GameEntity entity = (GameEntity)entityKeys[i];
			if(!((ObjectTransformState)entityStates.get(entity)).isUnchanged()) {
				delta += ((GameEntity) entityKeys[i]).name + "-->" + ((ObjectTransformState) entityStates.get(entity)).serialize();
				delta += "\n";
				if(((ObjectTransformState)entityStates.get(entity)).pendingTag != null) {
					if (entity instanceof AnimatedEntity) {
						// The copy is named after the text following the last '/'. For example, a
						// tag ending in "/props/oak" gives "oak".
						String name = ((ObjectTransformState) entityStates.get(entity)).pendingTag.substring(((ObjectTransformState) entityStates.get(entity)).pendingTag.lastIndexOf("/") + 1);
						copyFolder(new File(((ObjectTransformState) entityStates.get(entity)).pendingTag), new File("c:/Blender/Import/" + name + "/"));
					} else if (entity instanceof ParallaxBoundsEntity) {
						String name = ((ObjectTransformState) entityStates.get(entity)).pendingTag.substring(((ObjectTransformState) entityStates.get(entity)).pendingTag.lastIndexOf("/") + 1);
						copyFile(new File(((ObjectTransformState) entityStates.get(entity)).pendingTag), new File("c:/Blender/Import/" + name));
					}
				}
			}
		}

		// Keyframe lines: for each cinematic that has an offsets map, the loops rebuild the same
		// j,k,l index key that was recorded while dragging. Only keyframes present in
		// keyframeOffsets produce a line.
		Object keys[] = keyframeOffsets.keys();
		for(int i = 0; i< keys.length; i++) {
			Cinematic cinematic = (Cinematic) keys[i];
			for(int j = 0; j< cinematic.actors.size(); j++) {
				GameEntity actor = (GameEntity)cinematic.actors.get(j);
				CinematicSequence seq = (CinematicSequence) actor.entityTimeLineManagerCollection.get(cinematic.getUID());
				for(int k = 0; k< seq.timelines.size();k++) {
					CinematicTimeLine timeLine = (CinematicTimeLine) seq.timelines.get(k);
					for(int l=0;l< timeLine.keyFrames.length;l++) {
						Keyframe keyframe = timeLine.keyFrames[l];
						if(((KeyValueMap)keyframeOffsets.get(cinematic)).get(j+","+k+","+l) != null) {
							// The tag reads, for example,
							// "importtype=cinematic,actor=hero,timeline=location,index=2,frameNumber=120",
							// where frameNumber is the keyframe's startTime.
							String timeline = timelineTypeName(timeLine.type);
							int timeInFrames = keyframe.startTime;

							String tag = "importtype=cinematic,actor="+actor.name+",timeline="+timeline
								+",index="+keyframe.index
								+",frameNumber="+timeInFrames;

							delta += cinematic.name +"-->" + tag + "\n";
						}
					}
				}
			}
		}
		try {
			// Creates the folder if needed. PrintWriter replaces any earlier delta.txt rather than
			// appending to it.
			new File("c:/Blender/Import/").mkdirs();
			PrintWriter pw = new PrintWriter("c:/Blender/Import/delta.txt");

			pw.write(delta);
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DebugOverlay.showMessage("Error saving file, look in console...", 3000);
		}
		DebugOverlay.showMessage("Saved",3000);
	}

	/**
	 * Returns width and height in world units, choosing the source by entity type in this order:
	 * the image size, the bounds array (bounds[2]-bounds[0] by bounds[3]-bounds[1]), the animation
	 * size, or the generic right-left by bottom-top edges.
	 */
	public Vec3 getEntitySize(GameEntity entity) {
		Vec3 size = null;
		if(entity instanceof ParallaxBoundsEntity) {
			ParallaxBoundsEntity parallaxEntity = (ParallaxBoundsEntity)entity;
			size = new Vec3(parallaxEntity.image.getWidth(), parallaxEntity.image.getHeight());
		} else if(entity instanceof ParallaxScrollPlatform || entity instanceof SoundPathEntity) {
			// This cast requires SoundPathEntity to be a ParallaxScrollPlatform, or it throws
			// ClassCastException.
			ParallaxScrollPlatform parallaxEntity = (ParallaxScrollPlatform)entity;
			size = new Vec3(parallaxEntity.bounds[2]-parallaxEntity.bounds[0], parallaxEntity.bounds[3]-parallaxEntity.bounds[1]);
		} else if(entity instanceof AnimatedEntity) {
			AnimatedEntity parallaxEntity = (AnimatedEntity)entity;
			size = new Vec3(parallaxEntity.animation.getWidth(), parallaxEntity.animation.getHeight());
		} else {
			size = new Vec3(entity.right-entity.left, entity.bottom-entity.top);
		}
		return size;
	}

	/**
	 * Returns where an entity appears after parallax: p + (cameraCentre - p) * factor on each
	 * axis, with the factor forced to 0 on a locked axis. For example, x 1000, centre 600 and
	 * factor 0.25 give 1000 + (-400 * 0.25) = 900. Other types keep their raw position. Hit tests,
	 * box selection and drawing all use this value.
	 */
	public Vec3 getScreenPosition(GameEntity entity) {
		Vec3 pos = new Vec3(entity.position.coordX, entity.position.coordY);
		if(entity instanceof ParallaxBoundsEntity) {
			ParallaxBoundsEntity parallaxEntity = (ParallaxBoundsEntity)entity;
			pos.coordX = (CameraManager.getCenterX() - entity.position.coordX) * ((parallaxEntity.lockX) ? 0 : parallaxEntity.parallaxFactor);
			pos.coordY = (CameraManager.getCenterY() - entity.position.coordY) * ((parallaxEntity.lockY) ? 0 : parallaxEntity.parallaxFactor);

			pos.coordX += entity.position.coordX;
			pos.coordY += parallaxEntity.position.coordY;
		} else if(entity instanceof ParallaxScrollPlatform || entity instanceof SoundPathEntity) {
			ParallaxScrollPlatform parallaxEntity = (ParallaxScrollPlatform)entity;
			pos.coordX = (CameraManager.getCenterX()   - entity.position.coordX) * ((parallaxEntity.lockX) ? 0 : parallaxEntity.parallaxFactor);
			pos.coordY = (CameraManager.getCenterY()   - entity.position.coordY) * ((parallaxEntity.lockY) ? 0 : parallaxEntity.parallaxFactor);
			pos.coordX += entity.position.coordX;
			pos.coordY += parallaxEntity.position.coordY;
		} else if(entity instanceof AnimatedEntity) {
			AnimatedEntity parallaxEntity = (AnimatedEntity)entity;
			pos.coordX = (CameraManager.getCenterX() - entity.position.coordX) * ((parallaxEntity.lockX)?0:parallaxEntity.parallaxFactor);
			pos.coordY = (CameraManager.getCenterY() - entity.position.coordY) * ((parallaxEntity.lockY)?0:parallaxEntity.parallaxFactor);
			pos.coordX += entity.position.coordX;
			pos.coordY += parallaxEntity.position.coordY;
		}
		return pos;
	}

	/**
	 * Moves the entity far off-screen instead of removing it from the level. An entity loaded with
	 * the level gets ",delete=true" in place of its extraProps so the export records the deletion.
	 * A file-created or duplicated entity just loses its state, so it produces no delta line.
	 */
	public void deleteEntity(GameEntity entity) {
		entity.position.coordX = -999999f;
		entity.position.coordY = -999999f;

		if(((ObjectTransformState)entityStates.get(entity)).pendingTag == null && !((ObjectTransformState)entityStates.get(entity)).extraProps.contains("duplicateOf")) {
			((ObjectTransformState) entityStates.get(entity)).extraProps = ",delete=true";
		} else {
			entityStates.remove(entity);
		}
	}

	/**
	 * Places the host frame 9999 pixels up and left of the Gdx mouse coordinates and shows the
	 * menu at 9999,9999 inside it, so the menu's origin lands on those coordinates. For example, a
	 * mouse at (300,200) puts the frame at (-9699,-9799).
	 */
	public void showPopupMenu() {
		popupFrame.setLocation(Gdx.input.getX()-9999, Gdx.input.getY()-9999);
		popupFrame.setVisible(true);
		popupMenu.show(popupFrame, 9999, 9999);
	}

	public JPopupMenu popupMenu;
	public JFrame popupFrame;

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void update() {
		// Runs every frame. A right click without Shift opens the popup menu and skips all editing
		// for that frame.
		if(!enabled2) return;
		if (!isShiftHeld() && Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
			showPopupMenu();
			return;
		}

		if (lastActionTime != -1) {
			PlatformService2.getCurrentTimeMillis();
		}
		if(LevelManager.getInstance() == null) return;
		// The mouse is unprojected through the UI viewport and then converted to world
		// coordinates. All drag math below uses these world values.
		Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
		float x = GeometryUtil.screenToWorldX(mousePosition.x);
		float y = GeometryUtil.screenToWorldY(mousePosition.y);


		// While Shift is held and a touch-down has set mouseStartX, the camera moves by (start -
		// current mouse) each frame. The start stays fixed until onTouchUp resets it to -1.
		if(isShiftHeld()) {
			if (LevelManager.getInstance() != null && mouseStartX != -1) {
				LevelManager.getInstance().cameraPosition.coordX += mouseStartX - x;
				LevelManager.getInstance().cameraPosition.coordY += mouseStartY - y;
			}
		}

		// In the timeline view only GRAB does anything: the selected keyframes move by the
		// horizontal mouse delta, one world unit per frame of time.
		if(editedCinematic != null) {
			if(mode.equals("GRAB")) {
				// drag the selected keyframes horizontally
				Object keys[] = ((KeyValueMap)selectedKeyframes.get(editedCinematic)).keys();
				for(int i=0; i < keys.length; i++) {
					Keyframe keyframe = (Keyframe)((KeyValueMap)selectedKeyframes.get(editedCinematic)).get((String)keys[i]);
					// startTime is an int, so the compound assignment truncates the sum before the
					// clamp to 0..1799. For example, 100 plus a delta of 3.7 gives 103.
					keyframe.startTime += x-dragStartX;
					keyframe.startTime = (int)GeometryUtil.clamp(0,1799, keyframe.startTime);
					// update offset
					((KeyValueMap)keyframeOffsets.get(editedCinematic)).put((String)keys[i], keyframe);
				}
				// Only x is reset because keyframes move only horizontally.
				dragStartX = x;
			}

		} else {
			switch (mode) {
				// Scale is measured from the checkpoint saved on entering SCALE. dd is how much
				// farther the mouse now is from the entity than at drag start, and every 500 units
				// adds 1 in the direction of the scale's sign. For example, checkpoint 1 with the
				// distance growing from 100 to 350 gives 1.5. A current scale of exactly 0 makes
				// abs(s)/s NaN.
				case "SCALE":
					for (int m = 0; m < selection.size(); m++)  {
						GameEntity me = (GameEntity)selection.get(m);
						float dx = me.position.coordX-LevelManager.getInstance().cameraPosition.coordX;
						float dy = me.position.coordY -  LevelManager.getInstance().cameraPosition.coordY;
						float cx = x -  LevelManager.getInstance().cameraPosition.coordX;
						float cy = y -  LevelManager.getInstance().cameraPosition.coordY;
						float px = dragStartX -  LevelManager.getInstance().cameraPosition.coordX;
						float py = dragStartY -  LevelManager.getInstance().cameraPosition.coordY;
						float dd = GeometryUtil.distance(dx, dy, cx, cy) - GeometryUtil.distance(dx, dy, px, py);
						// constrainY leaves the x scale untouched and constrainX leaves the y
						// scale untouched.
						if (!constrainY)
							me.setScale(((ObjectTransformState) entityStates.get(me)).checkpointScaleX + (dd / 500) * Math.abs(me.getScaleX()) / me.getScaleX(), me.getScaleY());
						if (!constrainX)
							me.setScale(me.getScaleX(), ((ObjectTransformState) entityStates.get(me)).checkpointScaleY + (dd / 500) * Math.abs(me.getScaleY()) / me.getScaleY());
					}
					break;
				case "ROTATE":
					for (int m = 0; m < selection.size(); m++) {
						// The following code is used to handle the rotation of the object

						GameEntity me = (GameEntity) selection.get(m);
						float angle, angle2;
						// atan2 is given (dx, dy), so angles are measured from the +y axis. The
						// change in the mouse's angle around the entity since the last frame is
						// added in degrees. Moving from (0, +d) to (+d, 0) relative to the entity
						// adds 90, and resetting the drag start each frame makes the rotation
						// accumulate.
						angle = (float) ((Math.atan2(x - me.position.coordX, y - me.position.coordY) * 180) / Math.PI);
						angle2 = (float) ((Math.atan2(dragStartX - me.position.coordX, dragStartY - me.position.coordY) * 180) / Math.PI);
						me.rotation += angle - angle2;
					}
					dragStartX = x;
					dragStartY = y;
					break;
				case "GRAB":
					// The following code is used to handle the grabbing of the object
					for (int m = 0; m < selection.size(); m++) {
						GameEntity me = (GameEntity) selection.get(m);
						if(!constrainY && !constrainZ)me.position.coordX += (x - dragStartX);
						if(!constrainX && !constrainZ) me.position.coordY += (y - dragStartY);

						if(constrainZ)  {
							me.position.coordZ += (y - dragStartY);
							me.position.coordZ = GeometryUtil.clamp(-1000, 1000, me.position.coordZ);
							me.drawOrder = me.position.coordZ;
							syncDrawOrder(me);
						}
					}
					dragStartX = x;
					dragStartY = y;
					break;
			}
		}
	}

	@Override
	public void advance() {

	}

	/**
	 * Multiplies the current zoom by (100 - 5*scale)/100, so each scroll unit changes zoom by 5%.
	 * For example, scale 1 gives 0.95 and scale -2 gives 1.10. Scale 20 gives a factor of 0, and
	 * larger values give a negative factor.
	 */
	public static void setZoomScale(float scale) {
		if(!enabled2) return;

		GameCamera gameCamera = GameManager.gameCamera;
		float curZoom = gameCamera.getZoom();
		scale  = (100 - scale * 5)/100;
		gameCamera.setZoom(curZoom * scale);
	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch, float renderAlpha) {
		// Draws in world space, with the camera position subtracted from every coordinate.
		if(!enabled2) return;
		if(LevelManager.getInstance() == null) return;
		Vec3 cameraPosition = LevelManager.getInstance().cameraPosition;

		// Timeline view: dims the screen, then draws one row per timeline under each actor's name,
		// starting below the cinematic's parallax position. Diamonds sit at xOff + 75 + startTime,
		// so one world unit is one frame. selectKeyframesInBox and applySelectionBox repeat this
		// yOff stepping, so any spacing change here must be copied there.
		if(editedCinematic != null) {
			// cinematic time line edit mode
			Bitmap.drawPixelRect(spriteBatch,-9999,-9999,99999,99999,0,0,0,150);
			int xOff = (int)getScreenPosition(editedCinematic).coordX -timelineIcon.getWidth()/2;
			int yOff = (int)getScreenPosition(editedCinematic).coordY +  20;

			Bitmap.drawStringColored(spriteBatch, editedCinematic.name,xOff+75+timelineIcon.getWidth()/2-Bitmap.getStringWidth(editedCinematic.name)-cameraPosition.coordX, yOff - Bitmap.getFontSize() * 1.5f -timelineIcon.getHeight()-cameraPosition.coordY, 0, 255, 0, 255);
			Bitmap.drawBitmap(spriteBatch, timelineIcon,  xOff+75-cameraPosition.coordX,  yOff - timelineIcon.getHeight()-cameraPosition.coordY);

			for(int i =0;i < editedCinematic.actors.size();i++) {

				GameEntity actor = (GameEntity)editedCinematic.actors.get(i);
				Bitmap.drawStringColoredScaled(spriteBatch, actor.name, xOff-75-cameraPosition.coordX, yOff-cameraPosition.coordY - 5, 255, 255, 255, 255, 0.5f);
				yOff += Bitmap.getFontSize() * 0.5f+10;
				CinematicSequence seq = (CinematicSequence) actor.entityTimeLineManagerCollection.get(editedCinematic.getUID());
				{
					for(int j = 0; j < seq.timelines.size(); j++) {
						CinematicTimeLine timeLine = (CinematicTimeLine) seq.timelines.get(j);
						// display timeline type
						Bitmap.drawStringColoredScaled(spriteBatch, "" + timeLine.type, xOff-55 - cameraPosition.coordX, yOff - cameraPosition.coordY - 5, 255, 255, 255, 255, 0.5f);
						Bitmap.drawLine(spriteBatch, xOff-55-cameraPosition.coordX, yOff-cameraPosition.coordY + Bitmap.getFontSize() -12, xOff+75+timelineIcon.getWidth()-cameraPosition.coordX, yOff-cameraPosition.coordY + Bitmap.getFontSize() - 12, 2, 128, 128, 128,100);
						for(int k = 0; k < timeLine.keyFrames.length; k++) {
							Keyframe keyFrame = timeLine.keyFrames[k];
							Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
							float x = GeometryUtil.screenToWorldX(mousePosition.x);
							float y = GeometryUtil.screenToWorldY(mousePosition.y);
							// keyframe under the mouse or selected
							if((x >= xOff+75+keyFrame.startTime - diamondIcon.getWidth() / 2 && x <= xOff+75+keyFrame.startTime + diamondIcon.getWidth() / 2) && (y >= yOff - diamondIcon.getHeight() / 2 && y <= yOff + diamondIcon.getHeight() / 2) || ((KeyValueMap)selectedKeyframes.get(editedCinematic)).get(i+","+j+","+k) != null) {
								Bitmap.drawBitmapSimple(spriteBatch, diamondIcon, (int)(xOff+75+keyFrame.startTime -diamondIcon.getWidth()/2-cameraPosition.coordX), (int) (yOff - diamondIcon.getHeight()/2-cameraPosition.coordY), 255, 255, 0, 255);
								Bitmap.drawStringColoredScaled(spriteBatch, "" + keyFrame.startTime , (int)(xOff+75+keyFrame.startTime -diamondIcon.getWidth()/2-cameraPosition.coordX), (int) (yOff + diamondIcon.getHeight()-cameraPosition.coordY), 255, 255, 0, 255, 0.4f);
							} else {
								if(((KeyValueMap)keyframeOffsets.get(editedCinematic)).get(i+","+j+","+k) != null) {
									Bitmap.drawBitmapSimple(spriteBatch, diamondIcon, (int)(xOff+75+keyFrame.startTime -diamondIcon.getWidth()/2-cameraPosition.coordX), (int) (yOff - diamondIcon.getHeight()/2-cameraPosition.coordY), 255, 0, 0, 255);
								} else {
									Bitmap.drawBitmapSimple(spriteBatch, diamondIcon, (int)(xOff+75+keyFrame.startTime -diamondIcon.getWidth()/2-cameraPosition.coordX), (int) (yOff - diamondIcon.getHeight()/2-cameraPosition.coordY), 255, 255, 255,100);
								}
							}
							// Audio keyframes also draw a green bar as long as the sound,
							// converted from milliseconds at 60 frames per second. For example,
							// 2500 ms gives 150 frames, and the bar is labelled with the end
							// frame.
							if(timeLine.type == CinematicTimeLine.TimeLineType.AUDIO) {
								SoundEffect soundEffect = (SoundEffect) keyFrame.soundInstance.get(keyFrame.soundName);
								if(soundEffect != null) {
									int frameDuration = (int)(soundEffect.getDuration()/1000f * 60f);
									Bitmap.drawLine(spriteBatch, (int)(xOff+75+keyFrame.startTime -diamondIcon.getWidth()/2-cameraPosition.coordX), (int) (yOff + diamondIcon.getHeight()/2-cameraPosition.coordY), (int)(xOff+75+keyFrame.startTime -diamondIcon.getWidth()/2-cameraPosition.coordX)+frameDuration, (int) (yOff + diamondIcon.getHeight()/2-cameraPosition.coordY), 1, 0, 255, 0, 255);
									Bitmap.drawStringColoredScaled(spriteBatch, "" + (keyFrame.startTime+frameDuration) , (int)(xOff+75+keyFrame.startTime -diamondIcon.getWidth()/2-cameraPosition.coordX)+frameDuration, (int) (yOff + diamondIcon.getHeight()/2-cameraPosition.coordY), 0, 255, 0, 255, 0.4f);
								}
							}
						}
						yOff +=  Bitmap.getFontSize() *0.5f+10;
					}
				}
				yOff += 50;
			}
		} else {
			// Entity view: active entities and every registered cinematic are copied into a
			// temporary list, so cinematics are drawn and picked without being added to
			// activeEntities.
			ObjectList gp = LevelManager.getInstance().activeEntities;
			ObjectList gp2 = new ObjectList();
			for(int i=0;i < gp.size();i++) {
				gp2.add(gp.get(i));
			}
			Object values[] = CinematicManager.cinematicsById.values();
			for(int i = 0; i < values.length; i++) {
				gp2.add(values[i]);
			}
			for (int i = 0; i < gp2.size(); i++) {
				GameEntity entity = (GameEntity)gp2.get(i);

				Vec3 pos = getScreenPosition(entity);
				float ex = pos.coordX, ey = pos.coordY;
				// A selected entity shows the gizmo for the current mode and its name. When it is
				// the only one selected, its state text, class name and yellow bounds are shown as
				// well.
				if (selection.contains(entity)) {
					if (mode.equals("GRAB")) {
						Bitmap.drawBitmapSimple(spriteBatch, moveGizmo, (int) (ex - cameraPosition.coordX - 15), (int) (ey - cameraPosition.coordY - moveGizmo.getHeight() + 15), 255, 255, 0, 255);
					} else if (mode.equals("ROTATE")) {
						Bitmap.drawBitmapSimple(spriteBatch, rotateGizmo, (int) (ex - cameraPosition.coordX - 15), (int) (ey - cameraPosition.coordY - moveGizmo.getHeight() + 15), 255, 255, 0, 255);
						drawRotateArc(spriteBatch, ex, ey, cameraPosition);
					} else if (mode.equals("SCALE")) {
						Bitmap.drawBitmapSimple(spriteBatch, scaleGizmo, (int) (ex - cameraPosition.coordX - 15), (int) (ey - cameraPosition.coordY - moveGizmo.getHeight() + 15), 255, 255, 0, 255);
						drawRotateArc(spriteBatch, ex, ey, cameraPosition);
					} else {
						Bitmap.drawBitmapSimple(spriteBatch, iconFor(entity), (int) (ex - cameraPosition.coordX - iconFor(entity).getWidth() / 2), (int) (ey - cameraPosition.coordY - iconFor(entity).getHeight() / 2), 255, 255, 0, 255);
					}
					Bitmap.drawStringWithColor(spriteBatch, entity.name, (int) (ex - cameraPosition.coordX - 15), (int) (ey - cameraPosition.coordY - moveGizmo.getHeight() + 15 + (moveGizmo.getHeight() * 1.5f)), Color8.YELLOW);
					if(selection.size() == 1) {
						if(entityStates.get(entity) != null) {
							Bitmap.drawStringWithColor(spriteBatch, ((ObjectTransformState)entityStates.get(entity)).toString(), (int) (ex - cameraPosition.coordX - 15), (int) (ey - cameraPosition.coordY - moveGizmo.getHeight() + 15 + (moveGizmo.getHeight() * 1.5f))+50, Color8.YELLOW);

						}
						Bitmap.drawStringWithColor(spriteBatch, "entityType: "+entity.getClass().getSimpleName(), (int) (ex - cameraPosition.coordX - 15), (int) (ey - cameraPosition.coordY - moveGizmo.getHeight() + 15 + (moveGizmo.getHeight() * 1.5f))+100, Color8.YELLOW);
						drawEntityBounds(spriteBatch, cameraPosition, entity, Color8.YELLOW);
					}
					// Constraint guide: a red horizontal line for x, a green vertical line for y,
					// and a blue line toward (0,1080) for z.
					if (constrainX) {
						Bitmap.drawLine(spriteBatch, -1000, ey - cameraPosition.coordY, 2000, ey - cameraPosition.coordY, 1, 255, 0, 0, 255);
					} else if (constrainY) {
						Bitmap.drawLine(spriteBatch, ex - cameraPosition.coordX, -1000, ex - cameraPosition.coordX, 2000, 1, 0, 255, 0, 255);
					} else if (constrainZ) {
						Bitmap.drawLine(spriteBatch, ex - cameraPosition.coordX, ey - cameraPosition.coordY, 0, 1080, 1, 0, 0, 255, 255);
					}
				} else {
					// Unselected entities are drawn only in SELECT mode. Within 15 units of the
					// mouse they are highlighted with their name; otherwise they are red when they
					// have unsaved changes or moved keyframes, and faint white when they do not.
					if (mode.equals("SELECT")) {
						Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
						float x = GeometryUtil.screenToWorldX(mousePosition.x);
						float y = GeometryUtil.screenToWorldY(mousePosition.y);
						pos = getScreenPosition(entity);
						if((x >= pos.coordX-15 && x <= pos.coordX+15) && (y >= pos.coordY-15 && y <= pos.coordY+15)) {
							if(!boxSelecting) {
								if(dragStartX != -1) {
									drawEntityBounds(spriteBatch, cameraPosition, entity, Color8.WHITE);
								}
							}
							Bitmap.drawBitmapSimple(spriteBatch, iconFor(entity), (int) (ex - cameraPosition.coordX - iconFor(entity).getWidth() / 2), (int) (ey - cameraPosition.coordY - iconFor(entity).getHeight() / 2), 255, 255, 255, 255);
							Bitmap.drawStringWithColor(spriteBatch, "" + entity.name, (int) (ex - cameraPosition.coordX - 15), (int) (ey - cameraPosition.coordY - moveGizmo.getHeight() + 15 + (moveGizmo.getHeight() * 1.5f)), Color8.YELLOW);
						} else {
							if((entityStates.get(entity) != null && !((ObjectTransformState) entityStates.get(entity)).isUnchanged()) || (keyframeOffsets.get(entity) != null && ((KeyValueMap)keyframeOffsets.get(entity)).size() > 0)) {
								Bitmap.drawBitmapSimple(spriteBatch, iconFor(entity), (int) (ex - cameraPosition.coordX - iconFor(entity).getWidth() / 2), (int) (ey - cameraPosition.coordY - iconFor(entity).getHeight() / 2), 255, 0, 0, 255);
							} else {
								Bitmap.drawBitmapSimple(spriteBatch, iconFor(entity), (int) (ex - cameraPosition.coordX - iconFor(entity).getWidth() / 2), (int) (ey - cameraPosition.coordY - iconFor(entity).getHeight() / 2), 255, 255, 255, 100);
							}

						}
					}
				}
			}
		}
		// Before the first box corner is placed (dragStartX == -1), a green crosshair follows the
		// mouse. After that, a translucent rectangle spans from the corner to the mouse.
		if(boxSelecting) {
			Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
			float x = GeometryUtil.screenToWorldX(mousePosition.x);
			float y = GeometryUtil.screenToWorldY(mousePosition.y);
			if(dragStartX != -1) {
				Bitmap.drawPixel(spriteBatch, dragStartX - cameraPosition.coordX, dragStartY - cameraPosition.coordY, x - dragStartX, y - dragStartY,  57, 247, 23,100);
			} else {
				Bitmap.drawLine(spriteBatch, -9999, y - cameraPosition.coordY, 9999, y - cameraPosition.coordY, 5, 57, 247, 23,255);
				Bitmap.drawLine(spriteBatch, x - cameraPosition.coordX, -9999, x - cameraPosition.coordX, 9999, 5, 57, 247, 23,255);
			}

		}
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch g) {
		if(!enabled2) return;
		if(editedCinematic != null) {
			return;
		}
		Bitmap.drawStringWithColorScaled(g, "MODE: " + mode, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.85f, Color8.YELLOW, 0.5f);
		if(selection.size() > 0) {
			GameEntity e = (GameEntity)selection.get(selection.size()-1);
			Bitmap.drawStringWithColorScaled(g, e.name, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.9f, Color8.YELLOW, 0.5f);
		}

		if(showHelp) {
			int y = 100, s = (int)(Bitmap.getFontSize() * 1.5f);
			final String line1 = "1. Translate, Rotate, Scale - Hotkeys: G, R, S";
			Bitmap.drawStringWithColor(g, line1, 100, y,Color8.GREEN);
			y += s;

			final String line2 = "2. Type values - Hotkeys: G-XX, G-YY, G-ZZ, RR, S-XX, S-YY";
			Bitmap.drawStringWithColor(g, line2, 100, y, Color8.GREEN);
			y += s;

			final String line3 = "3. Draw order change - Hotkeys: [, ], G-Z";
			Bitmap.drawStringWithColor(g, line3, 100, y, Color8.GREEN);
			y += s;

			final String line4 = "4. View PAN or Zoom like blender - Hotkeys: Shift + Mouse Drag, Mouse Scroll";
			Bitmap.drawStringWithColor(g, line4, 100, y, Color8.GREEN);
			y += s;

			final String line5 = "5. Multiple object selection - Hotkeys: Hold Shift";
			Bitmap.drawStringWithColor(g, line5, 100, y, Color8.GREEN);
			y += s;

			final String line6 = "6. Box select - Hotkeys: B + Mouse Drag";
			Bitmap.drawStringWithColor(g, line6, 100, y,Color8.GREEN);
			y += s;

			final String line7 = "7. Right click - more options";
			Bitmap.drawStringWithColor(g, line7, 100, y, Color8.GREEN);
			y += s;

			final String line8 = "7. Cinematic Edit - Hotkeys: Alt+E, Alt+W";
			Bitmap.drawStringWithColor(g, line8, 100, y, Color8.GREEN);
			final String line9 = "Press f1 to dismiss help";
			Bitmap.drawStringWithColorScaled(g, line9, GameManager.screenWidth/2 -Bitmap.getStringWidth(line9)/2 * 0.5f, GameManager.screenHeight - Bitmap.getFontSize() * 2, Color8.YELLOW, 0.5f);
		} else {
			final String line9 = "Cinematic edit support added, press f1 to see";
			Bitmap.drawStringWithColorScaled(g, line9, GameManager.screenWidth/2 -Bitmap.getStringWidth(line9)/2 * 0.5f, GameManager.screenHeight - Bitmap.getFontSize() * 2, Color8.YELLOW, 0.5f);
		}
	}

	/**
	 * Derives the parallax factor from depth: -z/1000 when |z| > 20, otherwise 0, so small depths
	 * get no parallax. For example, z = -250 gives 0.25 and z = 15 gives 0. It is called wherever
	 * coordZ changes, so that getScreenPosition matches the new depth.
	 */
	public static void syncDrawOrder(GameEntity entity) {
		if(entity instanceof ParallaxBoundsEntity) {
			if(Math.abs(entity.position.coordZ) > 20) {
				((ParallaxBoundsEntity) entity).parallaxFactor = -entity.position.coordZ / 1000f;
			} else {
				((ParallaxBoundsEntity) entity).parallaxFactor = 0;
			}
		} else if(entity instanceof ParallaxScrollPlatform || entity instanceof SoundPathEntity) {
			if(Math.abs(entity.position.coordZ) > 20) {
				((ParallaxScrollPlatform) entity).parallaxFactor = -entity.position.coordZ / 1000f;
			} else {
				((ParallaxScrollPlatform) entity).parallaxFactor = 0;
			}
		} else if(entity instanceof AnimatedEntity) {
			if(Math.abs(entity.position.coordZ) > 20) {
				((AnimatedEntity) entity).parallaxFactor = -    entity.position.coordZ / 1000f;
			} else {
				((AnimatedEntity) entity).parallaxFactor = 0;
			}
		}
	}

	@Override
	public void onMessage(String msg) {
	}

	/**
	 * Asks for confirmation for each selected entity. A Yes (JOptionPane.OK_OPTION equals
	 * YES_OPTION) deletes the entity and removes it from the selection. i is then decremented so
	 * the entity that shifts into that index is not skipped.
	 */
	public void deleteSelected() {
		for(int i = 0; i < selection.size(); i++) {
			GameEntity entity = (GameEntity)selection.get(i);
			int option = JOptionPane.showConfirmDialog(null, "Delete " + entity.name + "?", "Delete", JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.OK_OPTION) {
				deleteEntity(entity);
				selection.remove(entity);
				i--;
			}
		}
	}

	@Override
	public void onDebugSwipe(int x, int y) {
	}

	public Bitmap iconFor(GameEntity entity) {
			if(entity instanceof Cinematic) {
				return cinematicIcon;
			} else {
				return entityIcon;
			}
	}

	/**
	 * Creates the editor the first time it is asked for and returns the same object afterwards.
	 */
	public static EntityEditor getInstance() {
		if(instance == null)
			instance = new EntityEditor();
		return instance;
	}

	@Override
	public void render3D(ModelBatch spriteBatch) {

	}

	/**
	 * Replaces the selection with copies placed exactly on the originals, with the same rotation,
	 * scale, depth, draw order and tint. It then sends G so the copies follow the mouse in GRAB
	 * mode, and returns false. If an entity cannot be copied it returns true at once and leaves
	 * the selection unchanged.
	 */
	public boolean duplicateSelection(int flags) {
		ObjectList tmp = new ObjectList();
		for(int i = 0; i < selection.size();i++) {
			GameEntity en = (GameEntity)selection.get(i);
			GameEntity en2;

			constrainX = constrainY = constrainZ = false;
			en2 = duplicateEntity(en);

			if(en2 == null) return true;
			en2.position.coordX = en.position.coordX;
			en2.position.coordY = en.position.coordY;
			en2.position.coordZ = en.position.coordZ;
			en2.rotation =  en.rotation;
			en2.setScale(en.getScaleX(), en.getScaleY());
			en2.drawOrder = en.drawOrder;
			// Recomputes the copy's parallax factor from the copied depth.
			syncDrawOrder(en2);
			en2.tintColor.r = en.tintColor.r;
			en2.tintColor.g = en.tintColor.g;
			en2.tintColor.b = en.tintColor.b;
			en2.tintColor.a = en.tintColor.a;
			tmp.add(en2);
		}
		selection.clear();
		for(int i = 0; i < tmp.size();i++) {
			selection.add(tmp.get(i));
		}
		onKeyDown(Input.Keys.G, flags);
		return false;
	}

	/**
	 * Shows each selected entity's attributes as key=value text fields plus five empty fields for
	 * new entries. Every non-empty field that contains '=' and does not start with scene_0_values
	 * is written back. A cleared field is skipped, so attributes cannot be removed here. Entities
	 * without entityMapInfo or attributes are skipped entirely.
	 */
	public void editEntityAttributes() {
		for(int i = 0; i < selection.size(); i++) {
			GameEntity entity = (GameEntity)selection.get(i);
			if(entity.entityMapInfo == null) continue;
			if(entity.entityMapInfo.attributes == null) continue;
			Object takenKeys[] = entity.entityMapInfo.attributes.keys();
			int emptySlots = 5;
			JTextField arr[] = new JTextField[takenKeys.length+emptySlots];
			for(int j = 0; j < takenKeys.length; j++) {
				arr[j] = new JTextField();
				arr[j].setText(""+takenKeys[j] +"="+ entity.entityMapInfo.attributes.get((String)takenKeys[j]) + "");
			}

			for(int j = takenKeys.length; j < takenKeys.length+emptySlots; j++) {
				arr[j] = new JTextField();
				arr[j].setText("");
			}

			JOptionPane.showMessageDialog(null, arr,"Attributes: "+entity.name,JOptionPane.INFORMATION_MESSAGE);
			String customProp = "";
			for(int j = 0; j < takenKeys.length+emptySlots; j++) {
				if (arr[j].getText().trim().equals("")) continue;
				if(arr[j].getText().trim().startsWith("scene_0_values")) continue;
				if(entity.entityMapInfo == null) {
					entity.entityMapInfo = new EntityMapInfo();
				}
				if(entity.entityMapInfo.attributes == null) {
					entity.entityMapInfo.attributes = new KeyValueMap();
				}
				if(arr[j].getText().contains("=")) {
					// The key is the text before the first '=' and the value is the text up to the
					// second one. For example, "speed = 3" stores key "speed" with value "3" and
					// adds "speed : 3;" to customProp.
					entity.entityMapInfo.attributes.put(arr[j].getText().split("=")[0].trim(), arr[j].getText().split("=", -1)[1].trim());
					customProp += arr[j].getText().replace("=", ":")+";";
				}
			}
			// Lets the entity react to the changed attribute map.
			entity.onEntityMapInfoUpdate();

			// Creates a state when none exists, so customProp still reaches the export.
			ObjectTransformState objectTransformState = (ObjectTransformState)entityStates.get(entity);
			if(entityStates.get(entity) == null) {
				objectTransformState = new ObjectTransformState(entity);
				entityStates.put(entity, objectTransformState);
			}
			objectTransformState.customProp = customProp;
		}
	}
	/**
	 * Opens the timeline view for a cinematic and ignores any other entity. It creates the
	 * cinematic's selection and offset maps on first use, so later casts of their get results do
	 * not see null.
	 */
	public void editCinematic(GameEntity entity) {
		DebugManager.logInfo("Edit cinematic:" +entity);
		if(!(entity instanceof Cinematic)) {
			return;
		}
		editedCinematic = ((Cinematic)entity);
		if(selectedKeyframes.get(editedCinematic) == null) {
			selectedKeyframes.put(editedCinematic, new KeyValueMap());
		}
		if(keyframeOffsets.get(editedCinematic) == null) {
			keyframeOffsets.put(editedCinematic, new KeyValueMap());
		}
	}

	/**
	 * Builds a small find frame on the Swing thread. Enter looks the typed name up in
	 * LevelManager.namedEntities; if found, the camera moves so that entity sits at the centre of
	 * the screen. Either way the frame closes and the selection is cleared. Escape only closes the
	 * frame.
	 */
	public void openFindDialog() {
		DebugManager.logInfo("find entity");
		if(findFrame != null && findFrame.isShowing()) {
			findFrame.setVisible(false);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				findFrame = new JFrame();
				findFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				JTextField regularTextField = new JTextField(100);
				JTextField gtf = new SuggestionPopup(regularTextField, findFrame, null, Color.WHITE.brighter(), Color.BLUE, Color.RED, 0.75f) {
					@Override
					protected boolean addOrRemove() {
						return false;
					}
				}.getTextField();

				gtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("released ENTER"), "Enter released");
				gtf.getActionMap().put("Enter released", new AbstractAction() {
					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent evt) {
						String value = gtf.getText();
						GameEntity target = (GameEntity) LevelManager.namedEntities.get(value);
						if(target != null) {
							// cameraPosition is the view's top-left corner, so subtracting half
							// the screen centres the target.
							LevelManager.getInstance().cameraPosition.coordX = target.position.coordX - GameManager.screenWidth/2;
							LevelManager.getInstance().cameraPosition.coordY = target.position.coordY - GameManager.screenHeight/2;
						}
						findFrame.setVisible(false);
						findFrame.dispose();
						selection.clear();
					}
				});
				gtf.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "Escape released");
				gtf.getActionMap().put("Escape released", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						findFrame.setVisible(false);
						findFrame.dispose();
					}
				});

				JPanel jp = new JPanel();
				jp.add(new JLabel("Find"));
				jp.add(regularTextField);

				findFrame.add(jp);
				findFrame.pack();
				findFrame.requestFocus();
				Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				// The frame is centred horizontally and placed half its own height from the top of
				// the screen.
				findFrame.setLocation(dim.width/2-findFrame.getSize().width/2, findFrame.getSize().height/2);
				findFrame.setVisible(true);
			}
		});
	}

	/**
	 * Maps timeline types to the channel names written in the export tag. ANIMATION and ACTION
	 * share one name, and any unlisted type gives an empty string.
	 */
	public String timelineTypeName(CinematicTimeLine.TimeLineType type) {
		switch (type) {
			case LOCATION:
				return "location";
			case ROTATION:
				return "rotation_euler";
			case SCALE:
				return "scale";
			case ANIMATION:
			case ACTION:
				return "plugin_cine_action";
			case AUDIO:
				return "soundKey";

			case UV:
				return "uv_layers";
			case VERTEX:
				return "vertices";
			case COLOR:
				return "color";
		}
		return "";
	}
	
	/**
	 * Click selection in the timeline view. Without Shift it first clears the keyframe selection
	 * and sets SELECT. It then adds every keyframe whose diamond contains the mouse, walking the
	 * same layout as render.
	 */
	public void selectKeyframesInBox(int x, int y) {
		if(LevelManager.getInstance() == null) return;

		if(!Gdx.input.isButtonPressed(Input.Buttons.LEFT)) return;
		if(!isShiftHeld()) {
			mode = "SELECT";
			((KeyValueMap)selectedKeyframes.get(editedCinematic)).clear();
		}

		int xOff =  (int)getScreenPosition(editedCinematic).coordX -timelineIcon.getWidth()/2;
		int yOff =  (int)getScreenPosition(editedCinematic).coordY +  20;
		for(int i =0;i < editedCinematic.actors.size();i++) {

			GameEntity actor = (GameEntity)editedCinematic.actors.get(i);
			CinematicSequence seq = (CinematicSequence) actor.entityTimeLineManagerCollection.get(editedCinematic.getUID());
			// yOff steps past the actor's name row before its timelines, exactly as in render.
			yOff += Bitmap.getFontSize() * 0.5f+10;
			{
				for(int j = 0; j < seq.timelines.size(); j++) {
					CinematicTimeLine timeLine = (CinematicTimeLine) seq.timelines.get(j);
					for(int k = 0; k < timeLine.keyFrames.length; k++) {
						Keyframe keyFrame = timeLine.keyFrames[k];
						Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
						float x2 = GeometryUtil.screenToWorldX(mousePosition.x);
						float y2 = GeometryUtil.screenToWorldY(mousePosition.y);
						// keyframe under the mouse
						if((x2 >= xOff+75+keyFrame.startTime - diamondIcon.getWidth() / 2 && x2 <= xOff+75+keyFrame.startTime + diamondIcon.getWidth() / 2) && (y2 >= yOff - diamondIcon.getHeight() / 2 && y2 <= yOff + diamondIcon.getHeight() / 2)) {
							((KeyValueMap)selectedKeyframes.get(editedCinematic)).put(i+","+j+","+k, keyFrame);
						}
					}
					yOff +=  Bitmap.getFontSize() *0.5f+10;
				}
			}
			yOff += 50;
		}
	}

	/**
	 * Ends box selection with dragStartX/Y as one corner and the current mouse as the other. Each
	 * test accepts either corner order, so the box can be dragged in any direction. In the
	 * timeline view it adds keyframes whose diamond centre lies inside. Otherwise it adds active
	 * entities (not cinematics) by parallax position and gives each a state. The existing
	 * selection is kept.
	 */
	public void applySelectionBox() {
		boxSelecting = false;

		Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
		float px = dragStartX, py = dragStartY;
		float qx = GeometryUtil.screenToWorldX(mousePosition.x);
		float qy = GeometryUtil.screenToWorldY(mousePosition.y);

		if(editedCinematic != null) {
			// select the keyframes inside the box
			int xOff =  (int)getScreenPosition(editedCinematic).coordX -timelineIcon.getWidth()/2;
			int yOff =  (int)getScreenPosition(editedCinematic).coordY +  20;
			for(int i =0;i < editedCinematic.actors.size();i++) {
				GameEntity actor = (GameEntity)editedCinematic.actors.get(i);
				CinematicSequence seq = (CinematicSequence) actor.entityTimeLineManagerCollection.get(editedCinematic.getUID());
				yOff += Bitmap.getFontSize() * 0.5f+10;
				{

					for(int j = 0; j < seq.timelines.size(); j++) {
						CinematicTimeLine timeLine = (CinematicTimeLine) seq.timelines.get(j);
						for(int k = 0; k < timeLine.keyFrames.length; k++) {
							Keyframe keyFrame = timeLine.keyFrames[k];

							float x = xOff+75+keyFrame.startTime;
							float y = yOff;
							// keyframe at x, y
							if((x >= px && x <= qx) || (x >= qx && x <= px)) {
								if((y >= py && y <= qy) || (y >= qy && y <= py)) {
									((KeyValueMap) selectedKeyframes.get(editedCinematic)).put(i + "," + j + "," + k, keyFrame);
								}
							}
						}
						yOff +=  Bitmap.getFontSize() *0.5f+10;
					}
				}
				yOff += 50;
			}
		} else {
			ObjectList gp = LevelManager.getInstance().activeEntities;
			for (int i = 0; i < gp.size(); i++) {
				GameEntity entity = (GameEntity) gp.get(i);
				Vec3 pos = getScreenPosition(entity);
				float ex = pos.coordX;
				float ey = pos.coordY;
				if ((ex >= px && ex <= qx) || (ex >= qx && ex <= px)) {
					if ((ey >= py && ey <= qy) || (ey >= qy && ey <= py)) {
						selection.add(entity);
						if (entityStates.get(entity) == null) {
							entityStates.put(entity, new ObjectTransformState(entity));
						}
					}
				}
			}
		}
		// The box is passed to DecorationManager in both views.
		DecorationManager.getInstance().setBounds(px, qx, py, qy);
	}

	public boolean isShiftHeld() {
		return Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT);
	}
	public boolean isCtrlHeld() {
		return Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT);
	}
	public boolean isAltHeld() {
		return Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.ALT_RIGHT);
	}
	
	/**
	 * Selects the first entity or cinematic whose parallax position is within 15 world units of
	 * the click on both axes; without Shift the old selection is cleared first. The break limits
	 * each click to one added entity, which gets a state if it lacks one. x and y go straight to
	 * screenToWorldX/Y without being unprojected through the UI viewport.
	 */
	public void selectEntityAt(int x, int y)  {
		if(LevelManager.getInstance() == null) return;
		if(!Gdx.input.isButtonPressed(Input.Buttons.LEFT)) return;
		if(!isShiftHeld()) {
			selection.clear();
		}
		float sx, sy;
		sx = GeometryUtil.screenToWorldX(x);
		sy = GeometryUtil.screenToWorldY(y);
		ObjectList gp = LevelManager.getInstance().activeEntities;
		ObjectList gp2 = new ObjectList();
		for(int i=0;i < gp.size();i++) {
			gp2.add(gp.get(i));
		}

		Object values[] = CinematicManager.cinematicsById.values();
		for(int i = 0; i < values.length; i++) {
			gp2.add(values[i]);
		}

		for(int i = 0; i < gp2.size(); i++) {
			GameEntity entity = (GameEntity)gp2.get(i);

			Vec3 pos = getScreenPosition(entity);
			float x2 = pos.coordX;
			float y2 = pos.coordY;

			if((sx >= x2-15 && sx <= x2+15) && (sy >= y2-15 && sy <= y2+15)) {
				selection.add(entity);
				if (entityStates.get(entity) == null) {
					entityStates.put(entity, new ObjectTransformState(entity));
				}
				break;
			}
		}
	}
	
	/**
	 * Draws the entity's size as a rectangle centred on its parallax position, shifted by the
	 * camera. ex/ey hold the left and right x and ex2/ey2 the top and bottom y, so the point list
	 * is the four corners in order.
	 */
	public void drawEntityBounds(PolygonSpriteBatch g, Vec3 cameraPosition, GameEntity entity, Color8 color) {
		Vec3 pos = getScreenPosition(entity);
		Vec3 size = getEntitySize(entity);
		float ex = pos.coordX - size.coordX/2;
		float ey = pos.coordX + size.coordX/2;
		float ex2= pos.coordY - size.coordY/2;
		float ey2= pos.coordY + size.coordY/2;
		Bitmap.drawLines(g, new float[] {ex, ex2, ey, ex2, ey, ey2, ex, ey2}, 3,4, color.red, color.green, color.blue,color.alpha,-cameraPosition.coordX, -cameraPosition.coordY);
	}

	/**
	 * Draws a black line from the given point to the mouse in world space, passing the camera
	 * position as the offset.
	 */
	public void drawRotateArc(PolygonSpriteBatch g, float cx, float cy, Vec3 offset) {
		Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
		float px = GeometryUtil.screenToWorldX(mousePosition.x);
		float py = GeometryUtil.screenToWorldY(mousePosition.y);
		Bitmap.drawLineOffset(g, cx, cy, px, py, 3, 0, 0, 0,255, offset);
	}

	/**
	 * Central hotkey handler. F2 works even while disabled. Ctrl+S, Ctrl+F, Ctrl+Z, Alt+E, Alt+W,
	 * E and the period key act and return. Other keys update lastActionTime and, unless flags is
	 * -99, run the mode-entry hotkeys. Every key not already returned from then reaches the
	 * per-mode switch for arrows, Escape and the axis keys.
	 */
	@Override
	public void onKeyDown(int keyCode, int flags) {
		if(keyCode == Input.Keys.F2) {
			EntityEditor.getInstance().enable(null);
			EntityEditor.toggleEditor();

			// F2 also flips the decoration manager between enabled and disabled.
			if(DecorationManager.getInstance().enabled) {
				DecorationManager.getInstance().disable(null);
			} else {
				DecorationManager.getInstance().enable(null);
			}
			return;
		}
		if(!enabled2) return;
		if(keyCode == Input.Keys.F1) {
			showHelp = !showHelp;
		} else if(keyCode == Input.Keys.A) {
			// clear selection
			selection.clear();
		} else if(keyCode == Input.Keys.ENTER) {
			// ENTER confirms any edit by returning to SELECT without restoring checkpoints, and
			// finishes a pending box selection. It then falls through to the mode switch below as
			// SELECT.
			mode = "SELECT";
			constrainX = constrainY = constrainZ = false;
			if(boxSelecting) {
				applySelectionBox();
			}
		} else {
			if(keyCode == Input.Keys.S && isCtrlHeld()) {
				exportDelta();
				return;

				// ctrl + f
			} else if(keyCode == Input.Keys.F && isCtrlHeld()) {
				openFindDialog();
				return;
			} else if(keyCode == Input.Keys.Z && isCtrlHeld()) {
				// revert selected objects
				commitAll();
				return;

			} else if(keyCode == Input.Keys.E && isAltHeld()) {
				// edit cinematic if any selected
				// alt+e
				if(selection.size() > 0) {
					editCinematic((GameEntity)selection.get(selection.size()-1));
				}
				return;
			} else if(keyCode == Input.Keys.W && isAltHeld()) {
				// leave cinematic edit mode
				if(editedCinematic != null) {
					// advanceTimeline is called once as the timeline view closes.
					editedCinematic.advanceTimeline();
					editedCinematic = null;
					mode = "SELECT";
				}
				return;
			} else if(keyCode == Input.Keys.E) {
				// Plain E switches each selected cinematic between active and inactive.
				for(int i = 0; i < selection.size(); i++) {
					GameEntity entity = (GameEntity)selection.get(i);
					if(entity instanceof Cinematic) {
						Cinematic cutScene = ((Cinematic) entity);
						if(cutScene.active) {
							cutScene.deactivate();
						} else {
							cutScene.activate();
						}
					}
				}
				return;
			} else if(keyCode == Input.Keys.PERIOD) {
				// center the camera on the last selected entity
				{
					if(selection.size() > 0) {
						GameEntity entity = (GameEntity)selection.get(selection.size()-1);
						LevelManager.getInstance().cameraPosition.coordX = entity.position.coordX-GameManager.screenWidth/2;
						LevelManager.getInstance().cameraPosition.coordY = entity.position.coordY-GameManager.screenHeight/2;
					}
					return;
				}
			}
		}

		// A flags value of -99 skips the timing update, the hotkeys in the next block and the
		// axis-key prompts below.
		if(flags != -99) {
			lastActionTime = PlatformService2.getCurrentTimeMillis();
			lastKey = keyCode;
		}

		if(flags != -99) {
			// G enters GRAB: it records the mouse as the drag start and saves a checkpoint for
			// each selected entity so Escape can restore it. With an empty selection the mode
			// stays as it was, but the debug grid is still turned off.
			if (keyCode == Input.Keys.G) {
				for(int i = 0; i < selection.size();i++) {
					GameEntity me = (GameEntity)selection.get(i);
					mode = "GRAB";

					Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));

					dragStartX = GeometryUtil.screenToWorldX(mousePosition.x);
					dragStartY = GeometryUtil.screenToWorldY(mousePosition.y);

					((ObjectTransformState) entityStates.get(me)).saveCheckpoint();
					constrainX = constrainY = false;
				}
				DebugManager.showGrid=false;
			} else if (keyCode == Input.Keys.LEFT_BRACKET) {
				for(int i = 0; i < selection.size();i++) {
					GameEntity me = (GameEntity) selection.get(i);
					me.position.coordZ -= 1;
					me.position.coordZ = GeometryUtil.clamp(-1000, 1000, me.position.coordZ);
					me.drawOrder = me.position.coordZ;
					syncDrawOrder(me);
				}
			} else if (keyCode == Input.Keys.RIGHT_BRACKET) {
				for(int i = 0; i < selection.size();i++) {
					GameEntity me = (GameEntity) selection.get(i);
					me.position.coordZ += 1;
					me.position.coordZ = GeometryUtil.clamp(-1000, 1000, me.position.coordZ);
					me.drawOrder = me.position.coordZ;
					syncDrawOrder(me);
				}
			} else if (keyCode == Input.Keys.R && !mode.equals("ROTATE")) {
				if(selection.size() > 0) {
					// Rotation mode saves a checkpoint for every selected entity, so Escape
					// restores them all.
					GameEntity me = (GameEntity)selection.get(0);
					mode = "ROTATE";
					Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
					dragStartX = GeometryUtil.screenToWorldX(mousePosition.x);
					dragStartY = GeometryUtil.screenToWorldY(mousePosition.y);
					for(int i = 0; i < selection.size(); i++) {
						((ObjectTransformState)entityStates.get(selection.get(i))).saveCheckpoint();
					}
					constrainX = constrainY = false;
					// Returning here keeps the ROTATE case below from treating this same R as a
					// prompt request.
					return;
				}
			} else if (keyCode == Input.Keys.S) {
				// Ctrl+S returned earlier, so only a plain S gets here. Like G, it saves
				// checkpoints and records the drag start for the SCALE math in update.
				for(int i = 0; i < selection.size();i++) {
					GameEntity me = (GameEntity)selection.get(i);
					mode = "SCALE";
					Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
					dragStartX = GeometryUtil.screenToWorldX(mousePosition.x);
					dragStartY = GeometryUtil.screenToWorldY(mousePosition.y);
					((ObjectTransformState)entityStates.get(me)).saveCheckpoint();
					constrainX = constrainY = false;

				}
			} else if (keyCode == Input.Keys.C) {
				// C opens the tint dialogs and turns off DebugManager.collisionsAndPaths.
				openColorTint();
				DebugManager.collisionsAndPaths = false;
			} else if (keyCode == Input.Keys.P) {
				// P opens the attribute editor and hides the relation overlay.
				editEntityAttributes();
				RelationOverlay.relationsVisible = false;
			} else if (keyCode == Input.Keys.D && isShiftHeld()) {
				// duplicate entity
				duplicateSelection(flags);
				return;
			}
		}

		switch (mode) {
			case "SELECT":
				// In SELECT, Delete, Forward Delete and X delete the selection after confirmation.
				// B starts box selection with no corner placed yet.
				if (keyCode == Input.Keys.DEL || keyCode == Input.Keys.FORWARD_DEL || keyCode == Input.Keys.X) {
					deleteSelected();
					return;
				} else if (keyCode == Input.Keys.B) {
					boxSelecting = true;
					dragStartX = dragStartY = -1;
				}
				break;
			case "GRAB":
				// GRAB arrows nudge by one unit. Left and right move entities in x or, in the
				// timeline view, shift selected keyframes in time. Up and down move entities in y
				// only.
				if (keyCode == Input.Keys.LEFT) {
					if(editedCinematic != null) {
						Object values[] = ((KeyValueMap) selectedKeyframes.get(editedCinematic)).values();
						for(int i = 0; i < values.length; i++) {
							Keyframe val = (Keyframe)values[i];
							val.startTime-= 1;
						}
					} else {
						for (int i = 0; i < selection.size(); i++) {
							GameEntity me = (GameEntity) selection.get(i);
							me.position.coordX -= 1;
						}
					}
				} else if (keyCode == Input.Keys.RIGHT) {
					if(editedCinematic != null) {
						Object values[] = ((KeyValueMap) selectedKeyframes.get(editedCinematic)).values();
						for(int i = 0; i < values.length; i++) {
							Keyframe val = (Keyframe)values[i];
							val.startTime+= 1;
						}
					} else
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.position.coordX += 1;
					}
				} else if (keyCode == Input.Keys.UP) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.position.coordY -= 1;
					}
				} else if (keyCode == Input.Keys.DOWN) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.position.coordY += 1;
					}
				} else if (keyCode == Input.Keys.ESCAPE) {
					// Escape restores every selected entity's checkpoint and returns to SELECT.
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						mode = "SELECT";
						constrainZ = false;
						constrainY = false;
						constrainX = false;
						((ObjectTransformState)entityStates.get(me)).restoreCheckpoint();
					}
				} else if (keyCode == Input.Keys.X) {
					// A first X locks movement to x. A second X while locked prompts for an exact
					// x for each selected entity, and the ENTER sent after each prompt returns to
					// SELECT.
					if (flags != -99) {
						if (constrainX) {
							for (int i = 0; i < selection.size(); i++) {
								GameEntity me = (GameEntity) selection.get(i);
								me.position.coordX = promptFloat("Enter x: " + me.name, me.position.coordX);
								onKeyDown(Input.Keys.ENTER, flags);
							}
						} else {
							constrainX = true;
							constrainY = false;
							constrainZ = false;
						}
					}

				} else if (keyCode == Input.Keys.Y) {
					if (flags != -99) {
						if (constrainY) {
							for (int i = 0; i < selection.size(); i++) {
								GameEntity me = (GameEntity) selection.get(i);
								me.position.coordY =promptFloat("Enter y: "+me.name, me.position.coordY);
								onKeyDown(Input.Keys.ENTER, flags);
							}
						} else {
							constrainY = true;
							constrainX = false;
							constrainZ = false;
						}
					}
				} else if (keyCode == Input.Keys.Z) {
					// A second Z while locked prompts for a depth per entity, clamps it to
					// -1000..1000 and resyncs the draw order and parallax factor.
					if (flags != -99) {
						if (constrainZ) {
							for (int i = 0; i < selection.size(); i++) {
								GameEntity me = (GameEntity) selection.get(i);
								me.position.coordZ = promptFloat("Enter z: "+me.name, me.position.coordZ);
								me.position.coordZ = GeometryUtil.clamp(-1000, 1000, me.position.coordZ);
								me.drawOrder = me.position.coordZ;
								syncDrawOrder(me);
								onKeyDown(Input.Keys.ENTER, flags);

							}
						} else {
							constrainZ = true;
							constrainX = false;
							constrainY = false;
						}
					}
				}
				break;
			case "SCALE":
				// SCALE arrows change scale by 0.01 and resave the checkpoint. A later mouse move
				// then scales from the nudged value, and Escape returns to it rather than to the
				// value before S.
				if (keyCode == Input.Keys.LEFT) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.setScale(me.getScaleX() - (0.01f), me.getScaleY());
						((ObjectTransformState)entityStates.get(me)).saveCheckpoint();
					}
				} else if (keyCode == Input.Keys.RIGHT) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.setScale(me.getScaleX()+ (0.01f), me.getScaleY());
						((ObjectTransformState)entityStates.get(me)).saveCheckpoint();
					}
				} else if (keyCode == Input.Keys.UP) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.setScale(me.getScaleX(), me.getScaleY()+ (0.01f));
						((ObjectTransformState)entityStates.get(me)).saveCheckpoint();
					}
				} else if (keyCode == Input.Keys.DOWN) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.setScale(me.getScaleX(), me.getScaleY() - (0.01f));
						((ObjectTransformState)entityStates.get(me)).saveCheckpoint();
					}
				} else if (keyCode == Input.Keys.ESCAPE) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						mode = "SELECT";
						constrainZ = false;
						constrainY = false;
						constrainX = false;
						((ObjectTransformState)entityStates.get(me)).restoreCheckpoint();
					}
				} else if (keyCode == Input.Keys.ENTER) {
					mode = "SELECT";
					constrainZ = false;
					constrainY = false;
					constrainX = false;
				} else if (keyCode == Input.Keys.X) {
					if (flags != -99) {
						if (constrainX) {
							for (int i = 0; i < selection.size(); i++) {
								GameEntity me = (GameEntity) selection.get(i);
								me.setScale(promptFloat("Enter scale x: "+me.name, me.getScaleX()), me.getScaleY());
								onKeyDown(Input.Keys.ENTER, flags);
							}
						} else {
							constrainX = true;
							constrainY = false;
							constrainZ = false;
						}
					}

				} else if (keyCode == Input.Keys.Y) {
					if (flags != -99) {
						if (constrainY) {
							for (int i = 0; i < selection.size(); i++) {
								GameEntity me = (GameEntity) selection.get(i);
								me.setScale(me.getScaleX(), promptFloat("Enter scale y: "+me.name, me.getScaleY()));
								onKeyDown(Input.Keys.ENTER, flags);
							}
						} else {
							constrainY = true;
							constrainX = false;
							constrainZ = false;
						}
					}
				}
				break;
			case "ROTATE":
				// Right and Up subtract one degree; Left and Down add one.
				if (keyCode == Input.Keys.RIGHT) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.rotation -= 1;
					}
				} else if (keyCode == Input.Keys.LEFT) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.rotation += 1;
					}
				} else if (keyCode == Input.Keys.UP) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.rotation -= 1;
					}
				} else if (keyCode == Input.Keys.DOWN) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity) selection.get(i);
						me.rotation += 1;
					}
				} else if (keyCode == Input.Keys.ESCAPE) {
					for (int i = 0; i < selection.size(); i++) {
						GameEntity me = (GameEntity)selection.get(i);
						mode = "SELECT";
						constrainZ = false;
						constrainY = false;
						constrainX = false;
						((ObjectTransformState)entityStates.get(me)).restoreCheckpoint();
					}
				} else if (keyCode == Input.Keys.ENTER) {
					mode = "SELECT";
					constrainZ = false;
					constrainY = false;
					constrainX = false;
				} else if (keyCode == Input.Keys.R) {
					// R while already rotating prompts for an exact angle for each selected
					// entity.
					for(int i = 0; i < selection.size();i++) {
						GameEntity me = (GameEntity)selection.get(i);

						me.rotation = promptFloat("Enter rotation: " + me.name, me.rotation);
						onKeyDown(Input.Keys.ENTER, flags);
					}
				}
				break;
		}
		// Every key that reaches this point turns off Bitmap's debug bounds.
		Bitmap.setDebugBounds(false);
	}

	/**
	 * Calls restoreInitialState on the entity's state. Both the right-click Revert and Ctrl+Z come
	 * here, and an entry in entityStates is required.
	 */
	public void commitEntity(GameEntity e) {
		((ObjectTransformState)entityStates.get(e)).restoreInitialState();
	}

	/**
	 * Null entries in the selection are skipped.
	 */
	public void commitAll() {
		for(int i =0; i < selection.size();i++) {
			GameEntity s = (GameEntity) selection.get(i);
			if(s != null)
				commitEntity(s);
		}
	}

	@Override
	public void onDebugUserInput(int actionType, String actionParam) {
	}

	@Override
	public void onTouchDragged(int evt, int x, int y) {
	}

	/**
	 * With Shift held, records the pan start for update. In box mode the touch places the first
	 * corner and nothing else. Otherwise constraints are cleared. In SELECT the touch picks a
	 * keyframe or an entity; in GRAB, ROTATE or SCALE it confirms the edit by returning to SELECT
	 * without restoring checkpoints.
	 */
	@Override
	public void onTouchDown(int cmd, int x, int y) {
		if(!enabled2) return;

		if(isShiftHeld()) {
			if(LevelManager.getInstance() != null) {
				Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
				mouseStartX = GeometryUtil.screenToWorldX(mousePosition.x);
				mouseStartY = GeometryUtil.screenToWorldY(mousePosition.y);
			}
		}
		if (boxSelecting) {
			Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
			dragStartX = GeometryUtil.screenToWorldX(mousePosition.x);
			dragStartY = GeometryUtil.screenToWorldY(mousePosition.y);
			return;
		}
		constrainX = constrainY = constrainZ= false;
		switch (mode) {
			case "SELECT":
				if(editedCinematic != null) {
					selectKeyframesInBox(x, y);
				} else {
					selectEntityAt(x, y);
				}
				break;
			case "GRAB":
			case "ROTATE":
			case "SCALE":
				mode = "SELECT";
				break;
		}
	}

	/**
	 * Ends any pan. In box mode it applies the box, with the release point as the second corner.
	 */
	@Override
	public void onTouchUp(int cmd, int x, int y) {
		if(!enabled2) return;

		mouseStartY = -1;
		mouseStartX = -1;
		if(boxSelecting) {
			applySelectionBox();
		}
	}

	@Override
	public void onDebugKeyUp(int keyCode, int character) {
		if(!enabled2) return;
		lastActionTime = -1;
	}
	@Override
	public void onDebugDialogResult(int key, int value, String values[]) {
	}

	@Override
	public void onNotify(String message) {
	}

	/**
	 * Flips enabled2 and the debug menu flag together. Turning the editor on always starts in
	 * SELECT mode; turning it off leaves mode as it is.
	 */
	public static void toggleEditor() {
		if(enabled2) {
			enabled2 = false;
			DebugMenu.debugOpen = false;
		} else {
			enabled2 = true;
			DebugMenu.debugOpen = true;
			mode = "SELECT";
		}
		DebugManager.logInfo("show controls");
	}

	/**
	 * Creates a new entity at the mouse from a chosen file. The folder of files[0] decides the
	 * type: the first .json, .skel or .xml file in the listing picks a skeleton animation or a
	 * timeline effect, otherwise a .png gives an image. Each branch builds a property map, creates
	 * the entity, inserts it into the grid and stores a state whose pendingTag is the source path.
	 * Returns null when debug is off, no level is loaded, the editor is disabled or loading fails.
	 */
	public static GameEntity createEntityFromFile(final String files[]) {
		if((!DebugManager.topLevelDebug  || LevelManager.getInstance() == null)) return null;
		if(!enabled2) return null;
		// Backslashes are normalised first. For example, art\tree\oak.png gives folder path
		// art/tree and folder name tree.
		String chosenFile = files[0].replace("\\","/");
		String objectFolderPath = chosenFile.substring(0, chosenFile.lastIndexOf("/"));
		String objectFolderName = objectFolderPath.substring(objectFolderPath.lastIndexOf("/")+1);
		File folder2 = new File(objectFolderPath);
		File[] listOfFiles = folder2.listFiles();

		String entityType = "default";

		if(chosenFile.endsWith(".png")) {
			entityType = "decorationImage";
		}

		for (int i = 0; i < listOfFiles.length; i++) {
			if(listOfFiles[i].getAbsolutePath().endsWith(".json") || listOfFiles[i].getAbsolutePath().endsWith(".skel")) {
				entityType = "decorationAnimation";
				break;
			}
			if(listOfFiles[i].getAbsolutePath().endsWith(".xml")) {
				entityType = "decorationVFX";
				break;
			}
		}
		switch (entityType) {
			case "decorationVFX": {
				String decoName = new File(chosenFile).getName();
				// GameController.isAdPending is saved and set to true while the dialogs run, and
				// restored on both the success and failure paths.
				boolean cached = GameController.isAdPending;
				GameController.isAdPending = true;
				String animToSet;
				GameEntity entity;
				try {
					// show dialog to choose effect
					NodeList effects = null, folders = null;
					DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
					Document doc = null;
					{
						try {
							// external entities are never resolved
							f.setFeature("http://xml.org/sax/features/external-general-entities", false);
							f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							String text = ResourceLoader.readText(objectFolderPath+"/data.xml");
							DocumentBuilder db = f.newDocumentBuilder();
							try {
								doc = db.parse(new StringBufferInputStream(text));
								effects = doc.getElementsByTagName("EFFECT");
								folders = doc.getElementsByTagName("FOLDER");
							} catch (Exception e) { e.printStackTrace(); }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Items read "folder/effect", with every effect paired with the first FOLDER
					// element's name. If data.xml could not be read or parsed, effects stays null
					// and the outer catch reports the failure.
					String items[] = new String[effects.getLength()];
					for (int i = 0; i < effects.getLength(); i++) {
						Node n = effects.item(i);
						String effectName = ((Element) n).getAttribute("NAME");
						String folderName = ((Element) folders.item(0)).getAttribute("NAME");
						items[i] = folderName + "/" + effectName;
					}
					// Cancel makes selectFromList return null, and OK with nothing selected gives
					// an empty array. Both throw here and end in the outer catch.
					animToSet = selectFromList(items)[0];
					{
						Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
						float sx = GeometryUtil.screenToWorldX(mousePosition.x);
						float sy = GeometryUtil.screenToWorldY(mousePosition.y);
						KeyValueMap entityMap = new KeyValueMap();
						entityMap.put("type", "decorationAnimation");
						int c = 0;
						// check conflicts
						String newDecoName = decoName;
						// Appends 1, 2, … until the name is free. For example, if "fx" and "fx1"
						// are taken, the new name is "fx2".
						while(LevelManager.namedEntities.get(newDecoName) != null) {
							c++;
							newDecoName = decoName + c;
						}
						entityMap.put("name", newDecoName);

						entityMap.put("position", "(" + sx + "," + sy + ",0)");
						entityMap.put("rotation", "(" + 0 + "," + 0 + "," + 0 + ")");
						entityMap.put("scale", "(" + 1 + "," + 1 + "," + 1 + ")");
						entityMap.put("texture", objectFolderPath);
						entityMap.put("attributes", "animToSet=" + animToSet + ";isTimelineFX=true");
						entityMap.dump();
						EntityMapInfo info = new EntityMapInfo();
						info.parseSpine(LevelManager.getInstance(), entityMap);
						entity = LevelManager.getInstance().createTimelineEntity(info);
						entity.create();
						LevelManager.getInstance().spatialGrid.addGameObjectToCells(entity);
						for(int i = 0; i < entity.cellID.length; i++) {
							LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities, 1);
							LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].paintEntities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].paintEntities, 1);
							LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities[LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities.length-1] = entity;
							LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].paintEntities[LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].paintEntities.length-1] = entity;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, "decorationVFX could not be loaded. Look in console...");
					GameController.isAdPending = cached;
					return null;
				}
				ObjectTransformState objectTransformState = new ObjectTransformState(entity);
				objectTransformState.extraProps = ",type=decorationAnimation,texture="+objectFolderName+",animToSet="+animToSet+",ref="+decoName+",hashCode="+entity.hashCode();
				objectTransformState.pendingTag = objectFolderPath ;
				entityStates.put(entity, objectTransformState);
				objectTransformState.extraProps += ",isTimelineFX=true";
				GameController.isAdPending = cached;
				return entity;
			}
			case "decorationAnimation": {
				SkeletonAsset asset = null;
				String animToUse = null;
				String newDecoNameBase = null;
				// The last .json or .skel in the listing is loaded. The name base becomes the last
				// file whose path inside the folder does not contain "skeleton".
				for (int i = 0; i < listOfFiles.length; i++) {
					if(listOfFiles[i].getAbsolutePath().endsWith(".json")) {
						animToUse = listOfFiles[i].getAbsolutePath();
					} else if(listOfFiles[i].getAbsolutePath().endsWith(".skel")) {
						animToUse = listOfFiles[i].getAbsolutePath();
					}
					if(!listOfFiles[i].getAbsolutePath().replace("\\","/").replace(objectFolderPath, "").contains("skeleton")) {
						newDecoNameBase = listOfFiles[i].getName();
					}
				}
				try {
					// The boolean tells SkeletonAsset whether the chosen file is .json rather than
					// .skel.
					asset = new SkeletonAsset(objectFolderPath,1,animToUse.endsWith(".json"));
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
					return null;
				}
				// A BoneBoundEntity is built here to read the skeleton's animation names for the
				// choice list.
				BoneBoundEntity boneBoundEntity = new BoneBoundEntity(null, asset);
				Array<Animation> allAnims = boneBoundEntity.platformObject.stateData.getSkeletonData().getAnimations();
				String items[] = new String[allAnims.size];
				for(int i = 0; i < items.length; i++) {
					Animation animation = allAnims.get(i);
					items[i] = animation.getName();
				}
				String animToSet = null;
				{
					String[] res = selectFromList(items);
					// Cancelling or choosing nothing returns null before anything is created.
					if(res == null || res.length == 0) return null;
					animToSet = res[0];
				}
				{
					Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
					float sx = GeometryUtil.screenToWorldX(mousePosition.x);
					float sy = GeometryUtil.screenToWorldY(mousePosition.y);
					GameEntity entity;
					KeyValueMap entityMap = new KeyValueMap();
					entityMap.put("type", "decorationAnimation");
					int c = 0;
					// check conflicts
					String newDecoName = newDecoNameBase;
					while(LevelManager.namedEntities.get(newDecoName) != null) {
						c++;
						newDecoName = newDecoNameBase + c;
					}
					entityMap.put("name", newDecoName);

					entityMap.put("position", "(" + sx + "," + sy + ",0)");
					entityMap.put("rotation", "(" + 0 + "," + 0 + "," + 0 + ")");
					entityMap.put("scale", "(" + 1 + "," + 1 + "," + 1 + ")");
					entityMap.put("texture", objectFolderName);
					entityMap.put("attributes", "animToSet=" + animToSet);
					entityMap.dump();
					// The loaded asset is cached under the folder name, the same key used for the
					// texture property.
					LevelManager.getInstance().fileCache.put(objectFolderName, asset);
					entity = LevelManager.getInstance().createAnimationEntity(entityMap);
					entity.create();
					LevelManager.getInstance().spatialGrid.addGameObjectToCells(entity);
					for(int i = 0; i < entity.cellID.length; i++) {
						LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities, 1);
						LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].paintEntities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].paintEntities, 1);
						LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities[LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities.length-1] = entity;
						LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].paintEntities[LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].paintEntities.length-1] = entity;
					}
					ObjectTransformState objectTransformState = new ObjectTransformState(entity);
					objectTransformState.extraProps = ",type=decorationAnimation,texture="+objectFolderName+",animToSet="+animToSet+",ref="+newDecoNameBase+",hashCode="+entity.hashCode();
					objectTransformState.pendingTag = objectFolderPath ;
					entityStates.put(entity, objectTransformState);
					return entity;
				}
			}
			// The name defaults to the full normalised path, with a number appended on conflict.
			// The texture key is the bare file name, and the bitmap is cached under that key
			// before the entity is created.
			case "decorationImage": {
				// get mouse pos
				Vector2 mousePosition = GameManager.gameCamera.uiViewport.unproject(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
				float x = GeometryUtil.screenToWorldX(mousePosition.x);
				float y = GeometryUtil.screenToWorldY(mousePosition.y);
				GameEntity entity;
				KeyValueMap entityMap = new KeyValueMap();
				entityMap.put("type", "decorationImage");
				int c = 0;
				// check conflicts
				String newDecoName = chosenFile;
				while(LevelManager.namedEntities.get(newDecoName) != null) {
					c++;
					newDecoName = chosenFile + c;
				}
				entityMap.put("name", newDecoName);

				entityMap.put("position", "(" + x + "," + y + ",0)");
				entityMap.put("rotation", "(" + 0 + "," + 0 + "," + 0 + ")");
				entityMap.put("scale", "(" + 1 + "," + 1 + "," + 1 + ")");
				String newDecoName2 = chosenFile.substring(chosenFile.lastIndexOf("/")+1);
				entityMap.put("texture", newDecoName2);
				entityMap.dump();
				LevelManager.getInstance().bitmapCache.put(newDecoName2, new Bitmap(chosenFile));
				entity = LevelManager.getInstance().createImageEntity(entityMap);
				entity.create();
				LevelManager.getInstance().spatialGrid.addGameObjectToCells(entity);
				for(int i = 0; i < entity.cellID.length; i++) {
					LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities, 1);
					LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities[LevelManager.getInstance().spatialGrid.cells[entity.cellID[i]].entities.length-1] = entity;
				}
				ObjectTransformState objectTransformState = new ObjectTransformState(entity);
				objectTransformState.extraProps = ",type=decorationImage,texture="+newDecoName2+",hashCode="+entity.hashCode();
				objectTransformState.pendingTag = chosenFile ;
				entityStates.put(entity, objectTransformState);
				return entity;
			}
			// Reached only when files[0] is not a .png and its folder holds no .json, .skel or
			// .xml file.
			default:
				PlatformService2.showMessageDialog("Unknown", "Unknown entity type");
		}
		return null;
	}

	/**
	 * Runnable wrapper that lets selectFromList run on the Swing event thread and hand the choice
	 * back through result.
	 */
	public static class ListSelectionTask implements Runnable {
		public String input[];
		public String[] result;

		public ListSelectionTask(String ...in) {
			this.input = in;
		}

		public String[] getResult() {
			return result;
		}

		@Override
		public void run()
		{
			result = selectFromList(input);
		}
	}



	/**
	 * Shows a modal list dialog and returns the selected strings, an empty array for OK with
	 * nothing selected, or null on Cancel or close. Off the event dispatch thread it reruns itself
	 * there with invokeAndWait and blocks until the user answers; an interruption or an exception
	 * in the dialog also gives null.
	 */
	public static String[] selectFromList(final String[] items) {
		String[] selectedValues = null;
		if(EventQueue.isDispatchThread()) {
			JPanel jp = new JPanel();
			jp.add(new JLabel("Select"));
			JList list = new JList(items);
			// SINGLE_INTERVAL_SELECTION allows a contiguous range, but the callers shown use only
			// element 0.
			list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			jp.add(new JScrollPane(list));
			int result = JOptionPane.showConfirmDialog(null,
				jp, "Select Animation",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (result == JOptionPane.OK_OPTION) {
				selectedValues = new String[list.getSelectedValuesList().size()];
				for(int i = 0; i < selectedValues.length; i++) {
					selectedValues[i] = (String)list.getSelectedValuesList().get(i);
				}
			}
		} else {
			ListSelectionTask listSelectionTask = new ListSelectionTask(items);
			try {
				SwingUtilities.invokeAndWait(listSelectionTask);
				selectedValues = listSelectionTask.getResult();
			} catch (InterruptedException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return selectedValues;
	}
}
