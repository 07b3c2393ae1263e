package com.example.oppom3d;

import android.app.Activity;
import android.content.Intent;

import com.zalvatro.heziskined.mypop;

public class mcontrol {
	public static int showtimes = 0;// 需要显示例外插屏的位置都++
	public static boolean timetoshow = true;
	public static int backtime = 0;
	public static int randomtime = 1;

	public static Activity sActivity;
	public static customdialog mcustomdialog;

	public static void docontrol(Activity mactivity) {

		if (textget.textgeted == false) {
			textget.gettext(mactivity);

		}
		mcustomdialog = new customdialog(mactivity);

	}

	public static void mshowban(Activity mactivity) {

		if (cityget.qq) {
			new mshowban(mactivity);

		}

	}

	public static void showbackten(Activity mactivity) {
		tenspla.backtimes++;
		if (cityget.qq) {
			mactivity.startActivity(new Intent(mactivity, backtenspla.class));
		} else {
			mactivity.startActivity(new Intent(mactivity, tenspla.mclass));
		}
	}

	public static void teninstaninital(Activity mactivity) {
		 
		new teninstantial(mactivity);
	}

	public static Boolean ifshow() {
		Boolean ifshow = false;
		if (!cityget.qq) {
			ifshow = false;
		} else {
			if (showtimes % textget.intertimes == 1) {
				ifshow = true;
			}
		}
		return ifshow;
	}

	public static void mshowrandom() {
		randomtime++;
		int ran = 2;
		if (textget.intertimes == 1) {
			ran = 5;
		}
		if (textget.intertimes == 2) {
			ran = 3;
		}
		if (cityget.qq) {
			if (randomtime % ran == 0) {
				mypop.loadpop();
			}

		}

	}

}
