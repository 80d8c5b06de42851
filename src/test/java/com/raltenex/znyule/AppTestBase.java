package com.raltenex.znyule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltenex.library.PullToRefreshBase;
import com.raltenex.znyule.common.SourcePanel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Runs the app as a phone would, against the stub server on the port of strings.xml, and gives the
 * tests the taps and reads they share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** where the app keeps its databases, as on a phone */
	public static final File DATA = new File("/data/data/com.raltenex.znyule");
	/** where DownFiles saves an upgrade, on the /sdcard a phone has */
	public static final File DOWNLOADS = new File("/sdcard/raltenexDownload");
	protected StubServer server;
	protected SourcePanel sp;

	@Before
	public void startServer() throws Exception {
		delete(DATA);
		server = new StubServer(StubServer.PORT, new File("stubs/server"));
		device();
		sp = (SourcePanel) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
		delete(DATA);
		delete(DOWNLOADS);
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	/** what a phone has: the app's package signed, a device id, a last known location and a writable /sdcard */
	public static void device() {
		new File("/sdcard").mkdirs();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[] { new Signature("3082") };
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.23);
		location.setLongitude(121.47);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** a picture file of size x size pixels at path; a relative path is on the device's external storage */
	public static String picture(String path, int size) throws Exception {
		File file = new File(path).isAbsolute() ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** taps 系统相机 in the bottom menu shown, then answers as the camera app: the shot written at sp.photopath, RESULT_OK */
	public void shoot(Activity activity) throws Exception {
		((View) withText(popup().getContentView(), "系统相机").getParent()).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		picture(sp.photopath, 300);
		shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
	}

	/** runs the main looper, 100 ms of its clock at a time, until the condition holds (10 s at most) */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** a login the app saved before, which MainActivity re-uses */
	public static void savedLogin(String phone, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.raltenex.znyule_logininfo", Context.MODE_PRIVATE).edit().putString("username", phone)
				.putString("password", password).commit();
	}

	/** starts the app from its launcher activity and returns the main screen it leads to */
	public static PublicActivity launch() throws Exception {
		final Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return (PublicActivity) next(splash);
	}

	/** launches the app logged in as the seed account */
	public PublicActivity launchLoggedIn() throws Exception {
		savedLogin("13800138000", "123456");
		PublicActivity main = launch();
		waitFor(() -> sp.player != null);
		return main;
	}

	/** starts the activity that from asked for last */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** clicks the view and then waits until the activity asks for another, returned started */
	public static Activity open(Activity from, View v) throws Exception {
		v.performClick();
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/** clicks the view and returns what the activity asked to start */
	public static Intent intentOf(Activity from, View v) {
		v.performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	/** the all-jokes list of the home tab, once it has rows */
	public static ViewGroup homeList(PublicActivity main) throws Exception {
		waitFor(() -> listWith(main.findViewById(R.id.first_scrollview), R.id.xiaohua_content) != null);
		return listWith(main.findViewById(R.id.first_scrollview), R.id.xiaohua_content);
	}

	public static String kindOf(Intent intent) {
		return intent.getStringExtra("kind");
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** every view under root with that id, in tree order */
	public static List<View> all(View root, int id) {
		List<View> found = new ArrayList<View>();
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}

	/** the list (homelistview) under root whose rows hold a view with rowId */
	public static ViewGroup listWith(View root, int rowId) {
		for (View list : all(root, R.id.homelistview)) {
			if (((ViewGroup) list).getChildCount() > 0 && ((ViewGroup) list).getChildAt(0).findViewById(rowId) != null) {
				return (ViewGroup) list;
			}
		}
		return null;
	}

	/** the first view under root whose text is text */
	public static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** a finger drag of dy pixels on the pull-to-refresh view, from its start or end */
	public static void pull(PullToRefreshBase<?> ptr, float dy) {
		View inner = ptr.getRefreshableView();
		inner.scrollTo(0, dy > 0 ? 0 : 1 << 20);
		long t = SystemClock.uptimeMillis();
		float y = dy > 0 ? 10 : 400;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy / 2, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	public static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String alertText() {
		return shadowOf(alert()).getMessage().toString();
	}

	/** presses the button of the latest alert (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) */
	public static void press(int which) {
		alert().getButton(which).performClick();
		idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** the installer intent the activity was asked to start, once the upgrade's apk is saved; its file equals the server's */
	public static void installed(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent install = shadowOf(from).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/upgrade.apk").toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	public boolean requested(String part) {
		synchronized (server.log) {
			for (String line : server.log) {
				if (line.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}
}
