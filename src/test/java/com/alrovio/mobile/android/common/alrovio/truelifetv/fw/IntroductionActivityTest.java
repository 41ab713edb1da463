/*
 * Drives the introduction tour under Robolectric. It checks that the pager has one indicator dot
 * per page and that the highlighted dot follows each page change. It then checks that clicking the
 * last child of the pager's parent finishes the activity.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

	@Test
	public void tourPagesThroughAndCloses() {
		IntroductionActivity a = Robolectric.setupActivity(IntroductionActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pagers);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.intro_layout);
		// One dot per page, so a page added to the adapter without a matching dot fails here.
		assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
		assertEquals(R.drawable.oval2, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			// Idling the main looper lets the page-change callback run before the dots are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(R.drawable.oval1, shadowOf(dots.getChildAt(page - 1).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.oval2, shadowOf(dots.getChildAt(page).getBackground()).getCreatedFromResId());
		}
		// Index 4 after the loop ends on count - 1 means the adapter holds exactly five pages.
		assertEquals(4, pager.getCurrentItem());
		assertTrue(pager.findViewById(R.id.intro_img) != null);
		// the Start button of intro_views calls startApp
		ViewGroup root = (ViewGroup) pager.getParent();
		root.getChildAt(root.getChildCount() - 1).performClick();
		assertTrue(a.isFinishing());
	}
}
