/*
 * Wraps an inflated ListView in a frame that draws a fast-scroll track with stacked section labels
 * at the right edge, and shows a bubble with the current section while the user drags. Scroll
 * callbacks from the list place the thumb, show the track and schedule ScrollbarFader to fade it
 * after a second without scrolling. Touches near the right edge are intercepted, and scrollToY
 * turns them into list positions, using the adapter's sections when there is more than one.
 * onSizeChanged sets the bubble bounds and, through computeLayout, the track geometry that draw
 * relies on. Each list scroll callback is also passed on to the external listener.
 */
package com.solvidor.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.solvidor.infrastructure.utils.UXUtils;

import java.util.ArrayList;

import app.resources.UiResources;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;

public class FastScrollView
extends FrameLayout
implements OnScrollListener
{
	private ListView listView;
	private Handler handler = new Handler();
	/**
	 * These pixel values for label spacing and edge padding are reset in the constructor according
	 * to screen density.
	 */
	private int baseSpacing = 14;
	private int padding = 5;
	/**
	 * The bubble side is given in dp and converted to pixels in the constructor.
	 */
	private int thumbSize = 100;
	private Paint sectionPaint;
	private Paint overlayTextPaint;
	private int trackTop;
	private int trackBottom;
	private int trackRight;
	private int thumbLeft;
	private int labelX;
	private int labelTextSize = 25;
	private int labelSpacing;
	private int labelBaseY;
	private ScrollbarFader fadeRunnable;
	private boolean fastScrollEnabled;
	private CursorAdapter adapter;
	private int scrollState;
	/**
	 * Because this field is static, its visibility is shared by every instance of the view.
	 */
	private static boolean scrollbarVisible;
	/**
	 * Pixel offset along the track, set from the list's scroll position or from the touch y.
	 */
	private float thumbPosition;
	private Drawable thumbDrawable;
	private Drawable thumbPressedDrawable;
	private boolean dragging;
	private OnScrollListener externalScrollListener;
	private int minSectionPosition;
	/**
	 * scrollToY clears this while it moves the list, and the next onScroll sets it again, so drag
	 * moves wait until the list has caught up.
	 */
	private boolean canDrag;
	private ArrayList<String> sectionLabels;
	private Object[] sections;
	private String currentSection;
	private Rect trackBounds;
	/**
	 * Half the label text size; the thumb is kept at least this far inside each end of the track.
	 */
	private int labelOffset;
	/**
	 * The label column shifts up by up to this many pixels at the bottom of the track when not
	 * every label fits.
	 */
	private int sectionOffset;
	private RectF backgroundBounds;
	private Drawable shadowDrawable;
	private boolean showingOverlay;

	public FastScrollView(final Context context, AttributeSet attrs)
	{
		super(context,attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final FrameLayout ll = (FrameLayout) inflater.inflate(
				LayoutIds.fast_scroll_view, 
				this, true);

		listView = (ListView) ll.findViewById(ViewIds.fast_scroll_view_list);

		thumbSize = UXUtils.convertDip2Pixels(context, thumbSize);
		
		if (context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW)
		{
			baseSpacing = 10;
			padding = 3;
		}
		else
		{
			baseSpacing = 14;
			padding = 5;
		}

		listView.setCacheColorHint(UiResources.background_grey);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setHorizontalFadingEdgeEnabled(false);

		setup(context, ll);
	}

	/**
	 * A synthetic ACTION_CANCEL stops a touch the list had already begun, so it doesn't end in a
	 * click or fling once the scrollbar takes over.
	 */
	private void cancelListTouch()
	{
		MotionEvent cancel = MotionEvent.obtain(0,0,MotionEvent.ACTION_CANCEL,0,0,0);
		listView.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void drawSectionLabels(Canvas canvas,int alpha)
	{
		Paint paint = sectionPaint;
		paint.setTextSize(labelTextSize);
		canvas.save();

		// Shifts the label column up in step with the thumb, from 0 at the top of the track to
		// sectionOffset at the bottom, so the trailing labels that were dropped scroll into view.
		float offset = thumbPosition
				/ (trackBottom-trackTop)
				* sectionOffset;

		canvas.translate(labelX,labelBaseY-offset);

		paint.setAlpha(alpha);
		paint.setShadowLayer(0.5f,0,1,Color.argb(alpha/2,0,0,0));
		for (int i = 0, size = sectionLabels.size(); i < size; i++)
		{
			canvas.drawText(sectionLabels.get(i),0,0,paint);
			canvas.translate(0,labelSpacing);
		}
		canvas.restore();
	}

	private void hideThumb()
	{
		scrollbarVisible = false;
		invalidate();
	}

	private void scrollToY(float y) 
	{
		thumbPosition = y;
		// Clamps y into trackTop+labelOffset .. trackBottom-labelOffset; for example, a track from
		// 5 to 495 with labelOffset 7 keeps y between 12 and 488.
		if (thumbPosition < trackTop+labelOffset)
		{
			thumbPosition = trackTop+labelOffset;
		}
		else if (thumbPosition > trackBottom-labelOffset)
		{
			thumbPosition = trackBottom-labelOffset;
		}

		// Fraction of the track height, from about 0 to 1, used both to pick a section and as a
		// fraction of the list.
		float pos = thumbPosition / (trackBottom-trackTop);
		int itemCount = listView.getCount();
		int newPosition = -1;
		int sectionIndex = -1;
		canDrag = false;

		if ((sections!=null)&&(sections.length > 1))
		{
			// We can use the indexer to quickly find the section
			int numSections = sections.length; 
			// For example, pos 0.5 with 26 sections picks section 13.
			int section = (int) (pos*numSections);
			if (section >= numSections)
			{
				section = numSections-1;
			}
			sectionIndex = section;
			SectionIndexer indexer = (SectionIndexer) adapter; 

			newPosition = indexer.getPositionForSection(section);

			int nextSectionIndex = section+1;
			// The last section ends at the item count.
			int nextPosition = section < numSections-1
					? indexer.getPositionForSection(nextSectionIndex)
					: itemCount;
			if (nextPosition == newPosition)
			{
				// Empty section: step back to the nearest earlier section that starts elsewhere
				int prevPosition = newPosition;
				while (sectionIndex > 0)
				{
					--sectionIndex;
					prevPosition = indexer.getPositionForSection(sectionIndex);
					if (prevPosition != newPosition) break;
				}
				if (prevPosition == newPosition)
				{
					sectionIndex = section;
				}
				newPosition = prevPosition;
			}
			// Extend the range over following sections that start at the same position
			int scanIndex = section+2;
			while (scanIndex < numSections)
			{
				if (indexer.getPositionForSection(scanIndex) == nextPosition)
				{
					++scanIndex;
					++nextSectionIndex;
				}
				else break;
			}
			// relPos and sectionSize place the section range on the 0..1 track so the position can
			// be interpolated inside it. For example, with 26 sections and section 13 covering
			// items 100 to 140, pos 0.52 gives relPos 0.5 and size about 0.0385, so the offset is
			// 40*0.02/0.0385, about 20, and the list goes to item 120.
			float relPos = sectionIndex/(float)numSections;
			float sectionSize = nextSectionIndex/(float)numSections-relPos;

			newPosition += (int) ((nextPosition-newPosition)*(pos-relPos)/sectionSize);
			if (newPosition > itemCount-1)
			{
				newPosition = itemCount-1;
			}
			listView.setSelectionFromTop(newPosition,0);
		}
		else
		{
			// For example, 200 items at pos 0.3 selects item 60.
			newPosition = (int) (itemCount*pos);
			// We can just use the position as an approximation
			listView.setSelectionFromTop(newPosition,0);
		} 

		// The bubble shows only for a section found through the indexer beyond minSectionPosition
		// whose title is not a single space.
		if ((sectionIndex >= 0) && (newPosition > minSectionPosition) )
		{
			currentSection = sections[sectionIndex].toString();
			showingOverlay = !(currentSection.length() == 1 
					&& currentSection.charAt(0)==' ') 
					&& (sectionIndex < sections.length);
		}
		else
		{
			showingOverlay = false;
		}
	}

	/**
	 * Runs once from the constructor after the list is found, building the paints and drawables
	 * and registering this view as the list's scroll listener.
	 */
	private void setup(Context context, FrameLayout ll)
	{
		Resources res = context.getResources();
		backgroundBounds = new RectF();

		setShadow(res.getDrawable(DrawableIds.bg_shadow));
		thumbDrawable = res.getDrawable(DrawableIds.bg_scrollbar_default);
		thumbPressedDrawable = res.getDrawable(DrawableIds.bg_scrollbar_selected);

		canDrag = true;
		// Without this the frame would skip its own drawing, and the overridden draw would never
		// paint the track.
		setWillNotDraw(false);

		fadeRunnable = new ScrollbarFader();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xffffffff);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setStyle(Paint.Style.FILL);
		paint.setShadowLayer(0.5f,0,1,Color.argb(128,0,0,0));
		sectionPaint = paint;

		// The list reports its scrolls here; setOnScrollListener on this view only stores a second
		// listener that receives the forwarded callbacks.
		listView.setOnScrollListener(this);
	}

	private void setShadow(Drawable d)
	{
		shadowDrawable = d;
		// When this runs from setup no size is known yet, so the bounds stay zero until
		// onSizeChanged sets them.
		if (shadowDrawable != null)
		{
			shadowDrawable.setBounds((int) backgroundBounds.left,
					(int) backgroundBounds.top,
					(int) backgroundBounds.right,
					(int) backgroundBounds.bottom);
			invalidate(shadowDrawable.getBounds());
		}

		// Overlay Text Paint
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		// The bubble letter is half the bubble's size.
		paint.setTextSize(thumbSize/2);
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
		paint.setShadowLayer(0.5f,0,1,Color.argb(128,0,0,0));
		overlayTextPaint = paint;
	}

	public void computeLayout(int w, int h)
	{
		if ((sectionLabels != null) && (sectionLabels.size() > 0) && (h > 0))
		{
			int sectionCount = sectionLabels.size();
			trackTop = padding;
			trackBottom = h-padding;
			trackRight = w-padding;
			// The loop below ends at one above the base when even its first step overflows, so
			// that spacing later signals that labels must be dropped.
			int optimalSpacing = baseSpacing+1;
			int spacing = baseSpacing;
			int textSize = 0;
			// Grows the spacing one pixel at a time, with the text size following it minus
			// padding, while all labels still fit and the spacing is below 30. For example, 20
			// labels on a track of 490 with padding 5 stop at 24, because 20*24=480 is not below
			// 490-19.
			do
			{
				labelSpacing = ++spacing;
				textSize = labelTextSize = spacing-padding;
			}
			while ((spacing < 30)
					&&(sectionCount*spacing < trackBottom-trackTop-textSize));

			// At the cap of 30, the spacing is spread evenly so the labels fill the track.
			if (spacing == 30)
			{
				labelSpacing = (trackBottom-trackTop)/sectionCount;
			}

			sectionOffset =0;

			if (labelSpacing == optimalSpacing)
			{
				// Not all labels fit: drop labels until the rest does
				int maxSize = trackBottom-trackTop-textSize;
				do
				{
					--sectionCount;
				}
				while (labelSpacing*sectionCount > maxSize);
				// For example, dropping 3 labels at spacing 15 gives a 45-pixel range for shifting
				// up.
				sectionOffset = labelSpacing*(sectionLabels.size()-sectionCount);
			}
			// Centers the visible labels vertically and adds one text height, because text is
			// drawn from its baseline.
			labelBaseY = trackTop +textSize+(trackBottom-trackTop-labelSpacing*sectionCount)/2;
			labelOffset = labelTextSize/2;
			// Labels are centered half a text size in from the right, and the thumb starts another
			// half size plus padding further left.
			labelX = trackRight-labelOffset-padding;
			thumbLeft = labelX - labelOffset - padding;
			trackBounds = new Rect(thumbLeft,trackTop,trackRight,trackBottom);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// Nothing extra is drawn while the thumb is hidden or fast scrolling is off.
		if (!scrollbarVisible || !fastScrollEnabled) return;
		ScrollbarFader fader = fadeRunnable;
		Rect r = trackBounds;
		// Invalidating the track on every frame keeps draw being called, which animates the fade.
		invalidate(r);
		canvas.save();
		canvas.clipRect(r);

		int alpha = fader.active ? fader.getAlpha(): -1;
		boolean showingOverlay = FastScrollView
				.this
				.showingOverlay;
		boolean dragging = FastScrollView
				.this
				.dragging;
		if (dragging && showingOverlay)
		{
			thumbPressedDrawable.setBounds(r);
			thumbPressedDrawable.draw(canvas);
		}
		else
		{
			thumbDrawable.setAlpha(alpha);
			thumbDrawable.setBounds(r);
			thumbDrawable.draw(canvas);
		}
		drawSectionLabels(canvas, alpha);

		canvas.restore();
		// The bubble is drawn after restore, outside the track clip and centered in
		// backgroundBounds; the centerY of the first letter's bounds corrects for the baseline.
		if (dragging && showingOverlay)
		{
			shadowDrawable.draw(canvas);
			Paint p = overlayTextPaint;
			Rect bounds = new Rect();
			p.getTextBounds(currentSection,0,1,bounds);
			RectF bg = backgroundBounds;
			canvas.drawText(currentSection,
					(int)(bg.left+bg.right)/2,
					(int)(bg.bottom+bg.top)/2-bounds.centerY(),
					p);
		}
		else if (alpha == 0)
		{
			fader.active = false;
			hideThumb();
		}
	}

	public int getCount()
	{
		return listView.getCount();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Takes the gesture only on an ACTION_DOWN at most 10 pixels left of the thumb or to its
		// right, while the scrollbar is shown and enabled; a down anywhere else also clears
		// dragging.
		return
				(!fastScrollEnabled || !scrollbarVisible
				|| (ev.getAction() != MotionEvent.ACTION_DOWN))
				? false // Not us
						: ((ev.getX() > thumbLeft-10) ? true:(dragging = false));
	}

	// AbsListView.OnScrollListener methods
	@Override
	public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount)
	{
		if (externalScrollListener != null)
		{
			externalScrollListener.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
		}
		canDrag = true;

		// Shows the scrollbar when the list moves in a non-idle scroll state, or shows it again
		// during a fade.
		if (!scrollbarVisible && scrollState != 0
				|| fadeRunnable.active)
		{
			scrollbarVisible = true;
			invalidate();
		}

		// Each scroll cancels any pending fade, and when not dragging the fade is scheduled again
		// one second later.
		handler.removeCallbacks(fadeRunnable);
		ScrollbarFader fader = fadeRunnable; 
		fader.active = false;

		if (!dragging)
		{
			if (totalItemCount != 0)
			{
				// Maps the first visible item onto the track; for example, item 40 of 200 with 20
				// visible gives 40/180 of the track height.
				thumbPosition = firstVisibleItem/((float)totalItemCount-visibleItemCount) *
						(trackBottom-trackTop);
			}
			handler.postDelayed(fader,1000L);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view,int newState)
	{
		if (externalScrollListener != null)
		{
			externalScrollListener.onScrollStateChanged(view,newState);
		}
		scrollState = newState;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		RectF bg = backgroundBounds;
		// The bubble is a thumbSize square, centered horizontally and a tenth of the height from
		// the top; for example, 480x800 with thumbSize 150 gives left 165 and top 80.
		bg.left = (w-thumbSize)/2;
		bg.right = bg.left+thumbSize;
		bg.top = h/10;
		bg.bottom = bg.top+thumbSize;
		shadowDrawable.setBounds((int)bg.left,
				(int) bg.top,
				(int) bg.right,
				(int) bg.bottom);
		computeLayout(w,h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Uses the same 10-pixel margin as onInterceptTouchEvent, so a down that was
			// intercepted starts a drag here.
			if (ev.getX() > thumbLeft-10)
			{
				dragging = true;
				cancelListTouch();
				if (canDrag) scrollToY(ev.getY());
				return true;
			}
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			if (dragging)
			{
				dragging = false;
				Handler h = handler;
				// Releasing the thumb restarts the one-second delay before the fade.
				h.removeCallbacks(fadeRunnable);
				h.postDelayed(fadeRunnable,1000L);
				return true;
			}
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (dragging)
			{
				if (canDrag) scrollToY(ev.getY());
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setEmptyView( View emptyView )
	{
		// The previous empty view is hidden so it doesn't stay visible beside the new one.
		if ( listView.getEmptyView() != null )
		{
			listView.getEmptyView().setVisibility( GONE );
		}
		listView.setEmptyView( emptyView );
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
	{
		listView.setOnItemClickListener( onItemClickListener );
	}

	public void setOnScrollListener(OnScrollListener onScrollListener)
	{
		this.externalScrollListener = onScrollListener;
	}

	public void setSelection(int position)
	{
		listView.setSelection( position );
	}

	/**
	 * Posted after a second without scrolling, the first run starts a 300 ms fade and requests a
	 * redraw; after that, draw keeps invalidating and ends the fade when alpha reaches 0.
	 */
	public class ScrollbarFader
	implements Runnable
	{
		long startTime;
		long duration;
		boolean active;

		int getAlpha()
		{
			// Alpha is 255 while idle and otherwise falls linearly; for example, 150 ms into the
			// 300 ms fade gives 255-127=128.
			if (!active) return 255;
			long now = SystemClock.uptimeMillis();
			return (now > startTime+duration)
					? 0
					: (int)(255L-255L*(now-startTime)/duration);
		}

		void reset()
		{
			duration = 300L;
			startTime = SystemClock.uptimeMillis();
			active = true;
		}

		@Override
		public void run()
		{
			if (!active)
			{
				reset();
				invalidate(thumbLeft, 0, getWidth(), getHeight());
			}
			if (getAlpha() > 0)
			{
				invalidate(thumbLeft, 0, getWidth(), getHeight());
			}
			else
			{
				active = false;
				hideThumb();
			}
		}
	}
}
