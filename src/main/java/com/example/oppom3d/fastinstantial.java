package com.example.oppom3d;

import android.os.Handler;

public class fastinstantial{
	public static int fasttime=750;
	
	public static void show() {
		mcontrol.showtimes++;
		if(mcontrol.ifshow()){
			teninstantial.isloading=true;
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				teninstantial.iad.closePopupWindow();
                teninstantial.iad.show();
				}}, fasttime);
		}
	}

	public static void normalshow() {
		if(cityget.qq){
			teninstantial.isloading=true;
			new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				teninstantial.iad.closePopupWindow();
                teninstantial.iad.show();
				}}, fasttime);
		}
		
	}

}
