/*
 * Robolectric tests of search, the more tab and the in-app web page, each launching the main
 * activity anew. Search must refuse an empty keyword, list its results, store them in the local
 * history table, and ask for more with the keyword percent-encoded. On the more tab, the boxes,
 * banner and app list open either the in-app web activity, which sets the shared web URL, or an
 * outside view intent. The web page keeps link clicks inside itself and lets back walk its history
 * before it closes.
 */
package com.raltenex.znyule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;

import com.raltenex.library.PullToRefreshBase;
import com.raltenex.library.module.ButtomView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 12 to 14: search, the more tab, the web page. */
public class MoreTest extends AppTestBase {

	@Test
	public void searchRefusesAnEmptyKeywordAndListsAndStoresResults() throws Exception {
		PublicActivity main = launch();
		Activity search = open(main, main.findViewById(R.id.head_seach));
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入要搜索的关键字", toast());
		// An empty keyword starts no activity.
		assertEquals(null, shadowOf(search).peekNextStartedActivity());
		((EditText) search.findViewById(R.id.search_input)).setText("老婆");
		Activity result = open(search, search.findViewById(R.id.search_btn));
		assertEquals("老婆", text(result, R.id.zuonu_hometxt));
		final ViewGroup list = (ViewGroup) result.findViewById(R.id.homelistview);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("老婆问：我胖了吗？我说：没有，是衣服缩水了。", text(list.getChildAt(0), R.id.xiaohua_content));
		// The result, joke 20, is written to the history table.
		assertTrue(sp.his.checkhas("select * from table_xiaohua where xid=20", null));
		pull((PullToRefreshBase<?>) list.getParent().getParent(), -300);
		// The next page is asked for with the encoded keyword and currentnum=1, the count of rows
		// already shown.
		waitFor(() -> requested("keyword=%E8%80%81%E5%A9%86&currentnum=1"));
	}

	@Test
	public void moreTabShowsBoxesBannerAndApps() throws Exception {
		PublicActivity main = launch();
		((ButtomView) main.findViewById(R.id.mainbuttom)).getChildAt(3).performClick();
		final GridView boxes = (GridView) main.findViewById(R.id.box_gridview);
		// The wait covers the two boxes, the request for the second box's icon, and both the app
		// list and the banner becoming visible.
		waitFor(() -> boxes.getChildCount() == 2 && requested("/service/files/box2.png") && main.findViewById(R.id.applist).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.guanggao).getVisibility() == View.VISIBLE);
		assertEquals("活动", text(boxes.getChildAt(0), R.id.item_boxname));
		boxes.performItemClick(boxes.getChildAt(0), 0, 0);
		// Box 0 opens the webfile activity and saves its page in the shared web URL.
		assertEquals("webfile", kindOf(shadowOf(main).getNextStartedActivity()));
		assertEquals("http://127.0.0.1:18730/service/files/page.html", sp.webfilestr);
		// the banner: a dot a picture; type 1 opens the in-app page, type 0 the outside browser
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.fpcontainer)).getChildCount());
		Gallery banner = (Gallery) main.findViewById(R.id.banner_gallery);
		banner.performItemClick(null, 1, 1);
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		banner.performItemClick(null, 0, 0);
		assertEquals("webfile", kindOf(shadowOf(main).getNextStartedActivity()));
		assertEquals("http://127.0.0.1:18730/public/files/page.html", sp.webfilestr);
		ViewGroup apps = (ViewGroup) main.findViewById(R.id.app_hlistview);
		assertEquals("幽默漫画", text(apps.getChildAt(0), R.id.appname));
		// An app row starts an intent whose data is its page.
		apps.getChildAt(0).performClick();
		assertEquals("http://127.0.0.1:18730/public/files/page.html", shadowOf(main).getNextStartedActivity().getDataString());
		// Once the more tab is shown, the user button opens the user activity.
		main.userbtn.performClick();
		assertEquals("user", kindOf(shadowOf(main).getNextStartedActivity()));
	}

	@Test
	public void webPageLoadsTakesItsTitleAndWalksBackFirst() throws Exception {
		PublicActivity main = launch();
		((ButtomView) main.findViewById(R.id.mainbuttom)).getChildAt(3).performClick();
		final GridView boxes = (GridView) main.findViewById(R.id.box_gridview);
		waitFor(() -> boxes.getChildCount() == 2);
		boxes.performItemClick(boxes.getChildAt(0), 0, 0);
		Activity page = next(main);
		WebView web = (WebView) page.findViewById(R.id.webview_web);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://127.0.0.1:18730/service/files/page.html", shadow.getLastLoadedUrl());
		// The title the page reports becomes the header title.
		shadow.getWebChromeClient().onReceivedTitle(web, "幽默漫城活动");
		assertEquals("幽默漫城活动", text(page, R.id.zuonu_hometxt));
		// A link click returns true and is loaded in the same WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18730/service/files/box1.png"));
		assertEquals("http://127.0.0.1:18730/service/files/box1.png", shadow.getLastLoadedUrl());
		// While the WebView can go back, the back key goes back one page and the activity stays
		// open. Once it cannot, the header back button finishes the activity.
		shadow.setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadow.setCanGoBack(false);
		page.findViewById(R.id.head_backbtn).performClick();
		assertTrue(page.isFinishing());
	}
}
