/*
 * Shows the quest list through one static Assistant adapter that is shared by every instance and
 * can be replaced with setAssistant. onStart inflates the layout, binds the adapter and registers
 * an observer that calls refresh on every data change, and onResume gives the activity to the
 * assistant. onStop undoes all of this and discards the static assistant, so the next start builds
 * a fresh default. A two-second timer, started on start and whenever scrolling stops, fades the
 * progress stamps on the visible rows.
 */
package com.belratix.dolphin.activity;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.QuestMenuAssistant;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.view.QuestMenuRowView;

import java.util.Timer;
import java.util.TimerTask;

public class QuestMenuActivity extends S8Activity
{
	/**
	 * An adapter that supplies the quest rows; it also decides through shouldShowQuest which
	 * quests count as shown and frees its own resources in dealloc.
	 */
	public static abstract class Assistant extends BaseAdapter
	{
		public abstract void setMaster(QuestMenuActivity master);
		public abstract boolean shouldShowQuest(Quest quest);
		public abstract void dealloc();
	}

	private static Assistant assistant;

	/**
	 * Creates a QuestMenuAssistant on first use or after onStop has cleared the field, so callers
	 * always get an adapter.
	 */
	public static Assistant assistant()
	{
		if (assistant == null)
		{
			assistant = new QuestMenuAssistant();
		}

		return assistant;
	}

	/**
	 * OUTLETS
	 */
	private ImageButton closeButton;
	private TextView questName;
	private ListView questTableView;
	private ImageView tutorialArrow;

	public Timer	  timer;

	private DataSetObserver observer;

	private void initOutlets()
	{
		// Called from onStart rather than onCreate, because onStop nulls these views and each new
		// start has to inflate and find them again.
		setContentView(ResourceHelper.getLayout("quest_menu_activity"));

		questName = (TextView) findViewById(ResourceHelper.getId("quest_name"));

		questTableView = (ListView) findViewById(R.id.quest_table_view);

		questTableView.setAdapter(assistant());

		tutorialArrow = (ImageView) findViewById(ResourceHelper.getId("tutorial_arrow"));

		closeButton = (ImageButton) findViewById(R.id.close_button);
		// Both the close button and the tutorial arrow may be absent from the layout, so their
		// uses are null-checked.
		if (closeButton != null)
		{
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismissed();
				}
			});
		}

		questTableView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Only the idle state restarts the timer, so the stamps fade two seconds after
				// scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					scheduleHideProgress();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

	}

	public static boolean isShownQuest(Quest quest)
	{
		// Delegates to the assistant's filter; assistant() creates the default adapter if none is
		// set.
		return assistant() != null ? assistant().shouldShowQuest(quest) : false;
	}

	public void dismissed()
	{
		AppBase.instance().playTapSound();

		clearTimers();

		// While tutorial quest mode is on, the tap sound plays and row timers reset, but the
		// activity stays open.
		if (!TutorialParser.instance().isTutorialQuestMode())
		{
			RootAppBase.jumpToPage("GameActivity", 0, ResourceHelper.getAnim("slide_left"), AppBase.menuSlideInSound);
		}
	}

	@Override
	public void refresh()
	{
		if (TutorialParser.instance().isTutorialQuestMode())
		{
			if (tutorialArrow != null)
			{
				tutorialArrow.setVisibility(View.VISIBLE);

				TutorialParserBase.flashArrow(tutorialArrow, 11.0f);
			}
		}
		else
		{
			if (tutorialArrow != null)
			{
				tutorialArrow.setVisibility(View.INVISIBLE);
			}
		}

		// Hide the close button while the user is in the tutorial.
		if (closeButton != null)
		{
			if (TutorialParser.instance().isUserInTutorial())
			{
				closeButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				closeButton.setVisibility(View.VISIBLE);

			}
		}

		scrollToTheTop();

		// Reads the field directly, so with no assistant the header shows a count of 0.
		int count = assistant != null ? assistant.getCount() : 0;

		int questHeaderString = ResourceHelper.getString("quest_menu_header");

		// The header is set only when the resource lookup gives a positive id. The row count fills
		// its format argument, so 5 rows give the header formatted with 5.
		if (questName != null && questHeaderString > 0)
		{
			questName.setText(getResources().getString(questHeaderString, count));
		}
	}

	public void scrollToTheTop()
	{
		if (questTableView != null)
		{
			questTableView.setSelection(0);
		}
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();

	}

	@Override
	protected void onStart()
	{
		super.onStart();

		initOutlets();

		if (observer == null)
		{
			observer = new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					refresh();
				}
			};
		}

		assistant().registerDataSetObserver(observer);
		scheduleHideProgress();

		refresh();
	}

	public void clearTimers()
	{
		if (questTableView == null)
		{
			return;
		}

		// getChildAt covers only the row views that exist on screen and returns null beyond them,
		// which the null check skips.
		for (int i = 0; i < questTableView.getCount(); i++)
		{
			QuestMenuRowView view = (QuestMenuRowView) questTableView.getChildAt(i);

			if (view != null)
			{
				view.reset();
			}
		}
	}

	@Override
	protected void onStop()
	{
		clearTimers();

		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		for (int i = 0; i < questTableView.getCount(); i++)
		{
			QuestMenuRowView view = (QuestMenuRowView) questTableView.getChildAt(i);
			if (view != null)
			{
				view.dealloc();
			}
		}

		// The observer is unregistered before the assistant is dropped, and any exception from
		// unregistering (for example one that was never registered) is ignored.
		if (observer != null)
		{
			try
			{
				assistant().unregisterDataSetObserver(observer);
			}
			catch (Exception ex)
			{
			}
			observer = null;
		}

		if (assistant != null)
		{
		    // Clearing the static field means the next assistant() call, from initOutlets in
		    // onStart, creates a fresh QuestMenuAssistant.
		    assistant.dealloc();
		    assistant = null;
		}

		if (questTableView != null)
		{
		    questTableView.setAdapter(null);
		    questTableView.removeAllViewsInLayout();
		    questTableView = null;
		}

		if (closeButton != null)
		{
		    closeButton.setBackgroundDrawable(null);
		    closeButton = null;
		}

		if (tutorialArrow != null)
		{
		    tutorialArrow.setBackgroundDrawable(null);
		    tutorialArrow = null;
		}

		// The parent onStop runs only after all listeners, timers and views have been released.
		super.onStop();

	}

	public void stopProgressShown()
	{
		if (questTableView == null)
		{
			return;
		}

		for (int i = 0; i < questTableView.getCount(); i++)
		{
			QuestMenuRowView view = (QuestMenuRowView) questTableView.getChildAt(i);

			if (view != null)
			{
				view.fadeOutProgressStamp();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		dismissed();
	}

	private void scheduleHideProgress()
	{
		if (timer != null)
		{
			timer.cancel();
		}
		// Any pending fade is cancelled, so only the latest schedule fires.
		timer = new Timer("QuestMenuActivity.stopProgresshown()");
		timer.schedule(new TimerTask()
		{
			private Runnable task = new Runnable()
			{
				@Override
				public void run()
				{
					stopProgressShown();
				}
			};

			@Override
			public void run()
			{
				// TimerTask runs on the timer's background thread, so the fade is posted to the UI
				// thread before the row views are touched.
				RootAppBase.runOnUiThread(task);
			}
		}, 2000L);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Usually already null here because onStop clears it; the adapter is detached only if the
		// view survived.
		if (questTableView != null)
		{
			questTableView.setAdapter(null);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The master is set on every resume, so the assistant points at this instance, including a
		// fresh assistant created during onStart.
		assistant().setMaster(this);
	}

	public static void setAssistant(Assistant assistant)
	{
		QuestMenuActivity.assistant = assistant;
	}

}
