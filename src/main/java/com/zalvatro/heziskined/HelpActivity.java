package com.zalvatro.heziskined;

import android.app.Activity;
import android.os.Bundle;

/**
 * The help screen: the editing tip and, when ads are on, a banner below it.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		helptext.sethelptext(this);
	}
}
