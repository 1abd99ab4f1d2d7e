/*
 * Hosts the social screen: a container showing one of a karma board, a neighbor list or a friend
 * invite list, plus static entry points for accepting, rejecting and sending neighbor invites.
 * Accepting an invite or inviting by account name first needs both an account name and a user
 * name. When one is missing, the matching dialog opens and the request waits in pendingProfileId
 * or pendingAccountName until dialogDidClose resumes it. Accepts are applied locally as change
 * events that move the invite into groupMembers, while rejects, removals and account invites go to
 * StormApi and their replies clear the processing indicator.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.NSNotificationCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ChangeAccountNameDialogView;
import com.belratix.dolphin.view.ChangeUserNameDialogView;
import com.belratix.dolphin.view.FriendListView;
import com.belratix.dolphin.view.KarmaBoardView;
import com.belratix.dolphin.view.NeighborListView;

import java.util.ArrayList;

public class SocialActivity extends S8Activity implements DialogView.Delegate {

    /**
     * Section keys read by jumpToSection and stored in currentSection. Any other value, null
     * included, opens the karma board.
     */
    public static final String KARMABOARD = "karmaBoard";
    public static final String NEIGHBORLIST = "neighborList";
    public static final String INVITEFRIEND = "inviteFriend";

    protected ViewGroup xibContainer;
    protected Button karmaBoardButton;
    protected Button myNeighborsButton;
    protected Button inviteFriendsButton;
    /**
     * The view currently inside xibContainer for currentSection; refresh() forwards to it.
     */
    protected Refreshable currentView;
    public String currentSection;

    protected View storm8IDView;
    protected TextView storm8IDLabel;
    /**
     * An accept or an account-name invite waiting for the name dialogs to finish. dialogDidClose
     * either sends it or drops it.
     */
    protected String pendingProfileId;
    protected String pendingAccountName;

    /**
     * Mark which name dialog is open, so dialogDidClose can tell whether the closed dialog
     * supplied its name.
     */
    protected boolean isChangingUserName;
    protected boolean isChangingAccountName;

    /**
     * goBack's destination and animations. Being public, a caller can point them at a screen other
     * than the main menu.
     */
    public String onBackPageName = "MainMenuActivity";
    public int onBackEnterAnimation = R.anim.flip_show;
    public int onBackExitAnimation = R.anim.flip_hide;

    /**
     * The accept is applied only when both names are set. Otherwise checkAllNames opens a name
     * dialog and pendingProfileId, set by the instance overload, stays for dialogDidClose. With a
     * null targetView no pending state is kept.
     */
    public static void acceptInvite(SocialActivity targetView, String profileId) {
        if (checkAllNames(targetView)) {
            callAcceptGroupInviteApi(profileId);
            if (targetView != null) {
                targetView.pendingProfileId = null;
            }
        }
    }

    /**
     * The accept is recorded as a ChangeEvent in GameContext stamped with gc.now(), and no request
     * is made here. An empty id does nothing.
     */
    static void callAcceptGroupInviteApi(String profileId) {
        if (!profileId.isEmpty()) {
            GameContextBase gc = GameContext.instance();

            // add local change event
            ChangeEvent.AcceptGroupInvite evt = new ChangeEvent.AcceptGroupInvite();
            evt.time = gc.now();
            evt.profileId = profileId;
            gc.addChangeEvent(evt);

            // Moves the first invite with a matching profileId from groupInvites into
            // groupMembers, creating that list on first use, marks it able to receive a gift and
            // raises groupSize by one. Breaking right after remove keeps the for-each iterator
            // from advancing over a changed list, which could throw
            // ConcurrentModificationException.
            for (StormHashMap invite : (ArrayList<StormHashMap>) (ArrayList) gc.groupInvites) {
                if (invite.getString("profileId").equals(profileId)) {
                    if (gc.groupMembers == null) {
                        gc.groupMembers = new ArrayList<>();
                    }
                    gc.groupMembers.add(invite);
                    gc.groupInvites.remove(invite);
                    invite.put("canSendGift", Boolean.TRUE);
                    gc.userInfo.groupSize++;
                    QuestManager.instance().haveNeighbors();
                    UserAchievement.increaseRankIfNeeded(20, true, true);
                    break;
                }
            }

            // refresh whichever screen shows the invites
            S8Activity activity = (S8Activity) AppBase.instance().currentActivity();
            if (activity instanceof MessageCenterActivity) {
                activity.refresh();
            } else if (activity instanceof SocialActivity) {
                SocialActivity socialActivity = (SocialActivity) activity;
                if (socialActivity.xibContainer != null) {
                    ((Refreshable) socialActivity.xibContainer.getChildAt(0)).refresh();
                }
                socialActivity.refresh();
            }

        }
    }

    static void callInviteWithAccountNameApi(String accountName) {
        // Null or empty names are ignored. The processing indicator goes up before the request and
        // is cleared in the callback before the reply is handled.
        if (accountName != null && !accountName.isEmpty()) {
            ViewUtil.setProcessing(true);
            StormApi.instance().inviteWithAccountName(accountName, data -> {
                ViewUtil.setProcessing(false);
                receiveSendAccountInviteResponse(data);
            });
        }
    }

    /**
     * The account name is checked first, so with both names missing only the account name dialog
     * opens. The user name dialog follows from dialogDidClose once the account name is set.
     * Returns true only when both names are non-empty.
     */
    private static boolean checkAllNames(SocialActivity targetView) {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.accountName == null || userInfo.accountName.isEmpty()) {
            loadAccountNameView(targetView);
            return false;
        } else if (userInfo.name == null || userInfo.name.isEmpty()) {
            loadUserNameView(targetView);
            return false;
        }
        return true;
    }

    public static void invite(SocialActivity targetView, String accountName) {
        // targetView must be non-null here, unlike in acceptInvite. Both dialog flags are cleared
        // before the check so that a dialog opened by checkAllNames starts fresh. The parked name
        // is cleared only once the request has gone out.
        targetView.pendingAccountName = accountName;
        targetView.isChangingUserName = false;
        targetView.isChangingAccountName = false;
        if (checkAllNames(targetView)) {
            callInviteWithAccountNameApi(accountName);
            targetView.pendingAccountName = null;
        }
    }

    /**
     * Flags targetView as waiting for an account name, then builds the dialog on the current
     * activity and calls setAccountName on it.
     */
    public static void loadAccountNameView(SocialActivity targetView) {
        if (targetView != null) {
            targetView.isChangingAccountName = true;
        }
        ChangeAccountNameDialogView accNameView = new ChangeAccountNameDialogView(AppBase.instance().currentActivity());
        accNameView.setAccountName();
    }

    /**
     * The user name dialog is built with targetView and shown as an overlay on the current
     * activity.
     */
    public static void loadUserNameView(SocialActivity targetView) {
        if (targetView != null) {
            targetView.isChangingUserName = true;
        }
        ChangeUserNameDialogView userNameView = new ChangeUserNameDialogView(AppBase.instance().currentActivity(), targetView);
        ViewUtil.showOverlay(userNameView);
    }

    /**
     * Shared reply handler for rejects and removals. It clears the processing indicator, shows the
     * reply through DialogManager, refreshes the current screen and asks achievements to check the
     * server.
     */
    private static void receiveProcessInviteResponse(StormHashMap data) {
        S8Activity activity = (S8Activity) AppBase.instance().currentActivity();
        ViewUtil.setProcessing(false);

        DialogManager.instance().showDialog(activity, data);
        activity.refresh();
        GameContext.instance().userAchievements().checkForServerUpdate(true);

    }

    private static void receiveSendAccountInviteResponse(StormHashMap data) {
        // Only a successful account invite advances the invite-neighbor quest. The dialog, refresh
        // and achievement check happen either way.
        if (data.getBoolean("success")) {
            QuestManager.instance().inviteNeighbor();
        }
        S8Activity activity = (S8Activity) AppBase.instance().currentActivity();
        DialogManager.instance().showDialog(activity, data);
        activity.refresh();
        GameContext.instance().userAchievements().checkForServerUpdate(true);
    }

    public static void rejectInvite(SocialActivity targetView, String profileId) {
        // The reply carries no invite list: the rejected invite leaves the local one, where unsaved accepts stay.
        StormApi.instance().rejectGroupInvite(profileId, data -> {
            if (data.getBoolean("success")) {
                // removeIf drops every invite carrying this profileId, not just the first.
                GameContext.instance().groupInvites.removeIf(invite -> profileId.equals(((StormHashMap) invite).getString("profileId")));
            }
            receiveProcessInviteResponse(data);
        });
        ViewUtil.setProcessing(true);

    }

    /**
     * Called by name through the S8AccountInfoChangedNotification observer added in onCreate, so
     * an account change closes this screen.
     */
    public void accountChanged() {
        dismissed(null);
    }

    /**
     * Runs when a name dialog closes. If the open dialog's name is now filled in, both flags are
     * cleared before checkAllNames so the check can set the next one. For example, with the
     * account name just set and the user name still empty, the user name dialog opens,
     * isChangingUserName is set and the pending request stays for the next close. Once both names
     * exist, any parked accept and parked invite are both sent and cleared.
     */
    public void dialogDidClose(View dialog) {
        GameContextBase gc = GameContext.instance();
        if (this.isChangingAccountName && gc.userInfo.accountName != null && !gc.userInfo.accountName.isEmpty()) {
            this.isChangingUserName = false;
            this.isChangingAccountName = false;
            if (checkAllNames(this)) {
                if (pendingProfileId != null) {
                    callAcceptGroupInviteApi(pendingProfileId);
                    pendingProfileId = null;
                }
                if (pendingAccountName != null) {
                    callInviteWithAccountNameApi(pendingAccountName);
                    pendingAccountName = null;
                }
            }
        } else if (isChangingUserName && gc.userInfo.name != null && !gc.userInfo.name.isEmpty()) {
            isChangingUserName = false;
            isChangingAccountName = false;
            if (checkAllNames(this)) {
                if (pendingProfileId != null) {
                    callAcceptGroupInviteApi(pendingProfileId);
                    pendingProfileId = null;
                }
                if (pendingAccountName != null) {
                    callInviteWithAccountNameApi(pendingAccountName);
                    pendingAccountName = null;
                }
            }
        } else {
            // The dialog closed without supplying its name, so the parked requests are dropped
            // rather than sent later.
            isChangingUserName = false;
            isChangingAccountName = false;
            pendingAccountName = null;
            pendingProfileId = null;
        }
    }

    public void dismissed(View sender) {
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);

        // Undoes the observer registration from onCreate, which would otherwise keep calling
        // accountChanged on this activity after it is left.
        NSNotificationCenter.defaultCenter().removeObserver(this);
    }

    public void goBack(View sender) {
        AppBase.instance().playTapSound();
        // During the tutorial, when marketAllowed is true, back leaves the user on this screen,
        // though the tap sound has already played.
        if (TutorialParser.instance().isUserInTutorial() && TutorialParser.instance().marketAllowed()) {
            return;
        }

        transitToActivity(CallCenter.getActivityIntent(this, onBackPageName), onBackEnterAnimation, onBackExitAnimation, AppBase.menuFlipOverSound);
    }

    @Override
    public void jumpToSection(String section) {
        if (SocialActivity.NEIGHBORLIST.equals(section)) {
            loadNeighborListView(null);
        } else if (SocialActivity.INVITEFRIEND.equals(section)) {
            loadInviteFriendView(null);
        } else {
            loadKarmaBoardView(null);
        }
    }

    public void loadInviteFriendView(View sender) {
        // Tapping the tab already shown only refreshes the existing view instead of rebuilding it.
        if (currentView != null && currentSection != null && currentSection.equals(SocialActivity.INVITEFRIEND)) {
            currentView.refresh();
            return;
        }

        currentSection = SocialActivity.INVITEFRIEND;

        FriendListView view = new FriendListView(this);

        xibContainer.removeAllViews();
        xibContainer.addView(view);
        // The karma board tab may be absent from the layout, so only it is null-checked. The other
        // two tabs are used without a check.
        if (karmaBoardButton != null) {
            S8Bitmap.setBackgroundResource(karmaBoardButton, R.drawable.dialog_tab_karma_board);
        }
        S8Bitmap.setBackgroundResource(myNeighborsButton, R.drawable.dialog_tab_my_neighbors);
        S8Bitmap.setBackgroundResource(inviteFriendsButton, R.drawable.dialog_tab_invite_friends_selected);

        currentView = view;
        currentView.refresh();
    }

    public void loadKarmaBoardView(View sender) {
        if (currentView != null && currentSection != null && currentSection.equals(SocialActivity.KARMABOARD)) {
            currentView.refresh();
            return;
        }

        currentSection = SocialActivity.KARMABOARD;
        KarmaBoardView view = new KarmaBoardView(this);

        xibContainer.removeAllViews();
        xibContainer.addView(view);
        if (karmaBoardButton != null) {
            S8Bitmap.setBackgroundResource(karmaBoardButton, R.drawable.dialog_tab_karma_board_selected);
        }
        S8Bitmap.setBackgroundResource(myNeighborsButton, R.drawable.dialog_tab_my_neighbors);
        S8Bitmap.setBackgroundResource(inviteFriendsButton, R.drawable.dialog_tab_invite_friends);

        currentView = view;
        currentView.refresh();
    }

    public void loadNeighborListView(View sender) {
        if (currentView != null && currentSection != null && currentSection.equals(SocialActivity.NEIGHBORLIST)) {
            currentView.refresh();
            return;
        }

        currentSection = SocialActivity.NEIGHBORLIST;
        NeighborListView view = new NeighborListView(this);

        xibContainer.removeAllViews();
        xibContainer.addView(view);
        if (karmaBoardButton != null) {
            S8Bitmap.setBackgroundResource(karmaBoardButton, R.drawable.dialog_tab_karma_board);
        }
        S8Bitmap.setBackgroundResource(myNeighborsButton, R.drawable.dialog_tab_my_neighbors_selected);
        S8Bitmap.setBackgroundResource(inviteFriendsButton, R.drawable.dialog_tab_invite_friends);

        currentView = view;
        currentView.refresh();
    }

    @Override
    public void onBackPressed() {
        if (ViewUtil.handleBackPressed())
            return;
        goBack(null);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.social_activity);

        xibContainer = (ViewGroup) findViewById(R.id.xib_container);
        karmaBoardButton = (Button) findViewById(R.id.karma_board_button);
        myNeighborsButton = (Button) findViewById(R.id.my_neighbors_button);
        inviteFriendsButton = (Button) findViewById(R.id.invite_friends_button);

        // Looked up by resource name and possibly absent; refresh checks storm8IDView before
        // touching either.
        storm8IDView = findViewById(ResourceHelper.getId("storm8IDView"));
        storm8IDLabel = (TextView) findViewById(ResourceHelper.getId("storm8IDLabel"));

        // listen for account changes
        NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "accountChanged",
                "S8AccountInfoChangedNotification", null);

        // On first creation currentView is still null, so refresh only updates the account label.
        // jumpToSection then builds the tab view for whatever currentSection was set beforehand,
        // with null opening the karma board.
        refresh();

        jumpToSection(currentSection);

    }

    @Override
    public void refresh() {
        if (currentView != null) {
            currentView.refresh();
        }

        // The account label shows only when a non-empty account name exists. Otherwise INVISIBLE
        // hides it while keeping its layout space. storm8IDLabel is used whenever storm8IDView
        // exists.
        if (GameContext.instance().userInfo != null && GameContext.instance().userInfo.accountName != null
                && !GameContext.instance().userInfo.accountName.isEmpty()) {
            if (storm8IDView != null) {
                storm8IDView.setVisibility(View.VISIBLE);
                storm8IDLabel.setText(GameContext.instance().userInfo.accountName);
            }
        } else {
            if (storm8IDView != null) {
                storm8IDView.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void removeGroupMember(String profileId) {
        // The reply goes to receiveProcessInviteResponse, which clears the processing indicator
        // raised on the next line.
        StormApi.instance().removeGroupMember(profileId, data -> receiveProcessInviteResponse(data));
        ViewUtil.setProcessing(true);
    }

    public void visit(String profileId) {
        // Leaves this screen, which also removes the account observer, before asking the game
        // activity to open that profile's board.
        dismissed(null);
        CallCenter.getGameActivity().gotoFriendsBoard(profileId);
    }

    public void rejectInvite(String profileId) {
        rejectInvite(this, profileId);
    }

    public void acceptInvite(String profileId) {
        // Parks the id and clears both dialog flags before the static check, so an accept that
        // needs a name dialog can be resumed by dialogDidClose.
        pendingProfileId = profileId;
        isChangingUserName = false;
        isChangingAccountName = false;
        acceptInvite(this, profileId);
    }

    public void invite(String accountName) {
        invite(this, accountName);
    }
}
