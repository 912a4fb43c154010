/*
 * Stores strings, bitmaps and serialized objects as one-stream entries in a DiskStore opened by
 * the constructor, and reads them back as bytes, strings or objects. Writes go through an editor
 * that is committed and then flushed, or aborted if writing throws. Reads take a snapshot, read
 * stream 0 and close the snapshot in a finally block. Every public method catches its errors and
 * returns null or nothing, so a store that failed to open or a failed read looks the same to the
 * caller as an absent key.
 */
package com.b.a.cache;

import android.graphics.Bitmap;

import com.storage.local.DiskStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class DiskCache {

    private int maxSize;
    private int appVersion;
    private String path;
    private DiskStore store;

    public DiskCache(int maxSize, String path, int appVersion) {
        super();
        this.maxSize = maxSize;
        this.path = path;
        this.appVersion = appVersion;
        try {
            // The value count of 1 gives each key exactly one stream, which is why every read and
            // write uses index 0. If opening throws, store stays null; getBytes and remove check
            // for that and return early.
            store = DiskStore.open(new File(path), appVersion, 1, maxSize);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {

        byte[] bs = getBytes(key);
        // new String uses the platform default charset, the same one put uses through
        // String.getBytes(), so a string round-trips on the same device.
        if (bs != null) return new String(bs);
        return null;
    }

    public byte[] getBytes(String key) {

        try {
            if (store == null) return null;
            DiskStore.Snapshot ss = store.get(key);
            if (ss == null) return null;
            try {
                if (ss.getStream(0) == null) return null;
                return readStream(ss.getStream(0));
            } finally {
                // Closing in finally releases the snapshot on every path, including the early null
                // return and a failed read.
                ss.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object getObject(String key) {

        try {
            DiskStore.Snapshot ss = store.get(key);
            if (ss == null)
                return null;
            try {
                if (ss.getStream(0) == null)
                    return null;
                // Only values written by the serialization branch of put can be read here; raw
                // string or PNG bytes fail the stream header check, and the exception is caught so
                // the result is null.
                ObjectInputStream ois = new ObjectInputStream(ss.getStream(0));
                return ois.readObject();
            } finally {
                ss.close();
            }
        } catch (Exception e) {

        }
        return null;
    }

    public void put(String name, Object value) {

        DiskStore.Editor edit = null;
        OutputStream os = null;
        // committed lets the catch block tell an open edit from a finished one, so an exception
        // thrown by flush after a successful commit does not abort the entry.
        boolean committed = false;
        try {
            edit = store.edit(name);
            // With a null editor the value is dropped and no error is reported.
            if (edit == null) return;
            os = edit.newStream(0);
            if (os == null) {
                edit.abort();
                return;
            }
            // Bitmaps are stored as PNG bytes, strings as default-charset bytes, and anything else
            // by Java serialization. A value that is not Serializable makes writeObject throw, and
            // the edit is then aborted.
            if (value instanceof Bitmap) {
                // bitmapToBytes recycles the bitmap it is given, so the caller's bitmap cannot be
                // drawn after it is put.
                os.write(bitmapToBytes((Bitmap) value));
                os.close();
            } else if (value instanceof String) {
                os.write(((String) value).getBytes());
                os.close();
            } else {
                ObjectOutputStream oos = new ObjectOutputStream(os);
                oos.writeObject(value);
                os.close();
                oos.close();
            }

            edit.commit();
            committed = true;
            store.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // The stream is closed before abort, and errors from either step are ignored so the
            // original exception stays the only one logged.
            if (edit != null && !committed) {
                try {
                    if (os != null) os.close();
                } catch (IOException ignored) {
                }
                try {
                    edit.abort();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void remove(String key) {

        try {
            if (store == null) return;
            store.delete(key);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes it. If an
     * IOException occurs, the bytes copied before the failure are still returned.
     */
    private byte[] readStream(InputStream input) {
        int len = 0;
        byte[] buf = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while ((len = input.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, len);
            }
            input.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            baos.flush();
            baos.close();
            // The bitmap is recycled only after compress has copied its pixels into baos.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }


}
