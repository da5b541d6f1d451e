/*
 * Presents a two-page swipeable introduction with one indicator dot per page. The inner adapter
 * serves as the pager's fragment source and also as its page-change listener. It builds the dots
 * in its constructor and checks the one that matches the selected page. Each page is a
 * WhatsNewFragment that reads its index from its arguments. The first page offers a video, whose
 * return opens a share prompt, and a learn-more link opened through a custom-tabs helper; the
 * second opens GalveDorActivity.
 */
package com.solvidor.extension.lib.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.galvedor.BlockedNumbersManager;
import com.solvidor.Shared.UI.CheckableLinearLayout;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import app.core.AnalyticsTracker;
import app.core.CustomTabsWrapper;
import app.ui.image.CrossFadeStateDrawable;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

public class WhatsNewActivity extends AppCompatActivity {
	private ViewPager pager;
	/**
	 * Must be assigned before the adapter is constructed, because the adapter's constructor adds
	 * the dots to it.
	 */
	protected LinearLayout indicators;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		supportRequestWindowFeature(1);

		setContentView(LayoutIds.whats_new);

		Logger.get().debug("WhatsNewActivity.onCreate");

		pager = (ViewPager) findViewById(ViewIds.whats_new_pager);
		indicators = (LinearLayout) findViewById(ViewIds.whats_new_indicators);

		WhatsNewPagerAdapter adapter = new WhatsNewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Registering the adapter as listener keeps the indicator dots in step with swipes.
		pager.addOnPageChangeListener(adapter);
		// Example: on a 1080-pixel-wide display the margin is (int)(1080 * -0.16) = (int)-172.8 =
		// -172 pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// A negative margin lets the neighbouring pages show at the edges
		pager.setPageMargin((int) (metrics.widthPixels * -0.16f));
	}

	@Override
	protected void onDestroy() {
		Logger.get().debug("WhatsNewActivity.onDestroy");
		super.onDestroy();
	}

	private class WhatsNewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		public WhatsNewPagerAdapter(FragmentManager fm) {
			super(fm);
			// Creates one dot per page, tagged with its index and sized to the indicator
			// drawable's intrinsic size; only the first starts checked, matching the pager's
			// initial page.
			for (int i = 0; i < getCount(); i++) {
				CheckableLinearLayout indicator = new CheckableLinearLayout(WhatsNewActivity.this);
				StateListDrawable drawable = (StateListDrawable) getResources().getDrawable(DrawableIds.tour_indicator);
				indicator.setBackgroundDrawable(new CrossFadeStateDrawable(drawable, true));

				indicator.setLayoutParams(new LinearLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
				indicator.setTag(i);

				if (i == 0)
					indicator.setChecked(true);

				indicators.addView(indicator);
			}
		}

		@Override
		public int getCount() {
			// Fixed at two; the dot count, getItem and the two page layouts all follow this value.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// The index travels in the arguments bundle, which the framework restores when it
			// recreates the fragment.
			Fragment f = new WhatsNewFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Checks the dot whose index equals the selected page and unchecks the rest.
			for (int i = 0; i < indicators.getChildCount(); i++)
				((CheckableLinearLayout) indicators.getChildAt(i)).setChecked(position == i);
		}
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, WhatsNewActivity.class));
		Logger.get().debug("WhatsNewActivity.start");
	}

	public static class WhatsNewFragment extends Fragment {
		/**
		 * Created only for page 0, and released in onDestroyView when set.
		 */
		private CustomTabsWrapper boomerangHelper;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Index 0 gets the first page layout; any other index gets the second.
			return inflater.inflate(getPosition() == 0 ? LayoutIds.whats_new_page_1 : LayoutIds.whats_new_page_2, container, false);
		}

		private int getPosition() {
			return getArguments().getInt("position");
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Listeners and texts are set here, after onCreateView, because getView must already
			// return the inflated page.
			switch (getPosition()) {
				case 0:
				{
					boomerangHelper = new CustomTabsWrapper();
					boomerangHelper.init(getActivity(), BlockedNumbersManager.SUPPORT_URI, null);

					getView().findViewById(ViewIds.whats_new_play).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Started from the fragment with request code 1, so the result comes
							// back to this fragment's onActivityResult, which shows the share
							// prompt.
							VideoPlayerActivity.startForResult(WhatsNewFragment.this, Uri.parse("https://www.home-phone-service.example/features/boomerang/"), 1);
							AnalyticsTracker.getInstance().sendEvent("Boomerang", "WhatsNewView - Boomerang Video Shown", null, 0);
						}
					});
					getView().findViewById(ViewIds.whats_new_learn_more).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the same support address the helper was initialised with.
							boomerangHelper.launch(getActivity(), BlockedNumbersManager.SUPPORT_URI);
						}
					});

					((TextView) getView().findViewById(ViewIds.whats_new_page_1_title)).setText(Stringer.get("CALL_TURN_AROUND_WHATS_NEW_1_TITLE"));
					((TextView) getView().findViewById(ViewIds.whats_new_page_1_body)).setText(Stringer.get("CALL_TURN_AROUND_WHATS_NEW_1_BODY"));
					((TextView) getView().findViewById(ViewIds.whats_new_learn_more)).setText(Stringer.get("CALL_TURN_AROUND_WHATS_NEW_1_LEARN_MORE"));
				}
				break;
				case 1:
				{
					getView().findViewById(ViewIds.whats_new_try_now).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GalveDorActivity.start(getActivity());
						}
					});

					((TextView) getView().findViewById(ViewIds.whats_new_page_2_title)).setText(Stringer.get("CALL_TURN_AROUND_WHATS_NEW_2_TITLE"));
					((TextView) getView().findViewById(ViewIds.whats_new_page_2_body)).setText(Stringer.get("CALL_TURN_AROUND_WHATS_NEW_2_BODY"));
					((TextView) getView().findViewById(ViewIds.whats_new_try_now)).setText(Stringer.get("CALL_TURN_AROUND_WHATS_NEW_2_TRY_NOW"));
				}
				break;
				default:
				break;
			}
		}

		@Override
		public void onDestroyView() {
			// The null check covers page 1, which never creates a helper.
			if (boomerangHelper != null)
				boomerangHelper.release(getActivity());
			super.onDestroyView();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request code 1 shows the share prompt whatever the result code was.
			switch (requestCode) {
				case 1:
				{
					new AlertDialog.Builder(getActivity(), UiResourceIds.Material_light_dialog)
						.setMessage(Stringer.get("CALL_TURN_AROUND_SHARE_EXPLANATION"))
						.setPositiveButton(Stringer.get("SHARE"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_SEND);

							i.putExtra(Intent.EXTRA_SUBJECT, Stringer.get("CALL_TURN_AROUND_SHARE_SUBJECT"));

							// The shared text is the localized body followed directly by the
							// feature's web address, with no separator added.
							i.putExtra(Intent.EXTRA_TEXT, Stringer.get("CALL_TURN_AROUND_SHARE_BODY") + "https://www.home-phone-service.example/features/boomerang/");

							i.setType("text/plain");

							startActivity(Intent.createChooser(i, Stringer.get("CALL_TURN_AROUND_SHARE_VIDEO_WITH")));
						}
					}).setNegativeButton(Stringer.get("CANCEL"), null).show();

					// The shared event is sent when the prompt is shown, before the user picks
					// Share or Cancel.
					AnalyticsTracker.getInstance().sendEvent("Boomerang", "WhatsNewView - Boomerang Video Shared", null, 0);
				}

				break;
				default:
				break;
			}
		}

	}

}
