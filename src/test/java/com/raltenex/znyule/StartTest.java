/*
 * Tests of the splash screen (MainActivity) and the app start, run against the stub server:
 * reusing a saved login, sending the location, caching the loading picture, the dialog for each
 * notice action type, the upgrade download, the timer that leads on without a notice or network,
 * and a failing request reaching handlererror. Tests that change the server's answer edit
 * server.state before building MainActivity, so that its initnotice request sees the change.
 */
package com.raltenex.znyule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.raltenex.library.common.HandlerNet;
import com.raltenex.znyule.obj.Loading;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the splash and start. */
public class StartTest extends AppTestBase {

	@Test
	public void splashReusesLoginAsksLocationAndCachesItsPicture() throws Exception {
		PublicActivity main = launchLoggedIn();
		assertEquals("首页", text(main, R.id.zuonu_hometxt));
		assertEquals("小明", sp.player.getNickname());
		// The initnotice request must carry the latitude and longitude that device() set, 31.23
		// and 121.47.
		assertTrue(requested("action=initnotice") && requested("lat=31.23&lon=121.47"));
		// The loading picture is written to loading_table row loadid 0 only after a fetch, so the
		// test waits until its img is there.
		waitFor(() -> sp.his.getloading("select * from loading_table where loadid=?", new String[] { "0" }).getImg() != null);
		Loading cached = sp.his.getloading("select * from loading_table where loadid=?", new String[] { "0" });
		assertEquals(2000, cached.getShowtime());
		// the next start shows the cached picture before the server answers
		server.stop();
		// With the server stopped, a drawable present right after setup can only come from the
		// cached row.
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(((ImageView) splash.findViewById(R.id.app_loadingimg)).getDrawable());
	}

	@Test
	public void noticesShowTheirDialogs() throws Exception {
		JSONObject notice = server.state.getJSONObject("notices").getJSONObject("1.0");
		// One row per action type 1 to 5: the title (null for none), the positive label, and the
		// negative label or null when there is no second button.
		String[][] expected = { { null, "升级", "取消" }, { "通知", "确定", null }, { "公告", "确定", null }, { "强制关闭通知", "退出", null }, { "该版本已停用", "升级", null } };
		for (int actiontype = 1; actiontype <= 5; actiontype++) {
			notice.put("actiontype", actiontype).put("actioninfo", "通知" + actiontype);
			final Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Reading actiontype back from notice ties the wait to this round's text, not to the
			// alert left over from the round before.
			waitFor(() -> alert() != null && alert().isShowing() && alertText().equals("通知" + notice.getInt("actiontype")));
			String[] want = expected[actiontype - 1];
			// An empty title counts as none, so it can be compared with null.
			assertEquals(want[0], shadowOf(alert()).getTitle().length() == 0 ? null : shadowOf(alert()).getTitle().toString());
			assertEquals(want[1], alert().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			assertEquals(want[2] != null, alert().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE);
			if (actiontype == 2) {
				press(AlertDialog.BUTTON_POSITIVE);
				// Type 2's 确定 leads on to the main screen, with kind "main".
				assertEquals("main", kindOf(shadowOf(splash).getNextStartedActivity()));
			}
			alert().dismiss();
		}
	}

	@Test
	public void upgradeDownloadsTheApk() throws Exception {
		server.state.getJSONObject("notices").getJSONObject("1.0").put("actiontype", 1).put("actioninfo", "有新版本");
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> alert() != null && alert().isShowing());
		press(AlertDialog.BUTTON_POSITIVE);
		installed(splash);
	}

	@Test
	public void withoutNoticeOrNetworkTheTimerLeadsOn() throws Exception {
		server.state.getJSONObject("notices").remove("1.0");
		final Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> requested("action=initnotice"));
		idle();
		// Just after the request nothing has started yet, so the timer, not the answer, is what
		// leads on.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

		ConnectivityManager cm = (ConnectivityManager) sp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash must still start the next screen, and the empty log
		// shows it made no request.
		shadowOf(cm).setActiveNetworkInfo(null);
		server.log.clear();
		final Activity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
		assertFalse(requested("action="));
	}

	@Test
	public void aFailingRequestReachesHandlererror() throws Exception {
		// A one-element array, so that the anonymous listener can set it.
		final boolean[] failed = { false };
		// No server listens on port 1 here, so the request fails and must reach handlererror
		// rather than complate.
		HandlerNet net = new HandlerNet("http://127.0.0.1:1/api?action=login", sp, "");
		net.setcomlistener(new HandlerNet.OnComPlate() {
			public void complate(Object rb) {
			}

			public void handlererror() {
				failed[0] = true;
			}
		});
		waitFor(() -> failed[0]);
	}
}
