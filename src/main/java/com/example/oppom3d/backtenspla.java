package com.example.oppom3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.zalvatro.heziskined.SlideUpActivity;

public class backtenspla extends Activity implements SplashADListener {
	public static Boolean qq;
	private SplashAD splashAD;
	FrameLayout mframeLayout;
	RelativeLayout mrelativeLayout;
	TextView skipView;

	int jumpDelay = 1;// 初始化为可以立即跳转的状态

	public boolean canJump = false;
	Class mclass = SlideUpActivity.class;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mrelativeLayout = new RelativeLayout(this);
		LayoutParams mlayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mrelativeLayout.setBackgroundColor(0xffffffff);
		mrelativeLayout.setLayoutParams(mlayoutParams);
		mycontain();
		splashAD = new SplashAD(this, mframeLayout, skipView, "1106193264",
				"4090422367876460", this, 0);
		setContentView(mrelativeLayout);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (canJump) {
			next();
		}
		canJump = true;
	}

	@Override
	public void onADClicked() {
		jumpDelay = 1;
	}

	@Override
	public void onADDismissed() {
		next();
	}

	@Override
	public void onADPresent() {
		jumpDelay = 4;
	}

	@Override
	public void onADTick(long millisUntilFinished) {

	}

	@Override
	public void onNoAD(AdError error) {
		startActivity(new Intent(this, mclass));
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) ? true
				: super.onKeyDown(keyCode, event);
	}

	public void mycontain() {
		mframeLayout = new FrameLayout(this);
		LayoutParams fayoutParams = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mrelativeLayout.addView(mframeLayout, fayoutParams);
		skipView = new TextView(this);
		LayoutParams ticklayoutParams = new RelativeLayout.LayoutParams(
				dip2px(this, 30), dip2px(this, 30));
		ticklayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ticklayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mrelativeLayout.addView(skipView, ticklayoutParams);

	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void next() {
		if (canJump) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(backtenspla.this,
							mclass));
					finish();
				}
			}, jumpDelay);
		} else {
			canJump = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		canJump = false;
	}
}
