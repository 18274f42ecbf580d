// Stands in for the in-app messaging SDK's io.repro.android.message.image.DiskImageCache, absent from the tree: the
// disk cache of downloaded panel images that ImageFetcher uses (one file per URL under the app's cache folder).
package io.repro.android.message.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

class DiskImageCache {

    static class DiskImageEntry {
        final File file;

        DiskImageEntry(File file) {
            this.file = file;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DiskImageEntry && ((DiskImageEntry) o).file.equals(file);
        }

        @Override
        public int hashCode() {
            return file.hashCode();
        }
    }

    private final File dir;

    private DiskImageCache(File dir) {
        this.dir = dir;
    }

    static DiskImageCache create(Context context, String prefix) {
        File dir = new File(context.getCacheDir(), prefix);
        dir.mkdirs();
        return new DiskImageCache(dir);
    }

    private File fileFor(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return new File(dir, sb.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            return new File(dir, Integer.toHexString(url.hashCode()));
        }
    }

    synchronized Set<DiskImageEntry> entries() {
        Set<DiskImageEntry> set = new HashSet<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                set.add(new DiskImageEntry(f));
            }
        }
        return set;
    }

    synchronized DiskImageEntry find(String url) {
        File f = fileFor(url);
        return f.exists() ? new DiskImageEntry(f) : null;
    }

    synchronized void delete(DiskImageEntry entry) {
        entry.file.delete();
    }

    synchronized Bitmap getBitmap(String url) {
        File f = fileFor(url);
        return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    /** Point(0, 0) when the URL has no readable image on disk. */
    synchronized Point getBounds(String url) {
        File f = fileFor(url);
        if (!f.exists()) {
            return new Point(0, 0);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), opts);
        return new Point(Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0));
    }

    synchronized void save(String url, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
            out.write(bytes);
        } catch (IOException e) {
            fileFor(url).delete();
        }
    }
}
