/*
 * Maps an action name and a parameter string to a concrete Action2 subclass, which callers then
 * run through perform with the current level and the entity that triggered it. Many subclasses
 * look up their target in LevelManager.namedEntities or parse their parameter inside the
 * constructor, so any named entity must be registered before create is called.
 */
package app.action;

import app.entities.EntityGroupAction;
import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.LevelManager;

public abstract class Action2 {
	/**
	 * Names are compared case-sensitively with equals, so a name in a different case falls through
	 * to the default at the end. Only purchaseButtonClick receives the sender at construction
	 * time; every other action gets it only in perform.
	 */
	public static Action2 create(String actionName, String parameter, InteractiveEntity sender) {

		if (actionName.equals("playCinematic")) {
			return new PlayCinematicAction(parameter);
		}

		if (actionName.equals("purchase")) {
			return new PurchaseAction(parameter);

		} else if(actionName.equals("changeView")){
			return new ChangeViewAction(parameter);

		}else if (actionName.equals("equip")) {
			return new EquipAction(parameter);

		} else if (actionName.equals("unequip")) {
			return new UnequipAction(parameter);

		} else if (actionName.equals("changeButtonAction")) {
			return new ChangeButtonAction(parameter);

		} else if (actionName.equals("askUser")) {
			return new AskUserAction(parameter);

		}
		else if (actionName.equals("toggleButtons")) {
			// Both toggleButtons and activateWhenOthersOff build the same EntityGroupAction from
			// the parameter alone, because the action name itself is not passed on.
			return new EntityGroupAction(parameter);
		} else if (actionName.equals("activateWhenOthersOff")) {
			return new EntityGroupAction(parameter);
		}

		else if (actionName.equals("setParent")) {
			return new SetParentAction(parameter);
		}else if(actionName.equals("breakFromParent")){
			return new BreakFromParentAction(parameter);
		}else if(actionName.equals("removeAllChildren")){
			return new RemoveChildrenAction(parameter);
		} else if (actionName.equals("purchaseButtonClick")) {
			return new PurchaseButtonClickAction(parameter, sender);
		}else if(actionName.equals("triggerGlobalAction")){
			return new TriggerGlobalAction(parameter);
		}else if (actionName.equals("showMessage")) {
			return new ShowMessageAction(parameter);
		} else if (actionName.equals("spiltBuyButton")) {
			// The name spiltBuyButton is matched exactly as written and yields a ResetPanelAction.
			return new ResetPanelAction(parameter);
		} else if (actionName.equals("playSound")) {
			return new PlaySoundAction(parameter);
		} else if (actionName.equals("exitCurrentViewAndSetView")) {
			return new ChangeViewAction2(parameter);
		}else if(actionName.equals("insufficientCredits")){
			return new InsufficientCreditsAction(parameter);
		} else if (actionName.equals("stopClick")) {
			return new MarkVisitedAction(parameter);
		} else if (actionName.equals("mappingButton")) {
			return new RebindKeyAction(parameter);
		}
		else if(actionName.equals("allowClickDisableAction")){
			return new AllowClickDisableAction(parameter);
		}
		else if(actionName.equals("hide")){
			return new HideAction(parameter);

		}else if(actionName.equals("unhide")){
			return new UnhideAction(parameter);
		}
		else if(actionName.equals("pausePlayerTutsSwitch")){
			return new PausePlayerTutsSwitchAction(parameter);
		}
		else if(actionName.equals("openCrate")){
			return new OpenCrateAction(parameter);
		}

		// A name that matches none of the checks above is not rejected; it is passed, together
		// with its parameter, to GuiCommandAction.
		return new GuiCommandAction(actionName,parameter);
	}

	/**
	 * Several implementations read sender.actionData, levelIndex or extraValue without checking
	 * for null, so those actions need a non-null sender.
	 */
	public abstract void perform(LevelManager currentLevel, InteractiveEntity sender);
}
