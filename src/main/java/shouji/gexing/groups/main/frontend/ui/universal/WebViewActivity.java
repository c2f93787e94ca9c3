/*
 * Shows one web page in a WebView. The address comes either from the "url" field of a JSON "data"
 * extra, when "isfn" is true and the title bar is hidden, or from the Action in the "mode" extra
 * through getUrl. The page stays invisible while it loads, the progress bar follows loading, and
 * both are swapped once the page finishes. Any link followed inside the page ends this screen,
 * first opening TreasureActivity or MainActivity depending on the address. onNewIntent repeats the
 * same address choice for an instance that is reused.
 */
package shouji.gexing.groups.main.frontend.ui.universal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.treasure.ModelActivity;
import shouji.gexing.groups.plugin.treasure.TreasureActivity;

public class WebViewActivity extends ModelActivity {

	private WebView web;
	private ProgressBar webBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_webview);
		super.onCreate(savedInstanceState);
		initView();
		String url="";
		// If the JSON cannot be parsed, url stays empty and the toast below is shown instead of
		// loading.
		boolean isfn = getIntent().getBooleanExtra("isfn", false);
		if(isfn){
			findViewById(R.id.main_webview_title).setVisibility(View.GONE);
			try {
				JSONObject data =new JSONObject(getIntent().getStringExtra("data"));
				url = data.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			url=getUrl();
		}
		
		DebugUtils.syso(url);
		web.setWebViewClient(new webViewClient());
		// A wide viewport with overview mode off, together with an initial scale of 50, opens the
		// page at 50 percent.
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(false);
		// 允许js与java交互
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setAllowFileAccess(false);
		// With the app cache off and LOAD_NO_CACHE, every load goes to the network.
		web.getSettings().setAppCacheEnabled(false);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		web.getSettings().setSupportZoom(true);
		web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); 
		web.setInitialScale(50);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The page stays hidden until onPageFinished, so a half-drawn page is not shown.
		web.setVisibility(View.INVISIBLE);
		if(url==null||url.equals("")){
			Toast.makeText(this, "打开连接失败", Toast.LENGTH_SHORT).show();
		}else{
			web.loadUrl(url);
		}
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				webBar.setProgress(progress);
				}
			});
	}

	class webViewClient extends WebViewClient {

		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DebugUtils.syso(url);
			Intent intent = new Intent();
			if(url.contains("m.portal.example")){
				intent.setClass(getApplicationContext(),TreasureActivity.class);
				startActivity(intent);
				animationForNew();
			}
			if(url.contains("www.portal.example")){
				intent.setClass(getApplicationContext(),MainActivity.class);
				startActivity(intent);
				animationForNew();
			}
			finish();
			return true;

		}			

		public void onPageFinished(WebView view, String url) {
			web.setVisibility(View.VISIBLE);
			webBar.setVisibility(View.GONE);
			// Zoom, enabled during setup, is turned off once a page has loaded.
			web.getSettings().setSupportZoom(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			web.setVisibility(View.INVISIBLE);
		}

		/**
		 * On a load error, a bundled failure page is loaded, this activity is exposed to its
		 * script as "javatojs", and the view is shown at once.
		 */
		@Override  
		public void onReceivedError(WebView view, int errorCode,  
				String description, String failingUrl) {  
			web.loadUrl("file:///android_asset/failure.html");  
			web.addJavascriptInterface(WebViewActivity.this, "javatojs");
			super.onReceivedError(view, errorCode, description, failingUrl);  
			web.setVisibility(View.VISIBLE);
		}  
	}
	
	 /**
	  * Sets the title from the action key; question_url takes the "url" extra and every other
	  * action uses its own value, while a missing action leaves the title unchanged and returns an
	  * empty address.
	  */
	 private String getUrl() {
		 String url="";
		 Action action = (Action) getIntent().getSerializableExtra("mode");
		 if(action!=null) {
		 main_title_text.setText(action.getKey());
		 switch (action) {
		    case question_url:
			     url=getIntent().getStringExtra("url");
			break;
			default:
				url=action.getValue(); 
			break;
		}
		 }
		return url;
		
	  }
	 
	private void initView() {
		web = (WebView) getViewById(R.id.webView);
		webBar = (ProgressBar) findViewById(R.id.web_view_progress);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent and getUrl read the new intent rather than the one that
        // created the activity.
        setIntent(intent);
        String url="";
      	boolean isfn = intent.getBooleanExtra("isfn", false);
      	if(isfn){
      		findViewById(R.id.main_webview_title).setVisibility(View.GONE);
      		try {
				JSONObject data =new JSONObject(getIntent().getStringExtra("data"));
				url =data.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
      	}else{
      		url=getUrl();
      	}
      	if(url==null||url.equals("")){
			Toast.makeText(this, "打开连接失败", Toast.LENGTH_SHORT).show();
		}else{
			DebugUtils.debug("url:"+url);
			// The "javatojs" interface added by the error page is removed before a new address
			// loads.
			web.removeJavascriptInterface("javatojs");
			web.loadUrl(url);
		}
	}
	
	/**
	 * Opens the system wireless settings screen.
	 */
	public void setWifi() {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(intent);
	}
	


}
