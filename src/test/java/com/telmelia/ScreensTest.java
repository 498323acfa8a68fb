/*
 * Builds each screen through Robolectric's full setup and checks the heading text in its
 * R.id.top_text view. A second test expects StartActivity's create step to throw a
 * RuntimeException from its startup check. It then shows that the fields set before that check
 * exist and that the activity is not finishing.
 */
package com.telmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Each call builds a fresh activity, so no screen's state carries into the next assertion. The
	 * cast assumes every listed layout has a TextView with id top_text.
	 */
	private static String title(Class<? extends Activity> screen) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		return ((TextView) activity.findViewById(R.id.top_text)).getText().toString();
	}

	@Test
	public void everyScreenOpensWithItsTitle() {
		assertEquals("归属地查询", title(QueryActivity.class));
		assertEquals("最近通话记录", title(RecordActivity.class));
		assertEquals("提示框设置", title(SetActivity.class));
		assertEquals("实用小工具", title(MoreActivity.class));
		assertEquals("关于软件", title(AboutActivity.class));
		assertEquals("来电预览", title(TryActivity.class));
		assertEquals("更多应用", title(SelfAppActivity.class));
		assertEquals("使用帮助", title(SelfHelpActivity.class));
	}

	@Test
	public void startIsRefusedByItsCheck() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class);
		try {
			controller.create();
			fail("the startup check let this build through");
		} catch (RuntimeException expected) {
		}
		// everything before the check ran: its layout and rows are there
		assertNotNull(controller.get().outgoText);
		assertFalse(controller.get().isFinishing());
	}
}
