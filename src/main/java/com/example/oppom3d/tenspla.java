/*
 * Full-screen splash activity that builds its layout in code: a frame that hosts the splash ad and
 * a 30 dp skip view. It then starts a location lookup. showtenspla refreshes the time gate and
 * clears cityget.qq when the gate is closed. It then either starts a splash ad into the static
 * frame and skip view or goes straight to the activity in mclass. The canJump and adState fields
 * coordinate the lifecycle with the ad callbacks. The jump to the next screen happens on dismissal
 * while in the foreground, or on the next resume after a dismissal that arrived while paused.
 */
package com.example.oppom3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.zalvatro.heziskined.SplashActivity;

public class tenspla extends Activity implements SplashADListener {

	/**
	 * The value is 0 at start, 1 after a click and 3 once the ad is presented. next() uses it as
	 * the post delay in milliseconds, so the jump waits 0, 1 or 3 ms.
	 */
	int adState=0;
	RelativeLayout mrelativeLayout;
	/**
	 * These are static so that the static showtenspla can hand them to the ad. They always refer
	 * to the most recently created splash instance.
	 */
	static FrameLayout  mframeLayout;
	static TextView skipView;
    public static int backtimes=0;
    /**
     * The target of every exit from this screen and of the non-ad branch of showBackspla.
     */
    static Class mclass=SplashActivity.class;
	private static SplashAD splashAD;
    public boolean canJump=false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//要放在setcontentview前面
		mrelativeLayout=new RelativeLayout(this);
		RelativeLayout.LayoutParams mlayoutParams=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mrelativeLayout.setBackgroundColor(Color.WHITE);
		mrelativeLayout.setLayoutParams(mlayoutParams);
		// mycontain runs before locate so that the static frame and skip view exist before the
		// lookup can lead to showtenspla using them.
		mycontain();
		locate();
		setContentView(mrelativeLayout);
	}

	/**
	 * Looks up the city that decides cityget.qq; it ends in showtenspla.
	 */
	protected void locate() {
		new cityget(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume only sets canJump. A later resume, such as returning from a clicked
		// ad's page, moves on through next().
		if(canJump){next();};
		canJump=true;
	};
	
	
	@Override
	public void onADClicked() {
		adState=1;
	}
	@Override
	public void onADDismissed() {
		next();
	}
	@Override
	public void onADPresent() {
		adState=3;
	}
	@Override
	public void onADTick(long millisUntilFinished) {
	}
	@Override
	public void onNoAD(AdError error) {
		// When no ad is available, the code skips straight to the next screen without any delay.
		Intent mins=new Intent(this,mclass);
		startActivity(mins);	
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are consumed here so that these keys do not leave the splash screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void mycontain(){
		mframeLayout=new FrameLayout(this);
		RelativeLayout.LayoutParams fayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mrelativeLayout.addView(mframeLayout, fayoutParams);

		// Skip/countdown view in the top right corner
		skipView = new TextView(this);
		   // A 30 dp square skip view.
		   RelativeLayout.LayoutParams ticklayoutParams = new RelativeLayout.LayoutParams(tenspla.dip2px(this, 30.0F), 
		   tenspla.dip2px(this, 30.0F));
		   ticklayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		   ticklayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); 		   
		   mrelativeLayout.addView(skipView, ticklayoutParams);
	}
	public static int dip2px(Context context, float dpValue)
	{
	  float scale = context.getResources().getDisplayMetrics().density;
	  // Rounds to the nearest pixel. For example, 30 dp at density 2.0 gives 60.5, which becomes
	  // 60, and at density 1.5 gives 45.5, which becomes 45.
	  return (int)(dpValue * scale + 0.5F);
	}
	
	private void next() {
		// canJump is true only while the activity is resumed, so the jump is posted. When the
		// dismissal arrives while paused, the flag is set instead, and the next onResume performs
		// the jump.
		if (this.canJump) {
			new Handler().postDelayed(new Runnable() {
				public void run() {				
					Intent mins=new Intent(tenspla.this,mclass);
					startActivity(mins);
					finish();
					}
			},adState);
		} else {
			this.canJump = true;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag on pause makes a dismissal that arrives in the background wait for the
		// next resume.
		this.canJump = false;
	}
	
	
    public static void showBackspla(){
    	// Counts each call in backtimes. It starts either backtenspla or mclass from the activity
    	// stored by teninstantial, so a teninstantial instance must exist first.
    	backtimes++;
    	if(cityget.qq){teninstantial.tenacActivity.startActivity(new Intent(teninstantial.tenacActivity,backtenspla.class));}
		else {teninstantial.tenacActivity.startActivity(new Intent(teninstantial.tenacActivity,mclass));}
    }
    
    
    public static void showtenspla(tenspla macActivity){
    	uptime.ifuptime(macActivity);
	    // A closed time gate forces the branch without an ad, whatever cityget decided.
	    if(!uptime.ifuptime){cityget.qq=false;}
    	if(cityget.qq)
    	{
        // The activity is passed as the listener, so the callbacks above (dismissal, failure,
        // click and present) drive the exit from this screen.
        splashAD = new SplashAD(macActivity, mframeLayout,skipView,"APP_ID_PLACEHOLDER", "SPLASH_POS_ID_PLACEHOLDER", macActivity, 5000);}
	else
	{
	    macActivity.startActivity(new Intent(macActivity,mclass));			
		macActivity.finish();
	}    	
    }
}
