/*
 * Resets the gameplay world. It suppresses every game-world entity, unhides all level entities,
 * pauses and resets the wave manager behind each switch entity, and removes bullets, enemies and
 * entities with ID 422. perform only calls the static resetPlayerTuts, which can also be called
 * directly.
 */
package app.action;

import app.common.ObjectCursor;
import app.entities.InteractiveEntity;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import app.store.PackManager;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.FireBlastEffectGroup;
import com.taltavik.newgameproject.WaveManager;
import enemy.EnemyBase;

public class PausePlayerTutsSwitchAction extends Action2{
	public boolean flag = false;
	public PausePlayerTutsSwitchAction(String parameter) {
	}

	public static void resetPlayerTuts(){

		ObjectCursor cursor = GameplayScreen.gameWorld.getEntities().iterator();
		// Every entity in the game world must be an EnemyEntity, or the cast throws
		// ClassCastException.
		while(cursor.next()) {
			((EnemyEntity) cursor.current()).suppressed = true;
		}

		for (int i = 0; i < LevelManager.getInstance().allEntities.size(); i++) {
			GameEntity e = (GameEntity) LevelManager.getInstance().allEntities.get(i);
			e.hideUpdateAndPaint = false;
			if(e.ID ==9992){
				// switch entity: pause and reset the wave manager it drives
				Switch_v2 audioSwitch = ((Switch_v2) LevelManager.namedEntities.get(e.name));
				// The switch must have at least one actor. The wave manager is touched only when
				// that actor's entity has ID 99998.
				GameEntity scriptEntity = audioSwitch.actors[0].getEntity();

				if(scriptEntity != null && scriptEntity.ID == 99998){

					WaveManager waveManager = (WaveManager)scriptEntity;

					waveManager.pauseWaves();
					waveManager.resetWaves();


				}

			}else if(e.isBullet){
				e.setRemove(true);
			}
			else if(e.isEnemy){

				// Entities flagged isEnemy must be EnemyBase instances. An active fire effect is
				// hidden and reset before the enemy is removed.
				EnemyBase enemy = (EnemyBase)e;
				FireBlastEffectGroup fireEffect = enemy.fireBlastGroup;


				if(fireEffect!=null && fireEffect.active){
					fireEffect.hide = true;
					fireEffect.resetEffects();
				}

				e.setRemove(true);
			}else if(e.ID ==422){
				e.setRemove(true);
			}
		}

		PackManager.setSpritesHidden(false);
	}
	
	@Override
		public void perform (LevelManager currentLevel, InteractiveEntity sender){
			resetPlayerTuts();
	}
}
