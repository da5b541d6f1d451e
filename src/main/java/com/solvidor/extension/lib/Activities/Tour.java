/*
 * Runs an introductory tour as swipeable image pages in a ViewPager, with a row of clickable
 * indicator dots that follows the current page. resolvePageSettings, which subclasses override,
 * picks the page count and an image resource-name prefix by language. The full-tour adapter
 * instead shows a fixed array from getPageImages. The adapter constructor builds the indicators,
 * so onCreate must find indicatorLayout before creating it. Once the first page has been laid out,
 * a page margin is worked out so that neighbouring pages overlap.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import settings.AppSettings;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.ui.image.CrossFadeStateDrawable;
import com.solvidor.infrastructure.utils.UXUtils;
import com.solvidor.Shared.UI.CheckableLinearLayout;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.utils.Utils;

public class Tour extends Activity
{
	protected ViewPager viewPager;
	protected LinearLayout indicatorLayout;
	protected String imagePrefix;
	protected int pageCount;
	
	private class TourPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
	{
		/**
		 * Remembers the checked indicator so onPageSelected can uncheck it.
		 */
		protected CheckableLinearLayout selectedIndicator = null;
		protected LayoutInflater inflater;
		protected ViewPager.LayoutParams pageLayoutParams;
		
		public TourPagerAdapter()
		{
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			pageLayoutParams = new ViewPager.LayoutParams();
			pageLayoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
			pageLayoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
			pageLayoutParams.gravity = Gravity.CENTER;
			
			// Re-resolves pageCount and imagePrefix before getCount is used below; onCreate has
			// already called it once.
			resolvePageSettings();
			
			View.OnClickListener indicatorClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag is the page index stored as an Integer in the loop below.
					viewPager.setCurrentItem((Integer) v.getTag());
				}
			};

			// getCount is virtual, so in FullTourPagerAdapter this gives 7 and the indicator count
			// matches that adapter's pages.
			final int count = getCount();
			
			for (int i = 0; i < count; i++)
			{
				CheckableLinearLayout indicatorView = new CheckableLinearLayout(Tour.this);
				StateListDrawable statedDrawable = (StateListDrawable) getResources().getDrawable(DrawableIds.tour_indicator);				
				CrossFadeStateDrawable fadeDrawable = new CrossFadeStateDrawable(statedDrawable, true);				
				indicatorView.setBackgroundDrawable(fadeDrawable);

				// Each indicator takes the drawable's intrinsic size.
				LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(statedDrawable.getIntrinsicWidth(), statedDrawable.getIntrinsicHeight());
				indicatorView.setLayoutParams(indicatorLayoutParams);
				indicatorView.setTag(Integer.valueOf(i));
				indicatorView.setOnClickListener(indicatorClickListener);

				// The first indicator starts checked to match page 0.
				if (i == 0)
				{
					indicatorView.setChecked(true);
					selectedIndicator = indicatorView;
				}

				indicatorLayout.addView(indicatorView);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			final CheckableLinearLayout indicator = (CheckableLinearLayout) indicatorLayout.getChildAt(position);
			indicator.setChecked(true);
			
			if (selectedIndicator != null)
				selectedIndicator.setChecked(false);

			selectedIndicator = (CheckableLinearLayout) indicatorLayout.getChildAt(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView((ViewGroup) object);
		}

		@Override
		public int getCount()
		{
			return pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Inflated without attaching; the view is added to the container at index 0 below.
			View viewLayout = inflater.inflate(LayoutIds.tour_page, viewPager, false);
			ImageView pageView = (ImageView) viewLayout.findViewById(ViewIds.tour_page_content);
			
			// Looks up the image by name using a one-based index; with prefix "drawable/tour_",
			// position 0 resolves "drawable/tour_1".
			pageView.setImageResource(getResources().getIdentifier(imagePrefix + (position + 1), null, getPackageName()));
			final ViewGroup contentLayout = (ViewGroup) viewLayout;
			contentLayout.setLayoutParams(pageLayoutParams);
			((ViewPager) container).addView(viewLayout, 0);

			// Only the first page registers a one-shot layout listener. It sets the margin to
			// three quarters of (child width minus screen width), so a 600 px child on a 1080 px
			// screen gives (600-1080)*0.75 = -360 px of overlap. If that throws, a fixed -120 dip
			// is used.
			if(position == 0){
				contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener()
						{
							@Override
							public void onGlobalLayout()
							{
								try
								{
									WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
									DisplayMetrics metrics = new DisplayMetrics();
									wm.getDefaultDisplay().getMetrics(metrics);
									viewPager.setPageMargin((int) ((firstPageView.getWidth() - metrics.widthPixels) * 0.75));
								} catch (Exception e)
								{
									viewPager.setPageMargin(UXUtils.convertDip2Pixels(Tour.this, -120.0F));
								}

								contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						});

				// Assigned right away, before the layout callback runs, so onGlobalLayout can read
				// it.
				firstPageView = contentLayout.getChildAt(0);
			}
			return contentLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// The page key returned by instantiateItem is the page layout itself.
			return view == (ViewGroup) object;
		}

	}
	
	/**
	 * Shows the seven drawables from getPageImages by position and ignores imagePrefix and
	 * pageCount.
	 */
	private class FullTourPagerAdapter extends TourPagerAdapter
	{
		/**
		 * This initializer runs after the TourPagerAdapter constructor, which is safe because the
		 * only override that constructor calls, getCount, returns a constant.
		 */
		private int[] pageImages = getPageImages();
		
		public FullTourPagerAdapter()
		{
			super();
		}
		
		@Override
		public int getCount()
		{
			// Must equal the length of pageImages, since instantiateItem indexes that array by
			// position.
			return 7;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			final ViewGroup contentLayout = (ViewGroup) inflater.inflate(LayoutIds.tour_page, viewPager, false);
			ImageView pageView = (ImageView) contentLayout.findViewById(ViewIds.tour_page_content);
			
			pageView.setImageResource(pageImages[position]);
			contentLayout.setLayoutParams(pageLayoutParams);
			((ViewPager) container).addView(contentLayout, 0);

			if(position == 0){
				contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener()
						{
							@Override
							public void onGlobalLayout()
							{
								try
								{
									WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
									DisplayMetrics metrics = new DisplayMetrics();
									wm.getDefaultDisplay().getMetrics(metrics);
									viewPager.setPageMargin((int) ((firstPageView.getWidth() - metrics.widthPixels) * 0.75));
								} catch (Exception e)
								{
									viewPager.setPageMargin(UXUtils.convertDip2Pixels(Tour.this, -120.0F));
								}

								contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						});

				firstPageView = contentLayout.getChildAt(0);
			}
			
			return contentLayout;
		}
	}
	
	protected int[] getPageImages()
	{
		return new int[] {
			DrawableIds.tour_vme_welcome_mic,
			DrawableIds.tour_vme_answercalls_mic,
			DrawableIds.tour_vme_blockcalls_mic,
			DrawableIds.tour_vme_makecalls_mic,
			DrawableIds.tour_vme_callerid_mic,
			DrawableIds.tour_vme_dnd_mic,
			DrawableIds.tour_vme_wifi_mic
		};
	}
	
	/**
	 * Starting page count, which resolvePageSettings may override per language.
	 */
	protected static int defaultPageCount = 3;
	
	public static void launch(Context context, boolean isMandatory)
	{		
		Intent whatsNewIntent = new Intent(context, MobileExtensionBaseApplication.getSdk(context).getActivityClass(Tour.class));
		whatsNewIntent.putExtra("EXTRA_IS_MANDATORY", isMandatory);
		context.startActivity(whatsNewIntent);
	}
	
	protected void resolvePageSettings()
	{
		// French gets 2 pages with the Canadian French images; Spanish keeps the default count
		// with its own prefix.
		pageCount = defaultPageCount;
		
		switch(Utils.getLanguage())
		{
			default:
				imagePrefix = "drawable/tour_";
				break;
			case French:
				pageCount = 2;
				imagePrefix = "drawable/tour_ca_fr_";
				break;
			case Spanish:
				imagePrefix = "drawable/tour_es_";
				break;
		}
	}

	protected View firstPageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		resolvePageSettings();
		setContentView(LayoutIds.tour);
		
		viewPager = (ViewPager) findViewById(ViewIds.tour_pager);
		indicatorLayout = (LinearLayout) findViewById(ViewIds.tour_indicators);
		
		PagerAdapter adapter;
		
		if (AppSettings.getInstance().isFullTour())
			adapter = new FullTourPagerAdapter();
		else
			adapter = new TourPagerAdapter();
		
		viewPager.setAdapter(adapter);
		// The adapter also serves as the page listener that moves the indicator check.
		viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener) adapter);
		// The offscreen limit equals the page count, so every page stays instantiated once
		// created.
		viewPager.setOffscreenPageLimit(((TourPagerAdapter) adapter).getCount());
	}
}
