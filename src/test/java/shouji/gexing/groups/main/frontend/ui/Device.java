package shouji.gexing.groups.main.frontend.ui;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

/**
 * The start: acts as the device. Runs the app from the manifest's launcher activity, keeps the activity
 * stack, reads steps from standard input (one a line) and after each prints the activity, the text on
 * screen, and saves a PNG under target/screens. Run it with run-app.sh. Steps:
 * tap <id-name|number|text>, hold <id-name|text> (long press), touch <id-name|text> <x> <y> (a point of the view in
 * its pixels; a map's marker points are listed with its texts), type <id-name> <text>, row <list id-name> <index>,
 * pull <list id-name> [up] [hold] (hold: the finger stays down), page <pager id-name> <index>, dialog <button text>, menu <title|id-name>, push <json>,
 * notification, shake, pick (answer a gallery, camera or crop request with a picture), shortcut (open the
 * latest desktop shortcut), start <activity> (as `am start` would, by its manifest name), location <lat> <lon>,
 * back, wait <ms>, shot, quit.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device extends AppTestSupport {
	/** An activity on the stack and the start that made it. */
	static class Entry {
		ActivityController<? extends Activity> c;
		Intent intent;
		int requestCode;
		/** Finished in onCreate: never started, resumed or shown. */
		boolean unseen;
	}

	/** A step that cannot be done on this screen. */
	static class Bad extends RuntimeException {
		Bad(String message) {
			super(message);
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final Set<Notification> seen = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
	private Notification latest;
	private int toasts, shots;
	private PrintStream out;
	private Application app;
	private Intent outside;

	@Test
	public void run() throws Exception {
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.device();
		// This device's phone identity.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		File[] old = new File(System.getProperty("build.dir", "target"), "screens").listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
		out.println("== start");
		open(launcher, -1);
		settle();
		sync();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			if (line.trim().length() == 0)
				continue;
			out.println("== " + line.trim());
			try {
				step(line.trim());
			} catch (Bad e) {
				out.println("  " + e.getMessage());
			} catch (Throwable e) {
				e.printStackTrace(out);
			}
			try {
				sync();
				show();
			} catch (Throwable e) {
				e.printStackTrace(out);
			}
		}
	}

	private void step(String line) throws Exception {
		String[] w = line.split("\\s+", 2);
		String cmd = w[0], arg = w.length > 1 ? w[1] : "";
		String[] a = arg.split("\\s+", 2);
		if (stack.isEmpty())
			throw new Bad("app closed");
		if (cmd.equals("tap")) {
			click(need(window(), arg));
		} else if (cmd.equals("dialog")) {
			if (overlay() == null)
				throw new Bad("no dialog showing");
			click(need(overlay(), arg));
		} else if (cmd.equals("type")) {
			((TextView) need(window(), a[0])).setText(a.length > 1 ? a[1] : "");
		} else if (cmd.equals("touch")) {
			String[] xy = a[1].split("\\s+");
			touch(need(window(), a[0]), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else if (cmd.equals("row")) {
			row(need(window(), a[0]), Integer.parseInt(a[1]));
		} else if (cmd.equals("menu")) {
			menu(arg);
		} else if (cmd.equals("push")) {
			Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName());
			app.sendBroadcast(i.putExtra("cn.jpush.android.EXTRA", arg));
		} else if (cmd.equals("notification")) {
			if (latest == null)
				throw new Bad("no notification posted");
			latest.contentIntent.send();
		} else if (cmd.equals("hold")) {
			hold(need(window(), arg));
		} else if (cmd.equals("pull")) {
			drag(need(window(), a[0]), arg.contains(" up"), !arg.endsWith(" hold"));
		} else if (cmd.equals("page")) {
			((ViewPager) need(window(), a[0])).setCurrentItem(Integer.parseInt(a[1]));
		} else if (cmd.equals("shake")) {
			shake();
		} else if (cmd.equals("pick")) {
			pick();
		} else if (cmd.equals("shortcut")) {
			Intent shortcut = null;
			for (Intent b : shadowOf(app).getBroadcastIntents())
				if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction()))
					shortcut = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (shortcut == null)
				throw new Bad("no shortcut installed");
			open(shortcut, -1);
		} else if (cmd.equals("start")) {
			for (ActivityInfo ai : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
				if (ai.name.equals(arg) || ai.name.endsWith("." + arg)) {
					open(new Intent().setClassName(app, ai.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
					return;
				}
			throw new Bad("no such activity in the manifest");
		} else if (cmd.equals("location")) {
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				Location l = new Location(p);
				l.setLatitude(Double.parseDouble(a[0]));
				l.setLongitude(Double.parseDouble(a[1]));
				l.setTime(System.currentTimeMillis());
				shadowOf(lm).setLastKnownLocation(p, l);
				shadowOf(lm).simulateLocation(l);
			}
		} else if (cmd.equals("back")) {
			back();
		} else if (cmd.equals("wait")) {
			// Both clocks move: the looper's (postDelayed work) and the real one (loopj's threads).
			for (long left = Long.parseLong(arg); left > 0; left -= 100) {
				shadowOf(Looper.getMainLooper()).idleFor(Math.min(left, 100), TimeUnit.MILLISECONDS);
				Thread.sleep(Math.min(left, 100));
			}
		} else if (!cmd.equals("shot")) {
			throw new Bad("unknown step: " + cmd);
		}
		settle();
	}

	private View need(View root, String key) {
		View v = find(root, key);
		if (v == null)
			throw new Bad("not on screen: " + key);
		return v;
	}

	private void menu(String key) {
		Activity top = top();
		RoboMenu m = new RoboMenu(top);
		top.onCreateOptionsMenu(m);
		top.onPrepareOptionsMenu(m);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < m.size(); i++) {
			MenuItem it = m.getItem(i);
			String id = it.getItemId() > 0x7f000000 ? top.getResources().getResourceEntryName(it.getItemId()) : null;
			if (key.equals(String.valueOf(it.getTitle())) || key.equals(id)) {
				top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it);
				return;
			}
			titles.append(" [").append(it.getTitle()).append(']');
		}
		throw new Bad("no menu item " + key + "; items:" + titles);
	}

	private void back() {
		View o = overlay();
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		if (o == null)
			pressBack(top());
		else if (p != null && p.getContentView() == o)
			p.dismiss();
		else
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.getWindow().getDecorView() == o)
					pressBack(d.getWindow().getCallback());
	}

	/** Answers the app's last request to another app (gallery, camera, cropper) with a new picture. */
	private void pick() throws Exception {
		if (outside == null)
			throw new Bad("nothing asked for a picture");
		File f = picture();
		Uri target = outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = new Intent();
		if (target != null && target.getPath() != null)
			f.renameTo(new File(target.getPath()));
		else
			data.setData(Uri.fromFile(f));
		Intent asked = outside;
		outside = null;
		shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, data);
		settle();
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
	}

	/** Starts the activities the app asked for and removes finished ones, until the stack holds still. */
	private void sync() throws Exception {
		boolean changed = true;
		for (int round = 0; changed && round < 20; round++) {
			changed = false;
			List<IntentForResult> started = new ArrayList<IntentForResult>();
			for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null;)
				started.add(0, r);
			shadowOf(app).clearNextStartedActivities();
			for (IntentForResult r : started)
				changed |= open(r.intent, r.requestCode);
			for (Intent si; (si = shadowOf(app).getNextStartedService()) != null; changed = true) {
				// The system creates a started service once, then hands it each start.
				ServiceController<? extends Service> sc = services.get(si.getComponent().getClassName());
				if (sc == null) {
					sc = Robolectric.buildService(Class.forName(si.getComponent().getClassName()).asSubclass(Service.class), si).create();
					services.put(si.getComponent().getClassName(), sc);
				}
				sc.withIntent(si).startCommand(0, 1);
			}
			for (int i = stack.size() - 1; i >= 0; i--)
				if (stack.get(i).c.get().isFinishing()) {
					close(i);
					changed = true;
				}
			if (changed)
				settle();
		}
	}

	private boolean open(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> c = target(intent);
		if (c == null) {
			out.println("  started outside the app: " + intent);
			if (requestCode >= 0)
				outside = intent;
			return false;
		}
		boolean singleTask = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		int at = -1;
		for (int i = stack.size() - 1; at < 0 && i >= 0 && (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); i--)
			if (stack.get(i).c.get().getClass() == c)
				at = i;
		if (singleTask && at == stack.size() - 1) {
			stack.get(at).c.newIntent(intent);
			return true;
		}
		// As on a phone: the top pauses, the screens cleared above a singleTask activity (or from a CLEAR_TOP one up)
		// are destroyed without any screen below coming back between, and the one brought forward gets its intent
		// before it restarts; a result still goes to the screen below one started for it.
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.unseen)
			below.c.pause();
		List<Entry> gone = new ArrayList<Entry>();
		if (at >= 0) {
			List<Entry> cleared = stack.subList(singleTask ? at + 1 : at, stack.size());
			gone.addAll(cleared);
			cleared.clear();
		}
		Entry e;
		if (singleTask && at >= 0) {
			e = stack.get(at);
			e.c.newIntent(intent);
			e.c.restart();
		} else {
			e = new Entry();
			e.intent = intent;
			e.requestCode = requestCode;
			e.c = launch(intent);
			e.unseen = e.c.get().isFinishing();
		}
		for (int k = gone.size() - 1; k >= 0; k--)
			result(gone.get(k), k > 0 ? gone.get(k - 1) : stack.isEmpty() ? null : stack.get(stack.size() - 1));
		if (singleTask && at >= 0)
			e.c.resume();
		else
			stack.add(e);
		if (below != null && !below.unseen && (!e.unseen || gone.contains(below)))
			below.c.stop();
		for (int k = gone.size() - 1; k >= 0; k--)
			gone.get(k).c.destroy();
		return true;
	}

	/** Destroys stack entry i; its result goes to the activity below if it was started for one. */
	private void close(int i) {
		Entry e = stack.remove(i);
		boolean wasTop = i == stack.size();
		Entry below = i > 0 ? stack.get(i - 1) : null;
		if (wasTop && !e.unseen)
			e.c.pause();
		if (wasTop && below != null && !e.unseen)
			below.c.restart();
		result(e, below);
		if (wasTop && below != null)
			below.c.resume();
		if (wasTop && !e.unseen)
			e.c.stop();
		e.c.destroy();
	}

	/** Hands the result of entry e to the entry below it if it was started for one. */
	private void result(Entry e, Entry below) {
		if (below != null && e.requestCode >= 0)
			shadowOf(below.c.get()).receiveResult(e.intent, shadowOf(e.c.get()).getResultCode(),
					shadowOf(e.c.get()).getResultIntent());
	}

	/** A showing popup or dialog of the top activity: its root view; else null. */
	private View overlay() {
		Activity top = top();
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		// A dialog sits over a popup; a popup inflated with the application's context belongs to the top activity too.
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--)
			if (ds.get(i).isShowing() && owner(ds.get(i).getContext()) == top)
				return ds.get(i).getWindow().getDecorView();
		Context o = p == null ? null : owner(p.getContentView().getContext());
		if (p != null && p.isShowing() && (o == top || !(o instanceof Activity)))
			return p.getContentView();
		return null;
	}

	private static Context owner(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity))
			c = ((ContextWrapper) c).getBaseContext();
		return c;
	}

	private View window() {
		View o = overlay();
		return o != null ? o : top().getWindow().getDecorView();
	}

	/** Prints the stack, the top window's texts (id-name: text), new toasts and notifications, and saves a PNG. */
	private void show() throws Exception {
		StringBuilder names = new StringBuilder();
		for (Entry e : stack)
			names.append(names.length() > 0 ? " > " : "").append(e.c.get().getClass().getSimpleName());
		out.println("  activity: " + (stack.isEmpty() ? "(app closed)" : names));
		if (stack.isEmpty())
			return;
		for (View v : shown(window())) {
			String id = idName(v), text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
			String mark = v instanceof Checkable && ((Checkable) v).isChecked() ? " (checked)" : "";
			if (v instanceof EditText)
				out.println("  " + id + " = [" + text + "]" + (text.length() == 0 && ((EditText) v).getHint() != null ? " " + ((EditText) v).getHint() : ""));
			else if (text.length() > 0)
				out.println("  " + (id != null ? id + ": " : "") + text + mark);
			else if (id != null && v.isClickable())
				out.println("  [" + id + "]" + mark);
			if (v instanceof MapView)
				out.println("  " + id + " markers: " + ((MapView) v).markerPoints());
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if (seen.add(n)) {
				latest = n;
				out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | "
						+ n.extras.get(Notification.EXTRA_TEXT) + " | " + n.tickerText);
			}
		out.println("  screen: " + save(top().getWindow().getDecorView(), overlay()));
	}

	private String save(View root, View over) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		if (over != null) {
			c.drawColor(0x99000000);
			c.translate((b.getWidth() - over.getWidth()) / 2, (b.getHeight() - over.getHeight()) / 2);
			over.draw(c);
		}
		File f = new File(new File(System.getProperty("build.dir", "target"), "screens"), String.format("%03d.png", shots++));
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		return f.getPath();
	}
}
