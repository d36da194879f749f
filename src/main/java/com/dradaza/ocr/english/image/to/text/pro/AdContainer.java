/*
 * Hosts one banner AdView that lives in a static field, so every container instance shares it.
 * loadAd builds the view once, picking a banner size from the screen diagonal and orientation, and
 * keeps it hidden until its listener reports a load; then it shows the view and plays the shake
 * animation. Later calls from other containers move the existing view out of its old parent into
 * this one. If a load fails, a fresh smart banner on a second ad unit takes the failed view's
 * place.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdContainer  extends RelativeLayout {
Context adcontext=null;

	public static boolean isfirsttime=true;
	
	/**
	 * Static, so a single AdView outlives and moves between AdContainer instances; null until the
	 * first loadAd.
	 */
	public static AdView adView=null;
	
	/**
	 * The value "2" makes loadAd skip all ad work.
	 */
	public String adtype="1";

	  public AdContainer(Context cntxt,AttributeSet attrs)
		{

			super(cntxt,  attrs);
			this.adcontext=cntxt;
			
		}
	  
		 public void loadAd()
		 {
			 // doInBackground only returns "1"; the real setup sits in onPostExecute, which runs
			 // on the main thread where views may be touched.
			 new AsyncTask<String, String, String>() {

				 @Override
				   protected void onPostExecute(String result) {
					 
					 if(!adtype.equals("2"))
					 {
						 
					 if(adView==null)
					 {
					 adView = new AdView(adcontext);
					
					 adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
					 
					 AdSize size = AdSize.SMART_BANNER;

					 // screen diagonal in inches, used to pick the banner size
					 DisplayMetrics dm = getResources().getDisplayMetrics();

					 // Example: density 2.0 gives 320 dpi, so a 1080x1920 screen is 3.375 by 6.0
					 // inches, and the diagonal is sqrt(11.39+36) ≈ 6.88, which picks FULL_BANNER
					 // in portrait.
					 double dpi=  DisplayMetrics.DENSITY_DEFAULT * dm.density;

					 double x = Math.pow(dm.widthPixels/dpi, 2);

					 double y = Math.pow(dm.heightPixels/dpi, 2);

					 double screenInches = Math.sqrt(x+y);

					 // Landscape always takes SMART_BANNER, and portrait steps up through fixed
					 // sizes as the diagonal grows.
					 if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					 {

							if(screenInches>8)
							{
								size = AdSize.LEADERBOARD;
								
							}
							else if(screenInches>6)
							{
								size = AdSize.FULL_BANNER;
							}
							else
							{
								size = AdSize.BANNER;
							}

					 }
					 else
					 {
						size = AdSize.SMART_BANNER;

					 }

								adView.setAdSize(size);
							
							 AdRequest adRequest = new AdRequest.Builder()
								.build();
							 adView.loadAd(adRequest);
							 
							 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

							  adView.setLayoutParams(params);
							  // Kept GONE until onAdLoaded, so an empty slot takes no space.
							  adView.setVisibility(View.GONE);
							  AdListener adl=new AdListener(){

								  // on failure, retry with a smart banner from the fallback ad unit, shown
								  // in the failed view's place once it loads
								  @Override
					                public void onAdFailedToLoad(int error) {
								 RelativeLayout host = (RelativeLayout) adView.getParent();
								 host.removeView(adView);
								 adView.destroy();
								 adView = new AdView(adcontext);
								 adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
								 adView.setAdSize(AdSize.SMART_BANNER);
								 adView.loadAd(new AdRequest.Builder()
					              .build());
								 adView.setVisibility(View.GONE);
								 host.addView(adView);
								 // Re-registering this same listener means each further failure
								 // repeats the swap, and a later success still shows the view and
								 // animates it.
								 adView.setAdListener(this);
								 super.onAdFailedToLoad(error);		    		  
							    		  
							    	  }
							    	  @Override
								        public void onAdLoaded() {
							    		  adView.setVisibility(View.VISIBLE);
							    		     laodAdAnim();

									            super.onAdLoaded();
							    	  }
							      };

							      adView.setAdListener(adl);
						 }
						 else
						 {
							 // Reuse path, which makes no new request; a view with no parent is
							 // simply added below.
							 if(adView.getParent()!=null)
							 {
								 // move the shared ad view from its previous container into this one
								 ((RelativeLayout)adView.getParent()).removeView(adView);
								 
								    Handler hl=new Handler();
									// The animation runs 1000 ms later, after the addView call
									// below has attached the view.
									hl.postDelayed(new Runnable(){

										@Override
										public void run() {
											 laodAdAnim();
										}
										
									},1000);
								 
							 }
						 }
						 
								// Reached on both paths, so the shared view ends up in this
								// container.
								addView(adView);
								
					 }
			
				      super.onPostExecute(result);
				   }

				@Override
				protected String doInBackground(String... params) {
					return "1";
				}
				   
				}.execute();
			 
		 }
		
		 public void laodAdAnim()
		 {
			 // On API levels below Honeycomb the view appears without animation.
			 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				{
						Animation shakeAnimation = AnimationUtils.loadAnimation(adcontext, R.anim.shakeanim);

						adView.startAnimation(shakeAnimation); 
				        
				}
		 }
		public boolean haveNetworkConnection() {
			ConnectivityManager connectivityManager 
			= (ConnectivityManager) adcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// True for any active network, whether or not it is currently connected.
			return activeNetworkInfo != null;
			}	  

}
