/*
 * Checks that MainActivity binds obneniaService and that messages pushed through the bound
 * IObneniaService post notifications. The service is created with Robolectric, and its binder is
 * registered with the shadow application for the bind intent, so MainActivity's bind receives it.
 * The test reads the private mWinService field to push two messages, then checks the notification
 * count, the last one's view text and its pending intent to ActivityClock. Finally onExit must
 * unbind one connection.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.melvavel.app.R;
import com.obnenia.app.StandIn;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	@Test
	public void mainActivityBindsTheServiceAndAPushedMessageNotifies() throws Exception {
		StandIn.reset();
		Application app = RuntimeEnvironment.getApplication();
		// The shadow hands out the binder only for an intent equal to this one, so the action and
		// package have to match the bind that MainActivity makes.
		Intent bind = new Intent("com.obnenia.app.obneniaService").setPackage(app.getPackageName());
		IBinder binder = Robolectric.setupService(obneniaService.class).onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, obneniaService.class), binder);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tryout", true)).setup().get();
		// Idling the main looper lets queued work, such as the bind callback, run before
		// mWinService is read.
		shadowOf(Looper.getMainLooper()).idle();
		Field field = MainActivity.class.getDeclaredField("mWinService");
		field.setAccessible(true);
		IObneniaService service = (IObneniaService) field.get(main);
		service.setPushMsg("滤芯即将到期");
		service.setPushMsg("设备已离线");

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// The two pushes stay as separate notifications, so the count is 2.
		assertEquals(2, shown.size());
		// The notification under id 2015 is expected to carry the latest message.
		Notification last = shadowOf(nm).getNotification(2015);
		// The custom contentView is inflated against the application so the text it shows can be
		// read.
		TextView text = last.contentView.apply(app, null).findViewById(R.id.TextView1);
		assertEquals("设备已离线", text.getText().toString());
		// The pending intent must open ActivityClock with the pushed text as its message extra.
		Intent open = shadowOf(last.contentIntent).getSavedIntent();
		assertEquals(ActivityClock.class.getName(), open.getComponent().getClassName());
		assertEquals("设备已离线", open.getStringExtra("message"));

		main.onExit();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
