/*
 * Shows the splash layout for about half a second, then opens SlideUpActivity and finishes. A
 * background thread sleeps 500 ms and posts the switch to a Handler created on the main thread, so
 * startActivity and finish run on the UI thread.
 */
package com.zalvatro.heziskined;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zalvatro.heziskined.utils.AppPreferences;

public class SplashActivity extends BaseActivity {


	/**
	 * Created during field initialisation on the main thread, so it is bound to the main Looper.
	 */
	private final Handler handler = new Handler();
	private Thread loadingThread;
	private Intent mainIntent;

	AppPreferences settings;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		final View promptsView = findViewById(android.R.id.content);
		setAllTypefaceMinecraftia(promptsView);

		settings = new AppPreferences(this);
		loadingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					handler.post(new Runnable() {
						@Override
						public void run() {

							mainIntent =
									new Intent(SplashActivity.this, SlideUpActivity.class);
							startActivity(mainIntent);
							// Finishing after starting the next screen keeps back navigation from
							// returning to the splash.
							SplashActivity.this.finish();

						}
					});
				} catch (final InterruptedException e) {
					// If the sleep is interrupted, no navigation is posted and the splash stays on
					// screen.
					e.printStackTrace();
				}
			}
		});
		loadingThread.start();

	}

}
