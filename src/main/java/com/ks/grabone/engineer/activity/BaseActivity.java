package com.ks.grabone.engineer.activity;

import android.app.Activity;

/**
 * 应用各界面的基类
 */
public class BaseActivity extends Activity {
}
