package com.raltenex.znyule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltenex.library.common.HandlerImgSql;
import com.raltenex.znyule.common.HandlerInfoSql;
import com.raltenex.znyule.obj.ObjMsg;
import com.raltenex.znyule.obj.Obj_xiaohua;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the two local databases. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private final String path = RuntimeEnvironment.getApplication().getFilesDir() + "/db/";
	private final HandlerInfoSql his = new HandlerInfoSql(path);

	private static Obj_xiaohua joke(int id, int love) {
		Obj_xiaohua joke = new Obj_xiaohua();
		joke.setId(id);
		joke.setContent("笑话" + id);
		joke.setAddtime(1765000000.5);
		joke.setC_love(love);
		return joke;
	}

	@Test
	public void jokesAreStoredOnceByXidAndPagedNewestFirst() {
		for (int id = 1; id <= 25; id++) {
			his.setxiaohua(joke(id, 0));
		}
		assertTrue(his.checkhas("select * from table_xiaohua where xid=7", null));
		assertFalse(his.checkhas("select * from table_xiaohua where xid=26", null));
		assertEquals(1, his.updatexiaohua(joke(7, 9)));
		assertEquals(0, his.updatexiaohua(joke(26, 9)));
		ArrayList<Obj_xiaohua> first = his.getxiaohua("select * from table_xiaohua order by id desc limit 0,20", null);
		ArrayList<Obj_xiaohua> second = his.getxiaohua("select * from table_xiaohua order by id desc limit 20,20", null);
		assertEquals(20, first.size());
		assertEquals(25, first.get(0).getId());
		assertEquals(5, second.size());
		assertEquals(1, second.get(4).getId());
		assertEquals(9, first.get(18).getC_love());
		assertEquals(1765000000.5, second.get(0).getAddtime(), 0);
	}

	@Test
	public void messagesAreReadByTypeAndEverythingClears() {
		String[] types = { "system", "person", "system" };
		for (int i = 0; i < types.length; i++) {
			ObjMsg msg = new ObjMsg();
			msg.setId(i + 1);
			msg.setType(types[i]);
			msg.setTitle("消息" + i);
			msg.setAddtime(1765000000);
			assertEquals(i, his.setmsg(msg));
		}
		assertEquals(2, his.getmsg("select * from msg_table where type=?", new String[] { "system" }).size());
		assertEquals("消息1", his.getmsg("select * from msg_table where type=?", new String[] { "person" }).get(0).getTitle());
		his.setxiaohua(joke(1, 0));
		his.cleanalldata();
		assertEquals(0, his.getmsg("select * from msg_table", null).size());
		assertEquals(0, his.getxiaohua("select * from table_xiaohua", null).size());
		assertNull(his.getloading("select * from loading_table", null).getImg());
	}

	@Test
	public void picturesAreCachedByTheirKeyUntilCleaned() {
		HandlerImgSql img = new HandlerImgSql(path);
		assertTrue(new File(path).isDirectory());
		img.setimg("http://x/a.png", new byte[] { 1, 2 });
		img.setimg("gif_http://x/a.gif", new byte[] { 3 });
		assertArrayEquals(new byte[] { 1, 2 }, img.getimg("http://x/a.png"));
		assertNull(img.getimg("http://x/a.gif"));
		img.cleanimg();
		assertNull(img.getimg("http://x/a.png"));
	}
}
