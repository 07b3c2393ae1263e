package com.example.oppom3d;

import android.app.Activity;
import android.widget.Toast;

public class mbackad {
	public static int i=0;
	
	public static void backdia(Activity mActivity){
		 customdialog mcustomdialog=new customdialog(mActivity);
		 if(customdialog.nativeExpressADView!=null&&cityget.qq){
			 
		  mcustomdialog.show();
		  mcustomdialog.mframeLayout.addView(customdialog.nativeExpressADView);
		  customdialog.nativeExpressADView.render();
		 }else{
			 Toast.makeText(mActivity, "感谢您的使用~", Toast.LENGTH_LONG).show();
			 mActivity.finish();
			 
		 }
	}
}
