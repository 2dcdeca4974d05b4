package com.neusoft.umsips.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.icbc.smartpos.transservice.TransServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host part of a run: stands in for the handheld POS around the app, with Robolectric as
 * Android. It registers the trans service stand-in for TransService's bind Intent only, traps
 * System.exit (the screens end their process right after setResult), starts a screen with string
 * extras as a cashier app would, and idles the main looper with its clock in step with real time
 * until the screen hands its result back. For the MisPOS relay screen it also stands in for the
 * MisPOS app's PayActivity (answering OK with the request's own type and data), and the relay's
 * broadcast is the run's result.
 */
public final class PosHost {
	private static final String TRANS_SERVICE_ACTION = "com.icbc.smartpos.transservice.TransService";
	private static final String TRANS_SERVICE_PACKAGE = "com.icbc.smartpos.transservice";
	private static final String RELAY_BROADCAST = "com.neusoft.payment.icbcmispos.finance_back_broadcast";

	/** Thrown by System.exit while a run is on, instead of ending the JVM. */
	public static final class ExitTrapped extends Error {
		ExitTrapped(int status) {
			super("System.exit(" + status + ") trapped by the host", null, false, false);
		}
	}

	private static final class ExitTrap extends SecurityManager {
		volatile boolean exited;

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		/** Only the app's own exit is trapped: a run left open never keeps the JVM from ending. */
		@Override
		public void checkExit(int status) {
			if (StackWalker.getInstance().walk(frames -> frames.map(StackWalker.StackFrame::getClassName)
					.anyMatch(name -> name.startsWith("com.neusoft.") && !name.startsWith("com.neusoft.umsips.host.")))) {
				exited = true;
				throw new ExitTrapped(status);
			}
		}
	}

	public final Activity screen;
	private final ExitTrap trap = new ExitTrap();
	private final SecurityManager before = System.getSecurityManager();
	private Intent broadcast;

	/** The external storage of every run: target/sdcard (logs, neuConfig). */
	public static File sdcard() {
		Path dir = Paths.get("target", "sdcard").toAbsolutePath();
		ShadowEnvironment.setExternalStorageDirectory(dir);
		return dir.toFile();
	}

	public static PosHost start(Class<? extends Activity> screenClass, Map<String, String> extras) {
		return start(screenClass, extras, new TransServiceStandIn());
	}

	/** With transService null nothing answers the bind, as on a POS without the service. */
	public static PosHost start(Class<? extends Activity> screenClass, Map<String, String> extras,
			IBinder transService) {
		sdcard();
		if (transService != null) {
			Intent bind = new Intent(TRANS_SERVICE_ACTION).setPackage(TRANS_SERVICE_PACKAGE);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					bind, new ComponentName(TRANS_SERVICE_PACKAGE, TRANS_SERVICE_ACTION), transService);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass);
		for (Map.Entry<String, String> extra : extras.entrySet()) {
			intent.putExtra(extra.getKey(), extra.getValue());
		}
		return new PosHost(Robolectric.buildActivity(screenClass, intent));
	}

	private PosHost(org.robolectric.android.controller.ActivityController<? extends Activity> controller) {
		System.setSecurityManager(trap);
		screen = controller.get();
		try {
			controller.setup();
		} catch (Throwable t) {
			rethrowUnlessExit(t);
		}
	}

	private static void rethrowUnlessExit(Throwable t) {
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c instanceof ExitTrapped) {
				return;
			}
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		throw (RuntimeException) t;
	}

	/** Runs the main looper's tasks due within d, moving its clock on at once. */
	public PosHost advance(Duration d) {
		try {
			shadowOf(Looper.getMainLooper()).idleFor(d);
		} catch (Throwable t) {
			rethrowUnlessExit(t);
		}
		return this;
	}

	/** Taps a view on the main thread, as the cashier would. */
	public PosHost click(View view) {
		try {
			view.performClick();
		} catch (Throwable t) {
			rethrowUnlessExit(t);
		}
		return this;
	}

	/** Idles the main looper in step with real time until the condition holds. */
	public PosHost runUntil(BooleanSupplier condition, long maxMillis) {
		long start = System.currentTimeMillis();
		long last = start;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() - start > maxMillis) {
				throw new AssertionError("the screen did not get there within " + maxMillis + " ms");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			long now = System.currentTimeMillis();
			advance(Duration.ofMillis(now - last));
			last = now;
			answerMisPos();
		}
		return this;
	}

	private void answerMisPos() {
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		if (started == null) {
			return;
		}
		Intent answer = new Intent()
				.putExtra("transType", started.intent.getStringExtra("transType"))
				.putExtra("transData", started.intent.getStringExtra("transData"));
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, answer);
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (RELAY_BROADCAST.equals(sent.getAction())) {
				broadcast = sent;
			}
		}
	}

	/** Runs until the screen hands its result back (for the relay screen, its broadcast). */
	public Intent result() {
		try {
			runUntil(() -> trap.exited || broadcast != null || screen.isFinishing(), 200_000);
			// finish() comes just before System.exit: let a worker thread get there
			long until = System.currentTimeMillis() + 500;
			while (!trap.exited && broadcast == null && System.currentTimeMillis() < until) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		} finally {
			System.setSecurityManager(before);
		}
		return broadcast != null ? broadcast : shadowOf(screen).getResultIntent();
	}
}
