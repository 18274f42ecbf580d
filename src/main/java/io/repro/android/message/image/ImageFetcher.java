/*
 * Loads panel images through two caches: an in-memory LRU of decoded bitmaps and a disk store of
 * raw bytes. Misses are downloaded on a prioritised task queue. One process-wide instance is
 * created lazily from a Context. loadForDisplay and prefetch both go through fetchPanelImage,
 * which checks the caches under the instance lock and submits an ImageFetchTask that tries the
 * panel's URLs in turn. It then waits and records the outcome in the panel's load status and the
 * caches. Display loads wait only up to the shared timeout and keep the decoded bitmap in memory;
 * prefetches wait without limit and store bytes on disk only after checking the image size.
 */
package io.repro.android.message.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.LruCache;
import android.util.Pair;

import io.repro.android.ErrorReporter;
import io.repro.android.Log2;
import io.repro.android.Stats;
import io.repro.android.http.client.HttpClient;
import io.repro.android.http.client.HttpResponse;
import io.repro.android.http.result.HttpResult;
import io.repro.android.message.model.Message2;
import io.repro.android.message.model.Panel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ImageFetcher {

    /**
     * Lazily built singleton; getInstance is synchronized on the class, so two callers can't both
     * create it.
     */
    private static ImageFetcher instance = null;

    public synchronized static ImageFetcher getInstance(Context actx) {
        // A null context yields null on every call, even after the instance exists, so callers
        // must check the result.
        if (actx == null) {
            return null;
        }
        if (instance == null) {
            // The context from the first non-null call builds both caches; contexts passed later
            // don't affect them.
            instance = new ImageFetcher(actx, "Repro.Images.DecideChecker");
        }
        return instance;
    }

    private ImageFetcher(Context actx, String diskCachePrefs) {
        diskCache = DiskImageCache.create(actx, diskCachePrefs);
        memoryCache = new BitmapCache(actx, DEFAULT_BITMAP_CACHE_SIZE);
    }

    /**
     * Read by display waits in fetchPanelImage and by each HTTP request in ImageFetchTask; guarded
     * by the class lock.
     */
    private static long timeoutMillis = 3000;

    synchronized static long getTimeoutMillis() {
        return timeoutMillis;
    }

    public synchronized static void setTimeoutMillis(long amillis) {
        // Values outside the open range 0 to 60000 reset to 3000 instead of keeping the old
        // setting: 0 and 60000 both give 3000, while 59999 is kept.
        if (0 < amillis && amillis < 60000) {
            timeoutMillis = amillis;
        } else {
            timeoutMillis = 3000;
        }
    }

    /// find cached bitmap


    public Pair<String, Bitmap> findCachedBitmap(Panel panel) {
        // URLs are tried in panel order, with memory checked before disk for each, and a disk hit
        // is copied into memory. The first URL with any cached copy wins, even if a later URL sits
        // in memory.
        if (!panel.hasImages()) {
            return null;
        }
        for (String url: panel.getImageUrls()) {
            Bitmap b = (Bitmap) memoryCache.get(url);
            if (b != null) {
                return new Pair<>(url, b);
            }
            b = diskCache.getBitmap(url);
            if (b != null) {
                memoryCache.put(url, b);
                return new Pair<>(url, b);
            }
        }
        Log2.debug("Bitmap on disk can't be opened or was corrupt");
        return null;
    }

    public void pruneDiskCache(List<Message2> msgs) {
        // Locks the disk cache object for the whole collect-then-delete pass. Entries referenced
        // by any panel URL of the given messages are removed from the set, and every entry left is
        // deleted, so an empty list deletes every entry listed.
        synchronized (diskCache) {
            Set<DiskImageCache.DiskImageEntry> entries = diskCache.entries();
            for (Message2 m: msgs) {
                for (Panel p: m.getPanels()) {
                    for (String url: p.getImageUrls()) {
                        DiskImageCache.DiskImageEntry e = diskCache.find(url);
                        if (e != null) {
                            entries.remove(e);
                        }
                    }
                }
            }
            for (DiskImageCache.DiskImageEntry f : entries) {
                diskCache.delete(f);
            }
        }
        // The count is read after the lock is released.
        Stats.setDiskCacheCount( diskCache.entries().size() );
    }

    /// find cached bounds

    private static Point decodeBounds(byte[] bytes) {
        // With inJustDecodeBounds set, only width and height are read, with no pixel memory; a
        // zero dimension gives null.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        String failedMsg;
        try {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        }
        catch (OutOfMemoryError e) {
            failedMsg = "Downloaded data could not be interpreted as a bitmap due to out of memory error";
            Log2.warn(failedMsg);
            return null;
        }

        if (opts.outWidth != 0 && opts.outHeight != 0) {
            return new Point(opts.outWidth, opts.outHeight);
        } else {
            failedMsg = "Downloaded data could not be interpreted as a bitmap";
            Log2.warn(failedMsg);
            return null;
        }
    }

    public Pair<String, Point> findCachedBounds(Panel panel) {
        if (!panel.hasImages()) {
            return null;
        }
        for (String url: panel.getImageUrls()) {
            // A memory hit reports the bitmap's own size; otherwise the disk cache's bounds are
            // used, and a zero width or height counts as a miss.
            Bitmap b = (Bitmap) memoryCache.get(url);
            if (b != null) {
                return new Pair<>(url, new Point(b.getWidth(), b.getHeight()));
            }
            Point p = diskCache.getBounds(url);
            if (p.x != 0 && p.y != 0) {
                return new Pair<>(url, p);
            }
        }
        Log2.debug("Bitmap on disk can't be opened or was corrupt");
        return null;
    }

    /// fetch panel image

    enum FetchStatus {
        FailedBeforeDownload,
        Cached,
        DownloadSuccess,
        DownloadFailure
    }

    /**
     * Maps each status to the Stats outcome of the same name for recordLoad.
     */
    private static Stats.LoadResult toResult(FetchStatus s) {
        switch (s) {
            case FailedBeforeDownload:
                return Stats.LoadResult.FailedBeforeDownload;
            case Cached:
                return Stats.LoadResult.Cached;
            case DownloadSuccess:
                return Stats.LoadResult.DownloadSuccess;
            case DownloadFailure:
                return Stats.LoadResult.DownloadFailure;
            default:
                /// should not reach here
                ErrorReporter.report("should not reach here");
                return null;
        }
    }

    /**
     * The first block runs under the instance lock. It rejects an empty URL or a panel already
     * marked failed, and returns Cached if any URL is in memory or on disk.
     */
    private FetchStatus fetchPanelImage(Panel panel, TaskQueue.Priority priority) {
        synchronized (this) {
            if (panel.getImageUrl() == null || panel.getImageUrl().length() == 0) {
                Log2.debug("fetchPanelImage: no valid image url");
                return FetchStatus.FailedBeforeDownload;
            }
            if (panel.getImageStatus() == Panel.LoadStatus.LOADED_FAILED) {
                Log2.debug("fetchPanelImage: panel image status is already LOADED_FAILED");
                return FetchStatus.FailedBeforeDownload;
            }

            Pair<String, Bitmap> cached = findCachedBitmap(panel);
            if (cached != null) {
                // For display loads the bitmap is put into memory again, which makes it the most
                // recently used entry.
                if (priority == TaskQueue.Priority.HIGHEST) {
                    memoryCache.put(cached.first, cached.second);
                }
                panel.setImageStatus(Panel.LoadStatus.LOADED_OK);
                return FetchStatus.Cached;
            }

            // Nothing is cached for a panel marked LOADED_OK, so the mark is cleared before
            // downloading; otherwise the check after the wait would report DownloadSuccess with no
            // image.
            if (panel.getImageStatus() == Panel.LoadStatus.LOADED_OK) {
                ErrorReporter.report("fetchPanelImage: panel image status is OK but panel images do not exist. reset status to NOT_LOADED");
                panel.setImageStatus(Panel.LoadStatus.NOT_LOADED);
            }
        }

        // The task is submitted and awaited outside the lock, so other fetches and cache lookups
        // can proceed meanwhile.
        ImageFetchTask t = new ImageFetchTask(panel.getImageUrls());
        Future f = fetchTasks.submit(t, priority);
        FetchedImage fetched = null;
        try {
            // Display loads give up after getTimeoutMillis; prefetches block until the task ends.
            // A timeout or any other exception leaves fetched null.
            fetched = (FetchedImage) ((priority == TaskQueue.Priority.HIGHEST) ?
                    f.get(getTimeoutMillis(), TimeUnit.MILLISECONDS) : f.get());
        } catch (TimeoutException e) {
            Log2.debug("fetchPanelImage: timeout: ", e);
        } catch (Exception e) {
            Log2.debug("fetchPanelImage: exception: ", e);
        }

        synchronized (this) {
            // Another caller may have settled this panel while this one waited; that result is
            // reported as it stands, without decoding again.
            Panel.LoadStatus afterStatus = panel.getImageStatus();
            if (afterStatus == Panel.LoadStatus.LOADED_OK) {
                return FetchStatus.DownloadSuccess;
            } else if (afterStatus == Panel.LoadStatus.LOADED_FAILED) {
                return FetchStatus.DownloadFailure;
            }

            if (fetched != null) {
                if (priority == TaskQueue.Priority.HIGHEST) {
                    // Display loads decode the full bitmap and mark the panel failed if it can't
                    // be decoded. On success they store the bytes on disk and the bitmap in
                    // memory, both keyed by the URL that succeeded.
                    Bitmap bitmap = decodeBitmap(fetched.bytes);
                    if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {

                        Log2.debug("fetchPanelImage: failed " + t);
                        panel.setImageStatus(Panel.LoadStatus.LOADED_FAILED);
                        return FetchStatus.DownloadFailure;
                    }
                    Log2.debug("fetchPanelImage: saveBitmap " + t);
                    diskCache.save(fetched.url, fetched.bytes);
                    memoryCache.put(fetched.url, bitmap);
                    panel.setImageStatus(Panel.LoadStatus.LOADED_OK);
                    return FetchStatus.DownloadSuccess;
                } else {
                    // Prefetches check only the image size, which avoids pixel memory, and store
                    // bytes on disk only. On failure they leave the panel status unchanged, so a
                    // later display load can still try.
                    Point bounds = decodeBounds(fetched.bytes);
                    if (bounds == null || bounds.x == 0 || bounds.y == 0) {
                        Log2.debug("fetchPanelImage: failed " + t);
                        return FetchStatus.DownloadFailure;
                    }
                    Log2.debug("fetchPanelImage: saveBitmap " + t);
                    diskCache.save(fetched.url, fetched.bytes);
                    panel.setImageStatus(Panel.LoadStatus.LOADED_OK);
                    return FetchStatus.DownloadSuccess;
                }

            } else {
                Log2.debug("fetchPanelImage: failed " + t);
                // Only display loads mark the panel failed, which then stops later fetches at the
                // LOADED_FAILED check; a failed prefetch leaves the panel retryable.
                if (priority == TaskQueue.Priority.HIGHEST) {
                    panel.setImageStatus(Panel.LoadStatus.LOADED_FAILED);
                }
                return FetchStatus.DownloadFailure;
            }
        }
    }

    /// for displaying

    public void loadForDisplay(Panel panel) {
        // The measured time includes any wait for the download.
        long a = SystemClock.uptimeMillis();
        FetchStatus status = fetchPanelImage(panel, TaskQueue.Priority.HIGHEST);
        long b = SystemClock.uptimeMillis();
        Stats.recordDisplayTime(b - a);
        Stats.recordLoad( toResult(status) );
    }

    /// for prefetching
    
    public void prefetch(Panel panel) {
        // Unlike loadForDisplay, the outcome and time are not recorded in Stats.
        fetchPanelImage(panel, TaskQueue.Priority.LOWEST);
    }


    private static Bitmap decodeBitmap(byte[] bytes) {
        String failedMsg;
        try {
            // A null result means the data isn't a decodable image; an OutOfMemoryError on a large
            // image is caught and also gives null.
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
            if (bmp == null) {
                failedMsg = "Downloaded data could not be interpreted as a bitmap";
                Log2.warn(failedMsg);
                return null;
            } else {
                return bmp;
            }
        } catch (OutOfMemoryError e) {
            failedMsg = "Downloaded data could not be interpreted as a bitmap due to out of memory error";
            Log2.warn(failedMsg);
            return null;
        }
    }

    private final BitmapCache memoryCache;
    private final DiskImageCache diskCache;

    /**
     * Pairs the bytes with the URL that produced them, so the caches are keyed by the URL that
     * succeeded and not by the panel's first URL.
     */
    private class FetchedImage {

        FetchedImage(String url, byte[] data) {
            this.url = url;
            this.bytes = data;
        }

        String url;
        byte[] bytes;
    }

    /**
     * Downloads from the URLs in order and returns the first 2xx response with a body. cancel may
     * run on another thread, so the shared client is checked and swapped under lock.
     */
    private class ImageFetchTask implements TaskQueue.Task {

        ImageFetchTask(String[] urls) {
            this.urls.addAll( Arrays.asList(urls) );
            this.requestClient = new HttpClient();
        }

        private final List<String> urls = new ArrayList<>();

        private final Object lock = new Object();
        private HttpClient requestClient;

        private HttpResponse buildRequest(String url) {
            return new HttpResponse.Builder(HttpResponse.Method.GET, url).build();
        }

        public FetchedImage execute() {
            synchronized (lock) {
                // A cancel that arrived before execution is acted on once, and the client is
                // replaced so a later execute of this task can run.
                if (requestClient.isCancelled()) {
                    Log2.debug("ImageFetchTask#execute: cancelled before loop");
                    requestClient = new HttpClient();
                    return null;
                }
            }

            int trying = 0;
            for (String url: urls) {
                ++trying;
                long a = SystemClock.uptimeMillis();
                HttpResult httpRes;
                boolean isTimeout = false;
                try {
                    /// shared requestClient is used while loop
                    Log2.debug("ImageFetchTask#execute: mRequest = " + requestClient);
                    // The request runs outside the lock, so cancel can reach the client while the
                    // request blocks.
                    httpRes = requestClient.execute(buildRequest(url), getTimeoutMillis());
                }
                catch (HttpClient.RequestException e) {
                    Log2.debug("ImageFetchTask#execute: exception, url = " + url, e);
                    httpRes = null;
                    isTimeout = true;
                }
                catch (IOException | IllegalStateException e) {
                    Log2.debug("ImageFetchTask#execute: exception, url = " + url, e);
                    httpRes = null;
                }

                byte[] bytes;
                synchronized (lock) {
                    // Checked after each request, so a cancel during it stops the loop and skips
                    // the remaining URLs.
                    if (requestClient.isCancelled()) {
                        Log2.debug("ImageFetchTask#execute: cancelled, url = " + url);
                        requestClient = new HttpClient();
                        Stats.recordFetch(Stats.FetchOutcome.Cancelled);
                        return null;
                    }
                    if (httpRes == null) {
                        Log2.debug("ImageFetchTask#execute: cannot get response, url = " + url);
                        // After any failure the client is replaced before the next URL is tried.
                        requestClient = new HttpClient();
                        Stats.recordFetch(isTimeout ? Stats.FetchOutcome.Timeout : Stats.FetchOutcome.Failed);
                        continue;
                    }
                    int status = httpRes.getStatusCode();
                    // Only 2xx proceeds; e.g. a 404 on the first URL moves on to the second.
                    if (!(200 <= status && status < 300)) {
                        requestClient = new HttpClient();

                        Log2.debug("ImageFetchTask#execute: get error status, url = " + url + ", status = " + status);
                        Stats.recordFetch(Stats.FetchOutcome.Failed);
                        continue;
                    }
                    bytes = httpRes.getBytes();
                    if (bytes == null) {
                        Log2.debug("ImageFetchTask#execute: zero bytes, url = " + url);
                        requestClient = new HttpClient();
                        Stats.recordFetch(Stats.FetchOutcome.Failed);
                        continue;
                    }
                }
                Log2.debug("ImageFetchTask#execute: success, url = " + url + " bytes = " + bytes.length);
                long b = SystemClock.uptimeMillis();
                Stats.recordDownloadTime(b - a);
                // trying counts URLs attempted, so a success on the second or a later URL is
                // recorded as a retry.
                if (trying > 1) {
                    Stats.recordRetry();
                }
                Stats.recordFetch(Stats.FetchOutcome.OK);
                return new FetchedImage(url, httpRes.getBytes());
            }
            // Reached when every URL failed or the list was empty; fetchPanelImage treats null as
            // a download failure.
            return null;
        }

        @Override
        public boolean isSameAs(TaskQueue.Task other) {
            // Tasks match when their URL lists are equal in the same order, consistent with
            // hashCode.
            if (other instanceof ImageFetchTask) {
                ImageFetchTask o = (ImageFetchTask) other;
                return urls.equals(o.urls);
            }
            return false;
        }

        /**
         * Takes the same lock as execute's checks and cancels the client current at that moment;
         * execute notices at its next check.
         */
        @Override
        public void cancel() {
            synchronized (lock) {
                if (requestClient != null) {
                    requestClient.cancel();
                }
            }
        }

        @Override
        public Object call() {
            return this.execute();
        }

        @Override
        public int hashCode() {
            return urls.hashCode();
        }

        @Override
        public String toString() {
            return urls.toString();
        }
    }

    private final TaskQueue<FetchedImage> fetchTasks = new TaskQueue<>();

    /**
     * An LRU whose unit is bytes: sizeOf returns each bitmap's byte count, so maxSize is a byte
     * budget. For example, a 1000×1000 bitmap at 4 bytes per pixel counts 4,000,000, so nine fit
     * in 36,000,000. The constructor only logs the budget next to the app's memory class in bytes.
     */
    private static class BitmapCache extends LruCache {

        BitmapCache(Context actx, int maxSize) {
            super(maxSize);
            Object manager = actx.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                Log2.debug("BitmapCache: max cache size = " + maxSize + ", max heap size = " + ((ActivityManager)manager).getMemoryClass() * 1024*1024);
            }
        }

        protected int sizeOfBitmap(String url, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        protected int sizeOf(Object key, Object value) {
            return sizeOfBitmap((String) key, (Bitmap) value);
        }
    }

    /**
     * Decimal megabytes: 36,000,000 bytes.
     */
    private static final int DEFAULT_BITMAP_CACHE_SIZE = 36 * 1000_000; // 36MByte

}
