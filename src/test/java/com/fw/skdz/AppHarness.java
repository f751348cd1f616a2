/*
 * Each test gets a fresh server and configuration in startServer, and stopServer tears them down.
 * The helpers drive screens the way a user would. startLogin and login build the launcher
 * activity, and next catches the activity it starts. waitFor pumps the main looper so that replies
 * posted from request threads get handled. find searches a view tree for a view that meets any
 * given condition.
 */
package com.fw.skdz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.activity.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import tracker.server.SoapServer;

/**
 * Base of the tests: the stand-in SOAP server on a free localhost port, the app pointed at it,
 * and the ways a user moves through the app (start from Login, log in, wait for the server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected SoapServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and getUrl then carries that port.
		server = SoapServer.start(0);
		// Set again for every test, since each server may have a different port.
		System.setProperty("soap.url", server.getUrl());
		// A fresh install: AppConfig's static instance would keep an earlier test's preferences.
		ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
		// Main runs its tabs through LocalActivityManager, which on SDK 35 asks the SDK sandbox that
		// Robolectric doesn't run: its flag is turned off.
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		Object real = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
		Class<?> type = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		// Only sandboxActivitySdkBasedContext returns false; every other flag call goes to the
		// real object.
		ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", Proxy.newProxyInstance(type.getClassLoader(),
				new Class<?>[] { type }, (proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext")
						? Boolean.FALSE : method.invoke(real, args)));
	}

	@After
	public void stopServer() {
		server.stop();
		// Screens and services a test leaves running would go on polling into the next test: their
		// polling threads are interrupted, as a pause interrupts them. A request thread waiting
		// between its reply's steps is not one of them: woken early it would act sooner.
		Thread.getAllStackTraces().forEach((thread, trace) -> {
			// A thread is interrupted only if it is sleeping inside app code and not inside
			// SoapWebService. The current thread is never interrupted.
			if (thread != Thread.currentThread() && Arrays.stream(trace).anyMatch(f -> f.getMethodName().equals("sleep"))
					&& Arrays.stream(trace).anyMatch(f -> f.getClassName().startsWith("com.fw."))
					&& Arrays.stream(trace).noneMatch(f -> f.getClassName().startsWith(SoapWebService.class.getName())))
				thread.interrupt();
		});
	}

	/** Runs the main looper until the condition holds, as the app's replies come back from the server. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// After 20 s the test fails instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Runs the tasks posted to the main thread so far, then sleeps so background threads
			// can post more.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** The first view, depth first from v, that matches. */
	protected static View find(View v, Predicate<View> match) {
		// Pre-order search: a matching group is returned before its children are searched.
		if (match.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), match);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Starts the launcher activity the manifest names. */
	protected static Login startLogin() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() takes the activity through create, start and resume, as a launch would.
		return (Login) Robolectric.buildActivity(Login.class, launch).setup().get();
	}

	/** Types a user name and password into Login and presses the login button. */
	protected static Login login(String user, String password) {
		Login login = startLogin();
		((EditText) login.findViewById(R.id.editText_UserName)).setText(user);
		((EditText) login.findViewById(R.id.editText_Password)).setText(password);
		((Button) login.findViewById(R.id.button_login)).performClick();
		// Returns right after the click, before any reply arrives, so callers follow with next or
		// waitFor.
		return login;
	}

	/** Waits for the activity to start another one, and builds that one as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		// peek leaves the intent queued, and getNextStartedActivity then takes it, so the same
		// start is not seen twice.
		waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// Fails with the class name of the activity that was actually started.
		if (!intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
