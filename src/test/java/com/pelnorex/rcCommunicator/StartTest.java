/*
 * Checks the launch path of a new install under Robolectric: the launcher opens the splash screen,
 * which starts the login screen within 3 s and finishes itself. The application instance must be
 * MainApplication, and Screens.settle runs after the test.
 */
package com.pelnorex.rcCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnorex.rcCommunicator.login.Login_Activity;
import com.pelnorex.rcCommunicator.login.SplashSscreen_Activity;
import com.pelnorex.rcCommunicator.main.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Screens;

/** On a fresh install the launcher routes to Login_Activity, with MainApplication as the manifest's Application. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void settle() {
		Screens.settle();
	}

	@Test
	public void freshInstallLauncherReachesLogin() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		Activity splash = Screens.launch();
		assertEquals(SplashSscreen_Activity.class, splash.getClass());
		Activity next = Screens.next(3000);
		assertEquals(Login_Activity.class, next.getClass());
		// The splash screen must be finishing, so pressing back on the login screen does not
		// return to it.
		assertTrue(splash.isFinishing());
	}
}
