/*
 * Time gate that compares the current time in epoch seconds with a fixed timestamp and records in
 * ifuptime whether that moment has passed. tenspla reads ifuptime when deciding whether to show a
 * splash ad.
 */
package com.example.oppom3d;

import android.app.Activity;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class uptime {

	public  static Boolean ifuptime=true;
	static String uptime="2017-11-23 15:30:30";
	public static void ifuptime (Activity maActivity){
		  long currenttime=System.currentTimeMillis()/1000;
		  // The timestamp is parsed in the device's default time zone, so the switch-over moment
		  // varies with that zone.
		  if(currenttime>=getTime(uptime))
		  {ifuptime=true;}
		  else 
		  {   Toast.makeText(maActivity, "false", Toast.LENGTH_LONG);
		   ifuptime=false;
		  }		
	}
	
	/**
	 * Parses the yyyy-MM-dd HH:mm:ss format and returns epoch seconds. Unparsable input returns 0,
	 * which leaves the gate open because the current time is always at least 0.
	 */
	public static long getTime(String user_time) {
		long l = 0l;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try {
			d = sdf.parse(user_time);
			l = d.getTime()/1000;
		} catch (ParseException e) {
			e.printStackTrace();
   }
		return l;
	}
}
