package com.raltenex.znyule;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void splashLeadsToMain() throws Exception {
		PublicActivity main = launch();
		assertEquals("首页", ((TextView) main.findViewById(R.id.zuonu_hometxt)).getText().toString());
	}
}
