/*
 * Robolectric tests that drive the main activity through its two pagers, its joke lists, a row's
 * buttons, the detail screen, the picture viewer and the hot list. Each test launches the activity
 * anew and sends clicks, drags and touch events to real views. It then waits for the asynchronous
 * loads and checks view state, the saved cursor preferences, the requests made and the stub
 * server's JSON state. More than one page carries the homelistview id, so the private other helper
 * picks the filled list that is not the one already in hand.
 */
package com.raltenex.znyule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltenex.library.PullToRefreshBase;
import com.raltenex.library.common.HandlerImgSql;
import com.raltenex.library.gifview.GifView;
import com.raltenex.library.module.ButtomView;
import com.raltenex.znyule.obj.Obj_xiaohua;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 2 to 8: the main tabs, the joke lists, a joke's row, its detail, the big picture, the hot list. */
public class JokesTest extends AppTestBase {


	@Test
	public void tabsSwitchPageTitleAndButtons() throws Exception {
		PublicActivity main = launch();
		// a finger swipe leftwards on Home's list turns Home's own pages, not the main tabs
		View list = homeList(main);
		// Events go in through the decor view, so the normal touch dispatch decides which pager
		// claims the horizontal drag.
		View window = main.getWindow().getDecorView();
		int[] at = new int[2];
		list.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at 90% of the list's width, 50 pixels below its top. Each of eight
		// moves, 20 ms apart, shifts it left by 10% of the width; move 8 lands at 0.9 - 0.8 = 10%,
		// where the up also ends at 180 ms.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() * 0.9f, at[1] + 50, 0));
		for (int i = 1; i <= 8; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, list.getWidth() * (0.9f - 0.1f * i), at[1] + 50, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, list.getWidth() * 0.1f, at[1] + 50, 0));
		idle();
		// The inner pager moved to page 1 while the outer main_scrollview stayed at 0, so the
		// inner pager consumed the swipe. The text tab's label turns white with it.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.first_scrollview)).getCurrentItem());
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.head_tab_text)).getCurrentTextColor());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.main_scrollview)).getCurrentItem());
		assertEquals("首页", text(main, R.id.zuonu_hometxt));
		ButtomView tabs = (ButtomView) main.findViewById(R.id.mainbuttom);
		// Child 2 of the bottom bar is clicked, while page 3 is later reached by setting the pager
		// directly, so both routes must update the title and the header buttons.
		tabs.getChildAt(2).performClick();
		idle();
		assertEquals("社区", text(main, R.id.zuonu_hometxt));
		// On this page the write button shows and the home header is gone.
		assertEquals(View.VISIBLE, main.writebtn.getVisibility());
		assertEquals(View.GONE, main.head_home.getVisibility());
		((ViewPager) main.findViewById(R.id.main_scrollview)).setCurrentItem(3);
		idle();
		assertEquals("更多", text(main, R.id.zuonu_hometxt));
		assertEquals(View.VISIBLE, main.userbtn.getVisibility());
		assertEquals(View.GONE, main.writebtn.getVisibility());
	}

	@Test
	public void homeListsFillPageAndKeepTheirCursor() throws Exception {
		PublicActivity main = launch();
		final ViewGroup all = homeList(main);
		// The first load fills 20 rows and saves 20 as the all list's cursor in the login
		// preferences.
		assertEquals(20, all.getChildCount());
		assertEquals(20, sp.logininfo.getInt("currentid_all", 0));
		// offline a pull up fails and ends; back online the next one loads
		ConnectivityManager cm = (ConnectivityManager) sp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The saved NetworkInfo is put back after the offline pull so the second pull can reach
		// the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Two getParent calls reach the pull-to-refresh view around the list; -300 drags upward, a
		// pull from the end.
		pull((PullToRefreshBase<?>) all.getParent().getParent(), -300);
		shadowOf(cm).setActiveNetworkInfo(online);
		pull((PullToRefreshBase<?>) all.getParent().getParent(), -300);
		// The next page adds two rows, 20 to 22. Its request carries currentid=20, the cursor
		// saved before, and the cursor then moves on to 22.
		waitFor(() -> all.getChildCount() == 22);
		assertTrue(requested("ctype=all&type=android&version=1.0&userid=0&currentid=20"));
		assertEquals(22, sp.logininfo.getInt("currentid_all", 0));
		// the text tab: jokes without a picture, from the local cache
		main.findViewById(R.id.head_tab_text).performClick();
		// Clicking the text tab fills a second homelistview, which other returns instead of the
		// all list.
		ViewGroup text = other(main.findViewById(R.id.first_scrollview), all);
		assertEquals(19, text.getChildCount());
		assertEquals(View.GONE, text.getChildAt(0).findViewById(R.id.xiaohua_gif).getVisibility());
		// The header's search button starts an activity that holds the search input.
		Activity search = open(main, main.findViewById(R.id.head_seach));
		assertNotNull(search.findViewById(R.id.search_input));
	}

	@Test
	public void historyTabShowsTheLocalJokesTwentyAtATime() throws Exception {
		PublicActivity main = launch();
		ViewGroup all = homeList(main);
		pull((PullToRefreshBase<?>) all.getParent().getParent(), -300);
		// Twenty more jokes are stored below, and the history later shows 42 rows, so the 22
		// loaded here must already be in the local store.
		waitFor(() -> all.getChildCount() == 22);
		for (int id = 23; id <= 42; id++) {
			Obj_xiaohua joke = new Obj_xiaohua();
			joke.setId(id);
			joke.setContent("笑话" + id);
			// Joke 42 has a null picture and the rest an empty one, so the newest row covers the
			// null case when its detail opens.
			joke.setImg(id == 42 ? null : "");
			sp.his.setxiaohua(joke);
		}
		main.findViewById(R.id.head_tab_old).performClick();
		ViewGroup history = other(main.findViewById(R.id.first_scrollview), all);
		// The history tab is page 3 of the inner pager.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.first_scrollview)).getCurrentItem());
		assertEquals(20, history.getChildCount());
		// newest at the bottom; each pull down brings up to twenty older ones above
		assertEquals("笑话42", text(history.getChildAt(19), R.id.xiaohua_content));
		// a stored joke without a picture opens its detail
		assertEquals("笑话42", text(open(main, history.getChildAt(19)), R.id.xiaohua_content));
		// A positive drag pulls from the start. The rows grow 20, 40, then 42, the last pull
		// bringing only the two left.
		pull((PullToRefreshBase<?>) history.getParent().getParent(), 300);
		assertEquals(40, history.getChildCount());
		pull((PullToRefreshBase<?>) history.getParent().getParent(), 300);
		assertEquals(42, history.getChildCount());
		// With all 42 shown, the oldest stored joke sits in row 0.
		assertEquals("老师问：你为什么上课睡觉？我说：因为晚上要学习。", text(history.getChildAt(0), R.id.xiaohua_content));
		// without a history store a pull down adds nothing and ends
		sp.his = null;
		pull((PullToRefreshBase<?>) history.getParent().getParent(), 300);
		assertEquals(42, history.getChildCount());
	}

	@Test
	public void rowOpensDetailPictureAndAsksLoginBeforeALike() throws Exception {
		PublicActivity main = launch();
		ViewGroup all = homeList(main);
		View row = all.getChildAt(1);
		// Tapping row 1 starts the detail activity and makes joke 2 the current joke in the shared
		// state.
		assertEquals("xiaohua_info", kindOf(intentOf(main, row)));
		assertEquals(2, sp.currentxh.getId());
		// The row's picture loads asynchronously, so it is clicked only once a drawable is
		// present.
		waitFor(() -> ((android.widget.ImageView) row.findViewById(R.id.xiaohua_img)).getDrawable() != null);
		Activity big = open(main, row.findViewById(R.id.xiaohua_img));
		assertEquals("1/1", text(big, R.id.imagenum));
		// Not logged in, a tap on the like button raises a login prompt.
		row.findViewById(R.id.xiaohua_love).performClick();
		idle();
		assertEquals("您尚未登陆，是否现在登陆?", alertText());
		row.findViewById(R.id.xiaohua_share).performClick();
		assertNotNull(withText(popup().getContentView(), "分享"));
	}

	/** waits for a list under root, other than the one given, to fill, and returns it */
	private static ViewGroup other(View root, ViewGroup given) throws Exception {
		// A one-element array lets the lambda write the result.
		final ViewGroup[] found = { null };
		waitFor(() -> {
			for (View list : all(root, R.id.homelistview)) {
				// found[0] changes only for a list that is not given and has rows; otherwise it
				// keeps its earlier value.
				found[0] = list != given && ((ViewGroup) list).getChildCount() > 0 ? (ViewGroup) list : found[0];
			}
			return found[0] != null;
		});
		idle();
		return found[0];
	}


	@Test
	public void likeCountsOncePerUserAndASecondTakesItBack() throws Exception {
		// The logged-in user has id 1, the value the server records in the joke's likes array.
		PublicActivity main = launchLoggedIn();
		View row = homeList(main).getChildAt(2);
		row.findViewById(R.id.xiaohua_love).performClick();
		waitFor(() -> text(row, R.id.xiaohua_love_label).equals("喜欢(1)"));
		// Server joke index 2 backs row 2.
		assertEquals("[1]", server.state.getJSONArray("jokes").getJSONObject(2).getJSONArray("likes").toString());
		// A second click by the same user takes the like back, so the label loses its count and
		// the likes array empties.
		row.findViewById(R.id.xiaohua_love).performClick();
		waitFor(() -> text(row, R.id.xiaohua_love_label).equals("喜欢"));
		assertEquals(0, server.state.getJSONArray("jokes").getJSONObject(2).getJSONArray("likes").length());
	}

	@Test
	public void gifDetailPlaysItsFramesAndListsComments() throws Exception {
		// One comment for joke 3 by user 1 is added before launch, so the detail's comment list
		// has exactly one row.
		server.state.getJSONArray("comments").put(new JSONObject().put("id", 9).put("ttype", "xiaohua").put("targetid", 3).put("userid", 1).put("msg", "动起来了")
				.put("addtime", 1765000000));
		PublicActivity main = launch();
		// Row 2 holds the animated joke.
		Activity info = open(main, homeList(main).getChildAt(2));
		final GifView gif = (GifView) info.findViewById(R.id.imgitem_gif);
		// The first decoded frame must appear before it is captured.
		waitFor(() -> gif.getDrawable() != null && ((BitmapDrawable) gif.getDrawable()).getBitmap() != null);
		assertEquals(View.GONE, info.findViewById(R.id.xiaohua_img).getVisibility());
		Bitmap first = ((BitmapDrawable) gif.getDrawable()).getBitmap();
		// A new bitmap in the drawable means the view moved to the next frame. The two frames
		// differ by the colour of their corner pixel, red then blue.
		waitFor(() -> ((BitmapDrawable) gif.getDrawable()).getBitmap() != first);
		assertEquals(0xffff0000, first.getPixel(0, 0));
		assertEquals(0xff0000ff, ((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(0, 0));
		waitFor(() -> ((ViewGroup) info.findViewById(R.id.xiaohua_pinglunlist)).getChildCount() == 1);
		// The comment text is shown with two leading spaces, next to the nickname of user 1.
		assertEquals("  动起来了", text(info.findViewById(R.id.xiaohua_pinglunlist), R.id.item_lt_info));
		assertEquals("小明", text(info.findViewById(R.id.xiaohua_pinglunlist), R.id.item_lt_nickname));
	}

	@Test
	public void bigPictureViewerPagesAndCachesEachPicture() throws Exception {
		PublicActivity main = launch();
		((ButtomView) main.findViewById(R.id.mainbuttom)).getChildAt(2).performClick();
		waitFor(() -> listWith(main.findViewById(R.id.main_scrollview), R.id.item_lt_gridview) != null);
		View post = listWith(main.findViewById(R.id.main_scrollview), R.id.item_lt_gridview).getChildAt(0);
		android.widget.GridView grid = (android.widget.GridView) post.findViewById(R.id.item_lt_gridview);
		// The first post has two pictures, so the viewer it opens counts 1/2.
		waitFor(() -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity big = next(main);
		assertEquals("1/2", text(big, R.id.imagenum));
		// A second HandlerImgSql over the app's data path reads the same picture cache the viewer
		// fills, keyed by picture URL.
		final HandlerImgSql cache = new HandlerImgSql(sp.data_path);
		waitFor(() -> cache.getimg("http://127.0.0.1:18730/service/files/post1.png") != null);
		((ViewPager) big.findViewById(R.id.image_scrollview)).setCurrentItem(1);
		waitFor(() -> cache.getimg("http://127.0.0.1:18730/service/files/joke2.png") != null);
		assertEquals("2/2", text(big, R.id.imagenum));
	}

	@Test
	public void hotListAsksForTheNextPageOnAPullUp() throws Exception {
		PublicActivity main = launch();
		((ButtomView) main.findViewById(R.id.mainbuttom)).getChildAt(1).performClick();
		final ViewGroup hotlist = other(main.findViewById(R.id.main_scrollview), homeList(main));
		assertEquals(20, hotlist.getChildCount());
		assertEquals("我：妈，我饿了。妈：饿了就去看书，书中自有黄金屋。", text(hotlist.getChildAt(0), R.id.xiaohua_content));
		pull((PullToRefreshBase<?>) hotlist.getParent().getParent(), -300);
		waitFor(() -> hotlist.getChildCount() == 22);
		// The hot list pages by count, not by id: after 20 rows the request carries currentnum=20.
		assertTrue(requested("action=gethot&type=android&version=1.0&currentnum=20"));
	}
}
