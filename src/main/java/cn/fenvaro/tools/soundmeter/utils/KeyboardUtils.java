/*
 * Shows the soft keyboard for an EditText or hides it for any view.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void showKeyboard(final EditText editText, final Context context) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus is requested first because showSoftInput is ignored for a view that does not hold
        // focus.
        editText.requestFocus();

        // Waits 100 ms so the focus change has taken effect before the keyboard is requested.
        editText.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token picks the window, so any view attached to the same window as the field
        // can close the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
