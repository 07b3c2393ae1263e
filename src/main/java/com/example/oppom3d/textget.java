/*
 * Fetches three remote numeric settings on three background threads that start together and finish
 * in any order. Each thread reads the whole response into memory, parses it as an integer, clamps
 * it into a range and stores it in a static field: intertimes here, fasttime on fastinstantial and
 * slowtime on slowintential. Any failure is swallowed before the assignment and leaves that field
 * at its current value. The fields are written from the worker threads without synchronization.
 */
package com.example.oppom3d;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class textget {

	/**
	 * Keeps its default of 2 unless a fetch succeeds.
	 */
	public static int intertimes=2;
	public static Boolean textgeted=false;
	public static void gettext(Activity macActivity) {
		new Thread(){
			public void run(){
				super.run();
			       try
			       {
			           URL uri = new URL("http://settings.example/mc3dxiaomi.txt");
			           URLConnection ucon  = uri.openConnection();
			           // Waits up to 10 seconds to connect. A timeout or any other I/O error lands
			           // in the empty catch below.
			           ucon.setConnectTimeout(10000);
			           InputStream is = ucon.getInputStream();
			           BufferedInputStream bis = new BufferedInputStream(is);
			           ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			           byte [] data = new byte [50];
			           int current = 0;

			           // Reads up to 50 bytes per call and appends them until read returns -1 at
			           // end of stream, so a response of any length is gathered in full.
			           while((current = bis.read(data,0,data.length)) != -1)
			           {
			              buffer.write(data,0,current);
			           }
			           bis.close();

			           String sinter=new String(buffer.toByteArray(),"UTF-8");
			           // parseInt throws on empty text, spaces or a trailing newline. The catch
			           // then swallows the error and intertimes stays unchanged.
			           intertimes=Integer.parseInt(sinter);
			           Log.e("Gettext",intertimes+"");
			           // This line is reached only after a successful parse, so textgeted becomes
			           // true only for a response that parsed as an integer.
			           if(!sinter.equals("")){textgeted=true;}
			           // Clamps the interval into range, e.g. 1 becomes 2 and 12 becomes 5.
			           if(intertimes<=1){intertimes=2;}
			           if(intertimes>=10){intertimes=5;}
			           return ;
			       }catch (Exception e) {
			       }
			       return ;
			    }
		}.start();

		//fasttime
		new Thread(){
			public void run(){
				super.run();
				try
			       {
			           URL uri = new URL("http://settings.example/fasttime3d.txt");
			           URLConnection ucon  = uri.openConnection();
			           ucon.setConnectTimeout(10000);
			           InputStream is = ucon.getInputStream();
			           BufferedInputStream bis = new BufferedInputStream(is);
			           ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			           byte [] data = new byte [50];
			           int current = 0;

			           while((current = bis.read(data,0,data.length)) != -1)
			           {
			              buffer.write(data,0,current);
			           }
			           bis.close();

			           String sinter=new String(buffer.toByteArray(),"UTF-8");
			    	   fastinstantial.fasttime=Integer.parseInt(sinter);
			    	   // Values at or below 0 or above 3000 fall back to 750. For example, 0 gives
			    	   // 750, 3000 is kept and 3001 gives 750.
			    	   if(fastinstantial.fasttime<=0){fastinstantial.fasttime=750;}
			    	   if(fastinstantial.fasttime>3000){fastinstantial.fasttime=750;}
			           return ;
			       }catch (Exception e) {
			       }
			       return ;
				
				
			}
			}.start();
			
			//slowtime
			new Thread(){
				public void run(){
					super.run();
					try
				       {
				           URL uri = new URL("http://settings.example/slowtime3d.txt");
				           URLConnection ucon  = uri.openConnection();
				           ucon.setConnectTimeout(10000);
				           InputStream is = ucon.getInputStream();
				           BufferedInputStream bis = new BufferedInputStream(is);
				           ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				           byte [] data = new byte [50];
				           int current = 0;

				           while((current = bis.read(data,0,data.length)) != -1)
				           {
				              buffer.write(data,0,current);
				           }
				           bis.close();

				           String sinter=new String(buffer.toByteArray(),"UTF-8");
				    	   slowintential.slowtime=Integer.parseInt(sinter);
				    	   // Uses the same fallback rule with 1150 and an upper limit of 5000. For
				    	   // example, -5 gives 1150, 5000 is kept and 5001 gives 1150.
				    	   if(slowintential.slowtime<=0){slowintential.slowtime=1150;}
				    	   if(slowintential.slowtime>5000){slowintential.slowtime=1150;}
				           return ;
				       }catch (Exception e) {
				       }
				       return ;
					
					
				}
				}.start();
}
}
