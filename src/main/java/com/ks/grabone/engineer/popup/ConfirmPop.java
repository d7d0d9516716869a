/*
 * Only stores a listener whose interface has no methods; it inflates no layout and shows nothing
 * itself.
 */
package com.ks.grabone.engineer.popup;

import android.widget.PopupWindow;

/**
 * 确认pop
 */
public class ConfirmPop extends PopupWindow {

	private ConfirmPopClickListener listener = null;
	public interface ConfirmPopClickListener {
	}
	
	public void setConfirmPopClickListener(ConfirmPopClickListener listener) {
		this.listener = listener;
	}
}
