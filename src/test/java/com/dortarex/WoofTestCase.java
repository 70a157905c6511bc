/*
 * Shared setup for the app's Robolectric tests. Before each test the QuickBlox static tables are
 * emptied and newProcess nulls the app's singletons and caches. A new StubServer starts with
 * serverUrl pointed at it, the package gets a fixed signature, MediaPlayer gets fixed media info
 * and the tutorial flag is set; after each test the server stops. Subclasses seed data through
 * server and signedInUser, drive the UI, and wait with waitFor, which runs the main looper, or
 * waitOffLooper, which does not.
 */
package com.dortarex;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.dortarex.flavor_base.fw.serverapi.abs.FlavourBaseAbstractServerControllerConnector;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.serverapi.login.Login;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stand-in server on a free port with the app pointed at it, the
 * package signed as an installed app is, and the app's singletons as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WoofTestCase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// The chat service stand-in keeps its accounts and messages in statics: each test starts with none.
		for (String table : new String[] { "users.QBUsers.users", "chat.QBChatService.dialogs", "chat.QBChatService.messages",
				"chat.QBChatService.online" }) {
			// The string is split at its last dot: users.QBUsers.users names the class
			// com.quickblox.users.QBUsers and its static field users.
			int dot = table.lastIndexOf('.');
			Field f = Class.forName("com.quickblox." + table.substring(0, dot)).getDeclaredField(table.substring(dot + 1));
			f.setAccessible(true);
			Object t = f.get(null);
			// Each table is a Map or a Collection; any other type fails here with a
			// ClassCastException.
			if (t instanceof java.util.Map) ((java.util.Map<?, ?>) t).clear(); else ((java.util.Collection<?>) t).clear();
		}
		newProcess();
		// Port 0 is passed and the port in use is read back with getPort, which is why the URL
		// below is built only after start.
		server = new StubServer(0);
		server.start();
		// The trailing slash matters: serverCall appends paths such as dogs/… directly to this
		// URL.
		FlavourBaseAbstractServerControllerConnector.serverUrl = "http://127.0.0.1:" + server.getPort() + "/";
		// getInternalMutablePackageInfo returns the PackageInfo the shadow package manager hands
		// out, so replacing its signatures changes what the app reads for its own package.
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
		// Every media source reports a 500 ms duration and no preparation delay, so any sound the
		// app plays has a known length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// A returning user's phone: the first-run tutorial over the live map was seen already.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("wasTutorialOpened", true).commit();
	}

	/** The app's singletons and caches as a new process has them (another device, or the app started again). */
	protected void newProcess() throws Exception {
		// Each listed manager's static instance field is set to null; resetStatic fails the test
		// if a class or field is missing.
		for (String singleton : new String[] { "com.dortarex.fw.managers.UserManager", "com.dortarex.fw.managers.QuickBloxManager",
				"com.dortarex.fw.managers.EmergencyCallsManager", "com.dortarex.fw.managers.Foreground" })
			resetStatic(singleton, "instance");
		// The cache classes are found by listing the compiled class files of
		// com.dortarex.fw.caches on the test classpath, which needs that package to be a
		// directory, not a jar entry. Names with $ and names starting with WoofCache are skipped.
		// For each other file Name.class, the static _instance of com.dortarex.fw.caches.Name is
		// nulled.
		for (String cache : new java.io.File(WoofTestCase.class.getResource("/com/dortarex/fw/caches").toURI()).list())
			if (!cache.contains("$") && !cache.startsWith("WoofCache"))
				resetStatic("com.dortarex.fw.caches." + cache.replace(".class", ""), "_instance");
		com.dortarex.ui.fragments.abs.FragmentLoader.destroy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Registers a user on the server and keeps their session on the device, as a past email sign-in does. */
	protected long signedInUser(String email, String firstName) {
		// The password is always secret; the device side only gets the token and the EMAIL login
		// type, and no sign-in request is made.
		long id = server.addUser(email, "secret", firstName, "Tester");
		UserManager.getInstance().setInAppToken(server.tokenOf(id));
		UserManager.getInstance().setLoginType(Login.EMAIL);
		return id;
	}

	/** Calls the stand-in server as the given user, as that user's own device would; returns the answer's body. */
	protected String serverCall(long userId, String method, String path, String form) throws Exception {
		// serverUrl is read at call time, so after a test points it elsewhere, this call goes
		// there too.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				FlavourBaseAbstractServerControllerConnector.serverUrl + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Token " + server.tokenOf(userId));
		if (form != null) {
			// setDoOutput must come before getOutputStream; no content type is set, so the body is
			// just the UTF-8 bytes of form.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// Codes of 400 and above are read from the error stream because getInputStream throws for
		// them; the body is returned either way, so callers check the body and not the status.
		try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Runs the main looper until the condition holds, while the app's requests run on their threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 s of wall-clock time; a condition already true returns at once
		// without running the looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Each pass runs 50 ms of main-looper time, delivering what request threads posted
			// back, then sleeps 10 ms of real time so those threads can work.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** The stand-in server's store: while a test holds its lock, the server answers no request (requests are logged first). */
	protected Object serverStore() throws Exception {
		// store is private to StubServer; it is fetched by reflection so a test can synchronize on
		// it, as ExploreTipsTest does to hold an answer back.
		Field store = stubserver.StubServer.class.getDeclaredField("store");
		store.setAccessible(true);
		return store.get(server);
	}

	/** Waits until the condition holds while the app's requests run on their threads, without running the main looper. */
	protected void waitOffLooper(Callable<Boolean> condition) throws Exception {
		// It makes at most 1000 checks 10 ms apart, about 10 s. It is for places where the looper
		// must not run, such as while holding the server store's lock or waiting on a background
		// thread's write.
		for (int i = 0; !condition.call(); i++) {
			if (i >= 1000)
				throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}

	/**
	 * Nulls a static field; a missing class or field becomes an AssertionError carrying the cause,
	 * while access errors propagate as declared.
	 */
	protected static void resetStatic(String className, String field) throws Exception {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ClassNotFoundException | NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}
}
