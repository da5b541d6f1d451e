/*
 * Shows the recent-calls list as a view and keeps it current. A background task queries a cursor
 * while holding the recents manager's lock, then on completion either creates the adapter or swaps
 * the cursor into it. If the app version differs from the one last marked as seen and the
 * turnaround feature is allowed, the task also finds a candidate number; the list scrolls to that
 * row and the adapter gets a callback that records the version as seen. Add and remove results
 * show an error dialog on failure and refresh the list and blocked numbers. Photo callbacks push
 * images into the matching visible rows.
 */
package com.solvidor.extension.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.VAsyncTask;

import settings.AppSettings;

import app.blocking.BlockedNumbersManager;
import app.calls.RecentCallsAdapter;
import app.calls.RecentCallsDB;
import app.calls.RecentCallsManager;
import app.calls.RecentCallsPagerAdapter;
import app.calls2.CallResultCode;
import app.calls2.CallResultListener;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.UiResources;
import app.resources.ViewIds;
import com.solvidor.infrastructure.utils.UXUtils;
import app.ui.image.PhotoCache;

import dialog.CustomAlertDialog;

public class RecentCalls extends LinearLayout implements CallResultListener, PhotoCache.DrawableTarget {
	private RecentCallsAdapter adapter;
	private Context context;
	private RecentCallsManager callDatabase;
	private TextView emptyView;
	private RecentCallsListener listener;
	private ListView listView;
	/**
	 * Holds the most recent load; reloadRecents replaces it.
	 */
	private LoadRecentsTask loadTask;

	public interface RecentCallsListener {
		void onClearRequested();

		void onDataChanged();

		void onNumberSelected(String str);

		void setLoading(boolean z);
	}

	private class LoadRecentsTask extends VAsyncTask {
		private Cursor cursor;
		private String highlightNumber;
		private boolean showWhatsNew;

		private LoadRecentsTask() {
		}

		/**
		 * Holds the manager's lock for both the cursor query and the candidate lookup. The lookup
		 * runs only when onPreExecute found a new what's-new version.
		 */
		protected Void loadInBackground(Void... params) {
			RecentCalls.this.callDatabase.lock.lock();
			try {
				this.cursor = RecentCalls.this.callDatabase.getRecentCallsCursor();
				if (this.showWhatsNew) {
					this.highlightNumber = RecentCallsDB.getInstance().findTurnaroundCandidate();
				}
			} finally {
				RecentCalls.this.callDatabase.lock.unlock();
			}
			return null;
		}

		/**
		 * Takes the same lock again while the adapter takes the cursor. On a null or closed cursor
		 * it releases the lock, logs, and returns without touching the adapter.
		 */
		protected void onLoadFinished(Void aVoid) {
			RecentCalls.this.callDatabase.lock.lock();
			if (this.cursor == null || this.cursor.isClosed()) {
				RecentCalls.this.callDatabase.lock.unlock();
				Logger.get().error("RecentCalls QueryData.getAllRecents return null");
				super.onPostExecute(aVoid);
				return;
			}
			// The first successful load creates the adapter with whatever listener is set at that
			// moment; later loads only swap in the new cursor.
			if (RecentCalls.this.adapter == null) {
				RecentCalls.this.adapter = new RecentCallsAdapter(RecentCalls.this.context, RecentCalls.this, this.cursor, RecentCalls.this.listener, this.highlightNumber, new Runnable() {
					public void run() {
						RecentCalls.this.markWhatsNewSeen();
					}
				});
				RecentCalls.this.listView.setAdapter(RecentCalls.this.adapter);
			} else {
				RecentCalls.this.adapter.changeCursor(this.cursor);
			}
			RecentCalls.this.callDatabase.lock.unlock();
			// Puts the highlighted row a third of the way down the list; with a list 900 pixels
			// high, the row's top sits 300 pixels from the top.
			if (this.highlightNumber != null) {
				RecentCalls.this.listView.setSelectionFromTop(RecentCalls.this.adapter.getPositionForNumber(this.highlightNumber), RecentCalls.this.listView.getHeight() / 3);
			}
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return loadInBackground((Void[]) objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			onLoadFinished((Void) o);
		}

		/**
		 * The what's-new flag is read here, before the background step starts, and kept on the
		 * task for loadInBackground.
		 */
		@Override
		protected void onPreExecute() {
			this.showWhatsNew = RecentCalls.this.hasNewWhatsNew();
		}
	}

	public RecentCalls(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		inflater.inflate(LayoutIds.recent_calls, this, true);
		this.context = context;
		// Relies on the inflated layout putting the ListView first and the empty-state TextView
		// second.
		this.listView = (ListView) getChildAt(0);
		this.emptyView = (TextView) getChildAt(1);
		this.listView.setDividerHeight(0);
		setBackgroundResource(UiResources.solvidor_windows_background);
		this.listView.setEmptyView(this.emptyView);
		this.callDatabase = RecentCallsManager.getInstance(context);
		this.listView.setDivider(getResources().getDrawable(DrawableIds.item_seperator_drawable));
		// Sets the height again after setDivider, because ListView's setDivider replaces the
		// height with the drawable's own height.
		this.listView.setDividerHeight(UXUtils.convertDip2Pixels(context, 1));
		// The first load starts in the constructor, often before setRecentCallbacks;
		// setRecentCallbacks passes the listener on to the adapter if one already exists.
		reloadRecents();
	}

	private void refreshAdapter() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	private SharedPreferences getPref() {
		return this.context.getSharedPreferences("recent_calls_tab", 0);
	}

	private String getWhatsNewVer() {
		return getPref().getString("whats_new_last_ver_name", "");
	}

	/**
	 * True only when the stored version name differs from AppSettings' current version name and
	 * the feature is allowed. Before any version has been stored, the stored value is the default
	 * that getWhatsNewVer returns.
	 */
	private boolean hasNewWhatsNew() {
		return !StringUtils.stringsEqual(getWhatsNewVer(), AppSettings.getInstance().getVersionName()) && app.galvedor.BlockedNumbersManager.getInstance().isFeatureAllowed();
	}

	private void markWhatsNewSeen() {
		getPref().edit().putString("whats_new_last_ver_name", AppSettings.getInstance().getVersionName()).apply();
	}

	@Override
	public void setDrawableForTag(Object tag, Drawable source) {
		for (int i = 0; i < this.listView.getChildCount(); i++) {
			RecentCallsAdapter.RowViews views = (RecentCallsAdapter.RowViews) this.listView.getChildAt(i).getTag(ViewIds.TAG_LIST_HOLDER);
			if (views != null && views.numberText != null && views.numberText.equals(tag)) {
				((RecentCallsPagerAdapter) views.pager.getAdapter()).setPicture(source);
			}
		}
	}

	@Override
	public void onRequestFailed(CallResultCode result) {
	}

	@Override
	public void onAddResult(CallResultCode result) {
		// The listener must be set before this callback arrives, since it is called with no null
		// check after the dialog and refresh.
		if (result != CallResultCode.RESULT_NO_ERROR) {
			CustomAlertDialog errorDialog = new CustomAlertDialog(this.context, UiResourceIds.solvidor_dialog);
			errorDialog.setMessage(result.getMessage()).setPositiveButton(Stringer.get("OK"), null);
			errorDialog.show();
		}
		refreshAdapter();
		this.listener.setLoading(false);
		BlockedNumbersManager.getInstance().refreshBlockedNumbers();
	}

	@Override
	public void onRemoveResult(CallResultCode result, String errorMsg) {
		if (result != CallResultCode.RESULT_NO_ERROR) {
			CustomAlertDialog errorDialog = new CustomAlertDialog(this.context, UiResourceIds.solvidor_dialog);
			errorDialog.setMessage(result.getMessage()).setPositiveButton(Stringer.get("OK"), null);
			errorDialog.show();
		}
		refreshAdapter();
		this.listener.setLoading(false);
		BlockedNumbersManager.getInstance().refreshBlockedNumbers();
	}

	@Override
	public void onComplete() {
		refreshAdapter();
	}

	public boolean hasItems() {
		// 0 is View.VISIBLE. ListView shows the empty view while it has no adapter or its adapter
		// is empty, so this returns false until a load has produced rows.
		return this.emptyView.getVisibility() != 0;
	}

	@Override
	public void setDrawableOn(View view, Drawable source) {
		if (view != null) {
			((ImageView) view).setImageDrawable(source);
		}
	}

	public void reloadRecents() {
		// Only one load is tracked: any earlier task is cancelled, with false passed to cancel,
		// before a new one starts on the pool.
		if (this.loadTask != null) {
			this.loadTask.cancel(false);
		}
		this.loadTask = new LoadRecentsTask();
		this.loadTask.executeUsingPool(new Void[0]);
	}

	public void setEmptyText(String text) {
		this.emptyView.setText(text);
	}

	public void setRecentCallbacks(RecentCallsListener recentCallbacks) {
		this.listener = recentCallbacks;
		if (this.adapter != null) {
			this.adapter.setCallback(recentCallbacks);
		}
	}
}
