/*
 * Builds and immediately shows a full-screen two-button popup whose title, message and button
 * labels all come from the constructor arguments. Either button dismisses the window and then
 * reports the choice, but only if a listener was set with setDefiniteOrCancelPopClickListener. The
 * left button is the cancel button and calls cancelClick, and the right one calls definiteClick.
 * Setting no listener is allowed, and the buttons then only close the popup.
 */
package com.ks.grabone.engineer.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ks.grabone.engineer.R;

/**
 * 确定或取消pop
 */
public class DefiniteOrCancelPop extends PopupWindow implements OnClickListener {
	private Context context = null;
	
	public DefiniteOrCancelPop(Context context, View view, String title, String content, String leftBtnTxt, String rightBtnTxt) {
		// Uses the no-argument PopupWindow constructor, so the context is used only to inflate the
		// layout.
		super();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.pop_definite_or_cancel, null);
		
		TextView titleTxt = (TextView)layout.findViewById(R.id.titleTxt);
		TextView contentTxt = (TextView)layout.findViewById(R.id.contentTxt);
		Button cancelBtn = (Button)layout.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		Button definiteBtn = (Button)layout.findViewById(R.id.definiteBtn);
		definiteBtn.setOnClickListener(this);
		
		titleTxt.setText(title);
		contentTxt.setText(content);
		cancelBtn.setText(leftBtnTxt);
		definiteBtn.setText(rightBtnTxt);
		
		// The full-screen size makes the layout cover the whole screen, so with outside touches
		// off, taps land on its own views. The empty drawable gives the window a background that
		// draws nothing.
		setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setTouchable(true);
        setFocusable(true);
        setContentView(layout);
        showAtLocation(view, Gravity.CENTER, 0, 0);
        update();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			DefiniteOrCancelPop.this.dismiss();
			if (clickListener != null) {
				clickListener.cancelClick();
			}
			break;
		case R.id.definiteBtn:
			DefiniteOrCancelPop.this.dismiss();
			if (clickListener != null) {
				clickListener.definiteClick();
			}
			break;

		default:
			break;
		}
	}
	
	private DefiniteOrCancelPopClickListener clickListener = null;
	public interface DefiniteOrCancelPopClickListener {
		void cancelClick();
		void definiteClick();
	}
	
	public void setDefiniteOrCancelPopClickListener(DefiniteOrCancelPopClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
