/*
 * Wraps a StateListDrawable and, when a state change swaps the drawable it shows, draws a timed
 * cross-fade from the old drawable to the new one instead of switching at once. onStateChange
 * passes the new states to the wrapped drawable, keeps the previous and current drawables in a
 * two-slot layers array, and decides whether to fade. If it fades, it builds a TransitionDrawable
 * over those layers and posts endTransition to the Handler after the same 350 ms. draw reads the
 * transitioning flag to choose between the TransitionDrawable and the wrapped drawable, and
 * onBoundsChange keeps both the same size. The four state flags hold the state recorded at the
 * last drawable swap, so the next change is compared against it.
 */
package app.ui.image;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;

/**
 * Provides a CrossFadeStateDrawable so we can transition between the 
 * pressed and unpressed state more easily.
 * 
 */
public class CrossFadeStateDrawable extends StateListDrawable
{
    /**
     * These flags are first read from the wrapped drawable in the constructor and are rewritten
     * only when a state change swaps the drawable.
     */
    private boolean pressed = false;
    private boolean focused = false;
    private boolean enabled;
    private boolean selected;

    /**
     * These flags describe the incoming state array. They are cleared at the start of every
     * onStateChange and are filled only when alwaysCrossFade is off.
     */
    private boolean pressedPending;
    private boolean focusedPending;
    private boolean enabledPending;
    private boolean selectedPending;

    /**
     * Set when a fade starts and cleared by endTransition; draw uses it to pick what to paint.
     */
    private boolean transitioning;

    private TransitionDrawable transition;
    /**
     * Slot 0 holds the drawable shown before the latest change and slot 1 holds the current one;
     * each new TransitionDrawable is built from this same array.
     */
    private Drawable[] layers;
    private Handler handler;
    private final StateListDrawable stateDrawable;
    private final boolean crossFadeEnabled;
    private final boolean alwaysCrossFade;

    /**
     * Forwards invalidations from the running TransitionDrawable so that each fade frame redraws
     * this drawable; scheduling requests are ignored.
     */
    private Callback callback = new Callback()
    {

        @Override
        public void invalidateDrawable(Drawable who)
        {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when)
        {

        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what)
        {

        }
    };

    public CrossFadeStateDrawable(StateListDrawable drawable, boolean alwaysCrossFade)
    {
        this(drawable, alwaysCrossFade, true);
    }

    public CrossFadeStateDrawable(StateListDrawable drawable, boolean alwaysCrossFade, boolean crossFade)
    {
        stateDrawable = drawable;
        this.alwaysCrossFade = alwaysCrossFade;
        crossFadeEnabled = crossFade;
        layers = new Drawable[2];
        layers[0] = stateDrawable.getCurrent();
        // Both slots start on the same drawable, so the first change fades from what was already
        // showing.
        layers[1] = layers[0];
        // A Handler created here binds to the constructing thread's Looper, so endTransition runs
        // on that thread.
        handler = new Handler();

        // determine what state we are currently sitting in
        int[] states = stateDrawable.getState();
        for (int index = 0; index < states.length; index++)
        {
            if (states[index] == android.R.attr.state_enabled)
            {
                enabled = true;
            }
            else if (states[index] == android.R.attr.state_pressed)
            {
                pressed = true;
            }
            else if (states[index] == android.R.attr.state_focused)
            {
                focused = true;
            }
            else if (states[index] == android.R.attr.state_selected)
            {
                selected = true;
            }
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (transitioning)
        {
            transition.draw(canvas);
        }
        else
        {
            stateDrawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        // transition stays null until the first fade starts.
        if (transition != null)
        {
            transition.setBounds(bounds);
        }
        stateDrawable.setBounds(bounds);
    }

    private Runnable endTransition = new Runnable()
    {
        @Override
        public void run()
        {
            transitioning = false;
            invalidateSelf();
        }
    };

    @Override
    protected boolean onStateChange(int[] states)
    {
        if (stateDrawable != null)
        {
            pressedPending = false;
            focusedPending = false;
            enabledPending = false;
            selectedPending = false;

            // keep the previous drawable and pick up the one for the new state
            stateDrawable.setState(states);
            layers[0] = layers[1];
            layers[1] = stateDrawable.getCurrent();

            // When the new state maps to the same drawable there is nothing to fade, and the
            // recorded flags are left untouched.
            if (layers[0] != layers[1])
            {
                // we are going to transition the this set of drawables
                if (alwaysCrossFade)
                {
                    transitioning = true;
                }
                else
                {

                    for (int index = 0; index < states.length; index++)
                    {
                        if (states[index] == android.R.attr.state_enabled)
                        {
                            enabledPending = true;
                        }
                        else if (states[index] == android.R.attr.state_pressed)
                        {
                            pressedPending = true;
                        }
                        else if (states[index] == android.R.attr.state_focused)
                        {
                            focusedPending = true;
                        }
                        else if (states[index] == android.R.attr.state_selected)
                        {
                            selectedPending = true;
                        }
                    }

                    // A fade happens when enabled flips, or when pressed, focused or selected goes
                    // from set to cleared; entering one of those states swaps at once. For
                    // example, releasing a pressed button gives pressed true and pressedPending
                    // false, so it fades, while pressing it does not fade.
                    if (enabledPending != enabled || (!pressedPending && pressed) || (!focusedPending && focused) || (!selectedPending && selected))
                    {
                        transitioning = true;
                    }
                }

                if (transitioning)
                {
                    // create the transition animation
                    transition = new TransitionDrawable(layers);
                    // In crossfade mode the old layer fades out while the new one fades in,
                    // instead of the new layer being drawn over an opaque old one.
                    transition.setCrossFadeEnabled(crossFadeEnabled);
                    transition.setBounds(getBounds());
                    transition.setCallback(callback);
                    transition.startTransition(350);
                    // Clears transitioning after the same 350 ms that the fade lasts, so draw goes
                    // back to the wrapped drawable.
                    handler.postDelayed(endTransition, 350);
                }

                enabled = enabledPending;
                focused = focusedPending;
                pressed = pressedPending;
                selected = selectedPending;
            }
        }
        // Returns true on every call, so the framework always treats the state change as altering
        // appearance.
        invalidateSelf();
        return true;
    }
}
