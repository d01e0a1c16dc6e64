/*
 * Tests QuaraDor's static helpers under Robolectric: the asset sound list, a sound's duration, the
 * language code for a locale, the settings warning, the parental gate, the version name and the
 * restart. Each test first calls launch(), so QuaraDor.act and QuaraDor.current belong to a
 * freshly set-up activity. The dialog tests find the newest AlertDialog through its shadow and
 * click its buttons or items.
 */
package com.quarador.toddlers.kindergarten.school;

import static com.quarador.toddlers.kindergarten.school.QuaraDorStartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class QuaraDorJobsTest {

	@Test
	public void fileListJoinsTheRootMp3AssetsOnly() {
		launch();
		assertEquals("one.mp3,two.mp3", QuaraDor.getFileList());
	}

	@Test
	public void soundDurationReadsTheAssetsOwnBytesAndAMissingOneThrows() throws IOException {
		launch();
		// The shadow retriever finds metadata by a key this transform builds from the descriptor's
		// offset, so the duration below is found only if soundDuration reads at two.mp3's own
		// start offset; an offset of 4096 would give the key "asset at 4096".
		DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset at " + offset);
		long offset = QuaraDor.act.getAssets().openFd("two.mp3").getStartOffset();
		ShadowMediaMetadataRetriever.addMetadata("asset at " + offset, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
		assertEquals("1500", QuaraDor.soundDuration("two.mp3"));
		try {
			// An asset that is not there must raise IOException rather than give a default
			// duration.
			QuaraDor.soundDuration("missing.mp3");
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void simplifiedChineseDeviceGetsSc() {
		launch();
		assertEquals("sc", QuaraDor.getLanguage());
	}

	@Test
	public void languageCodesOfTheGame() {
		launch();
		assertEquals("en", QuaraDor.getLanguage());
		// Setting current after launch is enough, because getLanguage reads it on each call: Japan
		// gives "jp", Brazilian Portuguese "bp" and zh_TW "tc", while bare zh with no country
		// falls back to "en".
		QuaraDor.current = Locale.JAPAN;
		assertEquals("jp", QuaraDor.getLanguage());
		QuaraDor.current = new Locale("pt", "BR");
		assertEquals("bp", QuaraDor.getLanguage());
		QuaraDor.current = Locale.TRADITIONAL_CHINESE;
		assertEquals("tc", QuaraDor.getLanguage());
		QuaraDor.current = Locale.CHINESE;
		assertEquals("en", QuaraDor.getLanguage());
	}

	@Test
	public void warnSettingsShowsTheDialogThatOkDismisses() {
		launch();
		QuaraDor.warnSettings();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose an activity", shadowOf(dialog).getTitle());
		assertEquals("Please choose at least 1 activity to play.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The button's dismissal passes through the main looper, so it must run before isShowing
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/** Opens the parental gate, checks its question and options, and returns the index of the sum. */
	private static int popGateForTheSum() {
		QuaraDor.popParentGuard();
		assertEquals("-1", QuaraDor.getParentGuard());
		ShadowAlertDialog gate = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The regex splits on the title prefix or on " + ", so "Parental Gate Question : 3 + 4"
		// gives "", "3" and "4", and the sum is 7.
		String[] terms = gate.getTitle().toString().split("Parental Gate Question : | \\+ ");
		String sum = String.valueOf(Integer.parseInt(terms[1]) + Integer.parseInt(terms[2]));
		List<String> options = new ArrayList<String>();
		for (CharSequence item : gate.getItems()) {
			options.add(item.toString());
		}
		assertEquals("Cancel", options.get(3));
		// The three number options must be distinct, so the sum's index is 0 to 2.
		assertEquals(3, new HashSet<String>(options.subList(0, 3)).size());
		assertTrue(options.subList(0, 3).contains(sum));
		return options.indexOf(sum);
	}

	private static void tapGate(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	@Test
	public void parentalGatePassesOnTheSumUntilReset() {
		launch();
		tapGate(popGateForTheSum());
		assertEquals("1", QuaraDor.getParentGuard());
		QuaraDor.resetParentGuard();
		assertEquals("-1", QuaraDor.getParentGuard());
	}

	@Test
	public void parentalGateFailsOnAWrongNumberOrCancel() {
		launch();
		// Adding one modulo three picks another of the three distinct numbers and never Cancel: a
		// sum at index 2 taps index 0.
		tapGate((popGateForTheSum() + 1) % 3);
		assertEquals("0", QuaraDor.getParentGuard());
		// After a failure, a new gate reads "-1" again (checked inside popGateForTheSum), and
		// Cancel at index 3 also gives "0".
		popGateForTheSum();
		tapGate(3);
		assertEquals("0", QuaraDor.getParentGuard());
	}

	@Test
	public void versionNameIsTheManifests() throws Exception {
		launch();
		assertEquals("1.0", QuaraDor.getVersionName());
	}

	@Test
	public void resetStartsQuaraDorAnewThenEndsTheProcess() {
		launch();
		// System.exit would end the test JVM, so exit is turned into a SecurityException;
		// checkPermission is emptied so every other check passes, including the
		// setSecurityManager(null) in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			QuaraDor.resetAppJNI();
			fail();
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The restart intent was started before exit, and it must name QuaraDor itself.
		Intent next = shadowOf(QuaraDor.act).getNextStartedActivity();
		assertEquals(QuaraDor.class.getName(), next.getComponent().getClassName());
	}
}
