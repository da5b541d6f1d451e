/*
 * Wraps a platform InputContentInfo behind a small private interface and forwards every call to
 * it. wrap returns null for null input and otherwise casts the object, so an argument that is not
 * an InputContentInfo fails with ClassCastException. The private constructor makes wrap the only
 * way to create an instance. unwrap hands back the same platform object that was wrapped, so it
 * can be passed on to platform APIs.
 */
package inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompat {
    private final InputContentInfoImpl impl;

    private InputContentInfoCompat(InputContentInfoImpl inputContentInfoImpl) {
        this.impl = inputContentInfoImpl;
    }

    public static InputContentInfoCompat wrap(Object obj) {
        if (obj == null) {
            return null;
        }
        return new InputContentInfoCompat(new InputContentInfoApi25(obj));
    }

    public Uri getContentUri() {
        return this.impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return this.impl.getDescription();
    }

    public Uri getLinkUri() {
        return this.impl.getLinkUri();
    }

    public void requestPermission() {
        this.impl.requestPermission();
    }

    public Object unwrap() {
        return this.impl.unwrap();
    }

    private interface InputContentInfoImpl {
        Uri getContentUri();

        ClipDescription getDescription();

        Uri getLinkUri();

        void requestPermission();

        Object unwrap();
    }

    /**
     * Holds the cast platform object, and every method delegates directly to it.
     */
    private static final class InputContentInfoApi25 implements InputContentInfoImpl {
        final InputContentInfo contentInfo;

        InputContentInfoApi25(Object obj) {
            this.contentInfo = (InputContentInfo) obj;
        }

        @Override
        public Uri getContentUri() {
            return this.contentInfo.getContentUri();
        }

        @Override
        public void requestPermission() {
            this.contentInfo.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return this.contentInfo.getLinkUri();
        }

        @Override
        public ClipDescription getDescription() {
            return this.contentInfo.getDescription();
        }

        @Override
        public Object unwrap() {
            return this.contentInfo;
        }
    }
}
