/*
 * Loads one interstitial ad after execute() and shows it in one of two ways. showPreferredAd shows
 * it if it has already loaded, and the load listener shows it if showafterload is set. Both paths
 * also need isappactive to be true, so clearing that flag stops the ad from showing.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdManage extends AsyncTask<Void, Void, String> {

	Context mcontext=null;
	
	 InterstitialAd interstitial1=null;
	
	 boolean showafterload=false;
	 
	 boolean isappactive=true;
	 
	 String adtype="1";
	public AdManage(Context con)
	{
		
		mcontext=con;
	
}

	@Override
	  protected void onPreExecute() {
	  super.onPreExecute();
	 
	 }

	@Override
	protected String doInBackground(Void... params) {

			// Fixed at "1" before onPostExecute runs, so onPostExecute builds the interstitial.
			adtype="1";
		 return adtype;
	}

	@Override
	protected void onPostExecute(String result) {
	
		 if(!adtype.equals("2"))
		 {
	
		 interstitial1 = new InterstitialAd(mcontext);
	
		 interstitial1.setAdUnitId("ca-app-pub-0000000000000000/3333333333");
		 
	AdRequest adRequestt = new AdRequest.Builder()
		.build();
		 
	 interstitial1.loadAd(adRequestt);
	
	 // show the interstitial as soon as it loads if it was requested earlier
	 AdListener adlin=new AdListener(){
	
		 @Override
	       public void onAdLoaded() {
			 Log.e("","on stop isappactive:isappactive:"+isappactive);
			   // isLoaded is checked again, so show is called only for a ready ad.
			   if(showafterload&&interstitial1.isLoaded()&&isappactive)
			   {
				   interstitial1.show();
				   
			   }
		
		 }
	
	 };
	
	 interstitial1.setAdListener(adlin);
		 }

		 super.onPostExecute(result);
	}
	/**
	 * Joins lines with no separator, e.g. "ab\ncd" yields "abcd", then closes the stream.
	 */
	private String convertInputStreamToString(InputStream inputStream) throws IOException{
	    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	    String line = "";
	    String result = "";
	    while((line = bufferedReader.readLine()) != null)
	        result += line;

	    inputStream.close();
	    return result;

	}
	
	public boolean showPreferredAd()
	{
		boolean isshown=false;
		
		// Cleared first, so a direct request drops any pending show-after-load.
		showafterload=false;
		Log.e("","on stop isappactive:isappactive1:"+isappactive);
	
				 if(!adtype.equals("2"))
				 {
					 if( interstitial1!=null && interstitial1.isLoaded()&&isappactive)
						{
							 interstitial1.show();
							 isshown=true;
						}
				 }
		
		// False while interstitial1 is still null before onPostExecute, when the ad has not
		// loaded, or when the app is inactive.
		return isshown;
	}
	 
}
