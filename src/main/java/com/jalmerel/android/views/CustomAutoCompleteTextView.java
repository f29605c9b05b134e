/*
 * Auto-complete field that intercepts Back before the input method gets it, but only while the
 * suggestion popup is open. It tries to hide the soft keyboard and consumes the key when the hide
 * is reported as handled; in every other case it uses normal Back handling.
 */
package com.jalmerel.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

@SuppressLint("AppCompatCustomView")
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        try {
            if(keyCode == KeyEvent.KEYCODE_BACK && this.isPopupShowing()) {
                InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Returning true skips the superclass handling of this Back press. A hide request
                // not reported as handled falls through to super.
                if(inputMethodManager.hideSoftInputFromWindow(this.findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
                    return true;
                }
            }
            return super.onKeyPreIme(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
