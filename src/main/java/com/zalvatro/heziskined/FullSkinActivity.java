/*
 * Shows a skin, passed in as a Base64 string extra, in a continuously animating 3D view drawn over
 * a panning background image. onCreate reads the "fullSkinIntent" extra and decodes it with
 * decodeBase64Bitmap. It runs the bitmap through SkinBitmapHelper.convert when needsConversion
 * reports it must, then hands it to the SkinRenderer attached to the SkinGLSurfaceView. The
 * session's ad-free flag is passed to checkInterstitial before any rendering is set up.
 */
package com.zalvatro.heziskined;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.zalvatro.heziskined.minecraftskinrender.SkinGLSurfaceView;
import com.zalvatro.heziskined.minecraftskinrender.SkinRenderer;
import com.zalvatro.heziskined.minecraftskinrender.SkinBitmapHelper;

public class FullSkinActivity extends BaseActivity {
	boolean hasSkin = false;
	private SkinGLSurfaceView skinView;
	private SkinRenderer skinRenderer;
	private Bitmap skinBitmap = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_skin_layout);
		initialize();

		final View promptsView = findViewById(android.R.id.content);
		setAllTypefaceMinecraftia(promptsView);

		hasSkin = session.isAdFreeVersion();

		checkInterstitial(hasSkin);

		String fullImageName = getIntent().getStringExtra("fullSkinIntent");
		// Only a non-empty extra is decoded; otherwise skinBitmap stays null and updateSkin below
		// is skipped.
		if (fullImageName.length() > 0) {
			skinBitmap = decodeBase64Bitmap(fullImageName);
		}

		// Set up the 3D skin view
		skinView = (SkinGLSurfaceView) findViewById(R.id.skinViewClothes);

		skinRenderer = new SkinRenderer(this, 2131165184, false);

		// Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer. The alpha
		// channel, the TRANSLUCENT surface format and setZOrderOnTop together let the KenBurnsView
		// background show through transparent pixels around the model.
		skinView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		skinView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		skinView.setZOrderOnTop(true);

		skinView.setSkinRenderer(skinRenderer, getResources().getDisplayMetrics().density);

		skinView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		skinRenderer.model.setAnimating(true);

		KenBurnsView kenBurnsView = (KenBurnsView) findViewById(R.id.imageBG);
		kenBurnsView.setImageResource(R.drawable.mine_sheep);

		// Conversion happens before updateSkin so the renderer only ever receives the converted
		// bitmap.
		if (skinBitmap != null) {
			if (SkinBitmapHelper.needsConversion(skinBitmap)) {
				skinBitmap = SkinBitmapHelper.convert(skinBitmap);
			}
			skinRenderer.updateSkin(skinBitmap);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		FullSkinActivity.this.finish();
	}

}
