package com.selmevia.www;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start program: `mvn -q test-compile exec:java [-Dscreen="ActivityClass key=value ..."]`.
 * Starts the API stand-in and the launcher activity under Robolectric with native graphics, lets
 * the start chain run to the main tabs, then (given an activity class and extras) opens that
 * screen; prints the screen on top and its visible texts and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunProgram {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		String screen = System.getProperty("screen", "").trim();
		if (args.length == 0 && !screen.isEmpty()) {
			args = screen.split("\\s+");
		}
		System.setProperty("program.args", String.join("\u0001", args));
		Result result = new JUnitCore().run(RunProgram.class);
		result.getFailures().forEach(f -> {
			System.out.println(f.getMessage());
			System.out.println(f.getTrace());
		});
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String joined = System.getProperty("program.args", "");
		String[] args = joined.isEmpty() ? new String[0] : joined.split("\u0001");
		ProgramDriver driver = new ProgramDriver();
		try {
			Activity top = driver.startToMainTabs(30000);
			driver.runUntil(3000, null);
			if (args.length > 0) {
				String name = args[0].contains(".") ? args[0] : "com.selmevia.www." + args[0];
				Intent intent = new Intent().setClassName(top, name);
				for (int i = 1; i < args.length; i++) {
					String[] kv = args[i].split("=", 2);
					intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
				}
				top.startActivity(intent);
				driver.runUntil(5000, null);
				top = driver.current();
			}
			System.out.println("screen: " + (top == null ? "none" : top.getClass().getName()));
			if (top != null) {
				List<String> texts = ProgramDriver.visibleTexts(top.getWindow().getDecorView());
				System.out.println("texts: " + texts);
				File png = new File("target/screens/" + top.getClass().getSimpleName() + ".png");
				ProgramDriver.screenshot(top, png);
				System.out.println("screenshot: " + png.getAbsolutePath());
			}
			System.out.println("api requests: " + driver.api.requests());
		} finally {
			driver.close();
		}
	}
}
