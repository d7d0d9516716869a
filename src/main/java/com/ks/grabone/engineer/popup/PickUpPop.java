/*
 * Shows a full-screen pick-up popup as soon as it is built, with the invitation code text and the
 * QR code image taken from the given PickUpInfo. Tapping the background image closes the popup.
 * The code area is also registered with this listener but has no case in onClick, so a tap there
 * leaves the popup open.
 */
package com.ks.grabone.engineer.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.PickUpInfo;
import com.ks.grabone.engineer.entry.UserInfo;

/**
 * 接车pop
 */
public class PickUpPop extends PopupWindow implements OnClickListener {
	
	private ImageView bgIgv = null;
	private LinearLayout codeLayout = null;
	private TextView codeTxt = null;
	private ImageView codeIgv = null;
	
	public PickUpPop(Context context, View view, PickUpInfo pickUpInfo) {
		// Uses the no-argument super constructor; the context is used only for inflating
		// pop_pick_up.
		super();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.pop_pick_up, null);
		
		bgIgv = (ImageView)layout.findViewById(R.id.bgIgv);
		codeLayout = (LinearLayout)layout.findViewById(R.id.codeLayout);
		codeTxt = (TextView)layout.findViewById(R.id.codeTxt);
		codeIgv = (ImageView)layout.findViewById(R.id.codeIgv);
		bgIgv.setOnClickListener(this);
		codeLayout.setOnClickListener(this);
		
		codeTxt.setText("邀请码：" + pickUpInfo.getCode());
		// Loads the QR code as a large picture by its name through UserInfo, the same helper
		// NewOrderPop uses for the car picture.
		UserInfo.setLargePicByPicName(codeIgv, pickUpInfo.getQrCode());
		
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
		case R.id.bgIgv:
			PickUpPop.this.dismiss();
			break;

		default:
			break;
		}
	}

}
