/*
 * Launches StartActivity twice in one test. The first launch forwards to the welcome pages, whose
 * pager is checked page by page against the dot indicators and whose single visible start button
 * leads to login. The second launch goes straight to LoginActivity. launch asserts that
 * StartActivity finishes itself and returns the intent it started.
 */
package com.ks.grabone.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ks.grabone.engineer.activity.LoginActivity;
import com.ks.grabone.engineer.activity.StartActivity;
import com.ks.grabone.engineer.activity.WelcomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher's first run goes through the welcome pages to login, later runs straight to login. */
public class StartTest extends AppTest {

	/**
	 * One dot per welcome page; the loop takes this length as the page count, so five pages are
	 * checked.
	 */
	private static final int[] DOTS = { R.id.oneDotIgv, R.id.twoDotIgv, R.id.threeDotIgv, R.id.fourDotIgv, R.id.fiveDotIgv };

	private Intent launch() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsWelcomePagesThenLoginAndLaterRunsGoStraightToLogin() {
		Intent welcome = launch();
		assertEquals(WelcomePageActivity.class.getName(), welcome.getComponent().getClassName());
		WelcomePageActivity activity = Robolectric.buildActivity(WelcomePageActivity.class, welcome).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.welcomeVpr);
		for (int page = 0; page < DOTS.length; page++) {
			// Passing false skips smooth scrolling, so the dots update at once.
			pager.setCurrentItem(page, false);
			for (int dot = 0; dot < DOTS.length; dot++) {
				// the current page's dot is the one not selected
				assertEquals(dot != page, activity.findViewById(DOTS[dot]).isSelected());
			}
		}
		// Exactly one page's start button may be visible; a second one fails the null check.
		View startBtn = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.startBtn);
			if (button.getVisibility() == View.VISIBLE) {
				assertEquals(null, startBtn);
				startBtn = button;
			}
		}
		startBtn.performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is set up before relaunching, and the second launch must then skip the
		// welcome pages.
		Robolectric.buildActivity(LoginActivity.class, login).setup();

		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}
}
