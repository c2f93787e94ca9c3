package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;
import shouji.gexing.groups.main.frontend.ui.family.FamilyHomeActivity;

/** Base of the job tests (and of Device): the server replacement runs, and helpers drive the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	@Before
	public void startServer() throws Exception {
		ServerProcess.ensureRunning();
		device();
	}

	/**
	 * What a device gives the app that Robolectric leaves out: the application context wears the manifest's
	 * theme, there are an SD card, OpenGL ES 2.0, a camera and an accelerometer, the app's own sounds can be played,
	 * and the media provider answers the scan Android 15 makes of a camera's file:// target (apps targeting below 30).
	 */
	static void device() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.setTheme(app.getApplicationInfo().theme);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		for (Field f : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo());
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
	}

	/**
	 * The media provider as far as MediaStore.scanFile asks it (arg: the file's path): nothing is indexed, so a scan
	 * hands back the file's own Uri and the camera writes to the file. (A concrete provider, so only call is answered.)
	 */
	public static class MediaProvider extends SearchRecentSuggestionsProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** Shakes the device hard once. */
	public static void shake() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 25, 3, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** Long-presses v, or the list row holding it. */
	public static void hold(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null)
			if (c.getParent() instanceof AdapterView && ((AdapterView<?>) c.getParent()).getOnItemLongClickListener() != null) {
				AdapterView<?> av = (AdapterView<?>) c.getParent();
				int p = av.getPositionForView(c);
				av.getOnItemLongClickListener().onItemLongClick(av, c, p, av.getItemIdAtPosition(p));
				return;
			} else if (c.isLongClickable()) {
				c.performLongClick();
				return;
			}
	}

	/** Drags a PullToRefresh list down from its start, or up from its end, and lets go. */
	public static void pull(View ptr, boolean fromEnd) throws Exception {
		drag(ptr, fromEnd, true);
	}

	/** Drags a PullToRefresh list as pull does; with release false the finger stays down, short of refreshing (the pull header shows). */
	public static void drag(View ptr, boolean fromEnd, boolean release) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = (fromEnd ? -ptr.getHeight() : ptr.getHeight()) / (release ? 1 : 4);
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		if (release)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		settle();
	}

	/** Touches v at (x, y) in its own pixels: the finger goes down and up there. */
	public static void touch(View v, float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/**
	 * Runs main-looper work until none has come for ~300 ms and no loopj request, image load or
	 * AsyncTask is running on another thread (at most 5 s). loopj answers by posting to the main looper.
	 */
	public static void settle() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long now = System.currentTimeMillis(), end = now + 5000, last = now;
		looper.idle();
		while (now - last < 300 && now < end) {
			Thread.sleep(50);
			if (!looper.isIdle() || busy()) {
				looper.idle();
				last = System.currentTimeMillis();
			}
			now = System.currentTimeMillis();
		}
	}

	private static boolean busy() {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st) {
				String c = e.getClassName();
				if (c.startsWith("com.loopj.android.http.AsyncHttpRequest") || c.startsWith("android.os.AsyncTask$")
						|| c.startsWith("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask"))
					return true;
			}
		return false;
	}

	/** Creates, starts, resumes and shows the activity (intent may be null). */
	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		return setup(Robolectric.buildActivity(c, intent)).get();
	}

	/** As ActivityController.setup(), but an activity that finished in onCreate is not started or resumed, as on a phone. */
	static <T extends Activity> ActivityController<T> setup(ActivityController<T> c) {
		c.create();
		return c.get().isFinishing() ? c : c.start().postCreate(null).resume().visible().topActivityResumed(true);
	}

	/** The app activity an intent names (by component, else resolved from the manifest); null if outside the app. */
	static Class<? extends Activity> target(Intent intent) throws ClassNotFoundException {
		ComponentName cn = intent.getComponent();
		String name = cn != null ? cn.getClassName() : null;
		if (name == null) {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (ri == null)
				return null;
			name = ri.activityInfo.name;
		}
		return Class.forName(name).asSubclass(Activity.class);
	}

	static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		return setup(Robolectric.buildActivity(target(intent), intent));
	}

	/** Creates and shows the activity last asked to start (from a or anything else), with its intent. */
	public static Activity next(Activity a) throws ClassNotFoundException {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("no activity started", r);
		shadowOf(a).getNextStartedActivity(); // both queues hold every start
		return launch(r.intent).get();
	}

	/** Views in shown subtrees under root, depth first. */
	public static List<View> shown(View root) {
		List<View> out = new ArrayList<View>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<View> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The entry name of a view's id, or null. */
	public static String idName(View v) {
		if (v.getId() == View.NO_ID)
			return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** First shown view under root whose id name (or number) is key, else whose text is key; null if none. */
	public static View find(View root, String key) {
		List<View> views = shown(root);
		for (View v : views)
			if (key.equals(idName(v)) || key.equals(String.valueOf(v.getId())))
				return v;
		for (View v : views)
			if (v instanceof TextView && key.equals(((TextView) v).getText().toString().trim()))
				return v;
		return null;
	}

	public static View find(Activity a, String key) {
		return find(a.getWindow().getDecorView(), key);
	}

	/** Taps v: the nearest clickable view from v up, or the list row holding it. */
	public static void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.isClickable()) {
				c.performClick();
				return;
			}
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> av = (AdapterView<?>) c.getParent();
				int p = av.getPositionForView(c);
				av.performItemClick(c, p, av.getItemIdAtPosition(p));
				return;
			}
		}
		v.performClick();
	}

	/** Picks data row index (header rows not counted) of a list, a PullToRefresh one included. */
	public static void row(View list, int index) {
		if (list instanceof PullToRefreshBase)
			list = ((PullToRefreshBase<?>) list).getRefreshableView();
		AdapterView<?> av = (AdapterView<?>) list;
		int p = index + (av instanceof ListView ? ((ListView) av).getHeaderViewsCount() : 0);
		View row = av.getChildAt(p - av.getFirstVisiblePosition());
		if (row == null)
			row = av.getAdapter().getView(p, null, av);
		av.performItemClick(row, p, av.getItemIdAtPosition(p));
	}

	/** Signs up a new account through the app's SSO call, which also logs it in; returns its uid. */
	public static String register(String email, String nickname) throws Exception {
		GeXingSSOManager.getInstance().sso_register(email, "secret1", nickname, new GeXingSSOManager.Callback() {
			public void RequestTimedOut() {
			}

			public void RequestSuccessful(String success, GeXingSSO_UserObject userObj) {
			}

			public void RequestError(String error) {
			}
		});
		settle();
		return GeXingSSOManager.getInstance().getCurrentUserObj().getUserID();
	}

	/** A new JPEG on the device's external storage, as a gallery or camera would give. */
	public static File picture() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "pic" + System.nanoTime() + ".jpg");
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Answers a's last start for a result (a gallery, camera or cropper outside the app) with OK and data; returns its intent. */
	public static Intent answer(Activity a, Intent data) throws Exception {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", r);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
		settle();
		return r.intent;
	}

	/** A call straight to the server replacement (test set-up), e.g. api("app.example", "abaca_module=friend&..."). */
	public static JSONObject api(String host, String query) throws Exception {
		InputStream in = new URL("http://" + host + "/t/index.php?" + query).openStream();
		JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		return json;
	}

	/** The logged-in user's uid, "" if nobody is logged in. */
	public static String uid() {
		GeXingSSO_UserObject u = GeXingSSOManager.getInstance().getCurrentUserObj();
		return u == null || u.getUserID() == null ? "" : u.getUserID();
	}

	public static String currentEmail() {
		return GeXingSSOManager.getInstance().getCurrentUserObj().getUserEmail();
	}

	/** A new account (password "secret1"), signed up and logged in through the app's SSO; returns its uid. */
	public static String login() throws Exception {
		long n = System.nanoTime();
		register("u" + n + "@t.example", "用户" + n % 100000000);
		assertTrue("not signed in", uid().length() > 0);
		return uid();
	}

	/** Logs in through the app's SSO; returns the uid. */
	public static String signIn(String email, String password) throws Exception {
		GeXingSSOManager.getInstance().sso_login(email, password, null, true);
		settle();
		assertTrue("not signed in", uid().length() > 0);
		return uid();
	}

	public static void signOut() {
		GeXingSSOManager.getInstance().sso_exit_currentlogin();
	}

	/** Adds a photo to the user's default album on the server; returns the photo's URL. */
	public static String photo(String uid) throws Exception {
		String url = "http://pic.example/static/" + String.format("%06x", (int) (System.nanoTime() & 0x3f3f3f) | 0x404040) + ".png";
		api("app.example", "abaca_module=album&abaca_action=api_upload_photo&uid=" + uid
				+ "&pic_data=" + Uri.encode("[{\"result\":\"ok\",\"url\":\"" + url + "\"}]"));
		return url;
	}

	/** The main screen on the tab an "action" extra names (as the splash or a push opens it). */
	public static MainActivity home(String action) throws Exception {
		MainActivity a = start(MainActivity.class, new Intent().putExtra("action", action));
		settle();
		return a;
	}

	/** The treasure tab's mini-app n (button 1000 + n, its tips seen before), opened as the tab opens it. */
	public static Activity treasure(int n) throws Exception {
		MainActivity tab = start(MainActivity.class, new Intent().putExtra("action", "treasures"));
		PreferenceManager.getDefaultSharedPreferences(tab).edit().putBoolean("treasure_id_" + n, true).commit();
		settle();
		click(tab.findViewById(1000 + n));
		Activity a = next(tab);
		settle();
		return a;
	}

	/** A family's home screen. */
	public static FamilyHomeActivity family(String jid) throws Exception {
		FamilyHomeActivity home = start(FamilyHomeActivity.class, new Intent().putExtra("jid", jid));
		idle();
		return home;
	}

	/** settle(), then lets the screen lay out (list rows appear on the next frame). */
	public static void idle() throws Exception {
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps v and lets the app and the server answer. */
	public static void tap(View v) throws Exception {
		click(v);
		idle();
	}

	/** Taps the view named key (id name or text) on a. */
	public static void tap(Activity a, String key) throws Exception {
		View v = find(a, key);
		assertNotNull("not on screen: " + key, v);
		tap(v);
	}

	/** Taps key on a and shows the activity that starts. */
	public static Activity open(Activity a, String key) throws Exception {
		tap(a, key);
		Activity next = next(a);
		idle();
		return next;
	}

	public static void type(Activity a, String id, String text) {
		((TextView) find(a, id)).setText(text);
	}

	public static String text(Activity a, String id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity a asked for (not shown), or fails. */
	public static Intent started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return i;
	}

	/** Hands the finished child's result back to the activity that started it, as the system does. */
	public static void result(Activity parent, Activity child) throws Exception {
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The alert dialog showing last, or null. */
	public static AlertDialog alert() {
		AlertDialog a = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing())
				a = (AlertDialog) d;
		return a;
	}

	/** Answers the last alert dialog with its positive button. */
	public static void yes() throws Exception {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks an entry of the last list dialog. */
	public static void clickItem(int which) throws Exception {
		shadowOf(dialog()).clickOnItem(which);
		idle();
	}

	/** The back key, down then up, as the device sends it (so onKeyDown overrides see it). */
	public static void pressBack(Window.Callback w) {
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public static void back(Activity a) throws Exception {
		pressBack(a);
		settle();
	}

	/** The device's position (both providers), as the location stand-in reads it. */
	public static void located(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(p);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(p, l);
		}
	}
}
