/*
 * Decides where a launch goes. It reads the boolean "first" from the "first" preferences, which is
 * true when absent, and opens the welcome pages. Once the flag is false it opens the login screen
 * with IS_START set instead. It then finishes so that Back does not return here.
 */
package com.ks.grabone.engineer.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ks.grabone.engineer.R;

/**
 * 启动页：第一次运行打开欢迎页，之后打开登录页（LoginActivity 写下 "first" 标记）
 */
public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_start);

		Intent intent = new Intent();
		if (getSharedPreferences("first", MODE_PRIVATE).getBoolean("first", true)) {
			intent.setClass(this, WelcomePageActivity.class);
		} else {
			intent.setClass(this, LoginActivity.class);
			intent.putExtra(LoginActivity.IS_START, true);
		}
		startActivity(intent);
		finish();
	}
}
