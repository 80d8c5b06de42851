package com.raltenex.znyule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Starts the app on its host, Robolectric, which has no entry point outside JUnit: the stub server,
 * what a phone has, MainActivity, then the screen that the splash leads to, whose title and list
 * texts are printed. Run by `mvn -q test-compile exec:java`.
 */
public class StartApp {
	/** the console itself; System.out, where the app writes its log lines, is muted */
	private static final PrintStream screen = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

	public static void main(String[] args) {
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		Result result = new JUnitCore().run(Run.class);
		for (Failure failure : result.getFailures()) {
			screen.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() throws Exception {
			StubServer server = new StubServer(StubServer.PORT, new File("stubs/server"));
			AppTestBase.device();
			final PublicActivity main = AppTestBase.launch();
			AppTestBase.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ((ViewGroup) main.findViewById(R.id.homelistview)).getChildCount() > 0;
				}
			});
			screen.println("== " + ((TextView) main.findViewById(R.id.zuonu_hometxt)).getText());
			print(main.findViewById(R.id.homelistview));
			server.stop();
		}

		private static void print(View v) {
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
				screen.println(((TextView) v).getText());
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					print(((ViewGroup) v).getChildAt(i));
				}
			}
		}
	}
}
