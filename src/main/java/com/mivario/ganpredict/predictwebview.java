/*
 * Shows one web page chosen by the caller. The URL comes from the "urlToLoad" extra, with the user
 * id added for protected sections. JavaScript is enabled, a progress bar shows while pages load,
 * and the back button closes the activity.
 */
package com.mivario.ganpredict;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class predictwebview extends Activity {

	private WebView webview;

	private LinearLayout ll;

	private String urlToLoad;
	
	private ProgressBar spinner;
	
	private ImageButton bt_retour;

	
	/**
	 * <h1>onCreate</h1>
	 * 
	 * <p>
	 * Initialisation de l'activité
	 * </p>
	 * 
	 * @param savedInstanceState
	 *            Objet bundle permettant de charger l'objet courant si nécessaire
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.predictwebview);

		webview = (WebView) findViewById(R.id.webView1);
		
		bt_retour = (ImageButton) findViewById(R.id.bt_retour);
		bt_retour.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	finish();
	         }
	     });
		
		spinner = (ProgressBar) findViewById(R.id.progressBar1);
	    // Each progress update shows the spinner, and only 100 hides it, so any later navigation
	    // brings it back.
	    webview.setWebChromeClient(new WebChromeClient() {   
	            public void onProgressChanged(WebView view, int progress)   
	            {   
	                spinner.setVisibility(View.VISIBLE); 
	                if(progress == 100) {            
	                           spinner.setVisibility(View.GONE);        
	                }   
	            
	            }   
	        });   

		// Setting a WebViewClient makes links load inside this WebView instead of being handed to
		// another app. The override keeps the default decision.
		webview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// When the extra is missing, nothing is loaded. A userId is appended directly to the URL,
		// so a base ending in "=" with userId "42" becomes "…=42&Android=true".
		if (extras != null) {
			if (extras.containsKey("urlToLoad")) {
				urlToLoad = extras.getString("urlToLoad");
				if (extras.containsKey("userId")) {
					urlToLoad +=  extras.getString("userId") +"&Android=true";
                    System.out.println("PredictWebView:URL:"+urlToLoad);
				}
				webview.loadUrl(urlToLoad);
			}
		}
	}
	
}
