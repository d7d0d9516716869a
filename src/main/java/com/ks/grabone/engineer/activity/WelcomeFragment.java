/*
 * Shows one welcome image per page. The page whose image is welcome_five also reveals the start
 * button. That button opens the login screen with IS_START set and finishes the host activity, so
 * the welcome pages leave the back stack.
 */
package com.ks.grabone.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ks.grabone.engineer.R;

/**
 * 欢迎页的一页；最后一页的按钮进入登录页
 */
public class WelcomeFragment extends Fragment {

	private int drawable;

	/**
	 * drawable is a resource id. It serves both as the page image and as the test for whether this
	 * is the last page.
	 */
	public WelcomeFragment(int drawable) {
		this.drawable = drawable;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_welcome, container, false);
		((ImageView) view.findViewById(R.id.bgIgv)).setImageResource(drawable);
		Button startBtn = (Button) view.findViewById(R.id.startBtn);
		// Only this branch touches the button; on every other page it keeps whatever visibility
		// the layout gives it.
		if (drawable == R.drawable.welcome_five) {
			startBtn.setVisibility(View.VISIBLE);
			startBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra(LoginActivity.IS_START, true);
					startActivity(intent);
					getActivity().finish();
				}
			});
		}
		return view;
	}
}
