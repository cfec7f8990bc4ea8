/*
 * Checks that Act_Set.StartShareApp starts a chooser titled with its second argument. The chooser
 * wraps an ACTION_SEND intent of type text/plain whose subject and text are the third and fourth
 * arguments. Only the started intent is read.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obnenia.app.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareStartsAChooserForTheText() throws Exception {
		StandIn.reset();
		Act_Set set = Robolectric.setupActivity(Act_Set.class);
		Act_Set.StartShareApp(set, "分享到", "空气净化器", "推荐这款净化器");
		Intent chooser = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享到", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		// The chooser carries the actual share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("空气净化器", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("推荐这款净化器", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
