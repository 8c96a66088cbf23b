/*
 * Robolectric tests of the common library's building blocks: the two-level and file caches, the
 * async task and its loading dialog, the loader's state views, the nested loading counter,
 * connection and APN detection, SD card status, MS-style JSON dates and query parameters. The
 * tests are independent. The cache tests share the app cache directory mDir, with the names "c"
 * and "f" kept apart.
 */
package com.up91.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.up91.common.android.connect.APNType;
import com.up91.common.android.connect.ConnectionType;
import com.up91.common.android.connect.NetUtil;
import com.up91.common.android.connect.Params;
import com.up91.common.android.json.MSStyleDateSeserializer;
import com.up91.common.android.sdcard.SdCardStatus;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import java.util.Date;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nd.up91.Wait;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.Loading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.cache.CacheBuilder;
import com.up91.common.android.cache.FileCache;
import com.up91.common.android.cache.ICache;
import com.up91.common.android.content.SimpleLoader;
import com.up91.common.android.exception.NetworkException;
import com.up91.common.android.exception.NullDataException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Ends with the separator, which is the form the caches are given as their disk path.
     */
    private final String mDir = RuntimeEnvironment.getApplication().getCacheDir().getPath() + File.separator;

    /**
     * Each call builds a new instance over the same disk directory, with a memory level of at most
     * two entries, so data survives only through disk.
     */
    private ICache<String, String> l2(String name) {
        return new CacheBuilder<String, String>().setCacheName(name).setDiskPath(mDir).setMemMaxSize(2)
                .setType(CacheBuilder.CacheType.DEFAULT_L2).create();
    }

    @Test
    public void twoLevelCacheReadsDiskAndStoresNoNull() {
        l2("c").put("k", "v");
        ICache<String, String> fresh = l2("c");
        // A new instance finds "v", so the value was read back from disk.
        assertEquals("v", fresh.get("k"));
        new File(mDir, "c").listFiles()[0].delete();
        // The file under "c" is gone, yet "v" still comes back, so the earlier get left it in
        // fresh's memory level.
        assertEquals("v", fresh.get("k"));
        // Putting null returns null and stores nothing, as a new instance then finds no "n".
        assertNull(fresh.put("n", null));
        assertNull(l2("c").get("n"));
        // A new value replaces the one the first level holds.
        fresh.put("k", "w");
        assertEquals("w", fresh.get("k"));
    }

    @Test
    public void fileCachePersistsAndExpires() throws Exception {
        FileCache<Integer, String> cache = new FileCache<Integer, String>(mDir, "f");
        // With Long.MAX_VALUE the entry never expires, so a new instance over "f" reads "one" from
        // disk.
        cache.setExpireTime(Long.MAX_VALUE);
        cache.put(1, "one");
        assertEquals("one", new FileCache<Integer, String>(mDir, "f").get(1));
        FileCache<Integer, String> shortLived = new FileCache<Integer, String>(mDir, "f");
        // An expire time of 1 with a 20 ms sleep makes the same stored entry count as expired for
        // this instance.
        shortLived.setExpireTime(1);
        Thread.sleep(20);
        assertNull(shortLived.get(1));
        cache.put(2, "two");
        // clear() drops entries, so "two" is gone right after being put.
        cache.clear();
        assertNull(cache.get(2));
    }

    /**
     * A bare activity that hands the task one shared Loading, so the test can see the dialog that
     * Loading shows.
     */
    private static class Host extends Activity implements ILoading {
        Loading mLoading = new Loading(this);

        @Override
        public Loading initLoading() {
            return mLoading;
        }

        @Override
        public Loading getLoading() {
            return mLoading;
        }

        @Override
        public Context getLoadingContext() {
            return this;
        }
    }

    @Test
    public void asyncTaskDeliversNullAndErrorsAndClosesLoading() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        // Built with the host and true, the task shows the loading dialog as soon as it executes;
        // onLoad returns null and onUI still runs, receiving null.
        new SimpleAsyncTask<Void, Void, String>(host, true) {
            @Override
            protected String onLoad(Void... params) {
                return null;
            }

            @Override
            protected void onUI(String result) {
                calls.add("ui:" + result);
            }
        }.execute();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Wait.until(() -> calls.size() == 1);
        // The dialog is closed once the result has been delivered.
        assertFalse(dialog.isShowing());
        // The exception's message reaches onHandleError and onUI never runs, as the final call
        // list shows.
        new SimpleAsyncTask<Void, Void, String>(host, true) {
            @Override
            protected String onLoad(Void... params) {
                throw new IllegalStateException("坏了");
            }

            @Override
            protected void onUI(String result) {
                calls.add("ui");
            }

            @Override
            protected void onHandleError(String errorMsg) {
                calls.add("error:" + errorMsg);
            }
        }.execute();
        Wait.until(() -> calls.size() == 2);
        assertEquals("[ui:null, error:坏了]", calls.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loaderShowsLoadingErrorWithRetryAndEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        ListView list = new ListView(activity);
        parent.addView(list);
        activity.setContentView(parent);
        // A one-slot array lets the test swap the exception the loader throws between loads.
        final RuntimeException[] failure = {new NetworkException()};
        SimpleLoader<String> loader = new SimpleLoader<String>(activity, list) {
            @Override
            protected String loadData() {
                throw failure[0];
            }
        };
        loader.startLoading();
        // The state views are found in the list's parent after startLoading, and the loading view
        // shows at once.
        View loading = parent.findViewById(R.id.loader_loading);
        View error = parent.findViewById(R.id.loader_error);
        View empty = parent.findViewById(R.id.loader_empty);
        assertEquals(View.VISIBLE, loading.getVisibility());
        Wait.until(() -> error.getVisibility() == View.VISIBLE);
        // A NetworkException shows the error view and hides the list.
        assertEquals(View.INVISIBLE, list.getVisibility());
        // After retry a NullDataException shows the empty view instead and hides the error view.
        failure[0] = new NullDataException("空的");
        parent.findViewById(R.id.loader_btn_retry).performClick();
        Wait.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, error.getVisibility());
    }
    @Test
    public void nestedLoadingKeepsOneDialogUntilTheLastEnds() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Loading loading = new Loading(a);
        // Two p() calls need two v() calls before the dialog closes.
        loading.p();
        Dialog dialog = ShadowDialog.getLatestDialog();
        loading.p();
        loading.v();
        assertTrue(dialog.isShowing());
        loading.v();
        assertFalse(dialog.isShowing());
        // A v() with nothing pending, followed by a p() and v() pair, leaves the first dialog
        // hidden.
        loading.v();
        loading.p();
        loading.v();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wifiWinsAndAWapApnGivesItsProxy() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The mobile network reports CMWAP as its extra info.
        shadowOf(mobile).setExtraInfo("CMWAP");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Named as a device names them.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // The finally block puts wifi back as the active network and re-reads both settings,
        // because NetUtil keeps them in static state that other tests read.
        try {
            shadowOf(cm).setActiveNetworkInfo(mobile);
            NetUtil.setCurrConnectionType(app);
            NetUtil.setCurrAPNType(app);
            assertEquals(ConnectionType.MOBILE, NetUtil.getCurrConnType());
            assertEquals(APNType.CMWAP, NetUtil.getCurrAPN());
            // For this name, the name lookup yields NONE, while the current APN read from the
            // network still reports CMWAP.
            assertEquals(APNType.NONE, APNType.getTypeByName("CMWAP"));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(wifi);
            NetUtil.setCurrConnectionType(app);
            NetUtil.setCurrAPNType(app);
        }
        assertEquals(ConnectionType.WIFI, NetUtil.getCurrConnType());
        // On wifi, no APN applies.
        assertEquals(APNType.NONE, NetUtil.getCurrAPN());
    }

    @Test
    public void sdCardStatusFollowsTheStorageState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // init reads the mounted state into HAS_SDCARD and builds SDCARD_PATH, which ends with
        // ORGAN_NAME.
        SdCardStatus.init(RuntimeEnvironment.getApplication());
        assertTrue(SdCardStatus.HAS_SDCARD);
        assertTrue(SdCardStatus.SDCARD_PATH.endsWith(File.separator + SdCardStatus.ORGAN_NAME));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // hasSdCard() reads the state again, so it reports the removal that HAS_SDCARD, set at
        // init, does not.
        assertFalse(SdCardStatus.hasSdCard());
    }

    @Test
    public void msStyleDatesBothWaysAndParamsDropEmptyKeysAndNulls() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new MSStyleDateSeserializer()).create();
        // Writing gives milliseconds followed by a +0800 suffix.
        assertEquals("\"/Date(1000+0800)/\"", gson.toJson(new Date(1000)));
        // Reading keeps the milliseconds as written and ignores the offset; a negative value
        // without an offset parses too.
        assertEquals(1371456000000L, gson.fromJson("\"/Date(1371456000000+0800)/\"", Date.class).getTime());
        assertEquals(-5000L, gson.fromJson("\"/Date(-5000)/\"", Date.class).getTime());

        // The empty key and the null value are dropped, and the remaining pairs keep insertion
        // order, a then c.
        Params params = new Params().put("a", 1).put("", 2).put("b", null).put("c", "x");
        assertEquals("a=1&c=x", params.toString());
        assertEquals("/list?a=1&c=x", params.appendToUrl("/list"));
        // appendToUrl adds the question mark even when there are no pairs.
        assertEquals("/list?", new Params().appendToUrl("/list"));
        // Values are form-encoded: a space becomes "+", "&", "=" and "#" are percent-encoded, and
        // a non-ASCII character becomes its percent-encoded UTF-8 bytes.
        assertEquals("/list?q=a+b%26c%3Dd%23&n=%E4%B8%AD", new Params().put("q", "a b&c=d#").put("n", "中").appendToUrl("/list"));
    }
}
