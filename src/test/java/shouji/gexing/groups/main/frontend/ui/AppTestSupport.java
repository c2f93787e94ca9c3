package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;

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
	 * theme, there are an SD card, OpenGL ES 2.0, a camera and an accelerometer, and the app's own sounds can be played.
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
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = fromEnd ? -ptr.getHeight() : ptr.getHeight();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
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
		return Robolectric.buildActivity(c, intent).setup().get();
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
		return Robolectric.buildActivity(target(intent), intent).setup();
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
}
