// Stand-in for the parts of Android that Robolectric leaves to the caller: it runs the stand-in
// server for the app, creates the started DownloadService and hands it each startService intent,
// and runs the main looper until the app's callbacks have arrived. Used by the tests and the start.
package host;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briratec.glx.download.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    private static ServiceController<DownloadService> service;
    private static Application serviceApp;

    private AppHost() {
    }

    /** Starts the stand-in server (once); the app reads its address from glx.server. */
    public static StubServer server() {
        return StubServer.get();
    }

    /**
     * Delivers every intent the app handed to startService to DownloadService, creating it first
     * as Android would. Returns how many were delivered.
     */
    public static int deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        int count = 0;
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; count++) {
            if (service == null || serviceApp != app) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
                serviceApp = app;
            }
            service.withIntent(intent).startCommand(0, count + 1);
        }
        return count;
    }

    /**
     * Runs the main looper (and delivers started services) until the condition holds; fails after
     * the timeout.
     */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
