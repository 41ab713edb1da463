/*
 * Shows a five-page swipeable introduction with a row of dots under it that marks the current
 * page. MyPagerAdapter fixes the page count and picks a title and a body image for each position.
 * Both onCreate and onPageSelected rebuild the dots from that count, so the two stay in step.
 * Leaving the introduction only finishes this activity.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IntroductionActivity extends Activity implements ViewPager.OnPageChangeListener{
	ImageView main_layout;
	ViewPager pagers;
	
	LinearLayout intro_layout;
	LinearLayout intro_layout0;
	
	MyPagerAdapter adapter;
	
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.intro_views);
			
			main_layout = (ImageView) findViewById(R.id.main_layout);
			// #D9FFFFFF is white with alpha 0xD9, about 85% opaque.
			main_layout.setBackgroundColor(Color.parseColor("#D9FFFFFF"));
			
			pagers = (ViewPager)findViewById(R.id.pagers);
			intro_layout = (LinearLayout)findViewById(R.id.intro_layout);
			
			adapter = new MyPagerAdapter();
			pagers.setAdapter(adapter);
			pagers.setOnPageChangeListener(this);
			
			
			
			// Draws the initial dots: one per page with a 3-pixel margin on each side, and only
			// the first drawn with oval2 because page 0 shows first.
			intro_layout.removeAllViews();
			for(int i = 0 ; i < adapter.getCount() ; i++){
				ImageView v = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(3, 0, 3, 0);
				v.setLayoutParams(lp);
				v.setBackgroundResource(R.drawable.oval1);
				if(i==0){
					v.setBackgroundResource(R.drawable.oval2);
				}
				intro_layout.addView(v);
			}
		}
		
		
		/**
		 * Takes a View so it can serve as a click handler; it only finishes, returning to whatever
		 * screen started this one.
		 */
		public void startApp(View v){
			finish();
		}
		
		
		private class MyPagerAdapter extends PagerAdapter {
			@Override
			public int getCount() {
				return 5;
			}

			@Override
			public Object instantiateItem(View collection, int position) {
				LayoutInflater inflater = (LayoutInflater) IntroductionActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// Each page inflates a fresh row_pager_intro view, adds it at index 0 of the pager
				// and returns the view itself as the page key. That is why isViewFromObject
				// compares by identity and destroyItem removes that same view.
				View v = inflater.inflate(R.layout.row_pager_intro, null);
				
				ImageView intro_img = (ImageView)v.findViewById(R.id.intro_img);
				ImageView intro_title = (ImageView)v.findViewById(R.id.intro_title);
				// Positions 2 and 3 share the part3h title; each position has its own body image.
				if(position==0){
					intro_title.setImageResource(R.drawable.part1h);
					intro_img.setImageResource(R.drawable.part1b);
				}else if(position==1){
					intro_title.setImageResource(R.drawable.part2h);
					intro_img.setImageResource(R.drawable.part2b);
				}else if(position==2){
					intro_title.setImageResource(R.drawable.part3h);
					intro_img.setImageResource(R.drawable.part3b);
				}else if(position==3){
					intro_title.setImageResource(R.drawable.part3h);
					intro_img.setImageResource(R.drawable.part4b);
				}else if(position==4){
					intro_title.setImageResource(R.drawable.part4h);
					intro_img.setImageResource(R.drawable.part5b);
				}
				
				
				((ViewPager) collection).addView(v, 0);
				return v;
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView((View) arg2);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == ((View) arg1);
			}

			@Override
			public void finishUpdate(View arg0) {
			}

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View arg0) {
			}
		}


		@Override
		public void onPageScrollStateChanged(int arg0) {
		}


		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}


		@Override
		public void onPageSelected(int arg0) {
			// Rebuilds every dot rather than toggling two, so oval2 lands on the selected position
			// arg0 and all others revert to oval1. For example, selecting page 2 of 5 gives oval1,
			// oval1, oval2, oval1, oval1.
			intro_layout.removeAllViews();
			for(int i = 0 ; i < adapter.getCount() ; i++){
				ImageView v = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(3, 0, 3, 0);
				v.setLayoutParams(lp);
				v.setBackgroundResource(R.drawable.oval1);
				if(i==arg0){
					v.setBackgroundResource(R.drawable.oval2);
				}
				intro_layout.addView(v);
			}
		}
		
}
