package com.raltalia.MayiSeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltalia.MayiSeller.View.AppStart;
import com.raltalia.MayiSeller.View.NewHome;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {

	@After
	public void resetMinimumVersion() throws Exception {
		Backend.admin("minversion?version=1.0");
	}

	@Test
	public void versionCheckLeadsToNewHomeOrToTheNewVersionDialog() throws Exception {
		Backend.admin("minversion?version=1.0");
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		Backend.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return Backend.next(start) != null;
		});
		assertEquals(NewHome.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		Backend.admin("minversion?version=2.5");
		AppStart old = Robolectric.buildActivity(AppStart.class).setup().get();
		Backend.settle(() -> Backend.dialogText().contains("新版本:2.5"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(Backend.next(old));
	}
}
