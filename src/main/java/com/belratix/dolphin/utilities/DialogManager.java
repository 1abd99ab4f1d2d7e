/*
 * Routes dialog work for the app. It builds registered dialog views by simple class name and shows
 * message and redeem dialogs from the app resource dictionaries. It computes top-up offers when
 * cash runs short and dispatches dialog action strings to navigation, purchase and social screens.
 * A single lazily created instance holds the class registry and an optional delegate;
 * registerClass writes into that instance, so a class must be registered before getView can build
 * it. Screen parameters are passed by storing keyed values through CallCenter before jumping to
 * the named page, so those set calls come before the jump.
 */
package com.belratix.dolphin.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.view.CrateResultView;
import com.belratix.dolphin.view.RedeemDialogView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DialogManager implements MessageDialogView.MessageDialogDelegate {

    /**
     * Lets an outside handler claim action strings first; returning true stops the built-in
     * dispatch in handleAction.
     */
    public interface Delegate {
        public boolean handleAction(String actionString);
    }
    protected Delegate delegate;
    /**
     * Maps the last dot-separated segment of a dialog class's full name to the class; filled by
     * registerClass, read by getClassForKey.
     */
    private HashMap<String, Class<? extends DialogView>> registeredClasses = new HashMap<String, Class<? extends DialogView>>();

    /**
     * When buyItemDelegate is set, buyItem hands the purchase to it instead of to a market
     * activity instance.
     */
    public static interface DialogBuyItemDelegate {
        public void buyItemDirect(int itemId);
    }

    private static DialogManager instance;
    public static DialogManager instance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    protected DialogManager() {}

    public static void registerClass(Class<? extends DialogView> dialogClass) {
        // Only dots split the name, e.g. com.belratix.dolphin.view.RedeemDialogView registers
        // under RedeemDialogView, while a nested class keeps its Outer$Inner form.
        String[] parts = dialogClass.getName().split("\\.");
        Log.d("Storm8", "register dialog " + parts[parts.length - 1]);
        // A second class with the same simple name replaces the first.
        instance().registeredClasses.put(parts[parts.length - 1], dialogClass);
    }

    public Class<? extends DialogView> getClassForKey(String key) {
        return registeredClasses.get(key);
    }

    public DialogBuyItemDelegate buyItemDelegate;

    /**
     * Returns the player to their own board first when the current board is foreign, then passes
     * the item to the delegate or to a market activity.
     */
    public void buyItem(int itemId) {
        GameContext context = GameContext.instance();
        if (context.isCurrentBoardForeign()) {
            CallCenter.getGameActivity().gotoMyFarm(null);
        }
        if (buyItemDelegate != null) {
            buyItemDelegate.buyItemDirect(itemId);
        } else {
            // The activity instance is obtained just for this purchase and released after
            // buyItemDirect.
            MarketActivityBase activity = (MarketActivity)S8ActivityBase.instance(MarketActivity.class);
            activity.buyItemDirect(itemId);
            S8ActivityBase.releaseInstance(activity);
        }
    }

    /**
     * Builds the class registered under args' dialogType through its one-argument Context
     * constructor and initialises it with the same args. An unknown type gives null, and so does
     * any exception from getConstructor, construction or init, which is logged.
     */
    public DialogView getView(Context context, StormHashMap args) {
        Class viewClass = getClassForKey(args.getString("dialogType"));
        try {
            if (viewClass != null) {
                Constructor constructor = viewClass.getConstructor(Context.class);
                if (constructor != null) {
                    DialogView ret = (DialogView) constructor.newInstance(context);
                    ret.init(args);
                    return ret;
                }
            }
        } catch (Exception e) {
            Log.d("Storm8", "creating dialog \"" + args.getString("dialogType") + "\" error.");
        }

        return null;
    }

    /**
     * The delegate is asked first, then the action's prefix is tested in the order below, so the
     * first matching branch wins. Returns true for every recognised prefix, even when a branch
     * does nothing, and false only for unrecognised strings. A non-numeric id makes
     * Integer.valueOf throw NumberFormatException out of this method.
     */
    @Override
    public boolean handleAction(Context context, String actionString) {
        if (delegate != null && delegate.handleAction(actionString)) {
            return true;
        }
        if (actionString.startsWith("navigateToViewController:")) {
            // 25 is the length of navigateToViewController:, so the rest is the page name, e.g.
            // navigateToViewController:Foo jumps to Foo.
            String controllerName = actionString.substring(25);
            RootAppBase.jumpToPage(controllerName, R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideOutSound);
        } else if (actionString.startsWith("StormApi:buyItem:")) {
            GameContext gc = GameContext.instance();
            if (gc.isCurrentBoardForeign()) {
                CallCenter.getGameActivity().gotoMyFarm(null);
            }
            // 17 skips StormApi:buyItem:; an id of 0 buys nothing.
            int itemId = Integer.valueOf(actionString.substring(17));
            if (itemId != 0) {
                MarketActivityBase.buyItem(itemId);
            }
        } else if (actionString.startsWith("StormApi:buyCrate:")) {
            // 18 skips StormApi:buyCrate:; an id of 0 is ignored.
            int crateId = Integer.valueOf(actionString.substring(18));
            if (crateId != 0) {
                MarketActivityBase.buyCrate(crateId);
            }
        } else if (actionString.startsWith("showOffers")) {
            MarketActivityBase.goToFPStore(null);
        } else if (actionString.startsWith("goToUrl:")) {
            // 8 skips goToUrl:; a failure to start a viewer is only logged and the action still
            // counts as handled.
            String url = actionString.substring(8);
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Log.d("Storm8", "loading URL=" + url + " error", e);
            }
        } else if (actionString.startsWith("StormApi:buyCash:")) {
            // Same 17-character cut as buyItem; the count is passed on even when 0.
            int cashCount = Integer.valueOf(actionString.substring(17));
            MarketActivityBase.buyCash(cashCount);
        } else if (actionString.startsWith("navigateToMainMenuController")) {
            RootAppBase.jumpToPage("MainMenuController", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
        } else if (actionString.startsWith("buyAllParts:")) {
            // Splitting on colons makes parts[1] the id, e.g. buyAllParts:42 gives 42. Parts are
            // bought only when that id loads an item.
            String[] parts = actionString.split(":");
            if (parts.length > 1) {
                int itemId = Integer.valueOf(parts[1]);
                ItemBase item = ItemBase.loadById(itemId);
                if (item != null) {
                    ConstructableActivity.buyAllParts(itemId);
                }
            }
        } else if (actionString.startsWith("showMarket:") || actionString.startsWith("buyAnimal:showMarket:")) {
            GameContext gc = GameContext.instance();
            if (gc.isCurrentBoardForeign()) {
                CallCenter.getGameActivity().gotoMyFarm(null);
            }
            boolean buyAnimal = false;
            if (actionString.startsWith("buyAnimal:")) {
                buyAnimal = true;
                // Dropping buyAnimal: (10 characters) leaves a string starting with showMarket:,
                // so both forms share the 11-character cut below.
                actionString = actionString.substring(10);
            }
            String dataString = actionString.substring(11);
            // Fields are category, subcategory, then an optional type letter and id. For example,
            // showMarket:3,1,i,57 sets category 3 and subcategory 1 and targets item 57; a missing
            // subcategory stays 0.
            String[] parts = dataString.split(",");
            int inventory_category = 0;
            int inventory_subcategory = 0;
            if (parts.length > 0) {
                inventory_category = Integer.valueOf(parts[0]);
            }
            if (parts.length > 1) {
                inventory_subcategory = Integer.valueOf(parts[1]);
            }
            // The breeding redirect needs at least four fields with type i. A null cell, type r or
            // any other case falls through to the market.
            if (buyAnimal) {
                if (parts.length > 3) {
                    String type = parts[2];
                    if (type.equals("i")) {
                        int itemId = Integer.valueOf(parts[3]);
                        CellBase cell = gc.board.firstCellWithItemId(itemId);
                        // A full pen sends the player to breeding instead of the market
                        if (cell != null && cell.hasMaxAnimals()) {
                            CallCenter.set("BreedingActivity", "animalToBreed", itemId);
                            RootAppBase.jumpToPage("BreedingActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
                            return true;
                        }
                    }
                }
            }
            ArrayList<Object> args = null;
            // Category and subcategory are always stored under the MarketActivity key.
            // onCreateCallback is stored only when four or more fields are present.
            CallCenter.set("MarketActivity", "currentCategory", inventory_category);
            CallCenter.set("MarketActivity", "currentSubcategory", inventory_subcategory);
            if (parts.length > 3) {
                String type = parts[2];
                args = new ArrayList<Object>();
                // Type r stores goToPageForItemRewardType and type i stores goToPageForItemId,
                // each followed by an int-typed argument pair. Any other type stores an empty
                // list.
                if (type.equals("r")) {
                    int rewardItemType = Integer.valueOf(parts[3]);
                    args.add("goToPageForItemRewardType");
                    args.add(new Pair(Integer.TYPE, rewardItemType));
                } else if (type.equals("i")) {
                    int itemId = Integer.valueOf(parts[3]);
                    args.add("goToPageForItemId");
                    args.add(new Pair(Integer.TYPE, itemId));
                }
                CallCenter.set("MarketActivity", "onCreateCallback", args);
            }
            RootAppBase.jumpToPage("MarketActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
        } else if (actionString.startsWith("setPlowMode")) {
            GameContext gc = GameContext.instance();
            if (gc.isCurrentBoardForeign()) {
                CallCenter.getGameActivity().gotoMyFarm(null);
            }
            // The page jump comes before plow mode is switched on in the game activity.
            RootAppBase.jumpToPage("GameViewController", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            CallCenter.getGameActivity().setPlowMode(null);
        } else if (actionString.startsWith("visitNeighbor")) {
            CallCenter.set("SocialActivity", "currentSection", "neighborList");
            RootAppBase.jumpToPage("SocialActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
        } else if (actionString.startsWith("visitCommunity")) {
            CallCenter.set("SocialActivity", "currentSection", "karmaBoard");
            RootAppBase.jumpToPage("SocialActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
        } else if (actionString.startsWith("sendGift:")) {
            GameContext gc = GameContext.instance();
            // With no group members the invite page is opened, but execution continues and jumps
            // again to a gift page below.
            if (gc.groupMembers == null || gc.groupMembers.size() == 0) {
                CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
                RootAppBase.jumpToPage("SocialActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            }
            int giftId = 0;
            // An empty id after sendGift: (9 characters) means 0, which opens the general gift
            // page; a non-zero id opens the recipient page for that item.
            String idString = actionString.substring(9).trim();
            if (idString.length() != 0) {
                giftId = Integer.valueOf(idString);
            }
            String gotoPageName = null;
            if (giftId == 0) {
                CallCenter.set("GiftActivity", "onBackEnterAnimation", R.anim.flip_show);
                CallCenter.set("GiftActivity", "onClosePageName", "GameActivity");
                CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_up);
                CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_down);
                gotoPageName = "GiftActivity";
            } else {
                CallCenter.set("GiftRecipientActivity", "itemId", giftId);
                CallCenter.set("GiftRecipientActivity", "onClosePageName", "GameActivity");
                CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", R.anim.slide_up);
                CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", R.anim.slide_down);
                gotoPageName = "GiftRecipientActivity";
            }
            RootAppBase.jumpToPage(gotoPageName, R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
        } else if (actionString.startsWith("requestItem:")) {
            GameContext gc = GameContext.instance();
            if (gc.groupMembers == null || gc.groupMembers.size() == 0) {
                CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
                RootAppBase.jumpToPage("SocialActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
            }
            // 12 skips requestItem:. The id and the return-page settings are stored before the
            // jump to the request page.
            int itemId = Integer.valueOf(actionString.substring(12));
            String gotoPageName = null;
            CallCenter.set("PartRequestActivity", "itemId", itemId);
            CallCenter.set("PartRequestActivity", "onClosePageName","GameActivity");
            CallCenter.set("PartRequestActivity", "onCloseEnterAnimation",R.anim.slide_up);
            CallCenter.set("PartRequestActivity", "onCloseExitAnimation",R.anim.slide_down);
            gotoPageName = "PartRequestActivity";
            RootAppBase.jumpToPage(gotoPageName, R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
        } else if (actionString.startsWith("spendCash:")) {
            // Expects userQuestId:questRewardId:cash, e.g. spendCash:5:2:30; fewer than three
            // fields do nothing but still count as handled.
            String[] parts = actionString.substring(10).split(":");
            if (parts.length > 2) {
                int userQuestId = Integer.valueOf(parts[0]);
                int questRewardId = Integer.valueOf(parts[1]);
                int cash = Integer.valueOf(parts[2]);
                QuestManager.instance().spendCash(userQuestId, questRewardId, cash);
            }
        } else if (actionString.startsWith("navigateToValuePack:")) {
            // 20 skips navigateToValuePack:, leaving the pack index.
            String packageIndexString = actionString.substring(20);
            int packageIndex = Integer.valueOf(packageIndexString);
            CallCenter.getGameActivity().showValuePackView(packageIndex);
        } else if (actionString.startsWith("showExpansionDialog")) {
            GameContext gc = GameContext.instance();
            if (gc.isCurrentBoardForeign()) {
                CallCenter.getGameActivity().gotoMyFarm(null);
            }
            RootAppBase.jumpToPage("GameActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            ConfigManager configManager = ConfigManager.instance();
            // With block expansion on, an unfinished expansion is completed rather than starting a
            // new one; with it off, expand is called.
            if (configManager.boolValue("USE_BLOCK_EXPANSION")) {
                if (gc.board.incompleteUserExpansion() != null) {
                    OnBoardExpansion.instance().complete();
                } else {
                    OnBoardExpansion.instance().expand();
                }
            } else {
                OnBoardExpansion.instance().expand();
            }
        } else if (actionString.startsWith("inviteNeighbor")) {
            CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
            RootAppBase.jumpToPage("SocialActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
        } else {
            Log.d("Storm8", String.format(Locale.ENGLISH, "Unrecognized dialog action: %s", actionString));
            return false;
        }
        return true;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Follows key, then the appResources entry, then dialogMessageDictionary, returning false at
     * the first missing step or an empty message map. dialogInsufficientNeighbors always uses a
     * plain message dialog. Other keys use a redeem overlay when dialogType is RedeemDialogView.
     */
    public boolean showDialog(Context context, String key) {
        if (key == null || key.length() == 0) {
            return false;
        }

        StormHashMap appResources = GameContext.instance().appResources;
        if (appResources == null) {
            return false;
        }

        StormHashMap map = appResources.getDictionary(key);
        if (map == null) {
            return false;
        }

        StormHashMap messageMap = map.getDictionary("dialogMessageDictionary");
        if (messageMap == null || messageMap.isEmpty()) {
            return false;
        }

        if (key.equals("dialogInsufficientNeighbors")) {
            MessageDialogView.getView(context, messageMap).show();
        } else {
            if ("RedeemDialogView".equals(messageMap.getString("dialogType"))) {
                ViewUtil.showOverlay(RedeemDialogView.getView(context, messageMap));
            } else {
                MessageDialogView dialogView = MessageDialogView.getView(context, messageMap);
                dialogView.show();
            }
        }
        return true;
    }

    /**
     * Cash needed is item cost minus current cash, both cast to int, e.g. cost 150 and cash 40
     * give 110; an unknown item returns false.
     */
    public boolean showInsufficientCashDialog(Context context, int itemId) {
        ItemBase item = ItemBase.loadById(itemId);
        if (item == null) {
            return false;
        }

        GameContext gc = GameContext.instance();
        int cashNeeded = (int)item.cost - (int)gc.userInfo.cash;
        return showInsufficientCashDialogWithCashNeeded(context, cashNeeded);
    }

    /**
     * Offer fields go into the object returned by messageMap.clone(), not into messageMap itself.
     * Returns false when the resource entry is missing or when either per-bundle value is not
     * positive.
     */
    public boolean showInsufficientCashDialogWithCashNeeded(Context context, int cashNeeded) {
        GameContext gc = GameContext.instance();
        StormHashMap appResources = gc.appResources;
        StormHashMap map = appResources.getDictionary("dialogInsufficientCash");
        if (map == null) { return false; }
        StormHashMap messageMap = map.getDictionary("dialogMessageDictionary");
        if (messageMap != null) {
            StormHashMap copy = (StormHashMap)messageMap.clone();
            int cashPerBundle = messageMap.getInt("cashPerFavorsBundle");
            if (cashPerBundle > 0) {
                // Ceiling division: 250 needed at 100 per bundle gives (249/100)+1 = 3 bundles. A
                // need of 0 still gives 1 bundle, since -1/100 truncates to 0.
                int bundleCount = ((cashNeeded - 1) / cashPerBundle) + 1;
                int fpPerBundle = messageMap.getInt("favorsPerBundle");
                if (fpPerBundle > 0) {
                    int fpToBuy = bundleCount * fpPerBundle;
                    // Above the suggestion cap the count is rounded down to whole bundles, e.g.
                    // cap 25 with 10 per bundle gives 2 bundles and 20 favors.
                    if (fpToBuy > gc.appConstants.maxFpSuggestion) {
                        fpToBuy = gc.appConstants.maxFpSuggestion;
                        bundleCount = fpToBuy / fpPerBundle;
                        fpToBuy = bundleCount * fpPerBundle;
                    }
                    // The title shows the coins the bundles buy, labelled Cash or Coins by
                    // RPG_STORY. The action uses the StormApi:buyCash: form that handleAction
                    // parses.
                    String amount = StringUtil.stringWithAmount(cashPerBundle * bundleCount);
                    String title;
                    if (RootAppBase.RPG_STORY()) {
                        title = amount + " Cash";
                    } else {
                        title = amount + " Coins";
                    }

                    copy.put("offerTitle", title);
                    copy.put("offerDescription", StringUtil.stringWithAmount(fpToBuy) + " " + context.getResources().getString(R.string.favor_points));
                    copy.put("action", "StormApi:buyCash:" + fpToBuy);
                    ViewUtil.showOverlay(RedeemDialogView.getView(context, copy));

                    return true;
                }
            }
        }
        return false;

    }

    public boolean showDialog(Context context,StormHashMap args, DialogView.Delegate delegate) {
        return showDialog(context, false, args, delegate);
    }

    /**
     * With a dialogMessageDictionary, its dialogType picks a redeem view or a crate result view,
     * which gets dismissParent and a sound. Anything else gets a message dialog, which plays the
     * sound only for successType energyRefill. This branch always returns true. Without one, it
     * falls back to the resource key in dialogMessageResourceKey.
     */
    public boolean showDialog(Context context,boolean dismissParent, StormHashMap args, DialogView.Delegate delegate) {
        if (args == null) { return false; }
        StormHashMap displayParams = args.getDictionary("dialogMessageDictionary");
        if (displayParams != null) {
            String className = displayParams.getString("dialogType");
            if((RedeemDialogView.class.getSimpleName()).equals(className)){
                RedeemDialogView.getView(context, displayParams).show(delegate);
            }else if((CrateResultView.class.getSimpleName()).equals(className)){
                CrateResultView.getView(context, dismissParent, displayParams).show(delegate);
                AppBase.instance().playSound("fertilize_all");
            }else{
                String dialogType = displayParams.getString("successType");
                if ("energyRefill".equals(dialogType)) {
                    AppBase.instance().playSound("fertilize_all");
                }
                MessageDialogView dialogView = MessageDialogView.getView(context, displayParams);
                dialogView.show(delegate);
            }
            return true;
        } else {
            return showDialog(context,args.getString("dialogMessageResourceKey"));
        }
    }

    /**
     * Shows with no delegate and dismissParent false.
     */
    public boolean showDialog(Context context,StormHashMap args) {
        return showDialog(context, args, null);
    }
    public boolean showDialog(Context context, boolean dismissParent, StormHashMap args) {
        return showDialog(context,dismissParent, args, null);
    }
}
