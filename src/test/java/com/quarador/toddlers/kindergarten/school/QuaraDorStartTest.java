/*
 * Holds the launch helpers that the other QuaraDor tests share, and checks that setup records the
 * activity and the locale, connects billing, saves the store's product details and calls
 * delayedInit(false).
 */
package com.quarador.toddlers.kindergarten.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QuaraDorStartTest {

	/** Builds QuaraDor as the host does, with the static state of a new process. */
	static ActivityController<QuaraDor> build() {
		// QuaraDor's static fields outlive each activity and can carry over between tests, so they
		// are reset here; otherwise a price, an unlock or saved details from an earlier test would
		// leak in.
		QuaraDor.price1 = null;
		QuaraDor.isUnlockedAdsGooglePlay = false;
		QuaraDor.is_underground = false;
		QuaraDor.skuDetailsListSaved.clear();
		return Robolectric.buildActivity(QuaraDor.class);
	}

	/** Launches QuaraDor as the host does. */
	static QuaraDor launch() {
		// As the start test's checks show, setup() also runs the billing stub's posted answers, so
		// launch returns with billing connected and the details saved.
		return build().setup().get();
	}

	static List<String> messages(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startSetsUpTheGame() {
		QuaraDor activity = launch();

		assertSame(activity, QuaraDor.act);
		assertEquals(Locale.getDefault(), QuaraDor.current);
		assertTrue(messages("BillingClient").contains("connected"));
		assertEquals(1, QuaraDor.skuDetailsListSaved.size());
		assertTrue(messages("Cocos2dxActivity").contains("delayedInit(false)"));
	}
}
