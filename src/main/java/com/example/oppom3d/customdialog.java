package com.example.oppom3d;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class customdialog extends Dialog implements NativeExpressAD.NativeExpressADListener {
	public LinearLayout mlinearLayout;
	public FrameLayout mframeLayout;
	public static NativeExpressAD nativeExpressAD;
   public static NativeExpressADView nativeExpressADView;
   ADSize adSize;
	Activity mactivity ;

	public customdialog(Activity macActivity) {
		super(macActivity);
		mactivity=macActivity;
		creatdialog(macActivity);
		nativeExpressAD = new NativeExpressAD(mactivity, adSize, "1106193264", "3060124767609558",
			    this);

		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(mlinearLayout);

	}

	public void creatdialog(Activity mactivity) {
		DisplayMetrics dM = mactivity.getResources().getDisplayMetrics();
		int width = dM.widthPixels;
	int height = dM.heightPixels;
		mlinearLayout = new LinearLayout(mactivity);
		mlinearLayout.setOrientation(LinearLayout.VERTICAL);
		mlinearLayout.setBackgroundColor(Color.parseColor("#ffffffff"));

		LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mlinearLayout.setLayoutParams(layoutParams1);

		/*
		 * 广告容器
		 */
		mframeLayout = new FrameLayout(mactivity);
		LayoutParams layoutParams2 = new LayoutParams(width,
				(int) (width / 1.3));
		mlinearLayout.addView(mframeLayout, layoutParams2);
		adSize=new ADSize(width, (int) (width / 1.3));

		/*
		 * 底部两个按钮的框
		 */
		LinearLayout bottomlinearLayout = new LinearLayout(mactivity);
		bottomlinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams bottomlayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (height * 0.06));
		mlinearLayout.addView(bottomlinearLayout, bottomlayoutParams);

		/*
		 * 底部退出按钮
		 */
		TextView lefttextView = new TextView(mactivity);
		lefttextView.setTextSize(14);
		lefttextView.setTextColor(Color.parseColor("#ffcccccc"));
		lefttextView.setGravity(Gravity.CENTER);
		lefttextView.setText("退出");
		LayoutParams leftlayoutParams = new LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		leftlayoutParams.weight = 1;
		bottomlinearLayout.addView(lefttextView, leftlayoutParams);

		View view = new View(mactivity);
		view.setBackgroundColor(Color.parseColor("#ffcccccc"));
		LayoutParams mlinearlayoutParams = new LayoutParams(1, 50);
		mlinearlayoutParams.gravity = Gravity.CENTER;
		bottomlinearLayout.addView(view, mlinearlayoutParams);

		/*
		 * 底部取消按钮
		 */
		TextView righttextView = new TextView(mactivity);
		righttextView.setTextSize(14);
		righttextView.setTextColor(Color.parseColor("#ff333333"));
		righttextView.setGravity(Gravity.CENTER);
		righttextView.setText("取消");
		LayoutParams rightlayoutParams = new LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		rightlayoutParams.weight = 1;
		bottomlinearLayout.addView(righttextView, rightlayoutParams);
		setCancelable(false);

		lefttextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nativeExpressADView!=null)
				{
					nativeExpressADView.destroy();
				}
				dismiss();
				mactivity.finish();
			
			}
		});
		righttextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nativeExpressADView!=null)
				{
					nativeExpressADView.destroy();
				}
				nativeExpressAD.loadAD(1);
				dismiss();
			}
		});

	}

	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = mactivity.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}

	@Override
	public void onADClicked(NativeExpressADView adView) {
		
	}

	@Override
	public void onADClosed(NativeExpressADView adView) {
		
	}

	@Override
	public void onADExposure(NativeExpressADView adView) {
		
	}

	@Override
	public void onADLeftApplication(NativeExpressADView adView) {
		
	}

	@Override
	public void onADLoaded(List<NativeExpressADView> adList) {
		if(nativeExpressADView!=null)
		{
			nativeExpressADView.destroy();
		}
		nativeExpressADView=adList.get(0);
		Toast.makeText(mactivity, "load success", Toast.LENGTH_LONG);
		
	}

	@Override
	public void onADOpenOverlay(NativeExpressADView adView) {
		
	}

	@Override
	public void onNoAD(AdError error) {
		Toast.makeText(mactivity, error.getErrorCode()+"", Toast.LENGTH_LONG);
		
	}

	@Override
	public void onRenderFail(NativeExpressADView adView) {
		
	}

	@Override
	public void onRenderSuccess(NativeExpressADView adView) {

		Toast.makeText(mactivity, "RenderSuccess", Toast.LENGTH_LONG);
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	public static void customstop(){
		
	}
	public static void loadNa(){
		nativeExpressAD.loadAD(1);
	}
}
