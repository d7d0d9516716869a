/*
 * Shows a full-screen popup as soon as it is built, offering three buttons: camera, album and
 * cancel. Camera and album each dismiss the popup and then call the matching method on the
 * listener given through setChoosePicPopClickListener, while cancel only dismisses it. onClick
 * calls the listener without a null check, so the listener is expected to be set before the user
 * taps either of those two buttons.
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

import com.ks.grabone.engineer.R;

/**
 * 选择照片pop
 */
public class ChoosePicPop extends PopupWindow implements OnClickListener {
	private Context context = null;
	
	public ChoosePicPop(Context context, View view) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.pop_choose_pic, null);
		
        Button camareBtn = (Button) layout.findViewById(R.id.camareBtn);
        camareBtn.setOnClickListener(this);
        Button albumBtn = (Button) layout.findViewById(R.id.albumBtn);
        albumBtn.setOnClickListener(this);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setSplitTouchEnabled(false);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setTouchable(true);
        setFocusable(true);
        setContentView(layout);
        // Shows the popup at once, centred over the window of the given view, so the caller gets
        // back a popup that is already visible.
        showAtLocation(view, Gravity.CENTER, 0, 0);
        update();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camareBtn:
			// Each choice dismisses first and then hands off, so the popup is already gone when
			// the listener runs.
			ChoosePicPop.this.dismiss();
			clickListener.camareBtn();
			break;
		case R.id.albumBtn:
			ChoosePicPop.this.dismiss();
			clickListener.albumBtn();
			break;
		case R.id.cancelBtn:
			ChoosePicPop.this.dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Filled by setChoosePicPopClickListener and null until then.
	 */
	private ChoosePicPopClickListener clickListener = null;
	public interface ChoosePicPopClickListener {
		void camareBtn();
		void albumBtn();
	}
	
	public void setChoosePicPopClickListener(ChoosePicPopClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
