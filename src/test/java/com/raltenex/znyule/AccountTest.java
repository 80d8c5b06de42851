/*
 * Drives the account screens end to end with Robolectric against the stub server. Each test
 * launches the app, reaches the user centre through the fourth bottom tab, then taps through a
 * screen and checks alerts, toasts, started intents, the server's stored state and the shared
 * state in sp. Checks made on the device are read at once from the latest alert or toast, while
 * server answers are awaited with waitFor, because they land only after the main looper runs. The
 * tests rely on seed data: account 13800138000 with password 123456 is user 1, and a newly
 * registered account lands third in the users array.
 */
package com.raltenex.znyule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raltenex.library.common.Utils;
import com.raltenex.library.module.ButtomView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

/** Jobs 15 to 20: login, register and password reset, the user centre, messages, nickname, settings. */
public class AccountTest extends AppTestBase {

	/** the user centre, opened from the more tab */
	private Activity user(PublicActivity main) throws Exception {
		((ButtomView) main.findViewById(R.id.mainbuttom)).getChildAt(3).performClick();
		// Runs the main looper after the tab tap so the switch takes effect before userbtn is
		// clicked.
		idle();
		return open(main, main.userbtn);
	}

	/**
	 * Replaces the whole text; tests reuse one screen for several cases, so each case sets both
	 * fields again.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheResultCodes() throws Exception {
		PublicActivity main = launch();
		Activity user = user(main);
		final Activity login = open(user, user.findViewById(R.id.mine_avatar));
		View loginbtn = login.findViewById(R.id.login_loginBtn);
		// Each row is username, password and the expected alert; these are refused on the device,
		// so the alert text is read at once without waiting.
		String[][] refused = { { "", "", "用户名不能为空" }, { "12345", "x", "请输入正确的手机号码" }, { "13800138000", "", "请输入密码" } };
		for (String[] c : refused) {
			type(login, R.id.login_username, c[0]);
			type(login, R.id.login_password, c[1]);
			loginbtn.performClick();
			assertEquals(c[2], alertText());
		}
		// These inputs pass the local checks, so the answer comes back from the server as a toast
		// that has to be awaited.
		String[][] answered = { { "13700137000", "123456", "账号不存在" }, { "13800138000", "654321", "密码错误" } };
		for (String[] c : answered) {
			type(login, R.id.login_username, c[0]);
			type(login, R.id.login_password, c[1]);
			loginbtn.performClick();
			waitFor(() -> c[2].equals(toast()));
		}
		// The username field still holds 13800138000 from the last row, so only the password has
		// to change.
		type(login, R.id.login_password, "123456");
		loginbtn.performClick();
		waitFor(() -> login.isFinishing());
		// The request carries the MD5 of the password, while the saved login keeps the password as
		// typed.
		assertTrue(requested("password=" + Utils.string2MD5("123456")));
		assertEquals(1, sp.player.getUserid());
		assertEquals("123456", sp.logininfo.getString("password", ""));
	}

	@Test
	public void registerChecksThePhoneAndTheSmsCodeThenSetsThePassword() throws Exception {
		PublicActivity main = launch();
		Activity user = user(main);
		Activity login = open(user, user.findViewById(R.id.mine_avatar));
		// a screen left with back acts on no later code
		Activity gone = open(login, login.findViewById(R.id.login_registe));
		gone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A fresh register screen is opened from the same login; the one backed out of above is
		// checked later to have started nothing.
		final Activity check = open(login, login.findViewById(R.id.login_registe));
		// Seven digits are refused on the device with a toast that can be read straight away.
		type(check, R.id.check_phone, "1380013");
		check.findViewById(R.id.check_getcode).performClick();
		assertEquals("请输入正确的手机号", toast());
		type(check, R.id.check_phone, "13700137000");
		// Clears earlier log lines so the first SMSSDK entry read below belongs to this send.
		ShadowLog.clear();
		check.findViewById(R.id.check_getcode).performClick();
		waitFor(() -> "验证码已经发送".equals(toast()) && text(check, R.id.check_getcode).equals("59后可重新获取"));
		// The code that was sent is read back from the SMSSDK log, as the last four characters of
		// its first line.
		String logged = ShadowLog.getLogsForTag("SMSSDK").get(0).msg;
		String code = logged.substring(logged.length() - 4);
		// Picks a code that surely differs from the real one: 0001 when the real code is 0000,
		// otherwise 0000.
		type(check, R.id.check_code, code.equals("0000") ? "0001" : "0000");
		check.findViewById(R.id.check_handlerup).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code must not start the next screen; peek checks this without taking anything
		// off the queue.
		assertNull(shadowOf(check).peekNextStartedActivity());
		type(check, R.id.check_code, code);
		Activity setpw = open(check, check.findViewById(R.id.check_handlerup));
		// The check screen finishes itself once it hands over to the password screen.
		assertTrue(check.isFinishing());
		// Even after the second screen's success, the register screen left with back has started
		// nothing.
		assertNull(shadowOf(gone).getNextStartedActivity());
		type(setpw, R.id.setpw_pw, "abc123");
		type(setpw, R.id.setpw_rpw, "abc124");
		setpw.findViewById(R.id.setpw_handlerup).performClick();
		assertEquals("密码和确认密码不一致", alertText());
		type(setpw, R.id.setpw_rpw, "abc123");
		setpw.findViewById(R.id.setpw_handlerup).performClick();
		waitFor(() -> alertText().equals("操作成功，是否现在登陆?"));
		// The new account is the third user on the stub server, and its password is stored as the
		// MD5 of abc123.
		assertEquals(Utils.string2MD5("abc123"), server.state.getJSONArray("users").getJSONObject(2).getString("password"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(setpw.isFinishing());
		// the new account logs in
		type(login, R.id.login_username, "13700137000");
		type(login, R.id.login_password, "abc123");
		login.findViewById(R.id.login_loginBtn).performClick();
		// No login has happened yet in this test, so the wait ends when the login answer sets
		// sp.player.
		waitFor(() -> sp.player != null);
		assertEquals(3, sp.player.getUserid());
		// its first like on a joke counts up
		View row = homeList(main).getChildAt(1);
		row.findViewById(R.id.xiaohua_love).performClick();
		waitFor(() -> text(row, R.id.xiaohua_love_label).equals("喜欢(3)"));
		// the countdown gives the button back after 60 s
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		// Once the full 60 seconds have run, the label goes back to its idle text, even though the
		// check screen has finished.
		assertEquals("发送验证码", text(check, R.id.check_getcode));
	}

	@Test
	public void resetPasswordOfAnUnknownAccountIsRefused() throws Exception {
		// A setpw screen in edit mode for a phone the stub server has no account for; launch()
		// runs the splash first, as on a phone, before this screen is built from the intent.
		Intent intent = new Intent(sp, PublicActivity.class).putExtra("kind", "setpw").putExtra("type", "edit").putExtra("phonenum", "13700137000");
		launch();
		Activity setpw = Robolectric.buildActivity(PublicActivity.class, intent).setup().get();
		type(setpw, R.id.setpw_pw, "abc123");
		setpw.findViewById(R.id.setpw_handlerup).performClick();
		// An empty confirm field is refused on the device, before any request.
		assertEquals("确认密码不能为空", alertText());
		type(setpw, R.id.setpw_rpw, "abc123");
		setpw.findViewById(R.id.setpw_handlerup).performClick();
		// With both fields equal the request goes out, and the server's refusal comes back as the
		// alert text.
		waitFor(() -> alertText().equals("不存在该账号"));
	}

	@Test
	public void userCentreUploadsACroppedAvatarAndOpensItsRows() throws Exception {
		// With the seed account logged in, the avatar tap shows the picture menu rather than
		// opening the login screen it opens for a guest.
		PublicActivity main = launchLoggedIn();
		Activity user = user(main);
		user.findViewById(R.id.mine_avatar).performClick();
		((View) withText(popup().getContentView(), "手机相册").getParent()).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(picture("DCIM/photo.png", 300));
		// the gallery hands back a picture of the device, 300 x 300
		ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(photo), 300, 300);
		// Returning the picked file makes the activity ask for a crop of that same uri.
		shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadowOf(user).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		// the camera app writes its shot at sp.photopath, which is cropped the same way
		user.findViewById(R.id.mine_avatar).performClick();
		shoot(user);
		crop = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(new File(sp.photopath)), crop.intent.getData());
		// The crop answer carries a 100 x 100 bitmap in the data extra, and that bitmap is what
		// gets uploaded.
		shadowOf(user).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "保存成功".equals(toast()));
		// The upload is stored as files/upload1.png on the seed user, which is first in the users
		// array.
		assertEquals("files/upload1.png", server.state.getJSONArray("users").getJSONObject(0).getString("avatar"));
		// The two arrays match by index: rows[i] must start a screen of kind kinds[i].
		int[] rows = { R.id.mine_msg, R.id.mine_love, R.id.mine_nickname, R.id.mine_setting };
		String[] kinds = { "msg", "love", "nickname", "setting" };
		for (int i = 0; i < rows.length; i++) {
			user.findViewById(rows[i]).performClick();
			assertEquals(kinds[i], kindOf(shadowOf(user).getNextStartedActivity()));
		}
	}

	@Test
	public void messagesAreStoredAndListedByType() throws Exception {
		PublicActivity main = launchLoggedIn();
		Activity user = user(main);
		final Activity msg = open(user, user.findViewById(R.id.mine_msg));
		final ViewGroup list = (ViewGroup) msg.findViewById(R.id.notice_listview);
		// The list starts with two rows, and the second is a version-update message.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("版本更新", text(list.getChildAt(1), R.id.itemnotice_type));
		// The first tab narrows the list to a single row, a like notice.
		msg.findViewById(R.id.notice_tab1).performClick();
		waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.itemnotice_type).equals("收到点赞"));
		// Once the screen has loaded them, the local msg_table holds one person message and two
		// system ones.
		assertEquals(1, sp.his.getmsg("select * from msg_table where type=?", new String[] { "person" }).size());
		assertEquals(2, sp.his.getmsg("select * from msg_table where type=?", new String[] { "system" }).size());
	}

	@Test
	public void nicknameIsStoredOnTheServerAndThePlayer() throws Exception {
		PublicActivity main = launchLoggedIn();
		Activity user = user(main);
		final Activity nickname = open(user, user.findViewById(R.id.mine_nickname));
		// The field starts out with the seed account's current nickname.
		assertEquals("小明", text(nickname, R.id.nickname_info));
		type(nickname, R.id.nickname_info, "大明");
		nickname.findViewById(R.id.nickname_surebtn).performClick();
		waitFor(() -> nickname.isFinishing());
		// The new nickname is held in sp.player and also saved on the first server user.
		assertEquals("大明", sp.player.getNickname());
		assertEquals("大明", server.state.getJSONArray("users").getJSONObject(0).getString("nickname"));
		// a guest's save asks for a login first
		sp.player = null;
		// Built straight from an intent with kind nickname, without passing through the user
		// centre.
		Activity guest = Robolectric.buildActivity(PublicActivity.class, new Intent(sp, PublicActivity.class).putExtra("kind", "nickname")).setup().get();
		guest.findViewById(R.id.nickname_surebtn).performClick();
		assertEquals("您尚未登陆，是否现在登陆?", alertText());
	}

	@Test
	public void settingsOpenPagesClearTheCacheLogOutAndUpgrade() throws Exception {
		PublicActivity main = launchLoggedIn();
		Activity user = user(main);
		final Activity setting = open(user, user.findViewById(R.id.mine_setting));
		// The arrays match by index: rows[i] opens the asset page pages[i] through the webfile
		// screen.
		String[] pages = { "aboutus", "help", "xieyi" };
		int[] rows = { R.id.setting_aboutus, R.id.setting_help, R.id.setting_xieyi };
		for (int i = 0; i < rows.length; i++) {
			setting.findViewById(rows[i]).performClick();
			assertEquals("webfile", kindOf(shadowOf(setting).getNextStartedActivity()));
			// Each row sets sp.webfilestr to an android_asset path before starting the screen, and
			// the asset has to exist in the package.
			assertEquals("file:///android_asset/" + pages[i] + ".html", sp.webfilestr);
			assertNotNull(setting.getAssets().open(pages[i] + ".html"));
		}
		setting.findViewById(R.id.setting_reflushbtn).performClick();
		// The stub server reports a newer version; accepting the prompt downloads the apk, which
		// installed() compares with the server's file.
		waitFor(() -> alert().isShowing() && alertText().equals("有新版本，是否现在更新？"));
		press(AlertDialog.BUTTON_POSITIVE);
		installed(setting);
		setting.findViewById(R.id.setting_clean).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming clean empties the saved username and the local jokes table.
		assertEquals("", sp.logininfo.getString("username", ""));
		assertEquals(0, sp.his.getxiaohua("select * from table_xiaohua", null).size());
		setting.findViewById(R.id.setting_loginoutbtn).performClick();
		assertEquals("继续操作将退出该账号，是否继续?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming the logout prompt clears sp.player and closes the settings screen.
		assertNull(sp.player);
		assertTrue(setting.isFinishing());
	}
}
