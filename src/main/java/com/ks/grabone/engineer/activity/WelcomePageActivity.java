/*
 * Shows a full-screen welcome pager of five image pages, with a row of five dot indicators under
 * it. initIgv must run before initVpr, because initVpr reads mDots by index. The dot for the
 * current page is set to unselected and every other dot to selected, both at start and on each
 * page change. The menu key is swallowed so that no menu opens on this screen.
 */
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
	private ArrayList<View> mDots;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The full-screen flag is set before setContentView, so the layout is drawn without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.atv_welcome);
		
		initIgv();
		initVpr();
	}

	void initVpr()
	{
		mWelcomeVpr = (ViewPager)findViewById(R.id.welcomeVpr);
		// Keeps one page on each side of the current page alive.
		mWelcomeVpr.setOffscreenPageLimit(1);
		
		// Each page is a WelcomeFragment built with one drawable, and the list order sets the page
		// order.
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
		
		// The page listener is attached only below, so the dots for page 0 are set here by hand.
		mDots.get(0).setSelected(false);
		mDots.get(1).setSelected(true);
		mDots.get(2).setSelected(true);
		mDots.get(3).setSelected(true);
		mDots.get(4).setSelected(true);
		
		mWelcomeVpr.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageSelected(int position)
			{
				// For example, with position 2 dot 2 becomes unselected and dots 0, 1, 3 and 4
				// become selected.
				for (int i = 0; i < mDots.size(); i++)
				{
					if (i == position)
					{
						mDots.get(i).setSelected(false);
					}
					else
					{
						mDots.get(i).setSelected(true);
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
		
		// The list order must match the page order, because onPageSelected uses the page position
		// as the dot index.
		mDots = new ArrayList<View>();
		mDots.add(mOneDotIgv);
		mDots.add(mTwoDotIgv);
		mDots.add(mThreeDotIgv);
		mDots.add(mFourDotIgv);
		mDots.add(mFiveDotIgv);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Returning true consumes the menu key, so the default handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
