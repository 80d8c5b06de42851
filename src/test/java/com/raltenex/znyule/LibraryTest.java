/*
 * Robolectric tests of the library's widgets and helpers, run in a plain activity built by the
 * runner rather than in the app's screens. They check the counters' lower bound and number
 * parsing, and that a failed request reports its error once on the main thread. They also check
 * the picture picker's size and count limits and which end of a pull-to-refresh view fires in each
 * mode. The rest covers string, date and bitmap helpers, the emoji round trip, and the GIF decoder
 * on a GIF and on a PNG.
 */
package com.raltenex.znyule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltenex.library.PullToRefreshBase;
import com.raltenex.library.PullToRefreshScrollView;
import com.raltenex.library.common.EmojiParser;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.gifview.GifAction;
import com.raltenex.library.gifview.GifDecoder;
import com.raltenex.library.module.AddAndSubView;
import com.raltenex.library.module.AddAndSub_InputView;
import com.raltenex.library.module.PictruePickerWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 23 and 24, the library's controls, and the rules of the library's helpers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * This plain activity is the context for the widgets here; pulls builds its own.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void countersNeverGoBelowZeroAndTellTheListener() {
		final List<Integer> told = new ArrayList<Integer>();
		AddAndSubView counter = new AddAndSubView(activity);
		counter.setOnNumChangeListener((view, num) -> told.add(num));
		// Child 0 adds and child 2 subtracts. The listener hears 1, 2, 1, 0, while the third
		// subtraction, which would reach -1, is refused with a toast and not reported.
		View add = counter.getChildAt(0), sub = counter.getChildAt(2);
		add.performClick();
		add.performClick();
		sub.performClick();
		sub.performClick();
		sub.performClick();
		assertEquals(0, counter.getNum());
		assertEquals("[1, 2, 1, 0]", told.toString());
		assertEquals("数量至少为0", AppTestBase.toast());
		AddAndSub_InputView input = new AddAndSub_InputView(activity);
		input.setOnNumChangeListener((view, num) -> told.add(num));
		((EditText) input.getChildAt(1)).setText("5");
		assertEquals(5, input.getNum());
		input.getChildAt(2).performClick();
		assertEquals(4, input.getNum());
		assertEquals(4, (int) told.get(told.size() - 1));
		// a number past int's range keeps the count
		((EditText) input.getChildAt(1)).setText("12345678901");
		// 12345678901 is above Integer.MAX_VALUE, 2147483647, so the count stays 4 and the field
		// shows 4 again.
		assertEquals(4, input.getNum());
		assertEquals("4", ((EditText) input.getChildAt(1)).getText().toString());
	}

	@Test
	public void aFailedRequestIsToldOnceOnTheMainThread() throws Exception {
		// The list is thread-safe because the callback may run on another thread before its result
		// is read here.
		final List<Thread> told = new CopyOnWriteArrayList<Thread>();
		// no server answers on the app's address here
		new HandlerNet(activity.getString(R.string.service_url) + "/api?action=gethot", activity, "").setcomlistener(new HandlerNet.OnComPlate() {
			public void complate(Object rb) {
			}

			public void handlererror() {
				told.add(Thread.currentThread());
			}
		});
		// The extra idle after the first report lets a second report arrive before the list is
		// checked to hold the main thread exactly once.
		AppTestBase.waitFor(() -> !told.isEmpty());
		AppTestBase.idle();
		assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), told);
	}


	@Test
	public void pickerListsThePicturesAndKeepsItsLimits() throws Exception {
		// Three pictures and a text file go in the same folder, and the grid must list only the
		// three pictures.
		String small = AppTestBase.picture("Pictures/small.png", 200), big = AppTestBase.picture("Pictures/big.png", 1100), other = AppTestBase.picture("Pictures/other.jpg", 300);
		new File(Environment.getExternalStorageDirectory(), "Pictures/notes.txt").createNewFile();
		ArrayList<PictruePickerWindow.ObjLocalpic> chosen = new ArrayList<PictruePickerWindow.ObjLocalpic>();
		// small starts out chosen, so the button reads 1 of the limit 2.
		PictruePickerWindow.ObjLocalpic had = new PictruePickerWindow.ObjLocalpic();
		had.setPicpath(small);
		chosen.add(had);
		final List<ArrayList<PictruePickerWindow.ObjLocalpic>> sure = new ArrayList<ArrayList<PictruePickerWindow.ObjLocalpic>>();
		PictruePickerWindow picker = new PictruePickerWindow(activity, 2, chosen, new PictruePickerWindow.OnImgPickerClickListener() {
			public void onSureClick(ArrayList<PictruePickerWindow.ObjLocalpic> selarr) {
				sure.add(selarr);
			}

			public void OnBackClick() {
			}
		});
		picker.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
		TextView surebtn = (TextView) picker.getContentView().findViewById(R.id.picture_listview_surebtn);
		assertEquals("确定(1/2)", surebtn.getText().toString());
		final GridView grid = (GridView) picker.getContentView().findViewById(R.id.picture_listview);
		assertEquals(3, grid.getAdapter().getCount());
		AppTestBase.waitFor(() -> {
			for (int i = 0; i < 3; i++) {
				if (((PictruePickerWindow.ObjLocalpic) grid.getAdapter().getItem(i)).getPicbit() == null) {
					return false;
				}
			}
			return true;
		});
		// The grid's order is not assumed; positions are found by path.
		int bigAt = -1, otherAt = -1;
		for (int i = 0; i < 3; i++) {
			String path = ((PictruePickerWindow.ObjLocalpic) grid.getAdapter().getItem(i)).getPicpath();
			bigAt = path.equals(big) ? i : bigAt;
			otherAt = path.equals(other) ? i : otherAt;
		}
		// big is first refused for its size. Once other fills the second slot, big is refused
		// again, this time for the count.
		grid.performItemClick(null, bigAt, bigAt);
		assertEquals("图片太大，请裁剪后上传", AppTestBase.toast());
		grid.performItemClick(null, otherAt, otherAt);
		assertEquals("确定(2/2)", surebtn.getText().toString());
		grid.performItemClick(null, bigAt, bigAt);
		assertEquals("最多只能选择2张图片", AppTestBase.toast());
		surebtn.performClick();
		assertEquals(2, sure.get(0).size());
	}

	/**
	 * Builds a fresh scroll view in the given mode and runs each drag, completing the refresh
	 * after every drag. It returns, for each refresh that fired, whether the header was shown,
	 * which is true for a pull from the start.
	 */
	private static List<Boolean> pulls(PullToRefreshBase.Mode mode, float... drags) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshScrollView ptr = new PullToRefreshScrollView(activity, Robolectric.buildAttributeSet().build());
		ptr.addView(new LinearLayout(activity));
		activity.setContentView(ptr);
		ptr.setMode(mode);
		final List<Boolean> heard = new ArrayList<Boolean>();
		ptr.setOnRefreshListener(view -> heard.add(ptr.isHeaderShown()));
		for (float dy : drags) {
			AppTestBase.pull(ptr, dy);
			// Completing after each drag resets the view, so the next drag can fire again.
			ptr.onRefreshComplete();
		}
		return heard;
	}

	@Test
	public void pullToRefreshHonoursItsMode() {
		// 300 pulls from the start and -300 from the end, while 30 and -30 are too short to fire.
		// Each single-ended mode therefore fires once, and BOTH fires for both ends in order.
		assertEquals("[true]", pulls(PullToRefreshBase.Mode.PULL_FROM_START, 300, -300, 30).toString());
		assertEquals("[false]", pulls(PullToRefreshBase.Mode.PULL_FROM_END, 300, -300, -30).toString());
		assertEquals("[true, false]", pulls(PullToRefreshBase.Mode.BOTH, 300, -300).toString());
	}

	@Test
	public void checksAndConversions() {
		// The accepted numbers have 11 digits and start 13 or 19. A 12 prefix, 10 or 12 digits, or
		// a letter all fail.
		assertTrue(Utils.isphonenum("13800138000") && Utils.isphonenum("19912345678"));
		assertFalse(Utils.isphonenum("12800138000") || Utils.isphonenum("1380013800") || Utils.isphonenum("138001380001") || Utils.isphonenum("1380013800a"));
		// The MD5 digest comes back as lowercase hex.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.string2MD5("123456"));
		// Chinese and reserved characters are percent-encoded as UTF-8, and a space becomes a
		// plus.
		assertEquals("%E7%AC%91+%26+a%3Db", Utils.chinesetonet("笑 & a=b"));
		// The default zone is fixed because the formatted time depends on it. The expected year
		// shows that the value is read as seconds since the epoch.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
		assertEquals("2025年12月06日 13:46", Utils.getDateToString(1765000000L, "yyyy年MM月dd日 HH:mm"));
		Bitmap wide = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
		// A 300 by 100 bitmap is cropped to a square of its short side, 100.
		assertEquals(100, Utils.toRectPic(wide).getWidth());
		assertEquals(100, Utils.getcirclerect(wide, 50).getHeight());
		assertEquals(Utils.dip2px(activity, 20), Utils.dp2px(activity, 20));
	}

	@Test
	public void emojiSurvivesTheRoundTrip() {
		// Two emoji written as surrogate pairs, U+1F600 and U+1F44D.
		String typed = "好笑\ud83d\ude00\ud83d\udc4d!";
		String sent = Utils.convertToMsg(new SpannableStringBuilder(typed), activity);
		// Each code point is sent as its hex between [e] and [/e], and parsing turns it back. A
		// code with no emoji, such as ffffff, is left as written.
		assertEquals("好笑[e]1f600[/e][e]1f44d[/e]!", sent);
		assertEquals(typed, EmojiParser.getInstance(activity).parseEmoji(sent));
		assertEquals("[e]ffffff[/e]", EmojiParser.getInstance(activity).parseEmoji("[e]ffffff[/e]"));
	}

	@Test
	public void gifDecoderReadsFramesAndRefusesOtherBytes() throws Exception {
		final List<String> reports = new ArrayList<String>();
		GifAction action = (status, index) -> reports.add(status + "," + index);
		GifDecoder gif = new GifDecoder(Files.readAllBytes(new File("stubs/server/files/joke3.gif").toPath()), action);
		// run() is called directly, so decoding finishes on this thread before the checks.
		gif.run();
		assertEquals(2, gif.getFrameCount());
		// The first frame has a delay of 200, and the second frame is blue at (7, 7).
		assertEquals(200, gif.getFrame().delay);
		assertEquals(0xff0000ff, gif.getFrame().nextFrame.image.getPixel(7, 7));
		GifDecoder png = new GifDecoder(Files.readAllBytes(new File("stubs/server/files/box1.png").toPath()), action);
		png.run();
		assertNull(png.getFrame());
		// The action hears true,-1 after the GIF and false,-1 after the PNG it cannot decode.
		assertEquals("[true,-1, false,-1]", reports.toString());
	}
}
