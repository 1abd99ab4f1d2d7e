package com.belratix.dolphin.controllers.helpers;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.model.MarketTab;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.TutorialArrowModel;
import com.belratix.dolphin.utilities.ClientApi;
import com.belratix.dolphin.view.MarketTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the player through GameContext.tutorialData, one step per userInfo.tutorialState. A step
 * is {allowed: {market: {categoryId, itemId}, done}, arrows: [...], questMode, next: {event, id}}:
 * what the player may use, where arrows point, and the event (harvestContract,
 * marketSelectedItem, marketCategorySelected, questOpened; id 0 for any) that moves on to the
 * next step. The tutorial is over once the state is past the last step.
 */
public abstract class TutorialParserBase {
    public StormHashMap allowed;
    public List<StormHashMap> arrows;
    public ArrayList<TutorialArrowModel> arrowsInPlay = new ArrayList<TutorialArrowModel>();
    private boolean wasInTutorial;

    /** Flashes an arrow view the given number of times. */
    public static void flashArrow(ImageView arrow, float times) {
        AlphaAnimation flash = new AlphaAnimation(1.0f, 0.2f);
        flash.setDuration(400);
        flash.setRepeatCount((int) times);
        flash.setRepeatMode(Animation.REVERSE);
        arrow.startAnimation(flash);
    }

    private StormHashMap currentStep() {
        GameContext context = GameContext.instance();
        if (context.tutorialData == null || context.userInfo == null) {
            return null;
        }
        int state = context.userInfo.tutorialState;
        return state >= 0 && state < context.tutorialData.size() ? context.tutorialData.get(state) : null;
    }

    public boolean isUserInTutorial() {
        return currentStep() != null;
    }

    public boolean isTutorialQuestMode() {
        StormHashMap step = currentStep();
        return step != null && step.getBoolean("questMode");
    }

    private StormHashMap marketStep() {
        return allowed != null && isUserInTutorial() ? allowed.getDictionary("market") : null;
    }

    public boolean marketAllowed() {
        return !isUserInTutorial() || marketStep() != null;
    }

    public boolean isMarketInSingleItemMode() {
        return marketStep() != null && marketStep().getInt("itemId") > 0;
    }

    public boolean shouldShowMarketOverlayForCategoryId(int categoryId) {
        return marketStep() != null && marketStep().getInt("categoryId") == categoryId;
    }

    public boolean categoryAllowed(Integer categoryId) {
        return !isUserInTutorial() || shouldShowMarketOverlayForCategoryId(categoryId);
    }

    public boolean doneButtonAllowed() {
        return !isUserInTutorial() || (allowed != null && allowed.getBoolean("done"));
    }

    /** Moves on when the current step waits for this event (and id). */
    private void event(String name, int id) {
        StormHashMap next = currentStep() != null ? currentStep().getDictionary("next") : null;
        if (next != null && name.equals(next.getString("event")) && (next.getInt("id") == 0 || next.getInt("id") == id)) {
            ClientApi.instance().setTutorialState(GameContext.instance().userInfo.tutorialState + 1);
        }
    }

    public void harvestContract(int itemId) {
        event("harvestContract", itemId);
    }

    public void marketSelectedItem(int itemId) {
        event("marketSelectedItem", itemId);
    }

    public void marketCategorySelected(int categoryId) {
        event("marketCategorySelected", categoryId);
    }

    public void questOpened(Quest quest) {
        event("questOpened", quest != null ? quest.questId : 0);
    }

    /** Ends the whole tutorial at once. */
    public void complete() {
        if (GameContext.instance().tutorialData != null) {
            ClientApi.instance().setTutorialState(GameContext.instance().tutorialData.size());
        }
    }

    public void endTutorial() {
        allowed = null;
        arrows = null;
        clearArrowsIfNeeded();
        refreshViews();
    }

    /** Reads the current step and shows it. */
    @SuppressWarnings("unchecked")
    public void updateTutorialUI() {
        StormHashMap step = currentStep();
        if (step == null) {
            if (wasInTutorial) {
                wasInTutorial = false;
                endTutorial();
            }
            return;
        }
        wasInTutorial = true;
        allowed = step.getDictionary("allowed");
        arrows = (List<StormHashMap>) (List<?>) step.getArray("arrows");
        refreshViews();
        showArrows();
    }

    /** The market strip: only the tabs of categories the step allows can be picked. */
    public void refreshViews() {
        if (CallCenter.getGameActivity() != null && CallCenter.getGameActivity().marketTabView != null) {
            MarketTabView strip = CallCenter.getGameActivity().marketTabView;
            List<MarketTab> tabs = GameContext.instance().marketTabs;
            for (int i = 0; i < tabs.size(); i++) {
                strip.buttons[i].setEnabled(categoryAllowed(tabs.get(i).category));
            }
            strip.refresh();
        }
    }

    public abstract void showArrows();

    public void clearArrowsIfNeeded() {
        for (TutorialArrowModel arrow : arrowsInPlay) {
            arrow.setHidden(true);
            arrow.clearAssociatedView();
        }
        arrowsInPlay.clear();
    }
}
