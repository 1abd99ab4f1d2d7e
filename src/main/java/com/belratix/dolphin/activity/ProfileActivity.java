/*
 * Shows a player profile as a set of tabs (comments, newsfeed, profile details, achievements and,
 * in RPG builds, equipment) whose views are swapped in and out of one container. Each load method
 * builds a fresh tab view, highlights its tab button, deallocates the previous view and keeps the
 * new one as currentXibView, which refresh forwards to and onDestroy releases. reset picks the
 * starting tab and close behaviour, and setProfileId calls it so the tabs rebuild for a new
 * profile. Comment, gift and avatar actions start work through StormApi or GiftReceiver, and their
 * callbacks clear the processing indicator, show the server dialog and refresh the active view.
 */
package com.belratix.dolphin.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.base.Deallocable;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.GiftReceiver;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ProfileAchievementView;
import com.belratix.dolphin.view.ProfileCommentsView;
import com.belratix.dolphin.view.ProfileNewsFeedView;

public class ProfileActivity extends S8Activity 
{
	protected Button commentsButton;
	protected Button newsfeedButton;
	protected Button profileButton;
	protected Button achievementButton;
	protected ViewGroup xibContainer;

	public static final String COMMENTS = "comments";
	public static final String NEWSFEED = "newsfeed";
	public static final String PROFILE = "profile";
	public static final String ACHIEVEMENT = "achievement";
    /**
     * The tab view now in xibContainer; it is deallocated and replaced by every successful load
     * method.
     */
    protected Refreshable currentXibView;

    /**
     * Holds one of the section constants; loadCommentsView and loadNewsfeedView skip rebuilding
     * when it already names their section, so clearing it forces a rebuild.
     */
    public String  currentSection;

	protected TextView nameHeaderLabel;

	public String profileId;

	/**
	 * Chosen in reset from profileId and used by dismissed when returning to the game screen.
	 */
	public int onCloseExitAnimation;

	protected ImageButton backButton;

	@Override
	protected void onCreate()
	{
		// The views must be looked up before reset runs, because reset uses backButton and
		// xibContainer.
		super.onCreate();
		setContentView(R.layout.profile_activity);

		nameHeaderLabel = (TextView) findViewById(R.id.profile_title);
		xibContainer = (ViewGroup) findViewById(R.id.xib_container);

		backButton = (ImageButton) findViewById(R.id.back_button);

		commentsButton = (Button)findViewById(R.id.karma_board_button);
		newsfeedButton = (Button)findViewById(R.id.my_neighbors_button);
		profileButton = (Button)findViewById(R.id.invite_friends_button);
		achievementButton = (Button)findViewById(R.id.achievement_button);

		// The header comes from the local user info in GameContext, and only a non-empty name
		// replaces the layout's title text.
		final UserInfo userInfo = GameContext.instance().userInfo;
		if (userInfo != null && userInfo.name != null && !userInfo.name.isEmpty())
		{
			((TextView) findViewById(R.id.profile_title)).setText(userInfo.name);
		}

		reset();
	}

	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    // The current view is deallocated before its container is emptied and dropped.
	    deallocCurrentView();
	    if (xibContainer != null)
	    {
	        xibContainer.removeAllViews();
	        xibContainer = null;
	    }
	}

    private void deallocCurrentView()
    {
        // Tab views that do not implement Deallocable are only dropped.
        if (currentXibView instanceof Deallocable)
        {
            ((Deallocable)currentXibView).dealloc();
        }
        currentXibView = null;
    }

    public void setProfileId(String profileId)
	{
		this.profileId = profileId;
		// Tab views are built with the old profileId, so reset() reloads a tab. The section is
		// cleared so loadCommentsView rebuilds even when comments is already the current section.
		currentSection = "";
		reset();
	}

	public String profileId()
	{
		return profileId;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each return to the activity re-reads the user name and refreshes only the active tab,
		// not the whole container.
		refresh();
	}

	@Override
	public void refresh()
	{
		final UserInfo userInfo = GameContext.instance().userInfo;
		if (userInfo != null && userInfo.name != null && !userInfo.name.isEmpty())
		{
			nameHeaderLabel.setText(userInfo.name);
		}
        if (currentXibView != null)
        {
            currentXibView.refresh();
        }
	}

	@Override
	public void onBackPressed()
	{
		// A back press that ViewUtil handles (true) stops here, so the main menu is opened only
		// when nothing else took the event.
		if (ViewUtil.handleBackPressed())
		{
			return;
		}
        goBack(null);
	}

	private static void didReceiveAcceptGiftDelegate(StormHashMap response, Refreshable target)
	{
		ViewUtil.setProcessing(false);
		// Dialogs go to whichever activity is on screen when the reply arrives, which may not be
		// this one.
		final S8Activity xibController = (S8Activity) AppBase.instance().currentActivity();

		DialogManager.instance().showDialog(xibController, response);

		// The sender's account id is stored as the GiftActivity recipient, together with the page
		// name and the animations to use when that activity closes.
		CallCenter.set("GiftActivity","recipientAccountId",response.getInt("senderAccountId"));
		CallCenter.set("GiftActivity","onClosePageName","ProfileActivity");
		CallCenter.set("GiftActivity","onCloseEnterAnimation",R.anim.slide_right);
	    CallCenter.set("GiftActivity","onCloseExitAnimation",R.anim.slide_in_to_right);

		if (null != target)
		{
			target.refresh();
		}
	}

	private static void didReceiveIgnoreGiftDelegate(StormHashMap response, Refreshable target)
	{
		ViewUtil.setProcessing(false);
		final S8Activity xibController = (S8Activity) AppBase.instance().currentActivity();
		DialogManager.instance().showDialog(xibController, response);

		// Only a newsfeed tab is refreshed; the instanceof check also rejects a null target.
		if (target != null && target instanceof ProfileNewsFeedView)
		{
			target.refresh();
		}

	}

	public static void setAvatar(Context activity, String avatarString)
	{
		// Records the avatar change as a timestamped change event and updates the cached user info
		// straight away, without waiting for a server reply.
		final GameContextBase gameContext = GameContext.instance();

		// Add the change event to the current list.
		ChangeEvent.SetAvatar event = new ChangeEvent.SetAvatar();
		event.time = gameContext.now();
		event.avatar= avatarString;

		gameContext.addChangeEvent(event);

		// Update our local copy of the user info.
		gameContext.userInfo.avatar = avatarString;

		// For a ProfileActivity only its active tab is refreshed; any other Refreshable activity
		// refreshes as a whole.
		if (activity instanceof ProfileActivity)
		{
		    ((ProfileActivity) activity).currentXibView.refresh();
		}
		else if (activity instanceof Refreshable)
		{
		    ((Refreshable)activity).refresh();
		}
		GameController.instance().updatePlayerAvatar();

	}


	public void goBack(View sender)
	{
	    // Clearing the section means the next load of comments or newsfeed builds a new view
	    // instead of returning early.
	    if (currentSection != null)
	    {
	        currentSection = "";
	    }

	    transitToActivity(CallCenter.getActivityIntent(this, "MainMenuActivity"), R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound); 
	}

	public void dismissed(View sender)
	{
	    RootAppBase.jumpToPage("GameActivity", 0, onCloseExitAnimation, AppBase.menuSlideInSound);
	}

	public void acceptGift(String giftId)
	{
		staticAcceptGift(giftId, currentXibView);
	}

	/**
	 * Accepts the gift through GiftReceiver with no server call here, then refreshes the current
	 * activity if it is a profile or message center.
	 */
	public static void staticAcceptGift(String giftId, Refreshable target)
	{
		GiftReceiver.instance().acceptGift(giftId);
		S8ActivityBase activity = (S8Activity)AppBase.instance().currentActivity();
		if (activity instanceof ProfileActivity)
		{
		    activity.refresh();
		}
		else if (activity instanceof MessageCenterActivity)
		{
		    activity.refresh();
		}

		// Counts the gift before asking UserAchievement whether the rank should rise.
		GameContext.instance().userInfo.totalCollectedGifts++;
		UserAchievement.increaseRankIfNeeded(40, true, true);

		// The current activity is read again for the GiftActivity check.
		S8ActivityBase currentActivity = AppBase.instance().currentActivity();
		if (currentActivity instanceof GiftActivity)
		{
		    currentActivity.refresh();
		}

	}


	public void ignoreGift(String giftId)
	{
		staticIgnoreGift(giftId,currentXibView);
	}

	public static void staticIgnoreGift(String giftId, Refreshable target)
	{
            // The callback clears the processing flag and shows the server's dialog.
            // The reply carries no gift list: the ignored gift leaves the local one, where unsaved accepts stay.
            StormApi.instance().ignoreGift(giftId, (hashMap) -> { 
					if (hashMap.getBoolean("success")) {
						GiftReceiver.instance().ignoreGift(giftId);
						AppBase.instance().currentActivity().refresh();
					}
					didReceiveIgnoreGiftDelegate(hashMap, target); });
		// The flag is set once the request is issued and cleared in didReceiveIgnoreGiftDelegate,
		// whether or not the reply reports success.
		ViewUtil.setProcessing(true);
	}


	public void reset()
	{
		if (achievementButton != null)
		{
			// INVISIBLE keeps the achievement button's space in the layout, so the other tabs stay
			// where they are.
			if (Achievement.isEnabled())
			{
				achievementButton.setVisibility(View.VISIBLE);
			}
			else
			{
				achievementButton.setVisibility(View.INVISIBLE);
			}
		}
		// Only the "me" profile shows the back button; any other id, including null, hides it and
		// closes with the slide-in-to-right animation.
		if ("me".equals(profileId))
		{
		    backButton.setVisibility(View.VISIBLE);
		    onCloseExitAnimation = R.anim.slide_left;
		}
		else
		{
		    backButton.setVisibility(View.INVISIBLE);
            onCloseExitAnimation = R.anim.slide_in_to_right;
		}
	    // RPG story builds always open on profile details. Otherwise a missing or empty user name
	    // also opens details, for example name "" goes to loadProfileView, while a name such as
	    // "Ann" opens comments.
	    if (RootAppBase.RPG_STORY())
	    {
	        loadProfileView(null);
	    }
	    else
    	{
    		final UserInfo userInfo = GameContext.instance().userInfo;
    		if (userInfo == null || userInfo.name == null || userInfo.name.isEmpty())
    		{
    		    loadProfileView(null);
    		}
    		else
    		{
    		    loadCommentsView(null);
    		}
        }
	}

	public void loadProfileView(View sender)
	{
	    View profileDetailsView;
	    
	    if (RootAppBase.RPG_STORY())
	    {
	        // Only the player's own profile uses ProfileDetailsView in RPG builds; other profiles
	        // need the RPG-only class.
	        if ("me".equals(profileId)) 
	        {
	            profileDetailsView = new ProfileDetailsView(this, profileId);
	        }
            else 
            {
                // Implementation of ProfileDetailsForeignView is RPG specific, 
                // so we use reflection.
                try {
                    // The class is looked up by name and must have a (Context, String)
                    // constructor; it is called with this activity and the profile id.
                    profileDetailsView = (View)Class.
                            forName("com.belratix.dolphin.rpg.view.ProfileDetailsForeignView").
                            getConstructor(Context.class, String.class).
                            newInstance(this, profileId);
                }
                catch (Exception ex) {
                    Log.e("Storm8", "ProfileActivity: Can not access ProfileDetailsForeignView class.", ex);
                    // On any reflection failure the current tab, section and buttons stay as they
                    // were.
                    return;
                }
            }
	    }
        else 
        {
    	    profileDetailsView = new ProfileDetailsView(this, profileId);
        }
	    
		// Unlike comments and newsfeed, there is no same-section check, so each call builds a new
		// details view.
		currentSection = PROFILE;
		xibContainer.removeAllViews();
		xibContainer.addView(profileDetailsView);
		S8Bitmap.setBackgroundResource(commentsButton, R.drawable.dialog_tab_profile_comments);
		S8Bitmap.setBackgroundResource(newsfeedButton, ResourceHelper.getDrawable("dialog_tab_newsfeed"));
		S8Bitmap.setBackgroundResource(profileButton, R.drawable.dialog_tab_profile_selected);
		if (achievementButton != null)
		    S8Bitmap.setBackgroundResource(achievementButton, ResourceHelper.getDrawable("dialog_tab_achievements"));

		// The old view is deallocated only after the new one is attached, and the new view must
		// implement Refreshable or the cast throws.
		deallocCurrentView();
		currentXibView = (Refreshable) profileDetailsView;
		currentXibView.refresh();
	}
    
    // Load Equipment View. Only Applicable for RPG Games
    public void loadEquipmentView(View sender)
    {
        View profileEquipmentView;
        // Implementation of ProfileEquipmentView is RPG specific, so we use reflection.
        try {
            // Same reflection rule as the foreign details view: a (Context, String) constructor
            // called with this activity and profileId.
            profileEquipmentView = (View)Class.
                forName("com.belratix.dolphin.rpg.view.ProfileEquipmentView").
                getConstructor(Context.class, String.class).
                newInstance(this, profileId);
        } 
        catch (Exception ex) {
            Log.e("Storm8", "ProfileActivity: Can not access ProfileEquipmentView class.", ex);
            // The failure is logged and the tabs are left unchanged.
            return;
        }
        
        currentSection = NEWSFEED;
        xibContainer.removeAllViews();
        xibContainer.addView(profileEquipmentView);

        S8Bitmap.setBackgroundResource(commentsButton, R.drawable.dialog_tab_profile_comments);
        S8Bitmap.setBackgroundResource(newsfeedButton, ResourceHelper.getDrawable("dialog_tab_newsfeed_selected"));
        S8Bitmap.setBackgroundResource(profileButton, R.drawable.dialog_tab_profile);
        if (achievementButton != null)
            S8Bitmap.setBackgroundResource(achievementButton, ResourceHelper.getDrawable("dialog_tab_achievements"));

        deallocCurrentView();
        currentXibView = (Refreshable) profileEquipmentView;
        currentXibView.refresh();
    }
	
	/**
	 * There is no same-section guard, so tapping the achievement tab again rebuilds its view.
	 */
	public void loadAchievementView(View sender)
	{
	    currentSection = ACHIEVEMENT;
	    ProfileAchievementView profileAchievementView = new ProfileAchievementView(this, profileId);
        xibContainer.removeAllViews();
		xibContainer.addView(profileAchievementView);
		S8Bitmap.setBackgroundResource(commentsButton, R.drawable.dialog_tab_profile_comments);
		S8Bitmap.setBackgroundResource(newsfeedButton, ResourceHelper.getDrawable("dialog_tab_newsfeed"));
		S8Bitmap.setBackgroundResource(profileButton, R.drawable.dialog_tab_profile);
		if (achievementButton != null)
		    S8Bitmap.setBackgroundResource(achievementButton, ResourceHelper.getDrawable("dialog_tab_achievements_selected"));

        deallocCurrentView();
        currentXibView = (Refreshable) profileAchievementView;
        currentXibView.refresh();
	}

	public void loadNewsfeedView(View sender)
	{
	    // A repeated tap on the newsfeed tab keeps the existing view and its state.
	    if (currentSection != null && currentSection.equals(NEWSFEED))
	    {
	        return;    
	    }

	    currentSection = NEWSFEED;

		ProfileNewsFeedView profileNewsFeedView = new ProfileNewsFeedView(this, profileId);
		xibContainer.removeAllViews();
		xibContainer.addView(profileNewsFeedView);
		S8Bitmap.setBackgroundResource(commentsButton, R.drawable.dialog_tab_profile_comments);
		S8Bitmap.setBackgroundResource(newsfeedButton, ResourceHelper.getDrawable("dialog_tab_newsfeed_selected"));
		S8Bitmap.setBackgroundResource(profileButton, R.drawable.dialog_tab_profile);
		if (achievementButton != null)
		    S8Bitmap.setBackgroundResource(achievementButton, ResourceHelper.getDrawable("dialog_tab_achievements"));

        deallocCurrentView();
        currentXibView = (Refreshable) profileNewsFeedView;
        currentXibView.refresh();
	}

	public void loadCommentsView(View sender)
	{
	    if (currentSection != null && currentSection.equals(COMMENTS))
	    {
	        return;
	    }
	    currentSection = COMMENTS;

		// sanity check if there is user field on profile.
		if (GameContext.instance().userInfo == null)
		{
			return;
		}

		ProfileCommentsView profileCommentsView = new ProfileCommentsView(this, profileId);
		xibContainer.removeAllViews();
		xibContainer.addView(profileCommentsView);
		S8Bitmap.setBackgroundResource(commentsButton, R.drawable.dialog_tab_profile_comments_selected);
		S8Bitmap.setBackgroundResource(newsfeedButton, ResourceHelper.getDrawable("dialog_tab_newsfeed"));
		S8Bitmap.setBackgroundResource(profileButton, R.drawable.dialog_tab_profile);
		if (achievementButton != null)
		    S8Bitmap.setBackgroundResource(achievementButton, ResourceHelper.getDrawable("dialog_tab_achievements"));

		deallocCurrentView();
		currentXibView = (Refreshable)profileCommentsView;
		currentXibView.refresh();
	}

	public void postComment(String userId,String message)
	{
		ViewUtil.setProcessing(true);

		// The reply is delivered to postCommentCallResult, which clears the processing indicator
		// that was set just above.
		StormApi.instance().postComment(userId, message, this::postCommentCallResult);
	}

	void postCommentCallResult(StormHashMap result)
	{
		ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(this, result);
		// The user may have switched tabs while the request was running, so the comment list
		// reloads only if the comments tab is still shown.
		if (currentXibView instanceof ProfileCommentsView)
		{
			((ProfileCommentsView)currentXibView).hardRefresh();
		}
	}

	public void deleteComment(String commentId)
	{
		ViewUtil.setProcessing(true);
		StormApi.instance().deleteComment(commentId, this::deleteCommentCallResult);
	}

	void deleteCommentCallResult(StormHashMap result)
	{
		// Unlike posting, a delete shows no dialog; it only clears the indicator and reloads the
		// comments tab if it is still shown.
		ViewUtil.setProcessing(false);

		if (currentXibView instanceof ProfileCommentsView)
		{
			((ProfileCommentsView)currentXibView).hardRefresh();
		}
	}

	void receiveProcessInviteResponse(StormHashMap response)
	{
		ViewUtil.setProcessing(false);

		DialogManager.instance().showDialog(this, response);

		// Refreshes whichever tab is active after the dialog is shown.
		currentXibView.refresh();
	}

	public void setAvatar(String whichAvatar)
	{
		// Passing this activity makes the static method take its ProfileActivity branch and
		// refresh only the active tab.
		setAvatar(this, whichAvatar);
	}

}
