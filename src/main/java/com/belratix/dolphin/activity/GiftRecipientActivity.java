/*
 * Lists the neighbors who can receive a gift in a two-per-row table, tracks the chosen ones by
 * profileId, and sends the gift. reset runs at creation: it either fetches group data on a
 * background thread and handles the reply on the main thread, or builds the list at once from
 * cached groupMembers. GiftRecipientActivityAdapter reads giftableNeighbors and
 * allSelectedRecipientProfileIds directly, and redraws are debounced on the main looper.
 * Subclasses change the recipient set and the send call through setPotentialRecipients and
 * performSend.
 */
package com.belratix.dolphin.activity;

import android.content.ActivityNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftRecipientActivity extends S8Activity implements DialogView.Delegate {

	private static final int RELOAD_DEBOUNCE_MS = 200;

	/**
	 * Keyed by profileId. The value is always "1", and only whether a key is present matters.
	 */
	protected Map<String, Object> allSelectedRecipientProfileIds;
	protected View backButton;
	protected List<Object> giftableNeighbors;
	protected GiftRecipientActivityAdapter tableViewAdapter;
	public int accountId;
	public String onBackPageName;
	public String onClosePageName;
	public int itemId;
	public int onCloseEnterAnimation;
	public int onCloseExitAnimation;
	protected View sendButton;
	protected ListView tableView;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the last scheduled redraw so a newer one can cancel it and onDestroy can remove it.
	 */
	private Runnable pendingReload;

	public GiftRecipientActivity() {
		super();
		this.allSelectedRecipientProfileIds = new HashMap<String, Object>();
		this.giftableNeighbors = new ArrayList<Object>();
		this.onClosePageName = "";
		this.onBackPageName = "GiftActivity";
		this.onCloseEnterAnimation = 0;
		this.onCloseExitAnimation = R.anim.slide_down;
	}
	
	/**
	 * Each call cancels the previous pending redraw, so a burst of changes causes one
	 * notifyDataSetChanged. For example, calls at 0, 50 and 120 ms give a single redraw at about
	 * 320 ms.
	 */
	private void reloadDataDebounced() {
		if (pendingReload != null) {
			uiHandler.removeCallbacks(pendingReload);
		}
		
		pendingReload = () -> {
			if (tableViewAdapter != null) {
				tableViewAdapter.notifyDataSetChanged();
			}
		};
		
		uiHandler.postDelayed(pendingReload, RELOAD_DEBOUNCE_MS);
	}

	private void updateSendButtonState(boolean enabled) {
		if (sendButton == null) return;
		
		sendButton.setEnabled(enabled);
		
		// An ImageView's alpha is set on its drawable with the 0–255 scale. Other views use the
		// view alpha on the 0–1 scale. Both drawables were mutated in onCreate, so this change
		// stays on this button.
		if (sendButton instanceof ImageView) {
			ImageView iv = (ImageView) sendButton;
			iv.setAlpha(enabled ? 255 : 128);
		} else {
			sendButton.setAlpha(enabled ? 1.0f : 0.3f);
		}
	}

	public void closeView() {
		if ("ProfileActivity".equals(this.onClosePageName)) {
			CallCenter.set("ProfileActivity", "currentSection", "newsfeed");
		} else if ("SocialActivity".equals(this.onClosePageName)) {
			CallCenter.set("SocialActivity", "currentSection", "neighborList");
		}
		// If the named page cannot be opened (ActivityNotFoundException), or no page is named, the
		// screen falls back to GameActivity.
		if (this.onClosePageName != null && !this.onClosePageName.isEmpty()) {
			try {
				RootAppBase.jumpToPage(this.onClosePageName, this.onCloseEnterAnimation, this.onCloseExitAnimation,
						AppBase.menuSlideInSound);
				return;
			} catch (ActivityNotFoundException e) {
			}
		}
		RootAppBase.jumpToPage("GameActivity", 0, this.onCloseExitAnimation, AppBase.menuSlideOutSound);
	}

	public void deselectAll() {
		allSelectedRecipientProfileIds.clear();
		updateSendButtonState(false);

		reloadDataDebounced();
	}

	public void deselectRecipient(String profileId) {
		allSelectedRecipientProfileIds.remove(profileId);
		
		updateSendButtonState(!allSelectedRecipientProfileIds.isEmpty());

		// The header is updated through a posted task, so its select-all state changes after the
		// current event finishes. It only changes once the selection is no longer complete.
		if (!isAllRecipientsSelected()) {
			uiHandler.post(() -> {
				if (tableViewAdapter != null && tableViewAdapter.getHeaderView() != null) {
					tableViewAdapter.getHeaderView().updateSelectAllButtonStateManuallyDeselect();
				}
			});
		}
	}

	public void dialogDidClose(View dialogView) {
		closeView();
	}

	protected void didReceiveNeighborInfo() {
		setPotentialRecipients();
		GameContext.instance().userAchievements().checkForServerUpdate(true);
		reloadDataDebounced();
	}

	/**
	 * Clears the groupMarker timestamp that reset checks and ends the processing indicator started
	 * by sendButtonClicked. It adds the server's sentGiftCount to the user's total. If the
	 * response has no dialogMessageDictionary the screen closes at once. Otherwise closing waits
	 * for dialogDidClose, because this activity is the dialog's delegate.
	 */
	protected void didReceiveSendGiftsResponse(StormHashMap response) {
		GameContext gameContext = GameContext.instance();

		gameContext.removeTimestampForKey("groupMarker");
		ViewUtil.setProcessing(false);
		gameContext.userInfo.totalSentGifts += response.getInt("sentGiftCount");
		UserAchievement.increaseRankIfNeeded(30, true, true);
		DialogManager.instance().showDialog(this, response, this);
		if (response.get("dialogMessageDictionary") == null) {
			closeView();
		}
	}

	protected int getContentViewId() {
		return R.layout.gift_recipient_activity;
	}

	protected void goBack() {
		transitToActivity(CallCenter.getActivityIntent(this, this.onBackPageName), R.anim.flip_show, R.anim.flip_hide,
				AppBase.menuFlipOverSound);
	}

	public void hideBackButton() {
		this.backButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Compares only counts, so an empty list with no selections counts as all selected.
	 */
	public boolean isAllRecipientsSelected() {
		return allSelectedRecipientProfileIds.size() == giftableNeighbors.size();
	}

	public int labelImageId() {
		return R.drawable.label_send_to_neighbors;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onCreate() {
		super.onCreate();

		setContentView(getContentViewId());

		tableView = (ListView) findViewById(R.id.table_view);
		tableViewAdapter = new GiftRecipientActivityAdapter(this);
		tableView.setAdapter(tableViewAdapter);

		sendButton = findViewById(R.id.send_button);
		sendButton.setOnClickListener(view -> sendButtonClicked());
		
		if (sendButton != null) {
			// Mutating the drawable lets updateSendButtonState change its alpha without affecting
			// other views that share the same drawable resource.
			if (sendButton instanceof ImageView && ((ImageView) sendButton).getDrawable() != null) {
				((ImageView) sendButton).getDrawable().mutate();
			} else {
				if (sendButton.getBackground() != null) {
					sendButton.getBackground().mutate();
				}
			}
		}

		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(view -> goBack());

		View closeButton = findViewById(R.id.close_button);
		closeButton.setOnClickListener(view -> closeView());

		// Must run after the adapter and send button exist, because it updates both.
		reset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uiHandler != null && pendingReload != null) {
			uiHandler.removeCallbacks(pendingReload);
		}
	}

	protected void performSend() {
        StormApi.instance().sendGifts(itemId, this.allSelectedRecipientProfileIds.keySet(), this::didReceiveSendGiftsResponse);
	}

	protected void reset() {
		this.allSelectedRecipientProfileIds.clear();
		this.giftableNeighbors.clear();

		updateSendButtonState(false);

		// When the groupMarker timestamp is not valid within 30, group data is fetched off the
		// main thread. The reply is posted back to the main looper before the list is rebuilt.
		// Otherwise the cached groupMembers are used straight away.
		if (!GameContext.instance().isKeyValid("groupMarker", 30)) {
			new Thread(() -> StormApi.instance().getGroupData(
				response -> uiHandler.post(this::didReceiveNeighborInfo)
			)).start();
		} else {
			setPotentialRecipients();
		}
		reloadDataDebounced();
	}

	public void selectAll() {
		// Each neighbor is selected with fromTap false, so selectRecipient never triggers the
		// header's select-all handling from here.
		for (StormHashMap neighbor : (List<StormHashMap>) (List<?>) giftableNeighbors) {
			selectRecipient(neighbor.getString("profileId"), false);
		}
		
		updateSendButtonState(true);
		reloadDataDebounced();
	}

	public void selectRecipient(String profileId, boolean fromTap) {
		allSelectedRecipientProfileIds.put(profileId, "1");
		
		updateSendButtonState(true);
		
		if (tableViewAdapter != null && tableViewAdapter.getHeaderView() != null) {
			// Only a tap that completes the selection tells the header to act as select-all.
			// Programmatic selections leave the header alone.
			if (isAllRecipientsSelected() && fromTap) {
				tableViewAdapter.getHeaderView().selectAllButtonClicked();
			}
		}
	}

	void sendButtonClicked() {
		// With nothing selected, a failure message appears and no request is sent.
		if (allSelectedRecipientProfileIds.size() <= 0) {
			MessageDialogView.getView(this, "header_failure.png", "You must select a friend first.", "", "", "").show();
		} else {
			performSend();
			// Processing stays on until didReceiveSendGiftsResponse turns it off.
			ViewUtil.setProcessing(true);
		}
	}

	protected void setPotentialRecipients() {
		ArrayList<StormHashMap> potentialRecipients = GameContext.instance().groupMembers;

		// Creates a new list instead of clearing the old one. Only members whose canSendGift is
		// true are added.
		giftableNeighbors = new ArrayList<>();
		if (potentialRecipients != null) {
			for (StormHashMap potentialRecipient : potentialRecipients) {
				if (!potentialRecipient.getBoolean("canSendGift"))
					continue;
				this.giftableNeighbors.add(potentialRecipient);
				// The member whose accountId matches the accountId field is preselected only when
				// giftRecipientPreSelect is false. Every other member is left unselected.
				if (potentialRecipient.getInt("accountId") != this.accountId || GameContext.instance().appConstants.giftRecipientPreSelect) {
					continue;
				}
				selectRecipient(potentialRecipient.getString("profileId"), false);
			}
		}
	}

	public void showBackButton() {
		this.backButton.setVisibility(View.VISIBLE);
	}

	public boolean shouldRequestFromNeighbors() {
		return false;
	}
}
