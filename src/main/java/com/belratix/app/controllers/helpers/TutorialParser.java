package com.belratix.app.controllers.helpers;

import com.belratix.app.controllers.GameController;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.TutorialArrowModel;

import java.util.ArrayList;

/**
 * Restaurant rules for the tutorial: stove market gating, the done button and canvas arrows.
 */
public class TutorialParser extends TutorialParserBase {
	
	
	/*==================================*\
    |* 				Tunable				*|
    \*==================================*/

	public static final int DEFAULT_ARROW_OFFSET = 0;
	private final int RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET = 0;
	
    
    //
	// Singleton stuff
	private static TutorialParser instance;
	
	// We implement lazy instantiation
	// i.e. create the singleton object on the first request
	public static TutorialParser instance()
	{
		// Built on the first call and reused after that.
		if(TutorialParser.instance == null)
			TutorialParser.instance = new TutorialParser();
	  return TutorialParser.instance;
	}
	
	@Override
	public void endTutorial() {
		// call the super class behavior first
		super.endTutorial();
		
		// Restore the home display state here
		CallCenter.getGameActivity().setDisplayState(GameActivityBase.GameDisplayState.Home);
	}
	
	@Override
	public boolean marketAllowed() {	
		// Outside the tutorial the market is always open; inside it, the current step must list a
		// "market" entry.
		if(!isUserInTutorial())
			return true;
		
		if(this.allowed == null)
			return false;
		
		StormHashMap marketAllowed = this.allowed.getDictionary("market");
		if(marketAllowed == null)
			return false;
		

		// In Restaurant we specialize the case where the tutorial wants the stove menu to open
		// If we don't have that then the menu ought not open
		boolean result = true;
		// Category 10 opens only while a stove cell is selected.
		if(marketAllowed.getInt("categoryId") == 10) {
			CellBase selectedCell = GameController.instance().selectedCell;
			result = selectedCell != null && selectedCell.getItem().isStove();
		}
		
		return result;
	}
	
	@Override
	public void refreshViews() {
		// Call super's behavior first
		super.refreshViews();
		
		// Button 9 is enabled exactly when the done button is allowed.
		if(super.doneButtonAllowed())
			CallCenter.getGameActivity().marketTabView.buttons[9].setEnabled(true);
		else
			CallCenter.getGameActivity().marketTabView.buttons[9].setEnabled(false);

	}
	
	@Override
	public void showArrows() {

		// Initially arrows should be hidden
		CallCenter.getGameActivity().setArrowHidden(true);
		
		// Get rid of old arrows from the screen
		this.clearArrowsIfNeeded();
		
		// Reset before the early return so an empty step leaves no arrows from the previous step.
		arrowsInPlay = new ArrayList<TutorialArrowModel>();
		
		if(arrows == null || arrows.isEmpty())
			return;
	
		// Iterate over all targets for this tutorial stop and create an arrow
		for(StormHashMap arrowDescription : arrows) {
		
			// Entries are handled in order, so a later canvas arrow hides an up arrow shown by an
			// earlier entry.
			if(arrowDescription.getBoolean("tools")) {
				CallCenter.getGameActivity().setArrowHidden(false);
			}
			else if(arrowDescription.getBoolean("upArrow")) {
				CallCenter.getGameActivity().setUpArrowHidden(false);
			}
			else {
				// Since these arrows will be used to point to the canvas the up arrow must be hidden
				CallCenter.getGameActivity().setUpArrowHidden(true);
				
				StormHashMap coords = arrowDescription.getDictionary("coordinates");
				TutorialArrowModel tutorialArrow = new TutorialArrowModel(TutorialArrowModel.AnimationType.FLASH_ANIMATION);
				
				// The step gives server x and z coordinates, which are turned into a board vertex.
				Vertex targetPosition = Vertex.serverPointToVertex(coords.getInt("x"), coords.getInt("z"));
				tutorialArrow.setPosition(targetPosition);
				tutorialArrow.setHidden(false);
				
				arrowsInPlay.add(tutorialArrow);
			}
		}
	}
}
