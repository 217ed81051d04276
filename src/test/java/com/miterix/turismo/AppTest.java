package com.miterix.turismo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.miterix.turismo.activities.CategoriesAndBranchesListActivity;
import com.miterix.turismo.backend.BackendServer;
import com.miterix.turismo.services.LocationServices;
import com.miterix.turismo.services.Service;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The tests' one helper: starts the backend stand-in once per run and points the app at it,
 * starts activities as Android does, and waits on the main looper for the replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final ProxySelector NETWORK = ProxySelector.getDefault();

    @Before
    public void startBackend() throws Exception {
        if (System.getProperty("turismo.host") == null) {
            System.setProperty("turismo.host", BackendServer.start(BackendServer.DATA).url());
        }
        // LocationServices is one per process: each test's process starts without it.
        Field instance = LocationServices.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the replies that the requests still have on their way land, then lets requests through again. */
    @After
    public void drainReplies() throws Exception {
        Field field = Service.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        idleUntil(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        ProxySelector.setDefault(NETWORK);
    }

    /** Makes the requests whose address holds the given text fail to connect, as on a network error. */
    protected static void dropRequests(String part) throws IOException {
        SocketAddress closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalSocketAddress();
        }
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, closed);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(uri.toString().contains(part) ? nowhere : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException error) {
            }
        });
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    protected static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return started(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that the intent names, with that intent. */
    private static ActivityController<? extends Activity> started(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Starts the list screen with the extras that the home screen's buttons send. */
    protected static CategoriesAndBranchesListActivity openList(int id, String name, int subcategories) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesAndBranchesListActivity.class)
                .putExtra("CATEGORY_ID", id).putExtra("CATEGORY_NAME", name).putExtra("SUBCATEGORIES_COUNT", subcategories);
        return start(CategoriesAndBranchesListActivity.class, intent);
    }

    /** Starts the activity that the given one asked for last. */
    protected static Activity next(Activity from) throws Exception {
        return started(shadowOf(from).getNextStartedActivity()).get();
    }

    /** Takes the active network away and gives it, so that goOnline can bring it back. */
    protected static NetworkInfo goOffline() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return network;
    }

    protected static void goOnline(NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Waits for the pager's first page and gives the picture it shows. */
    protected static Bitmap firstPicture(ViewPager pager) throws InterruptedException {
        idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        ImageView image = pager.getChildAt(0).findViewById(R.id.event_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Runs the main looper until the condition holds, for ten seconds at the most. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            Thread.sleep(10);
        }
    }
}
