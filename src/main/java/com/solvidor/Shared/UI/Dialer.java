/*
 * Builds a phone dialer widget from an inflated layout: twelve keys, a number row, and call,
 * contacts, backspace, hide and end buttons. Key clicks and long presses go through appendDigit,
 * backspace through deleteDigit, and outside text through setCurrentNumber. All three rebuild the
 * shared rawNumber and formattedNumber buffers and write the result into the number row,
 * formatting it for the account's country only while the keypad is closed. When tones are enabled,
 * touch listeners play DTMF tones alongside digit entry, and user actions are reported to one
 * optional KeyPressListener. showKeypad switches to the in-call layout, and onSizeChanged resizes
 * the keys to the view width and the display height.
 */
package com.solvidor.Shared.UI;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.solvidor.infrastructure.utils.UXUtils;

import account.AccountManager;

/**
 * Custom layout for a dialer. Has that "text fits to a width" behavior for the number row
 */
public class Dialer extends LinearLayout {
    /**
     * Receives the dialer's user events. Each call is skipped while no listener is set.
     * onDigitPressed and onBackspace fire after the number row has already been updated.
     */
    public static interface KeyPressListener {
        public void onHideKeypad();

        public void onDigitPressed(String key);

        public void onCallClicked(Dialer dialer, String rawNumber);

        public void onEndClicked();

        public void onBackspace();

        public void onContactsClicked();
    }

    /**
     * Identifies which of the twelve keys a view is, as resolved from the view id by keyForView.
     */
    private enum Key {
        zero, one, two, three, four, five, six, seven, eight, nine, star, hash
    }

    private KeyPressListener keyListener;

    // State //////////////////////////////////
    private SpannableStringBuilder formattedNumber = new SpannableStringBuilder();
    /**
     * Holds the digits exactly as entered, with no separators. formattedNumber is always rebuilt
     * from this buffer, so it is what getNumberUnformatted and the call button report. The
     * capacity of 15 is only a starting size; the buffer grows as needed.
     */
    private StringBuilder rawNumber = new StringBuilder(15);
    /**
     * Only showKeypad sets this. While it is true, the number row shows the raw digits without
     * country formatting.
     */
    private boolean keypadOpen = false;
    /**
     * Pixel height of the key row when the keypad opens without expanding. The constructor
     * replaces the default with 60 px on low-density screens or 100 dp in pixels otherwise.
     */
    private int keyHeight = 100;
    private int mode;
    /**
     * When false, key touches return false at once and no tone plays; digits are still entered
     * through the click listener.
     */
    private boolean tonesEnabled = false;
    /**
     * Focus target for moving up from the contacts and backspace buttons; -1 means none has been
     * set.
     */
    private int upFocusId = -1;

    // Resources //////////////////////////////
    private static ToneGenerator toneGenerator;
    private String contactName;
    private String callLabel;
    private String hideLabel;
    private String endLabel;

    // UI objects //////////////////////////////
    private AutoResizeTextView numberRow;
    private RelativeLayout keyRowContainer;
    private LinearLayout keypadRow;
    private RelativeLayout callButton;        // call button on the main key row
    private RelativeLayout keypadContainer;
    private TextView callTextView;
    private TextView endTextView;
    private TextView hideTextView;
    private ImageButton contactsButton;
    private ImageButton backspaceButton;
    private View endButton;
    private View keyRowPlaceholder;
    private View key0;
    private View key1;
    private View key2;
    private View key3;
    private View key4;
    private View key5;
    private View key6;
    private View key7;
    private View key8;
    private View key9;
    private View keyStar;
    private View keyHash;


    /**
     * Plays the DTMF tone for the touched key while tones are enabled. Both branches return false,
     * which leaves the event to the click and long-click listeners, so tone playback and digit
     * entry run side by side.
     */
    private OnTouchListener keyTouchListener = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            if (tonesEnabled) {
                switch (keyForView(v)) {
                    case zero:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_0);
                    case one:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_1);
                    case two:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_2);
                    case three:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_3);
                    case four:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_4);
                    case five:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_5);
                    case six:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_6);
                    case seven:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_7);
                    case eight:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_8);
                    case nine:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_9);
                    case hash:
                        // TONE_DTMF_P is the pound tone. The default branch covers star, which
                        // keyForView also returns for any unmatched id.
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_P);
                    default:
                        return handleTone(v, event, ToneGenerator.TONE_DTMF_S);
                }
            } else {
                return false;
            }
        }
    };

    /**
     * Turns each key click into exactly one appended character, so the number row and the listener
     * update once per tap.
     */
    private OnClickListener keyClickListener = new OnClickListener() {
        public void onClick(View v) {
            switch (keyForView(v)) {
                case zero:
                    appendDigit("0");
                    return;
                case one:
                    appendDigit("1");
                    return;
                case two:
                    appendDigit("2");
                    return;
                case three:
                    appendDigit("3");
                    return;
                case four:
                    appendDigit("4");
                    return;
                case five:
                    appendDigit("5");
                    return;
                case six:
                    appendDigit("6");
                    return;
                case seven:
                    appendDigit("7");
                    return;
                case eight:
                    appendDigit("8");
                    return;
                case nine:
                    appendDigit("9");
                    return;
                case hash:
                    appendDigit("#");
                    return;
                case star:
                    appendDigit("*");
                    return;
            }
        }
    };

    /**
     * Only key0 gets this listener. A long press enters '+' and returns true, which consumes the
     * press so the click listener does not also append '0'.
     */
    private OnLongClickListener keyLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            appendDigit("+");

            return true;
        }
    };

    /**
     * Bound to the thread that built the view; it drives the backspace repeat.
     */
    private Handler handler = new Handler();
    /**
     * Deletes one character, then reposts itself 150 ms later. The chain continues until the
     * backspace touch ends and removeCallbacks stops it.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            deleteDigit();
            handler.postDelayed(repeatRunnable, 150);
        }
    };

    /**
     * ACTION_DOWN deletes once right away through post and then keeps repeating while the button
     * is held. UP and CANCEL both clear the pressed state and stop the repeat. Returning true
     * consumes every event, so the pressed state is set here by hand. Example: holding for 460 ms
     * deletes at about 0, 150, 300 and 450 ms, four characters in all.
     */
    private OnTouchListener backspaceTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    handler.post(repeatRunnable);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    handler.removeCallbacks(repeatRunnable);
                    break;
            }
            return true;
        }
    };

    private OnClickListener backspaceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteDigit();
        }
    };

    private OnClickListener contactsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (keyListener != null) {
                keyListener.onContactsClicked();
            }
        }
    };

    private OnClickListener hideClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (keyListener != null) {
                keyListener.onHideKeypad();
            }
        }
    };
    private OnClickListener endClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (keyListener != null) {
                keyListener.onEndClicked();
            }
        }
    };

    /**
     * Inflates the dialer layout into this view and wires every listener. The keypad row starts
     * hidden, so the widget opens in the dial-pad state until showKeypad is called.
     */
    public Dialer(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        li.inflate(LayoutIds.dialer, this, true);

        setOrientation(LinearLayout.VERTICAL);

        // Low-density screens get a fixed 60 px key row; all other screens get 100 dp converted to
        // pixels.
        if (context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
            keyHeight = 60;
        } else {
            keyHeight = UXUtils.convertDip2Pixels(context, 100f);
        }

        // get the keyrow
        numberRow = (AutoResizeTextView) findViewById(ViewIds.dialer_tv_keyrow);
        numberRow.setText("");

        // store the layout this views occupy, used for "expanding" the keypad to fit the entire view
        keyRowContainer = (RelativeLayout) findViewById(ViewIds.dialer_fl_keyrow);

        // store a reference to the buttons on the main key row
        callButton = (RelativeLayout) findViewById(ViewIds.dialer_key_call);
        contactsButton = (ImageButton) findViewById(ViewIds.dialer_key_contacts);
        backspaceButton = (ImageButton) findViewById(ViewIds.dialer_key_backspace);

        keypadRow = (LinearLayout) findViewById(ViewIds.dialer_keypad_row);

        keyRowPlaceholder = findViewById(ViewIds.dialer_keyrow_placeholder);

        numberRow.setMeasureOverride(true);

        // "Call" text on the call button, plus the end and hide texts on the keypad row
        callTextView = (TextView) findViewById(ViewIds.dialer_key_call_text);
        endTextView = (TextView) findViewById(ViewIds.dialer_keypad_btn_end_text);
        hideTextView = (TextView) findViewById(ViewIds.dialer_keypad_btn_hide);

        keypadContainer = (RelativeLayout) findViewById(ViewIds.dialer_keypad_container);

        if (upFocusId != -1) {
            contactsButton.setNextFocusUpId(upFocusId);
            backspaceButton.setNextFocusUpId(upFocusId);
        }

        // BEGIN key layout
        key0 = findViewById(ViewIds.dialer_key_0);
        key1 = findViewById(ViewIds.dialer_key_1);
        key2 = findViewById(ViewIds.dialer_key_2);
        key3 = findViewById(ViewIds.dialer_key_3);
        key4 = findViewById(ViewIds.dialer_key_4);
        key5 = findViewById(ViewIds.dialer_key_5);
        key6 = findViewById(ViewIds.dialer_key_6);
        key7 = findViewById(ViewIds.dialer_key_7);
        key8 = findViewById(ViewIds.dialer_key_8);
        key9 = findViewById(ViewIds.dialer_key_9);
        keyStar = findViewById(ViewIds.dialer_key_star);
        keyHash = findViewById(ViewIds.dialer_key_hash);

        // setup touch listeners on all the keys

        key0.setOnTouchListener(keyTouchListener);
        key0.setOnClickListener(keyClickListener);
        key0.setOnLongClickListener(keyLongClickListener);
        key1.setOnClickListener(keyClickListener);
        key1.setOnTouchListener(keyTouchListener);
        key2.setOnClickListener(keyClickListener);
        key2.setOnTouchListener(keyTouchListener);
        key3.setOnClickListener(keyClickListener);
        key3.setOnTouchListener(keyTouchListener);

        key4.setOnClickListener(keyClickListener);
        key4.setOnTouchListener(keyTouchListener);
        key5.setOnClickListener(keyClickListener);
        key5.setOnTouchListener(keyTouchListener);
        key6.setOnClickListener(keyClickListener);
        key6.setOnTouchListener(keyTouchListener);

        key7.setOnClickListener(keyClickListener);
        key7.setOnTouchListener(keyTouchListener);
        key8.setOnClickListener(keyClickListener);
        key8.setOnTouchListener(keyTouchListener);
        key9.setOnClickListener(keyClickListener);
        key9.setOnTouchListener(keyTouchListener);

        keyStar.setOnClickListener(keyClickListener);
        keyStar.setOnTouchListener(keyTouchListener);
        keyHash.setOnClickListener(keyClickListener);
        keyHash.setOnTouchListener(keyTouchListener);

        // The end button sits on the keypad row, which stays hidden until showKeypad runs.
        endButton = findViewById(ViewIds.dialer_keypad_btn_end);
        endButton.setOnClickListener(endClickListener);

        // END keydefs

        backspaceButton.setOnTouchListener(backspaceTouchListener);
        backspaceButton.setOnClickListener(backspaceClickListener);

        contactsButton.setOnClickListener(contactsClickListener);

        // Passes the raw digits rather than the displayed text, so the listener receives
        // '5551234567' and not a formatted form.
        callButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (keyListener != null) {
                    keyListener.onCallClicked(Dialer.this, rawNumber.toString());
                }
            }
        });
        hideTextView.setOnClickListener(hideClickListener);

        // Catches text placed in the number row from outside this class. Text this class wrote
        // itself equals formattedNumber and is ignored. Anything else is re-parsed through
        // setCurrentNumber, whose own setText then matches formattedNumber and ends the cycle.
        numberRow.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(formattedNumber.toString())) {
                    setCurrentNumber(s.toString());
                }
            }
        });

        callTextView.setText(callLabel);
        hideTextView.setText(hideLabel);

        endTextView.setText(endLabel);

        // Only showKeypad makes the keypad row visible again.
        keypadRow.setVisibility(GONE);
    }

    /**
     * Returns the shared ToneGenerator, creating it if necessary
     *
     * @return the ToneGenerator
     */
    private static ToneGenerator getToneGenerator() {
        // Created lazily and kept in a static field, so every Dialer instance shares one generator
        // on the ring stream at volume 70.
        if (toneGenerator == null) {
            Logger.get().debug(ILogger.eTag.GENERAL, "Dialer.getToneGenerator() creating ToneGenerator");
            toneGenerator = new ToneGenerator(AudioManager.STREAM_RING, 70);
        }
        return toneGenerator;
    }

    /**
     * Immediately deletes the last digit in the raw & formatted number & updates the key row directly
     */
    private void deleteDigit() {
        // On an empty number the buffer stays empty, but the row is still refreshed and
        // onBackspace still fires.
        if (rawNumber.length() > 0)
            rawNumber.delete(rawNumber.length() - 1, rawNumber.length());
        // The formatted text is rebuilt from the whole raw number rather than edited in place, so
        // the grouping always matches the complete current number.
        formattedNumber.replace(0, formattedNumber.length(), rawNumber.toString());
        if (!keypadOpen) {
            // The formatted result is read back from formattedNumber. rawNumber is never touched
            // by formatting, so getNumberUnformatted contains no separators.
            PhoneUtils.formatAsYouType(formattedNumber, AccountManager.getInstance().getMobileIsoCountryName());
        }
        numberRow.setText(formattedNumber.toString());
        if (keyListener != null) {
            keyListener.onBackspace();
        }
    }

    /**
     * Appends one digit to the raw and formatted numbers and updates the key row directly
     *
     * @param digit the digit to append
     */
    private void appendDigit(String digit) {
        // A '+' from a long press, and '*' or '#', are appended the same way as digits.
        rawNumber.append(digit);
        formattedNumber.replace(0, formattedNumber.length(), rawNumber.toString());
        if (!keypadOpen) {
            PhoneUtils.formatAsYouType(formattedNumber, AccountManager.getInstance().getMobileIsoCountryName());
        }
        numberRow.setText(formattedNumber.toString());
        if (keyListener != null) {
            keyListener.onDigitPressed(digit);
        }
    }

    /**
     * Returns the Key type corresponding to the passed-in view
     *
     * @param v The key view
     * @return Key the type of key pressed (or star by default)
     */
    private Key keyForView(View v) {
        // Any id not listed, the star key's included, maps to star. A view wired to these
        // listeners without a matching id therefore enters '*'.
        int id = v.getId();
        if (id == ViewIds.dialer_key_0) {
            return Key.zero;
        } else if (id == ViewIds.dialer_key_1) {
            return Key.one;
        } else if (id == ViewIds.dialer_key_2) {
            return Key.two;
        } else if (id == ViewIds.dialer_key_3) {
            return Key.three;
        } else if (id == ViewIds.dialer_key_4) {
            return Key.four;
        } else if (id == ViewIds.dialer_key_5) {
            return Key.five;
        } else if (id == ViewIds.dialer_key_6) {
            return Key.six;
        } else if (id == ViewIds.dialer_key_7) {
            return Key.seven;
        } else if (id == ViewIds.dialer_key_8) {
            return Key.eight;
        } else if (id == ViewIds.dialer_key_9) {
            return Key.nine;
        } else if (id == ViewIds.dialer_key_hash) {
            return Key.hash;
        } else {
            // return star by default
            return Key.star;
        }
    }

    /**
     * Plays/stops tones for key press
     *
     * @param v     The view the touch event is being passed to
     * @param event The touch event
     * @param tone  The tone to play if necessary, one of ToneGenerator.*
     * @return false so the dialer's click handler is still invoked
     */
    private boolean handleTone(View v, MotionEvent event, int tone) {
        // On ACTION_MOVE the tone stops once the finger slides off and the view loses its pressed
        // state. It does not restart if the finger slides back.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getToneGenerator().startTone(tone);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!v.isPressed()) {
                    getToneGenerator().stopTone();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getToneGenerator().stopTone();
                break;
        }
        return false;
    }

    /**
     * Sets the label text to display on the buttons
     */
    public void setLabels(String contactName, int mode, String callLabel, String hideLabel, String endLabel) {
        // Stores the labels, then applies them at once to whichever label views already exist.
        this.contactName = contactName;
        this.mode = mode;
        this.callLabel = callLabel;
        this.hideLabel = hideLabel;
        this.endLabel = endLabel;

        if (callTextView != null) {
            callTextView.setText(this.callLabel);
        }

        if (hideTextView != null) {
            hideTextView.setText(this.hideLabel);
        }

        if (endTextView != null) {
            endTextView.setText(this.endLabel);
        }
    }

    /**
     * Shows or hides the key row and the contacts, call and backspace buttons
     */
    public void setButtonVisibility(boolean showKeyRow, boolean showContacts, boolean showCall, boolean showBackspace) {
        // Hidden buttons use GONE, so they give up their layout space instead of leaving a gap.
        if (showKeyRow) {
            keyRowContainer.setVisibility(VISIBLE);
        } else {
            keyRowContainer.setVisibility(GONE);
        }
        if (showContacts) {
            contactsButton.setVisibility(VISIBLE);
        } else {
            contactsButton.setVisibility(GONE);
        }
        if (showCall) {
            callButton.setVisibility(VISIBLE);
        } else {
            callButton.setVisibility(GONE);
        }
        if (showBackspace) {
            backspaceButton.setVisibility(VISIBLE);
            return;
        }
        backspaceButton.setVisibility(GONE);
    }

    /**
     * Shows the keypad
     */
    public void showKeypad(final boolean expanding) {
        // Switches to the in-call keypad. It marks the keypad open, so later input is shown
        // unformatted, shows the keypad and key row, and hides the contacts, call and backspace
        // buttons.
        keypadOpen = true;
        keypadRow.setVisibility(VISIBLE);
        keyRowContainer.setVisibility(VISIBLE);

        contactsButton.setVisibility(GONE);
        callButton.setVisibility(GONE);
        backspaceButton.setVisibility(GONE);

        // Down-focus from the bottom key row now leads to the end and hide buttons on the keypad
        // row, because the buttons that were below it are hidden.
        keyStar.setNextFocusDownId(ViewIds.dialer_keypad_btn_end);
        keyHash.setNextFocusDownId(ViewIds.dialer_keypad_btn_hide);
        key0.setNextFocusDownId(ViewIds.dialer_keypad_btn_hide);

        LinearLayout.LayoutParams params;
        // When expanding, the key row takes all remaining height through weight 1 and the
        // placeholder is removed. Otherwise the row is fixed at keyHeight and centered, and the
        // placeholder is shown.
        if (expanding) {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.weight = 1f;
            keyRowPlaceholder.setVisibility(GONE);
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyHeight);
            params.gravity = Gravity.CENTER;
            keyRowPlaceholder.setVisibility(VISIBLE);
        }

        keyRowContainer.setLayoutParams(params);

        invalidate();
    }


    /**
     * gets the state of the "Call" button
     *
     * @return true if the button is enabled, or false if disabled
     */
    public boolean getCallButtonState() {
        return callButton.isEnabled();
    }

    /**
     * gets the formatted number as a string

     * @return the phone number as shown in the number row
     */
    public String getNumberFormatted() {
        return formattedNumber.toString();
    }

    public AutoResizeTextView getNumberRow() {
        return numberRow;
    }

    /**
     * gets the raw number (separators stripped)
     *
     * @return the phone number as a raw string, including no formatting information
     */
    public String getNumberUnformatted() {
        return rawNumber.toString();
    }

    /**
     * Clears the number display
     */
    public void clearNumber() {
        // Goes through setCurrentNumber, so both buffers and the row are emptied together. No
        // listener is notified.
        setCurrentNumber("");
    }

    /**
     * Enables or disables the "Call" button
     *
     * @param newState true to enable the button, or false to disable it
     */
    public void setCallButtonState(boolean newState) {
        callButton.setEnabled(newState);
    }

    /**
     * sets a number in the display as if the user had typed it. does not launch a new call, and you'll have to call
     * listener.onCallClicked() to force a call
     *
     * @param number the number to display
     */
    public void setCurrentNumber(String number) {
        // Separators are stripped first: '(555) 123-4567' is stored raw as '5551234567' and then
        // re-formatted for display. The KeyPressListener is not called.
        String raw = PhoneNumberUtils.stripSeparators(number);
        rawNumber.replace(0, rawNumber.length(), raw);
        formattedNumber.replace(0, formattedNumber.length(), rawNumber.toString());
        if (!keypadOpen) {
            PhoneUtils.formatAsYouType(formattedNumber, AccountManager.getInstance().getMobileIsoCountryName());
        }
        numberRow.setText(formattedNumber.toString());
    }

    /**
     * adds a listener to fire when the user presses a key or clicks the call button
     *
     * @param keyListener A delegate to invoke whenever the user presses a key
     */
    public void setOnKeyPress(KeyPressListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Sets whether keypad tones should be enabled
     *
     * @param newValue true to enable tones, or false to disable
     */
    public void setTonesEnabled(boolean newValue) {
        tonesEnabled = newValue;
    }

    /**
     * Stores the id and also applies it at once to the contacts and backspace buttons, if they
     * exist.
     */
    public void setUpFocus(int first) {
        upFocusId = first;
        if (backspaceButton != null) {
            backspaceButton.setNextFocusUpId(first);
        }
        if (contactsButton != null) {
            contactsButton.setNextFocusUpId(first);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes the keys from the new width and the display height, then measures again so the
        // changed layout params take effect.
        super.onSizeChanged(w, h, oldw, oldh);

        // size the keypad keys from the view width and the display height
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display d = wm.getDefaultDisplay();

            // Splits the width into thirds and gives the remainder to the middle key: w = 1081
            // gives 360, 361 and 360 px. Only the first row's widths are set here.
            int width = w / 3;
            if (width != 0) {
                key1.getLayoutParams().width = width;
                key2.getLayoutParams().width = width + (w % 3);
                key3.getLayoutParams().width = width;
            }

            // Gives the keypad 65% of the display height and splits it into five rows: a 1920 px
            // display gives 1248 px and rows of 249 px. The integer remainder is left unassigned.
            int height = (int) (d.getHeight() * 0.65);
            if (height != 0) {
                keypadContainer.getLayoutParams().height = height;
                height = height / 5;
                key1.getLayoutParams().height = height;
                key2.getLayoutParams().height = height;
                key3.getLayoutParams().height = height;
                key4.getLayoutParams().height = height;
                key5.getLayoutParams().height = height;
                key6.getLayoutParams().height = height;
                key7.getLayoutParams().height = height;
                key8.getLayoutParams().height = height;
                key9.getLayoutParams().height = height;
                key0.getLayoutParams().height = height;
                keyHash.getLayoutParams().height = height;
                keyStar.getLayoutParams().height = height;
            }

            // re-measure with the new key sizes
            measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }
}
