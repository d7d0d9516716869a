/*
 * Shows a full-screen review popup as soon as it is built, with a customer service line and the
 * three photos from the global user info. Tapping the underlined phone text starts a call through
 * PhoneHelper. Tapping a photo opens the image browser on the shared pics list at that photo's
 * position. initData runs after the window is shown and fills both the thumbnails and pics, which
 * keeps the list order and the click indices in step.
 */
package com.ks.grabone.engineer.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.utils.PhoneHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核pop
 */
public class ExaminePop extends PopupWindow implements OnClickListener {
	private TextView customerTelTv = null;
	private ImageView onePicIgv = null;
	private ImageView twoPicIgv = null;
	private ImageView threePicIgv = null;
	
	private Context context = null;
	
	/**
	 * Holds the three photo names in the order one, two, three; the indices 0 to 2 in onClick rely
	 * on that order.
	 */
	private List<String> pics = new ArrayList<String>();
	
	public ExaminePop(Context context, View view) {
		super();
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.pop_examine, null);
        
		customerTelTv = (TextView)layout.findViewById(R.id.customerTelTv);
		onePicIgv = (ImageView)layout.findViewById(R.id.onePicIgv);
		twoPicIgv = (ImageView)layout.findViewById(R.id.twoPicIgv);
		threePicIgv = (ImageView)layout.findViewById(R.id.threePicIgv);
		customerTelTv.setOnClickListener(this);
		onePicIgv.setOnClickListener(this);
		twoPicIgv.setOnClickListener(this);
		threePicIgv.setOnClickListener(this);
		
		// Html.fromHtml turns the u tags into an underline under the number, so the text reads as
		// tappable.
		customerTelTv.setText(Html.fromHtml("联系客服" + "<u>" + "010-00000000" + "</u>"));
		
		setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setSplitTouchEnabled(false);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setTouchable(true);
        setFocusable(true);
        setContentView(layout);
        showAtLocation(view, Gravity.CENTER, 0, 0);
        update();
        
        initData();
	}
	
	/**
	 * Expects GrabOneApp.userInfo to be non-null. Each photo is loaded as a small image into its
	 * view, and its name is then appended to pics in the same order.
	 */
	private void initData() {
		UserInfo.setSmallPicByPicName(onePicIgv, GrabOneApp.userInfo.getOnePic());
		UserInfo.setSmallPicByPicName(twoPicIgv, GrabOneApp.userInfo.getTwoPic());
		UserInfo.setSmallPicByPicName(threePicIgv, GrabOneApp.userInfo.getThreePic());
		pics.add(GrabOneApp.userInfo.getOnePic());
		pics.add(GrabOneApp.userInfo.getTwoPic());
		pics.add(GrabOneApp.userInfo.getThreePic());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customerTelTv:
			String tel = "01000000000";
			PhoneHelper.callPhone(context, tel);
			break;
		case R.id.onePicIgv:
			UserInfo.enterImageBrowse(context, pics, 0);
			break;
		case R.id.twoPicIgv:
			UserInfo.enterImageBrowse(context, pics, 1);
			break;
		case R.id.threePicIgv:
			UserInfo.enterImageBrowse(context, pics, 2);
			break;

		default:
			break;
		}
	}
}
