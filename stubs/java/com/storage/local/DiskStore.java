// Stand-in for the host's disk cache (com.storage.local.DiskStore, shaped like DiskLruCache):
// each key holds valueCount streams in files under the directory; an edit becomes visible on
// commit; the least recently used entries are dropped beyond maxSize bytes.
package com.storage.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DiskStore {
    private final File directory;
    private final int valueCount;
    private final long maxSize;

    private DiskStore(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskStore open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        File versioned = new File(directory, "v" + appVersion);
        if (!versioned.isDirectory() && !versioned.mkdirs()) {
            throw new IOException("can't create " + versioned);
        }
        return new DiskStore(versioned, valueCount, maxSize);
    }

    private File file(String key, int index, boolean temp) {
        return new File(directory, key + "." + index + (temp ? ".tmp" : ""));
    }

    public synchronized Snapshot get(String key) throws IOException {
        File first = file(key, 0, false);
        if (!first.exists()) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            file(key, i, false).setLastModified(now);
        }
        return new Snapshot(key);
    }

    public synchronized Editor edit(String key) throws IOException {
        return new Editor(key);
    }

    public synchronized boolean delete(String key) throws IOException {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            File f = file(key, i, false);
            if (f.exists()) {
                if (!f.delete()) {
                    throw new IOException("can't delete " + f);
                }
                removed = true;
            }
        }
        return removed;
    }

    public synchronized void flush() throws IOException {
        trimToSize();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        while (size > maxSize) {
            File oldest = null;
            for (File f : files) {
                if (f.exists() && !f.getName().endsWith(".tmp") && (oldest == null || f.lastModified() < oldest.lastModified())) {
                    oldest = f;
                }
            }
            if (oldest == null) {
                return;
            }
            size -= oldest.length();
            oldest.delete();
        }
    }

    public final class Snapshot implements java.io.Closeable {
        private final String key;
        private final java.util.List<InputStream> opened = new java.util.ArrayList<>();

        private Snapshot(String key) {
            this.key = key;
        }

        public InputStream getStream(int index) {
            try {
                InputStream in = new FileInputStream(file(key, index, false));
                opened.add(in);
                return in;
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        /** Closes every stream this snapshot handed out. */
        @Override
        public void close() {
            for (InputStream in : opened) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            opened.clear();
        }
    }

    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newStream(int index) throws IOException {
            return new FileOutputStream(file(key, index, true));
        }

        public void commit() throws IOException {
            synchronized (DiskStore.this) {
                for (int i = 0; i < valueCount; i++) {
                    File temp = file(key, i, true);
                    if (temp.exists() && !temp.renameTo(file(key, i, false))) {
                        throw new IOException("can't commit " + key);
                    }
                }
                trimToSize();
            }
        }

        public void abort() {
            for (int i = 0; i < valueCount; i++) {
                file(key, i, true).delete();
            }
        }
    }
}
