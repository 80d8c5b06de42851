/*
 * Exercises the forum tab, a post's detail screen and the post editor against the posts array of
 * the stub server, mostly logged in as the seed account. forum() opens the third bottom tab and
 * returns the list whose rows hold a picture grid. Tests then drive that list with taps, with
 * drags on the pull-to-refresh view two levels above it, and with popups, and compare the rows and
 * server.state. The seed data holds three posts shown newest first, and the seed account owns the
 * second of them.
 */
package com.raltenex.znyule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.raltenex.library.PullToRefreshBase;
import com.raltenex.library.common.Utils;
import com.raltenex.library.module.ButtomView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 9 to 11: the forum, a post's detail, a new post. */
public class ForumTest extends AppTestBase {

	private ViewGroup forum(PublicActivity main) throws Exception {
		((ButtomView) main.findViewById(R.id.mainbuttom)).getChildAt(2).performClick();
		// The gridview id separates the forum list from other homelistview lists under the same
		// scroll view.
		waitFor(() -> listWith(main.findViewById(R.id.main_scrollview), R.id.item_lt_gridview) != null);
		return listWith(main.findViewById(R.id.main_scrollview), R.id.item_lt_gridview);
	}

	@Test
	public void forumListsNewestFirstPullsNewerAndDeletesOwnPost() throws Exception {
		PublicActivity main = launchLoggedIn();
		final ViewGroup list = forum(main);
		assertEquals(3, list.getChildCount());
		// The info text carries two leading spaces; the first row is another user's post, so its
		// delete button is hidden.
		assertEquals("  分享一张图", text(list.getChildAt(0), R.id.item_lt_info));
		assertEquals("  今天天气真好\ud83d\ude00", text(list.getChildAt(1), R.id.item_lt_info));
		assertEquals("小红", text(list.getChildAt(0), R.id.item_lt_nickname));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_lt_del).getVisibility());
		// the post's pictures open in the viewer; a joke's picture opened later leaves them as they were
		GridView grid = (GridView) list.getChildAt(0).findViewById(R.id.item_lt_gridview);
		// Tapping the first picture fills sp.piclistarr with both pictures of that post for the
		// viewer.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(2, sp.piclistarr.size());
		((ButtomView) main.findViewById(R.id.mainbuttom)).getChildAt(0).performClick();
		View joke = homeList(main).getChildAt(1);
		waitFor(() -> ((ImageView) joke.findViewById(R.id.xiaohua_img)).getDrawable() != null);
		joke.findViewById(R.id.xiaohua_img).performClick();
		// The joke's single picture replaces sp.piclistarr, while the post grid's adapter still
		// counts its two.
		assertEquals(1, sp.piclistarr.size());
		assertEquals(2, grid.getAdapter().getCount());
		((ButtomView) main.findViewById(R.id.mainbuttom)).getChildAt(2).performClick();
		// a newer post arrives with a pull down
		server.state.getJSONArray("posts").put(new JSONObject().put("id", 4).put("userid", 2).put("msg", "新来的").put("img", "").put("addtime", 1765400000)
				.put("likes", new JSONArray()));
		// A positive dy drags down from the top, which fetches posts newer than those shown.
		pull((PullToRefreshBase<?>) list.getParent().getParent(), 300);
		waitFor(() -> list.getChildCount() == 4);
		assertEquals("  新来的", text(list.getChildAt(0), R.id.item_lt_info));
		// the own post is deleted after the confirm
		View own = list.getChildAt(2);
		own.findViewById(R.id.item_lt_del).performClick();
		idle();
		assertEquals("继续操作将删除该贴，是否继续?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> list.getChildCount() == 3);
		// The comma after 2 keeps ids such as 21 from matching, so only the post with id 2 counts
		// as still present.
		assertTrue(server.state.getJSONArray("posts").toString().indexOf("\"id\":2,") < 0);
		// For a logged-in user, writebtn starts the editor, of kind luntan_public.
		assertEquals("luntan_public", kindOf(intentOf(main, main.writebtn)));
	}

	@Test
	public void forumPagesOlderPostsAndRedrawsAfterLogout() throws Exception {
		// Posts 4 to 21 are added, 18 in all, for 21 with the seed posts, each with a later
		// addtime than the one before.
		for (int id = 4; id <= 21; id++) {
			server.state.getJSONArray("posts").put(new JSONObject().put("id", id).put("userid", 2).put("msg", "帖子" + id).put("img", "").put("addtime", 1765400000 + id)
					.put("likes", new JSONArray()));
		}
		PublicActivity main = launchLoggedIn();
		final ViewGroup list = forum(main);
		// each pull up pages on from the last post shown, also after a page of one post
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) list.getParent().getParent();
		// A negative dy drags up from the end, asking for posts older than the last one shown.
		pull(ptr, -300);
		waitFor(() -> list.getChildCount() == 21);
		pull(ptr, -300);
		// Once the list is complete, a further pull still pages on from id 1, the last post shown,
		// and adds no rows.
		waitFor(() -> requested("ttype=0&type=android&version=1.0&id=1"));
		assertEquals(21, list.getChildCount());
		// Rows 0 to 17 are the added posts, so rows 18 to 20 are the seed posts and row 19 is the
		// own one.
		assertEquals(View.VISIBLE, list.getChildAt(19).findViewById(R.id.item_lt_del).getVisibility());
		sp.player = null;
		// With sp.player cleared, onResume redraws the rows as a guest sees them.
		main.onResume();
		assertEquals(View.GONE, list.getChildAt(19).findViewById(R.id.item_lt_del).getVisibility());
		// a guest is asked to log in before writing
		assertNull(intentOf(main, main.writebtn));
		assertEquals("您尚未登陆，是否现在登陆?", alertText());
	}


	@Test
	public void postDetailCommentsLikesAndDeletes() throws Exception {
		PublicActivity main = launchLoggedIn();
		// Opens the third row, a post the seed account did not write.
		Activity info = open(main, forum(main).getChildAt(2));
		assertEquals("  大家好，我是新来的", text(info, R.id.item_lt_info));
		final ViewGroup comments = (ViewGroup) info.findViewById(R.id.luntan_pinglunlist);
		// The post's one existing comment loads after the screen opens.
		waitFor(() -> comments.getChildCount() == 1);
		info.findViewById(R.id.xiaohua_pinglun).performClick();
		((EditText) popup().getContentView().findViewById(R.id.pinglun_txt)).setText("说得好");
		popup().getContentView().findViewById(R.id.pinglun_surebtn).performClick();
		waitFor(() -> comments.getChildCount() == 2);
		// The label count follows the list: the existing comment plus the new one makes 2.
		assertEquals("评论(2)", text(info, R.id.xiaohua_pinglun_label));
		assertEquals("  说得好", text(comments.getChildAt(1), R.id.item_lt_info));
		info.findViewById(R.id.xiaohua_love).performClick();
		// After the tap the label reads plain 喜欢, and the post's likes on the server, index 0
		// because the list shows newest first, are empty.
		waitFor(() -> text(info, R.id.xiaohua_love_label).equals("喜欢"));
		assertEquals(0, server.state.getJSONArray("posts").getJSONObject(0).getJSONArray("likes").length());
		// the own post's detail closes once it is deleted
		Activity own = open(main, forum(main).getChildAt(1));
		assertEquals("  今天天气真好\ud83d\ude00", text(own, R.id.item_lt_info));
		own.findViewById(R.id.item_lt_del).performClick();
		idle();
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming the delete closes the detail screen once the server has answered.
		waitFor(() -> own.isFinishing());
	}


	@Test
	public void newPostWithPicturesIsPublished() throws Exception {
		// Two pictures in the device's DCIM folder, which the album popup lists.
		picture("DCIM/a.png", 120);
		picture("DCIM/b.png", 140);
		PublicActivity main = launchLoggedIn();
		final ViewGroup list = forum(main);
		final Activity editor = open(main, main.writebtn);
		editor.findViewById(R.id.gei_addpic).performClick();
		((View) withText(popup().getContentView(), "手机相册").getParent()).performClick();
		idle();
		final GridView grid = (GridView) popup().getContentView().findViewById(R.id.picture_listview);
		// The album grid fills with the two pictures written above.
		waitFor(() -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		popup().getContentView().findViewById(R.id.picture_listview_surebtn).performClick();
		ViewGroup pics = (ViewGroup) editor.findViewById(R.id.gei_piclist);
		// The strip holds one child more than the chosen pictures, so two picks give three.
		assertEquals(3, pics.getChildCount());
		// one picture is taken off again through the bottom menu
		pics.getChildAt(1).performClick();
		((View) withText(popup().getContentView(), "删除").getParent()).performClick();
		assertEquals(2, pics.getChildCount());
		// a camera app left without a shot adds nothing
		editor.findViewById(R.id.gei_addpic).performClick();
		((View) withText(popup().getContentView(), "系统相机").getParent()).performClick();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, pics.getChildCount());
		// and one is taken with the camera app, which writes the shot at sp.photopath
		editor.findViewById(R.id.gei_addpic).performClick();
		shoot(editor);
		assertEquals(3, pics.getChildCount());
		((EditText) editor.findViewById(R.id.lt_p_input)).setText("新帖子\ud83d\ude00");
		((PublicActivity) editor).donebtn.performClick();
		waitFor(() -> editor.isFinishing());
		assertEquals("发布成功", toast());
		// The new post is fourth in the server's array, after the three seed posts.
		JSONObject post = server.state.getJSONArray("posts").getJSONObject(3);
		// The emoji is sent as its hex code point inside [e] tags, and the list shows it as the
		// emoji again.
		assertEquals("新帖子[e]1f600[/e]", post.getString("msg"));
		// The album picture that is left and the camera shot are uploaded as two files, joined
		// with #.
		assertEquals("files/upload1.png#files/upload2.png", post.getString("img"));
		// The first uploaded file can be fetched again from the service_url of the stub server.
		assertNotNull(Utils.getImgStream(sp.getString(R.string.service_url) + "/files/upload1.png"));
		// back on the forum, a pull down brings it to the top
		pull((PullToRefreshBase<?>) list.getParent().getParent(), 300);
		waitFor(() -> list.getChildCount() == 4);
		assertEquals("  新帖子\ud83d\ude00", text(list.getChildAt(0), R.id.item_lt_info));
		GridView pictures = (GridView) list.getChildAt(0).findViewById(R.id.item_lt_gridview);
		// The top row's grid holds both uploaded pictures.
		assertEquals(2, pictures.getAdapter().getCount());
	}

	@Test
	public void emptyPostIsRefused() throws Exception {
		PublicActivity main = launchLoggedIn();
		forum(main);
		Activity editor = open(main, main.writebtn);
		((PublicActivity) editor).donebtn.performClick();
		// The empty check runs on the device, so no addluntan request is logged and the editor
		// stays open.
		assertEquals("请输入文字内容或者选择图片，不能发布空白帖子", toast());
		assertTrue(!requested("addluntan") && !editor.isFinishing());
	}

}
