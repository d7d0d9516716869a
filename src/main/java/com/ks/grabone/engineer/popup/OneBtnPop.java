/*
 * Builds and immediately shows a full-screen popup with one message and one button, both texts
 * taken from the constructor. Tapping the button dismisses the window and then calls BtnClick on
 * the listener, if setOneBtnPopClickListener supplied one. Without a listener, the tap just closes
 * the popup.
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
 * 单按钮pop
 */
public class OneBtnPop extends PopupWindow implements OnClickListener {
	private Context context = null;

	public OneBtnPop (Context context, View view, String content, String btnTxt) {
		// The no-argument PopupWindow constructor is used, so the context serves only to inflate
		// pop_one_btn.
		super();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.pop_one_btn, null);
		
		TextView contentTxt = (TextView)layout.findViewById(R.id.contentTxt);
		Button definiteBtn = (Button)layout.findViewById(R.id.definiteBtn);
		definiteBtn.setOnClickListener(this);
		
		contentTxt.setText(content);
		definiteBtn.setText(btnTxt);
		
		setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setTouchable(true);
        setFocusable(true);
        setContentView(layout);
        // Centred over the window of the given view; because focusable is true, the popup takes
        // key input while shown.
        showAtLocation(view, Gravity.CENTER, 0, 0);
        update();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.definiteBtn:
			// Dismiss comes first, so the window is already closed by the time BtnClick runs.
			OneBtnPop.this.dismiss();
			if (clickListener != null) {
				clickListener.BtnClick();
			}
			break;

		default:
			break;
		}
	}
	
	private OneBtnPopClickListener clickListener = null;
	public interface OneBtnPopClickListener {
		void BtnClick();
	}
	
	public void setOneBtnPopClickListener(OneBtnPopClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
