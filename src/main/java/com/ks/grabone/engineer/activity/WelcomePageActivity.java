package com.ks.grabone.engineer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.adapter.FragPagerAdp;

import java.util.ArrayList;
import java.util.List;

/**欢迎界面*/
public class WelcomePageActivity extends FragmentActivity
{
	private ViewPager mWelcomeVpr;
	private ImageView mOneDotIgv;
	private ImageView mTwoDotIgv;
	private ImageView mThreeDotIgv;
	private ImageView mFourDotIgv;
	private ImageView mFiveDotIgv;
	
	private List<Fragment> mFragList = new ArrayList<Fragment>();
	private ArrayList<View> mTots;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.atv_welcome);
		
		initIgv();
		initVpr();
	}

	void initVpr()
	{
		mWelcomeVpr = (ViewPager)findViewById(R.id.welcomeVpr);
		mWelcomeVpr.setOffscreenPageLimit(1);
		
		Fragment frag0 = new WelcomeFragment(R.drawable.welcome_first);
		Fragment frag1 = new WelcomeFragment(R.drawable.welcome_second);
		Fragment frag2 = new WelcomeFragment(R.drawable.welcome_three);
		Fragment frag3 = new WelcomeFragment(R.drawable.welcome_four);
		Fragment frag4 = new WelcomeFragment(R.drawable.welcome_five);
		mFragList.add(frag0);
		mFragList.add(frag1);
		mFragList.add(frag2);
		mFragList.add(frag3);
		mFragList.add(frag4);
		
		mWelcomeVpr.setAdapter(new FragPagerAdp(getSupportFragmentManager(), mFragList));
		mWelcomeVpr.setCurrentItem(0);
		
		mTots.get(0).setSelected(false);
		mTots.get(1).setSelected(true);
		mTots.get(2).setSelected(true);
		mTots.get(3).setSelected(true);
		mTots.get(4).setSelected(true);
		
		mWelcomeVpr.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				
			}
			
			@Override
			public void onPageSelected(int position)
			{
				for (int i = 0; i < mTots.size(); i++)
				{
					if (i == position)
					{
						mTots.get(i).setSelected(false);
					}
					else
					{
						mTots.get(i).setSelected(true);
					}
				}
			}
		});
	}
	
	void initIgv()
	{
		mOneDotIgv = (ImageView)findViewById(R.id.oneDotIgv);
		mTwoDotIgv = (ImageView)findViewById(R.id.twoDotIgv);
		mThreeDotIgv = (ImageView)findViewById(R.id.threeDotIgv);
		mFourDotIgv = (ImageView)findViewById(R.id.fourDotIgv);
		mFiveDotIgv = (ImageView)findViewById(R.id.fiveDotIgv);
		
		mTots = new ArrayList<View>();
		mTots.add(mOneDotIgv);
		mTots.add(mTwoDotIgv);
		mTots.add(mThreeDotIgv);
		mTots.add(mFourDotIgv);
		mTots.add(mFiveDotIgv);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
