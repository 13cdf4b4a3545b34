/*
 * Turns a page URL into a flat file name built from its path alone, so host, query and fragment do
 * not change it.
 */
package de.pelsavia.framework.module.mainbrowser.offlinecache;

import android.net.Uri;

/**
 * The name of the file a cached page is stored under: the same for the page's path and its full URL.
 */
public class OfflineCacheUrl {

    public String getIndexFile(String url) {
        String path = Uri.parse(url).getPath();
        // Every character that is not a letter or digit becomes _, for example path
        // "/epaper/today" gives index_epaper_today.html; no path gives index.html.
        return "index" + (path == null ? "" : path).replaceAll("[^A-Za-z0-9]", "_") + ".html";
    }
}
