/*
 * Runs the message center page around a single process-wide MessageSources. The static helpers let
 * other code read message and news counts, or start a fetch, before the page exists. onCreate
 * attaches the list adapter, wires the buttons and finds the promotion bar, then refreshes.
 * onResume and game-data updates refresh as well. Each refresh fetches all sources, and in the
 * completion it resets the unread news count, refreshes the promotion bar, shows or hides the back
 * button and reloads the list. Subclasses can replace getLayout and getViewExtra.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.promotion.view.PromotionBarView;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.controllers.helpers.MessageSources;
import com.belratix.dolphin.view.ReceivedGiftRowView;

public class MessageCenterActivityBase extends S8Activity implements ReceivedGiftRowView.PageSource, PostGameDataUpdateDelegate, Refreshable {
    /**
     * This one instance is shared by every page instance and by the static helpers. It is created
     * on the first call to messageSources().
     */
    private static MessageSources messageSources;
    private ImageButton backButton;
    /**
     * Both fields are used as the animations for the return jump to the main menu. An enter value
     * of 0, the default, also hides the back button.
     */
    public int onBackEnterAnimation;
    public int onBackExitAnimation;
    protected PromotionBarView promotionBarView;
    private MessageCenterActivityAdapter mainViewAdapter;

    public static int unreadGiftNewsCount() {
        return messageSources().unreadGiftNewsCount();
    }

    public static void fetchAll(Runnable completionHandler) {
        messageSources().fetchAll(completionHandler);
    }

    public int newMessagesCount() {
        return messageSources().newMessagesCount();
    }

    public static void unreadNewsCount(MessageSources.NewsCountCallback callback) {
        messageSources().unreadNewsCount(callback);
    }

    /**
     * Every static and instance accessor goes through here, so none of them sees a null
     * MessageSources.
     */
    protected static MessageSources messageSources() {
        if (messageSources == null) {
            messageSources = new MessageSources();
        }
        return messageSources;
    }


    private void reset() {
        refresh();
    }

    public void onCreate() {
        super.onCreate();
        setContentView(getLayout());

        mainViewAdapter = new MessageCenterActivityAdapter(this);
        ((ListView) findViewById(R.id.main_view)).setAdapter(mainViewAdapter);

        backButton = (ImageButton) findViewById(R.id.back_button);
        // The back button is optional in the layout. The close button is assumed to be present.
        if(backButton != null){
              backButton.setOnClickListener(this::goBack);
        }

        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this::dismissed);

        promotionBarView = (PromotionBarView) findViewById(ResourceHelper.getId("promotion_bar_view"));

        reset();
    }

    protected void onResume() {
        super.onResume();
        refresh();
    }

    protected void onPause() {
        super.onPause();
    }

    public void playTapSound() {
        AppBase.instance().playTapSound();
    }

    public void dismissed(View sender) {
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    public void onBackPressed() {
        goBack(null);
    }


    public int getLayout() {
        return R.layout.message_center_activity;
    }

    public void goBack(View sender) {
        // Passes 0 for the sound argument and uses whatever return animations were stored in the
        // fields.
        RootAppBase.jumpToPage("MainMenuActivity", onBackEnterAnimation, onBackExitAnimation, 0);
    }

    @Override
    public String pageNameToReturn(View sender, ReceivedGiftRowView.ActionType receivedGiftAction) {
        if (receivedGiftAction == ReceivedGiftRowView.ActionType.Use) {
            if (RootAppBase.RESTAURANT_STORY() ||
                    RootAppBase.BAKERY_STORY() ||
                    RootAppBase.TREASURE_STORY() ||
                    RootAppBase.NIGHTCLUB_STORY() ||
                    RootAppBase.FASHION_STORY()) {
                return "MessageCenterActivity";
            } else {
                return "GameActivity";
            }
        } else {
            return "MessageCenterActivity";
        }
    }

    @Override
    public void refresh() {
        // The view updates run only in the fetch's completion handler, after all sources have been
        // fetched.
        fetchAll(this::updateWithReceivedNewsCount);
    }

    private void updateWithReceivedNewsCount() {
        // The unread news count is reset once this page has fetched and is about to display the
        // messages.
        messageSources().resetUnreadNewsCount();

        if (promotionBarView != null) {
            promotionBarView.location = "MessageCenterViewController";
            promotionBarView.refresh();
        }
        if (backButton != null) {
            // An enter animation of 0 hides the button with INVISIBLE, which keeps its space in
            // the layout.
            if (onBackEnterAnimation == 0) backButton.setVisibility(View.INVISIBLE);
            else backButton.setVisibility(View.VISIBLE);
        }

        if (mainViewAdapter != null) {
            mainViewAdapter.reloadData();
        }
    }

    @Override
    public void gameDataDidUpdate(String notificationName) {
        refresh();
    }

    public static boolean hasNewMessages() {
        return messageSources().hasNewMessages();
    }

    /**
     * Returns null by default. The adapter uses this for sections 4 to 6, so a subclass that shows
     * those sections must override it.
     */
    public View getViewExtra(int section, int row, View convertView, ViewGroup parent, MessageSources messageSources) {
        return null;
    }
}
