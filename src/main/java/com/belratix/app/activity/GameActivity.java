/*
 * Runs the game screen. onCreate finds the HUD labels and buttons and puts a touch listener on the
 * GL view. If the app has already loaded, it sets the screen up at once; otherwise it shows the
 * processing state and starts a login. A released tap on the board goes first to GameController,
 * which collects a reward or taps an avatar. Only if neither is there does the tap go, as a world
 * point, to the restaurant selection handler, which reads mode and currentItemId. refresh()
 * redraws the HUD from GameContext's userInfo and follows most changes. The cursor's held cell,
 * seen only while the market strip is open, decides which of Rotate, Sell and Store show.
 */
package com.belratix.app.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.RestaurantSelectionManager;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.AnimatedLabelInterface;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.MarketTabView;

import java.util.List;

/**
 * The game screen (the launcher): the board in the GL view, a HUD with the player's cash, gems and
 * level, buttons to the menu, the market, the goals and the messages, and the in-game market
 * strip. mode tells the board what a tap does: 0 the cell's own action, MODE_PLANT buy and place
 * currentItemId, MODE_MARKET place the item picked in the market, MODE_PLOW clear, MODE_UNSTORE
 * place an item from storage.
 */
public class GameActivity extends GameActivityBase implements AnimatedLabelInterface {
    /**
     * Mode 0: a tap does the cell's own action. Opening or closing the market strip resets mode to
     * this.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_PLANT = 2;
    public static final int MODE_MARKET = 7;
    public static final int MODE_PLOW = 8;
    public static final int MODE_UNSTORE = 10;

    public GLView glview;
    public MarketTabView marketTabView;
    /**
     * Public, so other code can set it directly as well as through the setters below.
     */
    public int mode;
    /**
     * The item a tap buys, places or takes out of storage; useGift sets it together with
     * MODE_UNSTORE.
     */
    public int currentItemId;
    /**
     * True only between onResume and onPause; isActive() exposes it.
     */
    private boolean active;
    /**
     * True while the market strip is open; hideMarketTabMode clears it together with both placing
     * flags.
     */
    private boolean marketTabMode;
    private boolean placingGroundTile;
    private boolean placingWallItems;
    private ViewGroup marketTabContainer;
    private TextView cashLabel, favorLabel, levelLabel, infoLabel, animatedLabel;
    private View arrow, upArrow, homeButton, rotateButton, sellButton, storeButton;
    /**
     * Kept as fields so removeCallbacks can cancel the pending hide. Without that, an older timer
     * could hide a newer message early.
     */
    private final Runnable hideInfo = () -> infoLabel.setVisibility(View.GONE);
    private final Runnable hideAnimatedLabel = () -> animatedLabel.setVisibility(View.GONE);

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.activity_game);
        glview = (GLView) findViewById(R.id.gl_view);
        marketTabContainer = (ViewGroup) findViewById(R.id.market_tab_container);
        cashLabel = (TextView) findViewById(R.id.cash_label);
        favorLabel = (TextView) findViewById(R.id.favor_label);
        levelLabel = (TextView) findViewById(R.id.level_label);
        infoLabel = (TextView) findViewById(R.id.info_label);
        animatedLabel = (TextView) findViewById(R.id.animated_label);
        arrow = findViewById(R.id.tutorial_arrow);
        upArrow = findViewById(R.id.up_arrow);
        homeButton = findViewById(R.id.home_button);
        // gotoMyFarm takes an Object, so the clicked View fits the click listener.
        homeButton.setOnClickListener(this::gotoMyFarm);
        rotateButton = findViewById(R.id.rotate_button);
        sellButton = findViewById(R.id.sell_button);
        storeButton = findViewById(R.id.store_button);
        // Returns true for every event. The view must consume the down event to be sent the up
        // event, and only ACTION_UP does anything.
        glview.setOnTouchListener((view, event) -> {
            // The marketTabView check ignores taps until initialize() has run. GameController
            // returns false when no reward and no avatar is at the point.
            if (event.getAction() == MotionEvent.ACTION_UP && marketTabView != null
                    && !GameController.instance().tappedAtScreenPoint(new CGPoint(event.getX(), event.getY()))) {
                // Turns the screen point into a board point through the current scene's camera.
                // The handler's result is not used.
                Vertex point = DriveEngine.currentScene.camera.worldPointFromScreenPoint(new CGPoint(event.getX(), event.getY()), Vertex.make());
                RestaurantSelectionManager.instance().selectionHandler().tappedAtPoint(point);
            }
            return true;
        });
        if (RootAppBase.hasLoaded) {
            initialize();
        } else {
            // The processing state covers the screen while the login request runs.
            ViewUtil.setProcessing(true);
            AppBase.instance().login();
        }
    }

    /** Sets the screen up for the logged-in player (the market strip needs the market tabs). */
    public void initialize() {
        // Clearing first means a repeated initialize() replaces the strip instead of adding a
        // second one.
        marketTabContainer.removeAllViews();
        marketTabView = new MarketTabView(this);
        marketTabContainer.addView(marketTabView);
        if (GameContext.instance().board != null) { // at login the board comes after: GameController.processLoginResponse
            TutorialParser.instance().updateTutorialUI();
        }
        refresh();
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume shows cash or level changes made on other screens.
        active = true;
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public void renderGLFrame() {
        glview.requestRender();
    }

    /** The HUD: cash, gems and level of the player. */
    @Override
    public void refresh() {
        UserInfo userInfo = GameContext.instance().userInfo;
        // Before login there is no userInfo, so the labels keep their layout text.
        if (userInfo == null) {
            return;
        }
        cashLabel.setText(getString(R.string.shell_cash, StringUtil.stringWithAmount(userInfo.cash)));
        favorLabel.setText(getString(R.string.shell_gems, StringUtil.stringWithAmount(userInfo.favorAmount)));
        levelLabel.setText(getString(R.string.shell_level, userInfo.getLevel()));
    }

    @Override
    public void onBackPressed() {
        // An open overlay takes the back press first, then the market strip; only after both does
        // the activity close.
        if (ViewUtil.handleBackPressed()) {
            return;
        }
        if (marketTabMode) {
            hideMarketTabMode();
            return;
        }
        super.onBackPressed();
    }

    public void showMainMenu(View sender) {
        RootAppBase.jumpToPage("MainMenuActivity", R.anim.slide_right, 0, AppBase.menuSlideOutSound);
    }

    public void showMarket(View sender) {
        // Hands the selected strip tab's category to MarketActivity through CallCenter. This needs
        // initialize() to have created marketTabView.
        CallCenter.set("MarketActivity", "currentCategory", GameContext.instance().marketTabs.get(marketTabView.selectedTabIndex()).category);
        RootAppBase.jumpToPage("MarketActivity", R.anim.slide_up, 0, AppBase.menuSlideOutSound);
    }

    public void showQuests(View sender) {
        RootAppBase.jumpToPage("QuestMenuActivity", R.anim.slide_up, 0, AppBase.menuSlideOutSound);
    }

    public void showMessageCenter(View sender) {
        // 0 is passed as the message center's back-enter animation.
        CallCenter.set("MessageCenterActivity", "onBackEnterAnimation", 0);
        RootAppBase.jumpToPage("MessageCenterActivity", R.anim.slide_up, 0, AppBase.menuSlideOutSound);
    }

    /** The build button: opens the market strip over the board, or closes it. */
    public void toggleMarketTab(View sender) {
        if (marketTabMode) {
            hideMarketTabMode();
        } else {
            // setMarketTabMode only sets the flags, so showAllMarketTabs must follow it to make
            // the strip visible.
            setMarketTabMode();
            showAllMarketTabs();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCurrentItemId(int itemId) {
        currentItemId = itemId;
    }

    public void setPlantMode() {
        mode = MODE_PLANT;
    }

    public void setMarketMode() {
        mode = MODE_MARKET;
    }

    public void setPlowMode(Object sender) {
        mode = MODE_PLOW;
    }

    public void marketViewDidClose() {
        refresh();
    }

    public boolean isMarketTabMode() {
        return marketTabMode;
    }

    public void setMarketTabMode() {
        marketTabMode = true;
        // Entering the strip ends any plant, plow or unstore mode, so a tap no longer buys or
        // places the old item.
        mode = MODE_NONE;
    }

    public void hideMarketTabMode() {
        marketTabMode = false;
        placingGroundTile = false;
        placingWallItems = false;
        mode = MODE_NONE;
        marketTabContainer.setVisibility(View.GONE);
        ConfirmModel.instance().removeSuggestion(); // an item from the strip not yet placed is let go; a picked-up one stays on the board
        // Cursor.setAttachedCell(null) also calls refreshCellActions, which hides the three
        // held-item buttons.
        Cursor.instance().setAttachedCell(null);
    }

    /** While a board item is picked up in build mode: Rotate (when it turns), Sell (when sellable) and Store. */
    public void refreshCellActions() {
        // Cursor can call this before onCreate has found the buttons, so it returns until they
        // exist.
        if (rotateButton == null) {
            return;
        }
        // Outside the strip nothing counts as held, so all three buttons hide. Store shows for any
        // held cell; Rotate and Sell show only when the item allows them.
        Cell held = marketTabMode ? Cursor.instance().getMovingCell() : null;
        rotateButton.setVisibility(held != null && held.getItem().isRotatable() ? View.VISIBLE : View.GONE);
        sellButton.setVisibility(held != null && held.getItem().isSellable() ? View.VISIBLE : View.GONE);
        storeButton.setVisibility(held != null ? View.VISIBLE : View.GONE);
    }

    public void rotateHeldItem(View sender) {
        Cell held = Cursor.instance().getMovingCell();
        if (held != null && BoardManager.instance().rotateCell(held)) {
            // Re-attaching makes Cursor build a new phantom from the cell's current itemId, which
            // picks up the turn.
            Cursor.instance().setAttachedCell(held); // the cursor shows the turned item
        }
    }

    public void sellHeldItem(View sender) {
        Cell held = Cursor.instance().getMovingCell();
        // Cash is read before the sale, so the difference is the gain. For example, 500 before and
        // 620 after shows "+120 coins".
        long cash = GameContext.instance().userInfo.cash;
        // The null check short-circuits, so sellCell never gets null, and held is non-null
        // whenever the label line runs.
        if (letGoOfHeldItem(held != null && BoardManager.instance().sellCell(held))) {
            showAnimatedLabel(GameContext.instance().userInfo.cash - cash, 0, 0, 0, held.getPoint());
        }
    }

    public void storeHeldItem(View sender) {
        Cell held = Cursor.instance().getMovingCell();
        letGoOfHeldItem(held != null && BoardManager.instance().storeCell(held));
    }

    /** After a sale or storing the item leaves the cursor (and the strip lists what is stored); a refusal is told. */
    private boolean letGoOfHeldItem(boolean done) {
        if (!done) {
            // A refusal shows for 3 seconds; the middle argument is not used.
            showInfoMessage(getString(R.string.shell_refused), 0, 3);
            return false;
        }
        // The suggestion and the cursor are cleared first, and then the strip is refreshed so it
        // shows the new stored counts.
        ConfirmModel.instance().removeSuggestion();
        Cursor.instance().setAttachedCell(null);
        refreshMarketTabMode();
        return true;
    }

    public boolean marketTabVisible() {
        return marketTabContainer.getVisibility() == View.VISIBLE;
    }

    public void showAllMarketTabs() {
        marketTabContainer.setVisibility(View.VISIBLE);
        marketTabView.refresh();
    }

    public void refreshMarketTabMode() {
        marketTabView.refresh();
    }

    public boolean isPlacingGroundTile() {
        return placingGroundTile;
    }

    public void setPlacingGroundTile(boolean placing) {
        placingGroundTile = placing;
    }

    public boolean isPlacingWallItems() {
        return placingWallItems;
    }

    public void setPlacingWallItems(boolean placing) {
        placingWallItems = placing;
    }

    /** A hint over the board for some seconds. */
    public void showInfoMessage(String message, int unused, int seconds) {
        infoLabel.setText(message);
        infoLabel.setVisibility(View.VISIBLE);
        // Cancelling before posting restarts the timer, so the newest message stays up for its
        // full time. For example, 3 seconds becomes 3000 ms; the long literal keeps the product in
        // long.
        infoLabel.removeCallbacks(hideInfo);
        infoLabel.postDelayed(hideInfo, seconds * 1000L);
    }

    @Override
    public void showAnimatedLabel(long cash, long favor, long experience, long karma, Vertex position) {
        // Karma is dropped. Only cash, favor and experience are passed on, each followed by its
        // drawable id.
        showAnimatedLabel(java.util.Arrays.asList(cash, (long) R.drawable.coins_small, favor, (long) R.drawable.gem_small,
                experience, (long) R.drawable.exp_small), position);
    }

    /** Shows the gains of an action, e.g. "+20 coins -5 gem", for two seconds, and the new HUD. */
    @Override
    public void showAnimatedLabel(List<Long> amountsAndDrawableIds, Vertex position) {
        StringBuilder text = new StringBuilder();
        // Reads the list as amount and drawable pairs; the i + 1 bound skips a trailing unpaired
        // amount. For example, [20, coins_small, -5, gem_small, 0, exp_small] gives "+20 coins -5
        // gem".
        for (int i = 0; i + 1 < amountsAndDrawableIds.size(); i += 2) {
            long amount = amountsAndDrawableIds.get(i);
            // Zero amounts leave no text.
            if (amount != 0) {
                String name;
                try {
                    // The name is the drawable's resource entry name with "_small" removed. An
                    // unknown id gives an empty name, and the amount still shows.
                    name = getResources().getResourceEntryName(amountsAndDrawableIds.get(i + 1).intValue()).replace("_small", "");
                } catch (Resources.NotFoundException e) {
                    name = "";
                }
                // A space goes only between entries. Positive amounts get a "+", and negative ones
                // already carry their own sign.
                text.append(text.length() > 0 ? " " : "").append(amount > 0 ? "+" : "").append(amount).append(' ').append(name);
            }
        }
        // The HUD is refreshed even when every amount is zero and no label shows.
        refresh();
        if (text.length() == 0) {
            return;
        }
        animatedLabel.setText(text);
        animatedLabel.setVisibility(View.VISIBLE);
        animatedLabel.removeCallbacks(hideAnimatedLabel);
        // Removing the old callback first gives each new label its own full 2000 ms.
        animatedLabel.postDelayed(hideAnimatedLabel, 2000);
    }

    public void updateWateringLabel() {
        refresh();
    }

    public void updateKarmaBar() {
        refresh();
    }

    public void setArrowHidden(boolean hidden) {
        arrow.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setUpArrowHidden(boolean hidden) {
        upArrow.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /** Back to the player's own restaurant. */
    public void gotoMyFarm(Object sender) {
        GameContext gameContext = GameContext.instance();
        // The neighbour's scene is cleared and dropped before the home board is rebuilt, so only
        // one scene remains.
        if (gameContext.foreignBoard != null) {
            gameContext.foreignBoard.clearScene();
            gameContext.foreignBoard = null;
        }
        gameContext.setBoardType(CurrentBoardType.Home);
        gameContext.board.reconstructScene();
        // width / 240 is half of width / 120, the number of grid squares Cursor uses. For example,
        // a width of 1200 gives 10 squares, so the center is at 5.
        DriveEngine.currentScene.camera.center.x = gameContext.board.width / 240f; // as at login (GameController.boardFromData)
        DriveEngine.currentScene.camera.center.z = gameContext.board.height / 240f;
        setDisplayState(GameDisplayState.Home);
        refresh();
    }

    /** The Home button shows while a neighbour's restaurant is shown. */
    @Override
    public void setDisplayState(GameDisplayState state) {
        super.setDisplayState(state);
        // Shown only for GameDisplayState.Foreign; every other state hides it.
        homeButton.setVisibility(state == GameDisplayState.Foreign ? View.VISIBLE : View.GONE);
    }

    /** Visits a neighbour's restaurant. */
    public void gotoFriendsBoard(String profileId) {
        ViewUtil.setProcessing(true);
        StormApi.instance().visitNeighbor(profileId, data -> {
            // The processing state ends whether or not the visit worked.
            ViewUtil.setProcessing(false);
            GameContext gameContext = GameContext.instance();
            // On failure, or when no board comes back, the current board stays on screen
            // unchanged.
            if (data.getBoolean("success") && data.getDictionary("board") != null) {
                gameContext.currentBoard().clearScene();
                GameController.instance().clearAvatars();
                // boardFromData also centers the camera. The home board stays in
                // gameContext.board, so gotoMyFarm can rebuild it.
                gameContext.foreignBoard = GameController.instance().boardFromData(data.getDictionary("board"));
                gameContext.setBoardType(CurrentBoardType.Foreign);
                setDisplayState(GameDisplayState.Foreign);
            }
        });
    }

    /** The cash store, from a server action. */
    public void showValuePackView(int packageIndex) {
        // packageIndex is not used; the store opens the same way for every index.
        new CashStoreView(this).show();
    }

    public void startGameApp(String url) {
        startExternalActivity(CallCenter.getGameAppIntent(this, url));
    }

    /** A received gift can be used while the player has it in storage. */
    public boolean canUseGift(int itemId) {
        UserItem userItem = UserItem.loadById(itemId);
        // Usable only when the storage record exists and holds at least one item.
        return userItem != null && userItem.count > 0;
    }

    /** Goes to the board to place the stored gift item. */
    public void useGift(int itemId, String returnPageName) {
        setCurrentItemId(itemId);
        // The item id and MODE_UNSTORE are set before the jump, so the next board tap has them
        // when the page changes.
        setMode(MODE_UNSTORE);
        RootAppBase.jumpToPage(returnPageName, 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    public String defaultGiftPageName() {
        return "MessageCenterActivity";
    }
}
