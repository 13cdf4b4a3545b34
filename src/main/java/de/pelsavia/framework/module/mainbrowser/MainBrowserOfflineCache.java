/*
 * Caches the site's configured e-paper pages for offline use and finds the cached files again.
 * doOfflineCaching() checks shouldDoCaching(); cache() then runs one OfflineCacheTask per URL on
 * the main thread, each starting the next from its finished() callback. After the last page the
 * time is saved in BIB_OFFLINE_CACHING and done() reports success. The over flag, shared by all
 * callbacks of one instance, stops the chain after an error and makes done() notify only once, so
 * an instance serves one run. The static helpers name the html folder and the files in it, for
 * serving pages while offline.
 */
package de.pelsavia.framework.module.mainbrowser;

import android.app.Activity;
import android.content.Context;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.ereader.render.IRenderCallback;
import de.pelsavia.framework.module.mainbrowser.offlinecache.OfflineCacheTask;
import de.pelsavia.framework.module.mainbrowser.offlinecache.OfflineCacheUrl;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import needle.CancelableTask;
import needle.Needle;

/**
 * The offline cache of the site's e-paper page (config offlineCache, the pages under offlineCache.urls.*):
 * each page and the files it loads are stored in the app's html folder, once per config period
 * (config.expire), and served from there while the device is offline.
 */
public class MainBrowserOfflineCache {

    private final ICallback callback;
    /** Set once the callback was told, so a page's error and its end (which a browser also reports) tell it once. */
    private boolean over = false;

    public MainBrowserOfflineCache() {
        this(null);
    }

    /** @param callback told (with 0 when cached, 1 otherwise) once the caching is over; may be null */
    public MainBrowserOfflineCache(ICallback callback) {
        this.callback = callback;
    }

    /** Due when the cache is on, the device online and the last caching older than the config period. */
    public boolean shouldDoCaching() {
        // Off in the config or no connection: never due, whatever the stored time.
        if (!FcmsProperties.getInstance().getBool("offlineCache") || !GlobalState.getInstance().isOnline()) {
            return false;
        }
        String last = SharedPrefsController.getInstance().readValue(GlobalePrefs.BIB_OFFLINE_CACHING);
        // config.expire is in minutes, for example 60 gives 3,600,000 ms, so a caching older than
        // an hour is due.
        long expire = FcmsProperties.getInstance().getInt("config.expire") * 60 * 1000L;
        // No stored time means the pages were never cached, so caching is due.
        return last == null || System.currentTimeMillis() - Long.parseLong(last) > expire;
    }

    /** Caches the pages one after another in the given (hidden) browser, then tells the callback. */
    public void doOfflineCaching(final Activity activity, final FcmsBrowser browser) {
        if (!shouldDoCaching()) {
            // When caching is not due this counts as not cached: the callback gets 1 and over is
            // set.
            done(1);
            return;
        }
        // Only the epaper and epaperAdvertisement pages, in that order; unset ones are left out by
        // getCacheUrls, and an empty list finishes at once with success.
        cache(activity, browser, getCacheUrls("epaper", "epaperAdvertisement"), 0);
    }

    private void cache(final Activity activity, final FcmsBrowser browser, final List<String> urls, final int index) {
        // The time is written only after every page finished, so a run stopped by an error is due
        // again next time.
        if (index >= urls.size()) {
            SharedPrefsController.getInstance().writeValue(GlobalePrefs.BIB_OFFLINE_CACHING, String.valueOf(System.currentTimeMillis()));
            done(0);
            return;
        }
        // Each task is posted to the main thread, where a web view has to be used.
        Needle.onMainThread().execute(new OfflineCacheTask(activity, browser, urls.get(index), new IRenderCallback() {
            @Override
            public void finished(CancelableTask task) {
                // After an error, over is set, so a finished() that still arrives starts no
                // further page.
                if (!over) {
                    cache(activity, browser, urls, index + 1);
                }
            }

            @Override
            public void error(CancelableTask task) {
                Logger.getLogger(MainBrowserOfflineCache.class).error("Caching abgebrochen: " + urls.get(index));
                // Stops the run: over is set and the callback gets 1.
                done(1);
            }
        }));
    }

    private void done(int resultCode) {
        // over is set even when the callback is null, so the chain still stops.
        if (!over && callback != null) {
            callback.notify(resultCode);
        }
        over = true;
    }

    /** The cached index file of the page, null when it isn't cached. */
    public static String getIndexFilePath(Context context, String url) {
        // Uses the same name OfflineCacheUrl gives when storing, for example the path "/epaper"
        // becomes index_epaper.html in the html folder.
        File file = new File(getHtmlDirPath(context) + new OfflineCacheUrl().getIndexFile(url));
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** The flat file name a page's resource is stored under. */
    public static String encodePath(String url) {
        // The scheme is stripped, the rest is URL-encoded and each % becomes _, so "a/b" turns
        // into "a_2Fb".
        return URLEncoder.encode(url.replaceFirst("^[a-zA-Z]+://", ""), StandardCharsets.UTF_8).replace("%", "_");
    }

    /** The folder of the cached files, ending with "/". */
    public static String getHtmlDirPath(Context context) {
        File dir = new File(context.getFilesDir(), "html");
        // Creates the folder if needed before any caller reads or writes in it; an existing folder
        // is left as it is.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** The config's offline pages offlineCache.urls.&lt;name&gt; that are set, in the given order. */
    public static List<String> getCacheUrls(String... names) {
        List<String> urls = new ArrayList<>();
        for (String name : names) {
            String url = FcmsProperties.getInstance().getString("offlineCache.urls." + name);
            // Empty values and the string "null" count as unset and are skipped.
            if (url != null && !url.isEmpty() && !"null".equals(url)) {
                urls.add(url);
            }
        }
        return urls;
    }
}
