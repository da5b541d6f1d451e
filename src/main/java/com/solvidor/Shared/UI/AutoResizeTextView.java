/*
 * Shrinks the font in 2-pixel steps until the text's single-line width is narrower than the view,
 * stopping at a minimum size (10 dp by default). The base size comes from setTextSize calls or, in
 * the constructor, from the text size attribute. Each size or text change resets to that base and
 * runs autofit, which measures with the paint and then forces an exact measure pass.
 */
package com.solvidor.Shared.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvidor.infrastructure.utils.UXUtils;

public class AutoResizeTextView extends TextView {

	public interface OnResizeListener 
	{
	}

	/**
	 * Size in pixels that every refit starts from; 0 or below means not yet known, and
	 * onTextChanged then skips fitting.
	 */
	private float baseTextSize;
	/**
	 * Cap on the starting size; 0 or less means no cap.
	 */
	private float maxTextSize;
	private float minTextSize;
	
	/**
	 * When set, the view is not re-measured if autofitting left the text size unchanged.
	 */
	private boolean measureOverride;

	private float lineSpacingMultiplier;
	private float lineSpacingAdd;
	
	public void setTextSize( float size ) {
		super.setTextSize( size );
		baseTextSize = getTextSize();
	}
	
	public void setTextSize( int unit, float size ) {
		super.setTextSize( unit, size );
		baseTextSize = getTextSize();
	}
	
	public AutoResizeTextView( final Context context, final AttributeSet attrs ) {
		super( context, attrs );

		baseTextSize = 0;
		maxTextSize = 0;
		minTextSize = UXUtils.convertDip2Pixels( this.getContext(), 10 );
		lineSpacingMultiplier = 1.0f;
		lineSpacingAdd = 0.0f;
		measureOverride = false;
		
		baseTextSize = this.getTextSize();
		
		if( baseTextSize <= 0 ) {
			if( attrs == null ) {
				// Fallback size when no text size can be determined
				baseTextSize = 28;
				return;
			}

			try {
				final TypedArray typedArray = context.obtainStyledAttributes( attrs, new int[]{android.R.attr.textSize} );
				
				if( typedArray != null && typedArray.hasValue( 0 ) ) {
					baseTextSize = typedArray.getDimensionPixelSize( 0, -1 );
				} else {
					// Parses the raw XML value when the styled lookup has none. For example,
					// "14sp" becomes 14 and is converted from sp to pixels, while any other unit
					// leaves the size at -1.
					final String textSize = attrs.getAttributeValue( "http://schemas.android.com/apk/res/android", "textSize" );
					
					if( textSize != null && textSize.length() > 0) {
						if( textSize.contains( "sp" ) ) {
							final Float sp = Float.valueOf( textSize.substring( 0, textSize.indexOf( "sp" ) ) );
							baseTextSize = UXUtils.convertSp2Pixels( context, sp );
						} else if( textSize.contains( "dp" ) ) {
							final Float sp = Float.valueOf( textSize.substring( 0, textSize.indexOf( "dp" ) ) );
							baseTextSize = UXUtils.convertDip2Pixels( context, sp );
						} else {
							baseTextSize = -1;
						}
					} else {
						baseTextSize = -1;
					}
				}
			} catch( final Exception e ) {
				// A malformed number such as "abcsp" makes Float.valueOf throw and ends up here.
				baseTextSize = 28;
			}
		}
	}

	private int measureTextWidth( final CharSequence text, final TextPaint paint ) {
		return ( int )Math.ceil( Layout.getDesiredWidth( text, paint ) );
	}

	/**
	 * Reset the text to the original size
	 */
	public void resetTextSize( ) { 
		super.setTextSize( TypedValue.COMPLEX_UNIT_PX, baseTextSize );
	}

	/**
	 * Resize the text size with the specified width and height
	 * @param width The width available to draw the text
	 * @param height The height available to draw the text
	 */
	public void autofit( final int width, final int height ) {
		final CharSequence text = getText();
		
		if( text == null || text.length() == 0 || height <= 0 || width <= 0 ) {
			return;
		}
		
		final TextPaint paint = getPaint();

		final float oldTextSize = paint.getTextSize();
        // Starts from the base size, capped by maxTextSize when set; for example, base 40 and max
        // 30 give 30.
        float targetTextSize = ( maxTextSize > 0 ) ? Math.min( baseTextSize, maxTextSize ) : baseTextSize;
		
		int textWidth = measureTextWidth( text, paint );
		// Example with base 30 and min 20, where the text is too wide at every size: the size goes
		// 30, 28, and so on down to 20, then stops even if the text still overflows. Only width
		// drives the choice; height is not checked.
		while( ( textWidth >= width ) && targetTextSize > minTextSize ) {
			targetTextSize = Math.max( targetTextSize - 2, minTextSize );
			paint.setTextSize( targetTextSize );

			textWidth = measureTextWidth( text, paint );
		}

		// Needed when the loop never ran, for example when maxTextSize lowered the starting size
		// below the paint's current size.
		paint.setTextSize( targetTextSize );
		
		setLineSpacing( lineSpacingAdd, lineSpacingMultiplier );
		
		// Forces an exact measure from the fitted text width and the given height. It is skipped
		// only when measureOverride is on and the size did not change.
		if( !measureOverride || targetTextSize != oldTextSize ) {
			measure(
					MeasureSpec.makeMeasureSpec( textWidth, MeasureSpec.EXACTLY ),
					MeasureSpec.makeMeasureSpec( height, MeasureSpec.EXACTLY )
					);
		}
	}
	
	public float getMaxTextSize( ) { return maxTextSize; }
	public float getMinTextSize( ) { return minTextSize; }
	
	@Override
	protected void onSizeChanged( final int width, final int height, final int oldwidth, final int oldheight ) {
		// Refits only on a real size change, restarting from the base size so a larger area lets
		// the text grow back.
		if( width != oldwidth || height != oldheight ) {
			resetTextSize( );
			autofit( width, height );
		}
	}
	
	@Override
	protected void onTextChanged( final CharSequence text, final int start, final int before, final int after ) {
		// The superclass constructor sets text before baseTextSize is known; keep the inherited size then.
		if( baseTextSize <= 0 ) {
			return;
		}
		// Before layout, getWidth and getHeight are 0, and autofit then returns without changing
		// anything.
		resetTextSize( );
		autofit( this.getWidth( ), this.getHeight( ) );
	}
	
	@Override
	public void setLineSpacing( final float add, final float mult ) {
		super.setLineSpacing( add, mult );
		// Remembered so autofit can reapply the same spacing after resizing.
		lineSpacingMultiplier = mult;
		lineSpacingAdd = add;
	}
	
	/**
	 * The new cap is applied only by the next autofit call.
	 */
	public void setMaxTextSize( final float maxTextSize ) {
		this.maxTextSize = maxTextSize;
		requestLayout();
		invalidate();
	}
	
	public void setMeasureOverride( final boolean override ) {
		measureOverride = override;
	}
	
	public void setMinTextSize( final float minTextSize ) {
		this.minTextSize = minTextSize;
		requestLayout();
		invalidate();
	}

	public void setOnResizeListener( final OnResizeListener listener ) {
	}

	@Override
	public void setText( final CharSequence text, final BufferType type ) {
		super.setText( text, type );
	}
}
