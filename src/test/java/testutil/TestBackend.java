package testutil;

import android.content.Context;

import app.config.EndpointPrefs;
import backend.BackendStub;

/** Starts the backend stand-in on a free loopback port and points the app's endpoint setting at it. */
public final class TestBackend {
    private TestBackend() {
    }

    public static BackendStub start(Context context) throws Exception {
        BackendStub stub = BackendStub.start(0);
        // commit writes synchronously, so the preference is stored before EndpointPrefs.init runs
        // on the next line.
        context.getSharedPreferences("shenma", Context.MODE_PRIVATE).edit()
                .putString("default_endpoints", stub.baseUrl()).commit();
        EndpointPrefs.init(context);
        // This is assigned after init, so the stub's URL replaces whatever init set.
        EndpointPrefs.currentEndpoint = stub.baseUrl();
        return stub;
    }

    /**
     * FileProvider keeps the roots it found first in a static cache; each Robolectric test has its
     * own data folder, so a test that installs an APK forgets the previous test's roots.
     */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
