/*
 * Shows an end-of-game banner decoded from the "endingBanner" JSON extra. When the banner is
 * absent, or its image or button text is empty, it falls back to a drawable plus text and landing
 * URLs from resources. The image, custom button, end-game area and back key each report to
 * account.clickEndingBanner with codes 0, 1, 2 and 3 respectively. Only the end-game area and the
 * back key then close the activity.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPBanner;
import kr.co.callalin.npaccount.resultset.NPGetInitDataResultSet;

public class NPEndingBannerActivity extends Activity {
	private NPAccount account;
	private ImageView imgView;
	private Button btn;
	private LinearLayout linearLayout;
	
	private NPBanner endingBanner;
	private ProgressDialog progressDialog;
	
	@Override
	// catch hardware back key event 
	public void onBackPressed() {
		// Code 3 is reported before super.onBackPressed finishes the activity.
		account.clickEndingBanner(this, endingBanner, 3);
		
		super.onBackPressed();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endingbanner);
		account = NPAccount.getInstance(this);
		
		imgView = (ImageView) findViewById(R.id.npendingbanner_img);
		btn = (Button) findViewById(R.id.npendingbanner_custom_btn);
		linearLayout = (LinearLayout)findViewById(R.id.npendingbanner_endgame_btn);

		progressDialog = new ProgressDialog(NPEndingBannerActivity.this);
		progressDialog.setOwnerActivity(NPEndingBannerActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));
	
		// The extra must be present; an empty string skips parsing and leads to the full default
		// banner.
		String endingBannerJson = getIntent().getStringExtra("endingBanner");
		
		if(!endingBannerJson.equals("")){
			// Only endBannerInfo of the init-data result set is kept, and it is null when the JSON
			// lacks it.
			endingBanner = new Gson().fromJson(endingBannerJson
					, NPGetInitDataResultSet.class).endBannerInfo;
		}
		
		if(endingBanner == null) {
			// A fully default banner uses landing types 0 and resource URLs; the empty imgURL
			// marks that the local drawable is shown.
			endingBanner = new NPBanner();
			endingBanner.buttonText = getString(R.string.npendingbanner_btn_text); 
			endingBanner.imgLandType = 0;
			endingBanner.imgLandURL = getString(R.string.npendingbanner_img_landurl);
			endingBanner.imgURL = "";
			endingBanner.landType = 0;
			endingBanner.landURL = getString(R.string.npendingbanner_btn_landurl);
			
			imgView.setImageResource(R.drawable.endingbanner_default_72);
			btn.setText(endingBanner.buttonText);
			
		} else {
			if(endingBanner.imgURL!=null&&!endingBanner.imgURL.equals("")){
				
				// The ImageLoader singleton is destroyed and re-initialised with disc caching on
				// each remote image, so any earlier configuration is replaced.
				if(ImageLoader.getInstance().isInited()){
					ImageLoader.getInstance().destroy();
				}
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).build();
				
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).build(); 
				ImageLoader.getInstance().init(config);
				
				ImageLoader.getInstance().displayImage(endingBanner.imgURL, imgView,defaultOptions);
				
			} else {
				// Without an image URL, only the image landing fields are reset to defaults; the
				// server's button fields are kept.
				endingBanner.imgLandType = 0;
				endingBanner.imgLandURL = getString(R.string.npendingbanner_img_landurl);
				endingBanner.imgURL = "";
				imgView.setImageResource(R.drawable.endingbanner_default_72);
			}
			
			// Empty button text resets both the text and its landing type and URL, so a server
			// landing URL is not used without its text.
			if(endingBanner.buttonText==null || endingBanner.buttonText.equals("")) {
				//set default cutsomBtn
				endingBanner.landType = 0;
				endingBanner.buttonText = getString(R.string.npendingbanner_btn_text);
				endingBanner.landURL = getString(R.string.npendingbanner_btn_landurl);

				btn.setText(endingBanner.buttonText);
			}else{
				btn.setText(endingBanner.buttonText);
			}
		}
		// Click codes passed to clickEndingBanner: image 0, button 1, end-game area 2.
		imgView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				account.clickEndingBanner(NPEndingBannerActivity.this, endingBanner
						, 0);
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				account.clickEndingBanner(NPEndingBannerActivity.this, endingBanner
						, 1);
			}
		});
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				account.clickEndingBanner(NPEndingBannerActivity.this, endingBanner
						, 2);
				
				// Only this area closes the screen after reporting its click; image and button
				// clicks leave it open.
				finish();
			}
		});
		
	}

}
