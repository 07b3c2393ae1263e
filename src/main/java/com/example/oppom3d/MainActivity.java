package com.example.oppom3d;

import android.app.Activity;
import android.os.Bundle;

import com.zalvatro.heziskined.mypop;
import com.zalvatro.heziskined.mysplash;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mcontrol.docontrol(this);
		mcontrol.mshowban(this);
		mypop.loadpop();
		mypop.loadpop();
		mcontrol.showbackten(this);
		mysplash.showBackspla(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		mcontrol.teninstaninital(this);
		customdialog.loadNa();
	}
	
	@Override
	protected void onStop(){
		customdialog.customstop();
		super.onStop();
	}
	
	@Override
	public void onBackPressed(){
		mbackad.backdia(this);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	

}
