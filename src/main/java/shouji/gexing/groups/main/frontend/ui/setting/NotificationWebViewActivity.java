/*
 * Shows a web page full screen. When the isfn extra is true, the URL comes from the url field of
 * the JSON string in the data extra; otherwise it comes straight from the url extra. onNewIntent
 * repeats this lookup and loads the result into the existing WebView. Only http or https addresses
 * are loaded; anything else shows a failure toast. Link taps stay inside the WebView, downloads go
 * to an external viewer, and the back key walks page history first.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

public class NotificationWebViewActivity extends BaseActivity {
	private WebView web; 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isfn=getIntent().getBooleanExtra("isfn", false);
        String url=null;
        if(isfn){
        	JSONObject data;
			try {
				// If the JSON cannot be parsed or lacks url, url stays null and the failure toast
				// below is shown.
				data = new JSONObject(getIntent().getStringExtra("data"));
				url=data.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else{
        	url=getIntent().getStringExtra("url");
        }
        web = new WebView(this);
        web.setWebViewClient(new webViewClient());
        // JavaScript and plugins are on, while app cache and file access are off, and
        // LOAD_NO_CACHE makes each load go to the network.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAppCacheEnabled(false);
		web.getSettings().setPluginsEnabled(true);
		web.getSettings().setAllowFileAccess(false);
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // hand downloads over to an external app
        web.setDownloadListener(new DownloadListener() { 
             @Override
             public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                 // The download URL is passed to whatever app handles ACTION_VIEW for it, not
                 // downloaded here.
                 Uri uri = Uri.parse(url);
                 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                 startActivity(intent);
             }
        });
        setContentView(web);
        if(url!=null&&!url.equals("")&&isWebUrl(url)){
        	web.loadUrl(url);        	
        }else{
        	Toast.makeText(NotificationWebViewActivity.this, "打开连接失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through page history while there is any, and leaves the activity only at the
        // first page.
        if((keyCode == KeyEvent.KEYCODE_BACK)&&web.canGoBack()){
        	web.goBack();
        	return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }

    }
    

	class webViewClient extends WebViewClient{
          
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Returning true means the WebView never navigates by itself; http(s) links are loaded
        	// here and links with any other scheme are ignored.
        	if(isWebUrl(url)){
        		view.loadUrl(url);
        	}
            return true; 
            
        }
    }
    /**
     * The page from the new intent is loaded into the current WebView, so earlier pages stay in
     * back history.
     */
    @Override
    protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    DebugUtils.debug("on new intent");
	    boolean isfn=intent.getBooleanExtra("isfn", false);
        String url=null;
        if(isfn){
        	JSONObject data;
			try {
				data = new JSONObject(intent.getStringExtra("data"));
				DebugUtils.debug(data.toString());
				url=data.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else{
        	url=intent.getStringExtra("url");
        }
        if(url!=null&&!url.equals("")&&isWebUrl(url)){
        	DebugUtils.debug("url:"+url);
        	web.loadUrl(url);        	
        }else{
        	Toast.makeText(NotificationWebViewActivity.this, "打开连接失败", Toast.LENGTH_SHORT).show();
        }
	    
	}
  }
