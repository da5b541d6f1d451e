/*
 * Fills an EditorInfo with surrounding-text and content-type data across Android versions. On
 * Android R and later, surrounding text goes to the platform's setInitialSurroundingSubText. On
 * earlier versions, setSurroundingText works out the selection relative to the supplied text and
 * writes the text and its bounds into the extras Bundle under fixed keys. Text longer than 2048
 * chars is first trimmed to a window around the selection.
 */
package inputmethod;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Preconditions;

public abstract class EditorInfoCompat {
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] strArr) {
        editorInfo.contentMimeTypes = strArr;
    }

    /**
     * Mode 0 tests for a low surrogate, mode 1 tests for a high surrogate, and any other mode
     * returns false.
     */
    private static boolean isSurrogateAt(CharSequence charSequence, int i, int i2) {
        if (i2 != 0) {
            if (i2 != 1) {
                return false;
            }
            return Character.isHighSurrogate(charSequence.charAt(i));
        }
        return Character.isLowSurrogate(charSequence.charAt(i));
    }

    private static boolean isPasswordInputType(int i) {
        // Only the low 12 bits of the input type are compared against three fixed values, and a
        // match suppresses surrounding text.
        int i2 = i & 4095;
        return i2 == 129 || i2 == 225 || i2 == 18;
    }

    public static void setInitialSurroundingText(EditorInfo editorInfo, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Impl.setInitialSurroundingSubText(editorInfo, charSequence, 0);
        } else {
            setSurroundingText(editorInfo, charSequence, 0);
        }
    }

    public static void setSurroundingText(EditorInfo editorInfo, CharSequence charSequence, int offset) {
        Preconditions.checkNotNull(charSequence);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Impl.setInitialSurroundingSubText(editorInfo, charSequence, offset);
            return;
        }
        int i = editorInfo.initialSelStart;
        int i2 = editorInfo.initialSelEnd;
        // Orders the selection so that i3 ≤ i4, then shifts it by offset. For example, start 10,
        // end 5 and offset 3 give i3 2 and i4 7.
        int i3 = i > i2 ? i2 - offset : i - offset;
        int i4 = i > i2 ? i - offset : i2 - offset;
        int length = charSequence.length();
        // A negative offset or a selection outside the text stores null text with zero bounds.
        if (offset < 0 || i3 < 0 || i4 > length) {
            putSurroundingTextExtras(editorInfo, null, 0, 0);
        } else if (isPasswordInputType(editorInfo.inputType)) {
            putSurroundingTextExtras(editorInfo, null, 0, 0);
        } else if (length <= 2048) {
            putSurroundingTextExtras(editorInfo, charSequence, i3, i4);
        } else {
            trimSurroundingText(editorInfo, charSequence, i3, i4);
        }
    }

    private static void putSurroundingTextExtras(EditorInfo editorInfo, CharSequence charSequence, int i, int i2) {
        // The Bundle is created on first use; existing extras are kept and these three keys are
        // overwritten.
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        SpannableStringBuilder spannableStringBuilder = charSequence != null ? new SpannableStringBuilder(charSequence) : null;
        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", spannableStringBuilder);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", i);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", i2);
    }

    // Keeps at most 2048 chars around the selection, dropping the selection itself if it exceeds 1024
    private static void trimSurroundingText(EditorInfo editorInfo, CharSequence charSequence, int i, int i2) {
        int i3 = i2 - i;
        int i4 = i3 > 1024 ? 0 : i3;
        int length = charSequence.length() - i2;
        int i5 = 2048 - i4;
        // Trace: length 5000 and selection 3000 to 3010 give i4 10 and i5 2038. The prefix is
        // capped at (int)(2038*0.8)=1630, which sets min to 408, min2 to 1630 and i6 to 1370. The
        // result is a 2048-char window with the selection at 1630 to 1640.
        int min = Math.min(length, i5 - Math.min(i, (int) (i5 * 0.8d)));
        int min2 = Math.min(i, i5 - min);
        int i6 = i - min2;
        // A leading low surrogate is skipped and a trailing high surrogate is dropped, so no
        // surrogate pair is cut in half.
        if (isSurrogateAt(charSequence, i6, 0)) {
            i6++;
            min2--;
        }
        if (isSurrogateAt(charSequence, (i2 + min) - 1, 1)) {
            min--;
        }
        int i7 = min2 + i4 + min;
        // When the selection was dropped, prefix and suffix are joined and the stored selection
        // collapses to a caret at min2.
        CharSequence concat = i4 != i3 ? TextUtils.concat(charSequence.subSequence(i6, i6 + min2), charSequence.subSequence(i2, min + i2)) : charSequence.subSequence(i6, i7 + i6);
        putSurroundingTextExtras(editorInfo, concat, min2, i4 + min2);
    }

    private abstract static class Api30Impl {
        static void setInitialSurroundingSubText(EditorInfo editorInfo, CharSequence charSequence, int i) {
            editorInfo.setInitialSurroundingSubText(charSequence, i);
        }
    }

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

}
