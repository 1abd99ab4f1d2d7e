package com.belratix.base.util;

import android.util.Log;

import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.ImageLoader;
import com.belratix.base.view.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Brings a file named by URL into the image cache directory (ImageUtil.getFileForFullUrl) and
 * tells each delegate that asked for it, on the UI thread. Sources: "asset:" names and
 * file:///android_asset/ paths (the app's assets), "file:" paths, and http(s) on this machine
 * (loopback, e.g. the game-server stand-in). Any other address is never contacted: its file name
 * is looked up in the assets instead. A cached file is reused until deleteCachedFile.
 */
public class DownloadManager {

    public interface DownloadDelegate {
        void downloadComplete(Download download);
    }

    public static class Download {
        /** The local copy; missing when the source could not be read. */
        public File targetFile;
        /** The file's own name: the last part of the URL path. */
        public String filename;
        public String url;
    }

    private static class Request {
        DownloadDelegate delegate;
        StormHashMap info;
    }

    private static DownloadManager instance;
    private final HashMap<String, List<Request>> requests = new HashMap<String, List<Request>>();

    public static synchronized DownloadManager instance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void loadFile(final String url, DownloadDelegate delegate, StormHashMap info) {
        Request request = new Request();
        request.delegate = delegate;
        request.info = info;
        List<Request> list = requests.get(url);
        if (list == null) {
            list = new ArrayList<Request>();
            requests.put(url, list);
        }
        list.add(request);
        ImageLoader.instance().execute(() -> {
            final Download download = fetch(url);
            ImageLoader.instance().post(() -> deliver(download));
        });
    }

    /** Forgets the requests of this delegate whose info equals the given one. */
    public synchronized void removeDelegate(DownloadDelegate delegate, StormHashMap info) {
        for (Iterator<List<Request>> lists = requests.values().iterator(); lists.hasNext(); ) {
            List<Request> list = lists.next();
            for (Iterator<Request> it = list.iterator(); it.hasNext(); ) {
                Request r = it.next();
                if (r.delegate == delegate && Objects.equals(r.info, info)) {
                    it.remove();
                }
            }
            if (list.isEmpty()) {
                lists.remove();
            }
        }
    }

    public void deleteCachedFile(String url) {
        File file = ImageUtil.getFileForFullUrl(url);
        if (file != null && file.exists() && !file.delete()) {
            Log.d("Game", "DownloadManager: can't delete " + file);
        }
    }

    private void deliver(Download download) {
        List<Request> list;
        synchronized (this) {
            list = requests.remove(download.url);
        }
        if (list != null) {
            for (Request r : list) {
                r.delegate.downloadComplete(download);
            }
        }
    }

    private Download fetch(String url) {
        Download download = new Download();
        download.url = url;
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        download.filename = path.substring(path.lastIndexOf('/') + 1);
        download.targetFile = ImageUtil.getFileForFullUrl(url);
        if (download.targetFile == null || download.targetFile.isFile()) {
            return download;
        }
        File partial = new File(download.targetFile.getPath() + ".part");
        try (InputStream in = open(url, path, download.filename); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            Log.d("Game", "DownloadManager: can't load " + url + ": " + e);
            partial.delete();
            return download;
        }
        if (!partial.renameTo(download.targetFile)) {
            partial.delete();
        }
        return download;
    }

    private InputStream open(String url, String path, String filename) throws IOException {
        if (path.startsWith("asset:")) {
            return openAsset(path.substring(6).replaceFirst("^/+", ""), filename);
        }
        if (path.startsWith("file:///android_asset/")) {
            return openAsset(path.substring(22), filename);
        }
        if (path.startsWith("file:")) {
            return URI.create(path).toURL().openStream();
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            URL u = new URL(url);
            if (isLoopback(u.getHost())) {
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    c.disconnect();
                    throw new FileNotFoundException(url + " answered " + c.getResponseCode());
                }
                return c.getInputStream();
            }
            return openAsset(filename, filename);
        }
        return openAsset(path.replaceFirst("^/+", ""), filename);
    }

    private static boolean isLoopback(String host) {
        if (host.equalsIgnoreCase("localhost")) {
            return true;
        }
        if (!host.matches("[0-9.]+|\\[?[0-9a-fA-F:]+\\]?")) {
            return false; // a name: not looked up
        }
        try {
            return InetAddress.getByName(host).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    /** The asset at this path, else the asset with this file name at the top of the assets. */
    private static InputStream openAsset(String assetPath, String filename) throws IOException {
        try {
            return RootAppBase.instance().getAssets().open(assetPath);
        } catch (IOException e) {
            return RootAppBase.instance().getAssets().open(filename);
        }
    }
}
