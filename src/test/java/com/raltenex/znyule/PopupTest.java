/*
 * Robolectric tests of the comment popup and the share popup opened from the first joke row on the
 * home list. The comment popup must refuse empty text without sending a request. It then posts the
 * text with its ampersand intact, and the row's comment count goes up by one. The share popup must
 * start a chooser that wraps a send intent carrying the app's subject and the joke with its link.
 */
package com.raltenex.znyule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

/** Jobs 21 and 22: the comment popup and the share popup, from a joke's row. */
public class PopupTest extends AppTestBase {


	@Test
	public void commentPopupRefusesEmptyTextAndHandsOnTheNewCount() throws Exception {
		PublicActivity main = launchLoggedIn();
		View row = homeList(main).getChildAt(0);
		// Row 0 starts with one comment. The logged-in user has id 1, the author the server
		// records for the new comment.
		assertEquals("评论(1)", text(row, R.id.xiaohua_pinglun_label));
		row.findViewById(R.id.xiaohua_pinglun).performClick();
		popup().getContentView().findViewById(R.id.pinglun_surebtn).performClick();
		assertEquals("内容不能为空", toast());
		// The empty attempt must send no addpinglun request.
		assertFalse(requested("addpinglun"));
		row.findViewById(R.id.xiaohua_pinglun).performClick();
		((EditText) popup().getContentView().findViewById(R.id.pinglun_txt)).setText("笑死我了 & 真的");
		popup().getContentView().findViewById(R.id.pinglun_surebtn).performClick();
		waitFor(() -> text(row, R.id.xiaohua_pinglun_label).equals("评论(2)"));
		assertEquals("评论成功", toast());
		// Comment index 2 is the one just added, and its ampersand arrives intact.
		assertEquals("笑死我了 & 真的", server.state.getJSONArray("comments").getJSONObject(2).getString("msg"));
		assertEquals(1, server.state.getJSONArray("comments").getJSONObject(2).getInt("userid"));
	}

	@Test
	public void sharePopupHandsTitleSummaryAndLinkOn() throws Exception {
		PublicActivity main = launch();
		View row = homeList(main).getChildAt(0);
		row.findViewById(R.id.xiaohua_share).performClick();
		assertTrue(popup().isShowing());
		((View) withText(popup().getContentView(), "分享").getParent()).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("幽默漫城", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the joke's content, then a newline and a link ending in the joke's id, 1.
		assertEquals("老师问：你为什么上课睡觉？我说：因为晚上要学习。\nhttp://www.share.example/yule/youmo/com/ym_info.jsp?id=1", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
