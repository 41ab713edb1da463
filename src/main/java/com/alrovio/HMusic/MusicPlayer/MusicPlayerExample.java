/*
 * Shows a screen of buttons, and each one opens the MusicPlayer activity for one fixed sample
 * track. Every listener builds the same seven string extras (content_id, url, title, desc,
 * thumbnail, can_download and share_url) and differs only in their values, so the receiving
 * activity always gets the same set of keys. No state is kept between clicks; each tap builds and
 * starts a fresh intent.
 */
package com.alrovio.HMusic.MusicPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MusicPlayerExample extends Activity
{
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{ 
	    super.onCreate(savedInstanceState); 
	    // The layout must be inflated before any findViewById call, otherwise the lookups below
	    // return null and setOnClickListener throws.
	    setContentView(R.layout.sample_call_musicplayer);
	    
	    Button btnSoe = (Button)findViewById(R.id.btnSoe);
	    btnSoe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The intent is built with the application context but started from this activity,
				// so no new-task flag is needed.
				Intent i = new Intent(getApplicationContext(), MusicPlayer.class);
				// Every value here is a String, including the numeric id, so the receiver has to
				// read it with getStringExtra; getIntExtra would not find it.
				i.putExtra("content_id", "123456");
				i.putExtra("url", "http://audio.example/sound/brobob.mp3");
				i.putExtra("title", "brobob");
				i.putExtra("desc", "brobob");
				i.putExtra("thumbnail", "http://media2.example/data/9/pictures/0213/06-26-2012/p170jh74e2shg14p5iu51lirfuod.jpg");
				// The flag is passed as the strings "y" or "n". The first two buttons pass "y" and
				// the last four pass "n".
				i.putExtra("can_download", "y");
				// Every button passes "-" as the share URL.
				i.putExtra("share_url", "-");
				startActivity(i);
			}
		});
	    
	    // The listener follows the same pattern as the first button; only the track values differ.
	    Button btnKong = (Button)findViewById(R.id.btnKong);
	    btnKong.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MusicPlayer.class);
				i.putExtra("content_id", "593417");
				i.putExtra("url", "http://media1.example/cms/streamings/7/5/9/20060403104525720759.mp3");
				i.putExtra("title", "Don't Look Back In Anger");
				i.putExtra("desc", "ก้อง ก้องเกียรติ  ทาวงศ์");
				i.putExtra("thumbnail", "http://media2.example/data/9/pictures/0213/06-26-2012/p170jh74e24ed1q34qdpnq31fa6a.jpg");
				i.putExtra("can_download", "y");
				i.putExtra("share_url", "-");
				startActivity(i);
			}
		});
	    
	    // Same seven keys as above, with this button's track.
	    Button btnBaiMon = (Button)findViewById(R.id.btnBaiMon);
	    btnBaiMon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MusicPlayer.class);
				i.putExtra("content_id", "530882");
				i.putExtra("url", "http://media3.example/cms/streamings/6/8/0/20110909171934688680.mp3");
				i.putExtra("title", "มันคงเป็นความรัก");
				i.putExtra("desc", "ใบหม่อน พิมพ์วลัญช์  ศรีเมือง");
				i.putExtra("thumbnail", "http://media1.example/data/9/pictures/0213/06-26-2012/p170jh74e1dn4jrl6e1ut11am13.jpg");
				// This is the first button whose track is passed with "n".
				i.putExtra("can_download", "n");
				i.putExtra("share_url", "-");
				startActivity(i);
			}
		});
	    
	    Button btnCat = (Button)findViewById(R.id.btnCat);
	    btnCat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MusicPlayer.class);
				i.putExtra("content_id", "1816777");
				i.putExtra("url", "http://media2.example/data/9/musics/0213/07-01-2012/p1711m4sii16vf1hhh1tqr9itfvu3_64.mp3");
				i.putExtra("title", "ให้เลวกว่านี้");
				i.putExtra("desc", "แคท ภัทร์พิชชา  เทวัญอุทัยวงศ");
				i.putExtra("thumbnail", "http://media3.example/data/9/pictures/0213/06-26-2012/p170jh74e2hfisip1um11itog4d9.jpg");
				i.putExtra("can_download", "n");
				i.putExtra("share_url", "-");
				startActivity(i);
			}
		});
	    
	    Button btnBrit = (Button)findViewById(R.id.btnBrit);
	    btnBrit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MusicPlayer.class);
				i.putExtra("content_id", "555896");
				i.putExtra("url", "http://media4.example/cms/streamings/7/8/9/20110518141159108789.mp3");
				i.putExtra("title", "Someone Like You");
				i.putExtra("desc", "ไบร์ท วิชเวช  เอื้ออำพน");
				i.putExtra("thumbnail", "http://media3.example/data/9/pictures/0213/06-26-2012/p170jh74e2hsd1cma14du16ol1als5.jpg");
				i.putExtra("can_download", "n");
				i.putExtra("share_url", "-");
				startActivity(i);
			}
		});
	    
	    // This is the last button wired up. It uses the same keys as the others, so a receiver
	    // change to any key affects all six.
	    Button btnK = (Button)findViewById(R.id.btnK);
	    btnK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MusicPlayer.class);
				i.putExtra("content_id", "1816828");
				i.putExtra("url", "http://media4.example/data/9/musics/0213/07-01-2012/p1711l2ff0mv51bi81fkn1dnml1i3_64.mp3");
				i.putExtra("title", "ลูกอม");
				i.putExtra("desc", "เค ปิยวัฒน์  สุทธิช่วย");
				i.putExtra("thumbnail", "http://media2.example/data/9/pictures/0213/06-26-2012/p170jh74e21hfrpj011crvro10mc8.jpg");
				i.putExtra("can_download", "n");
				i.putExtra("share_url", "-");
				// Each tap starts the activity again with this intent, independent of earlier
				// taps.
				startActivity(i);
			}
		});
	}
}
