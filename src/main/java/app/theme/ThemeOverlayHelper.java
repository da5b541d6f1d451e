/*
 * Wraps a context so the materialThemeOverlay attribute takes effect. wrapContext resolves the
 * overlay from the attribute set and default styles, builds a d_2 around the context with that
 * overlay, then reapplies any theme given directly in the attribute set on top of it.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import i.d_2;

import app.resource.ids.b_2;

public abstract class ThemeOverlayHelper {

    private static final int[] themeAttrs = new int[]{android.R.attr.theme, b_2.theme};
    private static final int[] overlayAttrs = new int[]{b_2.materialThemeOverlay};

    /**
     * android:theme at index 0 wins over b_2.theme at index 1; 0 means neither is set.
     */
    private static int resolveThemeOverlay(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = ta.getResourceId(0, 0);
        int extraThemeId = ta.getResourceId(1, 0);
        ta.recycle();

        if (themeId != 0) {
            return themeId;
        }
        return extraThemeId;
    }

    private static int resolveMaterialOverlay(Context context, AttributeSet attrs, int i, int i2) {
        // i and i2 go to obtainStyledAttributes as the default style attribute and default style
        // resource, so the overlay can come from a style as well as from the attribute set.
        TypedArray ta = context.obtainStyledAttributes(attrs, overlayAttrs, i, i2);
        int overlayId = ta.getResourceId(0, 0);
        ta.recycle();
        return overlayId;
    }

    public static Context wrapContext(Context context, AttributeSet attrs, int i, int i2) {
        int overlayId = resolveMaterialOverlay(context, attrs, i, i2);
        // The context is returned unwrapped when no overlay is found, or when it is already a d_2
        // whose c() equals this overlay, so the same overlay is not stacked twice.
        boolean existingOverlayModified = (context instanceof d_2) && ((d_2) context).c() == overlayId;
        if (overlayId == 0 || existingOverlayModified) {
            return context;
        }

        d_2 overlaidContext = new d_2(context, overlayId);
        int themeOverlayId = resolveThemeOverlay(context, attrs);
        if (themeOverlayId != 0) {
            // Applied with force true after the overlay, so a theme set in the attribute set
            // overrides the overlay's values.
            overlaidContext.getTheme().applyStyle(themeOverlayId, true);
        }
        return overlaidContext;
    }
}
