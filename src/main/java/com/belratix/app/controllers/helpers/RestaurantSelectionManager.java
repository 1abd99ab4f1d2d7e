/*
 * Applies restaurant board actions and picks the sound and selection handler for them.
 * performAction reads the action code from the wrapper and changes the tapped cell or the target
 * point through BoardManager, GroundFeatureManagerBase or WallFeatureManager. It then shows
 * animated labels built from the player's cash, favor and experience before and after the change,
 * schedules sounds and refreshes the affected views. playActionSound maps the same action codes to
 * sound names and does not change the board. selectionHandler chooses a handler from the current
 * activity and whether the board is foreign.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.cafe.CafeBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionManagerDelegate;
import com.belratix.dolphin.controllers.helpers.ActionTransitionsBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.GroundFeatureManagerBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.WallFeatureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton whose only state is the shared instance; every call works through
 * global singletons such as GameContext, BoardManager and GameController.
 */
public class RestaurantSelectionManager
implements SelectionManagerDelegate
{
	
	// Singleton stuff
	private static RestaurantSelectionManager instance;

	// We implement lazy instantiation
	// i.e. create the singleton object on the first request
	public static RestaurantSelectionManager instance()
	{
		if(RestaurantSelectionManager.instance == null)
			RestaurantSelectionManager.instance = new RestaurantSelectionManager();
		return RestaurantSelectionManager.instance;
	}
	
	@Override
	public void performAction(ActionWrapper aw) {

		GameContext gameContext = GameContext.instance();
		
		Vertex p = aw.getTargetPoint();

		// May be null when no cell sits at the target point; several cases branch on that, and the
		// final refresh skips it.
		Cell tapped = (Cell)ActionTransitionsBase.getTargetCellForWrapper(aw);
			
		// Starting values for the animated labels
		UserInfo userInfo = GameContext.instance().userInfo;
		// These values are read before any board change so each label shows a difference; for
		// example, cash of 500 before and 450 after gives a label of -50.
		long startingCash = userInfo.cash;
		int startingExperience = userInfo.displayExperience;
		long startingFavor = userInfo.favorAmount;
		
		// The same cell may end up in both this and tapped, in which case it is refreshed twice at
		// the end.
		DriveModel viewToRefresh = null; // This will be the dirty cell

		// An invalid action skips the whole switch and the tutorial update, but tapped is still
		// refreshed below.
		if(ActionTransitions.isValidAction(aw)) {
			// The item is loaded once and used for the placement checks and for the mastery check
			// on the label.
			Item item = ItemBase.loadById(aw.itemId);

			switch(aw.action) {
				// Place
				case 2:
				// Codes 2 and 7 share this branch; only code 2 adds the mastery pair to the label,
				// and playActionSound plays a different sound for each.
				case 7:
					int placingItemId = aw.itemId;
					
					// if in editing mode, then place item directly on canvas
					if((tapped == null || CallCenter.getGameActivity().isPlacingGroundTile() || CallCenter.getGameActivity().isPlacingWallItems())) {
						boolean canAddCell = false;
						
						// Ground tiles replace the ground under the point instead of adding a
						// cell, and the market item views are updated after the attempt whether or
						// not it succeeded.
						if(item.isGroundTile()) {
							canAddCell = GroundFeatureManagerBase.instance().replaceGround(placingItemId, p);
							CallCenter.getGameActivity().marketTabView.updateItemViews();
						}
						else if (item.isWallTile() || item.isWallDecoration()) {
							
							// The wall is picked by coordinate: a positive x uses the X wall,
							// otherwise a positive z uses the Z wall, and when both are zero or
							// less the rotation decides. The cast truncates, so p.x of 3.7 targets
							// position 3.
							if(p.x>0 )
							{
								canAddCell = WallFeatureManager.instance().replaceWallWithItemIdAtX(aw.itemId, (int)(p.x));
							}
							else if (p.z>0)
							{
								canAddCell = WallFeatureManager.instance().replaceWallWithItemIdAtZ(aw.itemId, (int)(p.z));
							}
							else if (aw.itemRotation == 0){
								canAddCell = WallFeatureManager.instance().replaceWallWithItemIdAtX(aw.itemId, (int)(p.x));
							}
							else
							{
								canAddCell = WallFeatureManager.instance().replaceWallWithItemIdAtZ(aw.itemId, (int)(p.z));
							}
							
							CallCenter.getGameActivity().marketTabView.updateItemViews();
						}
						else {
							// A non-null return means the cell was created; the target is looked
							// up again because the new cell did not exist when tapped was
							// resolved.
							if(BoardManager.instance().addCell(p, placingItemId) != null) {
								canAddCell = true;
								viewToRefresh = ActionTransitionsBase.getTargetCellForWrapper(aw);
							}
						}
						
						// The interstitial is requested only after a successful placement on this
						// branch, never after updating an existing cell.
						if (canAddCell) {
							AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(
									RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_PLACE_ITEM_IN_WORLD.getValue(),
									CallCenter.getGameActivity());
						}
					}
					else if(BoardManager.instance().updateCell(tapped, placingItemId))
						viewToRefresh = tapped;
					
					// The list alternates an amount with its icon resource: cash, favor and
					// experience differences, each followed by its drawable.
					List<Long> intList = new ArrayList<Long> ();
					intList.add(new Long(userInfo.cash - startingCash));
					intList.add(new Long(R.drawable.coins_small));
					intList.add(new Long(userInfo.favorAmount - startingFavor));
					intList.add(new Long(R.drawable.gem_small));
					intList.add(new Long(userInfo.displayExperience - startingExperience));
					intList.add(new Long(R.drawable.exp_small));
					// The mastery amount is the fixed constant for planting, not a measured
					// difference, and needs both the minimum level and an item with mastery.
					if ((aw.action == 2)
							&& userInfo.getLevel() >= gameContext.appConstants.minimumLevelForItemMastery && item.hasItemMastery()) {
						intList.add(new Long(gameContext.appConstants.masteryPointsForPlantingItem));
						intList.add(new Long(R.drawable.mastery_small));
					}
					CallCenter.getGameActivity().showAnimatedLabel(intList, p);
					
					// A visible market is reset to its market mode with every tab shown again.
					if(CallCenter.getGameActivity().marketTabVisible()) {
						CallCenter.getGameActivity().setMarketTabMode();
							CallCenter.getGameActivity().showAllMarketTabs();
					}
					
					break;
					
				// Harvest
				case 3:
					int itemIdToHarvest;
					boolean harvested;
					// For a factory (stove) the product is the secondary item and the contract
					// harvest is used; otherwise the cell's own item is harvested.
					if(tapped.getItem().isFactory()) {
						itemIdToHarvest = tapped.secondaryItemId;
						harvested = BoardManager.instance().harvestContractCell(tapped);
					}
					else {
						itemIdToHarvest = tapped.itemId;
						harvested = BoardManager.instance().harvestCell(tapped);
					}
					
					// Only a successful harvest clears the selection, shows the labels and plays a
					// sound.
					if(harvested) {
						
						GameController.instance().setSelectedCell(null);
						List<Long> labelList = CafeBoardManager.setupHarvestAnimationData(itemIdToHarvest,
								gameContext.userInfo.cash - startingCash, gameContext.userInfo
										.displayExperience
										- startingExperience, userInfo.getLevel(),
										gameContext.appConstants.masteryPointsForHarvestingItem);
						CallCenter.getGameActivity().showAnimatedLabel(labelList, p);

						viewToRefresh = ActionTransitionsBase.getTargetCellForWrapper(aw);
						
						// Schedule the stove sound
						if(tapped.getItem().isFactory()) {
							
							// The factory sound goes on GameController's game loop timer under the
							// name stove_serve_sound; other items play the cash sound immediately.
							GameLoopTimerSelector selector = new GameLoopTimerSelector("stove_serve_sound", new Runnable() {
								
								@Override
								public void run() {
									AppBase.instance().playSound("stove_serve");
								}
								
							}, .5, 0, true);
							
							GameController.instance().addGameLoopTimerSelector(selector);
						}
						else
							AppBase.instance().playSound("cash");

					}
					break;	
					
				// Start cooking
				case 5:
					if(tapped == null)
						break;
					
					// The wrapper's item is the recipe, and its id starts the contract on the
					// tapped cell.
					ItemBase farmItem = ItemBase.loadById(aw.itemId);
					if(BoardManager.instance().startContractCell(tapped, farmItem.id))
					{
						// A recipe with pre-prep stages keeps the cell selected and has the
						// confirm model suggest mode 5 for it, so the next tap continues
						// preparation; otherwise the selection is cleared.
						if((tapped.numberOfPrePrepStages() > 0)) {
							GameController.instance().setSelectedCell(tapped);
							ConfirmModel.instance().setAttachedCell(tapped);
							ConfirmModel.instance().setSuggestedMode(5);
						}
						else
							GameController.instance().setSelectedCell(null);
						
						List<Long> intListCook = new ArrayList<Long> ();
						// The cost label is the negated recipe cost, not a measured difference; a
						// cost of 30 shows -30.
						intListCook.add(new Long(-farmItem.cost));
						intListCook.add(new Long(R.drawable.coins_small));
						if (userInfo.getLevel() >= gameContext.appConstants
								.minimumLevelForItemMastery
								&& farmItem.hasItemMastery()) {
							intListCook.add(new Long(gameContext.appConstants
									.masteryPointsForPlantingItem));
							intListCook.add(new Long(R.drawable.mastery_small));
						}
						CallCenter.getGameActivity().showAnimatedLabel(intListCook, p);

						viewToRefresh = tapped;
					}
					
					break;
					
				// Prepare
				case 6:
					// Preparation needs a tapped cell whose secondary item has a nonzero id.
					if(tapped == null || tapped.getSecondaryItem().id == 0)
						break;
					
					ArrayList<StormHashMap> preparationStages = tapped.getSecondaryItem().preparationStages;
					
					// The level is read before preparing because the experience gained can raise
					// it, and the label layout depends on the level beforehand.
					int playerLevelBeforePrep = gameContext.userInfo.getLevel();
					
					if(BoardManager.instance().prepareContractCell(tapped)) {
						// Past the last stage and fully complete suggests mode 3; finishing
						// exactly the pre-prep stages clears the suggestion and the selection (the
						// next tap tells the speed-up price) and returns to mode 0.
						if((tapped.getState() == preparationStages.size()) && (tapped.percentCompleted() == 1.0f))
							ConfirmModel.instance().setSuggestedMode(3);
						else if(tapped.numberOfPrePrepStages() == tapped.getState()) {
							ConfirmModel.instance().removeSuggestion();
							GameController.instance().setSelectedCell(null);
							CallCenter.getGameActivity().setMode(GameActivity.MODE_NONE);
						}

						// Measured difference in displayed experience caused by this preparation
						// step.
						int gainedExperience = userInfo.displayExperience - startingExperience;
						
						AppGameConstants appCnst = gameContext.appConstants;
						List<Long> intListPrep = new ArrayList<Long> ();
						// Below the mastery level only experience is shown; at or above it the
						// mastery pair comes first, then experience.
						if(playerLevelBeforePrep < appCnst.minimumLevelForItemMastery)
						{
							intListPrep.add(new Long(gainedExperience));
							intListPrep.add(new Long(R.drawable.exp_small));
						}
						else
						{
							intListPrep.add(new Long(appCnst.masteryPointsForPlantingItem));
							intListPrep.add(new Long(R.drawable.mastery_small));
							intListPrep.add(new Long(gainedExperience));
							intListPrep.add(new Long(R.drawable.exp_small));
						}
						CallCenter.getGameActivity().showAnimatedLabel(intListPrep, p);
					}

					break;

				// Clean the stove
				case 8:
					
					boolean canClean = false;
					// A tapped stove is cleared; with no cell at the point, a cleared cell is
					// added there instead.
					if(tapped != null) 
						canClean = BoardManager.instance().clearContractCell(tapped);
					else
						canClean = (BoardManager.instance().addCell(p, ItemBase.ITEM_ID_CLEARED) != null);
					
					if(canClean) {
						GameController.instance().setSelectedCell(null);
						
						viewToRefresh = ActionTransitionsBase.getTargetCellForWrapper(aw);

						// Favor and stamina are passed as zero, so the label shows only the cash
						// and experience differences.
						long cashChange = gameContext.userInfo.cash - startingCash;
						long favorChange = 0; 				
						int expChange = gameContext.userInfo.displayExperience - startingExperience;	 			
						int staminaChange = 0;
						
						CallCenter.getGameActivity().showAnimatedLabel(
								cashChange, 
								favorChange, // no favor gained
								expChange, 
								staminaChange, 
								p);

						// Schedule the stove sound
						GameLoopTimerSelector selector =
							new GameLoopTimerSelector("stove_clean_sound",
									new Runnable() {
										@Override
										public void run() {
											AppBase.instance().playSound("stove_clean");
										}
						}, .5, 0, true);
						
						GameController.instance().addGameLoopTimerSelector(selector);
					}
					
					
					break;
					
				// Unstore
				case 10:
					// A non-null result means the stored item was placed at the point; the
					// decoration sound plays only then.
					if(BoardManager.instance().unstore(p, aw.itemId) != null)
					{
						viewToRefresh = ActionTransitionsBase.getTargetCellForWrapper(aw);
						AppBase.instance().playSound("plant_decoration");
					}
					break;		
					
				// Fertilize
				case 11:
					if(tapped == null)
						break;
					
					// The cost is read before fertilizeCell runs and goes in the favor slot of the
					// label, so a cost of 2 shows a favor change of -2.
					int fertilizerCost = tapped.getFertilizeCost();
					if(BoardManager.instance().fertilizeCell(tapped)) {
						CallCenter.getGameActivity().showAnimatedLabel(0L, -fertilizerCost, 0L, 0L, p);
					}
					break;
					
				// Water
				case 12:
					if(tapped == null)
						break;

					// Successful watering updates the watering label and karma bar and clears the
					// selection.
					if(BoardManager.instance().waterCell(tapped)) {
						CallCenter.getGameActivity().updateWateringLabel();
						CallCenter.getGameActivity().updateKarmaBar();
						GameController.instance().setSelectedCell(null);
					}
					
					break;

				default:
					break;
			}

			// Runs after every valid action, so the tutorial UI follows whatever the action
			// changed.
			if(TutorialParser.instance().isUserInTutorial())
				TutorialParser.instance().updateTutorialUI();
		}

		// Refresh the view
		if(viewToRefresh != null)
			viewToRefresh.refreshView();

				
		// Refresh last tapped cell 
		if(tapped != null)
			tapped.refreshView();
	
	}
	
	@Override
	public void playActionSound(ActionWrapper aw)
	{
		// An unknown item id plays nothing, whatever the action code.
		ItemBase actionItem = ItemBase.loadById(aw.itemId);
		if (actionItem == null)
		{
			return;
		}
		switch(aw.action) 
		{
		case 5:
		{
			CellBase cell = ActionTransitionsBase.getTargetCellForWrapper(aw);
			if (null != cell)
			{
				// The subcategory picks the sound variant, and values outside 1 to 3 fall back to
				// 1; subcategory 2 plays stove_cook2, while 5 plays stove_cook1.
				int subcategory = cell.getItem().subcategory;
				if (subcategory < 1 || subcategory > 3)
				{
					subcategory = 1;
				}
				AppBase.instance().playSound("stove_cook" + subcategory);
			}
			break;
		}
		case 6:
		{

			CellBase cell = ActionTransitionsBase.getTargetCellForWrapper(aw);
			if (null != cell)
			{
				ArrayList<StormHashMap> preparationStages = cell.getSecondaryItem().preparationStages;
				// Missing stages count as zero, so any state above zero plays the post-preparation
				// sound.
				int numberOfUserStages = preparationStages == null ? 0 : preparationStages.size();
				// A state up to the stage count plays the pre-preparation sound; the bakery
				// variant adds the clamped subcategory to its name.
				if (cell.getState() <= numberOfUserStages) {
					if (RootAppBase.BAKERY_STORY()) {
						int subcategory = cell.getItem().subcategory;
						if (subcategory < 1 || subcategory > 3)
						{
							subcategory = 1;
						}
						AppBase.instance().playSound("stove_prepare_pre" + subcategory);
					}
					else {
						AppBase.instance().playSound("stove_prepare_pre");
					}				
				}
				else {
					AppBase.instance().playSound("stove_prepare_post");
				}
			}
			break;
		}
		case 8:
		{
			// Action 8, cleaning, reuses the plow sound.
			AppBase.instance().playSound("plow_land");
			break;
		}
		case 2:
		case 7:
		{
			if (aw.action == 2)
			{
				AppBase.instance().playSound("plant_crop");
			}
			else
			{
				AppBase.instance().playSound("plant_decoration");
			}				
			break;
		}
		case 11:
		{
			AppBase.instance().playSound("fertilize_crop");
			break;
		}
		case 12:
		{
			AppBase.instance().playSound("water_crop");
			break;
		}
		default:
			break;
		}
	}

	@Override
	public SelectionHandlerDelegate selectionHandler() {
		// The screenshot activity gets no handler; a foreign board gets the foreign handler, and
		// any other board gets the regular one.
		if(AppBase.instance().currentActivity() instanceof ScreenShotActivity)
			return null;
	
		if(GameContext.instance().isCurrentBoardForeign())
			return RestaurantForeignSelectionHandler.instance();
		
		return RestaurantSelectionHandler.instance();
	}
	
}
