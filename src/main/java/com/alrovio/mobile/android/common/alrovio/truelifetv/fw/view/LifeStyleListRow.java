/*
 * Lays out a list row in code, with an icon, a title and a checkbox side by side in the
 * LinearLayout's default horizontal orientation. Both constructors store the context and then call
 * init, which adds the three child views in that order.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LifeStyleListRow extends LinearLayout {
public CheckBox enable;
public TextView title;
public ImageView icon;
Context context;


public LifeStyleListRow(Context context, AttributeSet attrs) {
   super(context,attrs);
   this.context = context;
   // init builds its children from the context field, so the field must be set before this call.
   init();
 	
}

public LifeStyleListRow(Context context) {
   super(context);
   this.context = context;
   init();
   
 	
}

  public void init() {
	  setPadding( 20, 10, 20, 10 );
	  icon =new ImageView(context);
	  // The icon is a fixed 60 by 60 pixels.
	  icon.setLayoutParams( new LayoutParams( 60, 60 ) );
	  addView( icon );
	  
	  title =new TextView(context);
	  // With weight 1, the title takes whatever width the icon and checkbox leave over.
	  title.setLayoutParams(new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1 ) );
	  title.setGravity( Gravity.CENTER_VERTICAL );
	  title.setTextColor( Color.parseColor("#FFFFFF") );
	  addView( title );
	  
	  enable =new CheckBox(context);
	  addView( enable );
	  
  }
}
