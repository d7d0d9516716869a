/*
 * Wraps the tool-pickup panel. setCode and setBarCode fill the two labelled codes, and show and
 * hide toggle the panel. The success and failure buttons both go through one onClick to a single
 * listener.
 */
package com.ks.grabone.engineer;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 服务界面的取工具区域：取工具码和工具条形码，取到工具 / 没取到（呼叫服务台）
 */
public class ToolLayoutOperate implements View.OnClickListener {

	public interface ToolLayoutOperateClickListener {
		/** 取到工具 */
		void successClick();

		/** 没取到工具 */
		void failureClick();
	}

	private RelativeLayout layout;
	private TextView codeTxt, barCodeTxt;
	private ToolLayoutOperateClickListener listener;

	public ToolLayoutOperate(Activity activity, RelativeLayout layout) {
		this.layout = layout;
		codeTxt = (TextView) layout.findViewById(R.id.codeTxt);
		barCodeTxt = (TextView) layout.findViewById(R.id.txt);
		// Both buttons share this object as their listener, and onClick tells them apart by id.
		layout.findViewById(R.id.successBtn).setOnClickListener(this);
		layout.findViewById(R.id.failureBtn).setOnClickListener(this);
	}

	public void setToolLayoutOperateClickListener(ToolLayoutOperateClickListener listener) {
		this.listener = listener;
	}

	public void setCode(String code) {
		// Adds a fixed label in front, e.g. code 1234 shows as 取工具码：1234.
		codeTxt.setText("取工具码：" + code);
	}

	public void setBarCode(String barCode) {
		barCodeTxt.setText("条形码：" + barCode);
	}

	public void show() {
		layout.setVisibility(View.VISIBLE);
	}

	public void hide() {
		layout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Clicks made before a listener is set are dropped.
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.successBtn) {
			listener.successClick();
		} else {
			listener.failureClick();
		}
	}
}
