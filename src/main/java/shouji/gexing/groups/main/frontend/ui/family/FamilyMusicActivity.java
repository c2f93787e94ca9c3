/*
 * Plays a family's music in a small embedded WebView under a cover picture, both taken from the
 * launching Intent's "pic_url" and "webview_url" extras. onCreate builds the WebView in code and
 * sizes its container. The first onResume configures the WebView and loads the player page; later
 * resumes only redisplay the picture. The touch listener blocks scrolling and swipe-like taps
 * inside the player. FullscreenableChromeClient lets the page show a custom full-screen view over
 * the activity's decor view, and it restores the window flags and orientation when that view is
 * hidden.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import shouji.gexing.framework.utils.UiUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

/**
 * 家族音乐页面
 */
public class FamilyMusicActivity extends BaseActivity {


	WebView webView;
    LinearLayout web_ll;
    ImageView music_iv;
    RelativeLayout web_rl;

	/**
	 * EXACTLY_STRETCHED makes the image loader scale the cover picture to the exact size of
	 * music_iv, stretching it when the aspect ratios differ.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.build();

    String pic_url;
    String webview_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_music);

        // webview_url is not loaded directly; it becomes the encoded id query value of the player
        // page URL in onResume.
        webview_url = getIntent().getStringExtra("webview_url");
        pic_url = getIntent().getStringExtra("pic_url");
        music_iv = (ImageView)findViewById(R.id.main_music_pic);

        // The WebView is created here rather than inflated, and it only appears once it is added
        // to web_ll below.
        webView = new WebView(this);
        web_ll = (LinearLayout)findViewById(R.id.main_music_paly_ll);

        // The container is fixed at 257 by 33 density-independent units. At density 2.0, for
        // example, that is 514 by 66 pixels.
        web_ll.getLayoutParams().width = (int)(257* UiUtils.getInstance(this.getApplicationContext()).getDensity());
        web_ll.getLayoutParams().height = (int)(33* UiUtils.getInstance(this.getApplicationContext()).getDensity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        web_ll.addView(webView, lp);

        // Leaving the page calls finish() before animationForOld(), so the transition animation
        // applies to this closing activity.
        findViewById(R.id.main_activity_family_music_ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                animationForOld();
            }
        });
	}

    /**
     * These are shared across separate touch events, so an ACTION_UP can compare its x position
     * with the x recorded at the preceding ACTION_DOWN.
     */
    int start_x=0;
    int end_x=0;
    /**
     * This guards against reconfiguring and reloading the player page on every resume, which would
     * restart playback. It is set before configuration begins, so even a failed setup is never
     * retried.
     */
    boolean webViewLoaded = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onResume() {
		super.onResume();
        // The picture is redisplayed on every resume, before the early return, so it is refreshed
        // even when the page is already loaded.
        ImageLoader.getInstance().displayImage(pic_url, music_iv, options);
        if (webViewLoaded) {
            return;
        }
        webViewLoaded = true;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        // The custom chrome client is required for the page's full-screen video requests. The
        // plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebChromeClient(new FullscreenableChromeClient(this));
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setPluginsEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 去掉滚动条
        webView.setHorizontalScrollBarEnabled(false); //滚动条水平
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false); //滚动条垂直
        webView.setVerticalScrollbarOverlay(false);
        webView.setScrollbarFadingEnabled(false); //滚动条
        webView.getSettings().setBuiltInZoomControls(false);
        // Colour 0 is fully transparent black, so the layout behind the player shows through.
        webView.setBackgroundColor(0); // 设置背景颜色 透明
        // Uri.encode escapes the id, so characters such as & or spaces cannot break the query
        // string.
        webView.loadUrl("http://app.example/music_black.php?id=" + Uri.encode(webview_url));
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event before the WebView sees it, and returning
                // false passes it on to the WebView.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN always falls through to return false, so the WebView still
                        // receives the press.
                        start_x = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        end_x = (int) event.getX();
                        // A release more than 10 pixels from the press is swallowed. For example,
                        // down at x=100 and up at x=115 gives 15, so it is consumed, while up at
                        // x=105 gives 5 and reaches the WebView as a normal tap.
                        if(Math.abs(end_x - start_x) > 10){
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Every move event is consumed, so the player content can never be
                        // scrolled or dragged.
                        return true;
                }
                return false;
            }
        });

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown because it was created
        // manually here.
        webView.destroy();
        webView.destroyDrawingCache();
    }

    /**
     * Keeps the page's full-screen view, its container, the callback and the prior orientation
     * between onShowCustomView and onHideCustomView. mCustomView being non-null marks full-screen
     * mode as active.
     */
    public class FullscreenableChromeClient extends WebChromeClient {
        protected Activity mActivity = null;
        private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        private View mCustomView;
        private FrameLayout mContentView;
        private FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private CustomViewCallback mCustomViewCallback;

        public FullscreenableChromeClient(Activity activity) {
            mActivity = activity;
        }

        @SuppressLint("NewApi")
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // On platform levels below Ice Cream Sandwich this block is skipped, and only the
            // default WebChromeClient behaviour runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Only one custom view is supported at a time. A second request is refused at once
                // through its callback, and super is not called in that case.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // The current orientation is saved before the page's requested orientation is
                // applied, so onHideCustomView can put it back.
                mOriginalOrientation = mActivity.getRequestedOrientation();
                FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
                mFullscreenContainer = new FullscreenHolder(mActivity);
                // The page's view fills a black holder, and the holder fills the decor view, so it
                // covers the whole activity, including its own content.
                mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
                mCustomView = view;
                setFullscreen(true);
                mCustomViewCallback = callback;
                mActivity.setRequestedOrientation(requestedOrientation);
            }
            super.onShowCustomView(view, requestedOrientation, callback);
        }

        @Override
        public void onHideCustomView() {
            // A hide request with no custom view showing is ignored.
            if (mCustomView == null) {
                return;
            } else {
                // setFullscreen(false) runs while mCustomView is still set, so its system UI reset
                // is applied to the custom view.
                setFullscreen(false);
                FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
                decor.removeView(mFullscreenContainer);
                mFullscreenContainer = null;
                mCustomView = null;
                // Telling the page's callback that the view is gone comes after the holder is
                // removed and the fields are cleared, so a new show request can be accepted again.
                mCustomViewCallback.onCustomViewHidden();
                mActivity.setRequestedOrientation(mOriginalOrientation);
            }
        }

        @SuppressLint("NewApi")
        private void setFullscreen(boolean enabled) {
            Window win = mActivity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (enabled) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
                if (mCustomView != null) {
                    mCustomView.setSystemUiVisibility(0);
                } else {
                    mContentView.setSystemUiVisibility(0);
                }
            }
            win.setAttributes(winParams);
        }

        /**
         * A black backdrop for the custom view. Its onTouchEvent returns true for every event, so
         * touches not used by the custom view stop here and never reach the activity views
         * underneath.
         */
        private class FullscreenHolder extends FrameLayout {

            public FullscreenHolder(Context ctx) {
                super(ctx);
                setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
            }

            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }
    }
    
}
