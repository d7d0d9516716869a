/*
 * Shows or hides the soft keyboard for one EditText. The input-method service is fetched from the
 * view's own context.
 */
package com.ks.grabone.engineer.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputUtil {

	public static void ShowKeyboard(EditText editText) {
		// The view takes focus first, because the keyboard is shown for the focused view.
		// SHOW_IMPLICIT marks the request as not made directly by the user.
		editText.requestFocus();
		getManager(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void HideKeyboard(EditText editText) {
		// Hiding goes through the window token of the view's window, so a view that is not
		// attached to a window has nothing to hide.
		getManager(editText).hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private static InputMethodManager getManager(EditText editText) {
		return (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
