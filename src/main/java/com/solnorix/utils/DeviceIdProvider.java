/*
 * Supplies a stable per-device identifier, caching it in memory and persisting it to preferences,
 * to system settings below API 23, and to two hidden files on external storage. getDeviceId checks
 * memory, then preferences, then settings, then the root .framework file, then
 * .SystemConf/.framework, and generates a lowercase random UUID only when no source gives a valid
 * entry. Stored entries are the 36-character UUID plus "v1", and files hold them encoded by
 * TicketIdHelper. A thread started on class load polls storage every second until it can read and
 * write there, then adopts an ID recovered from the files or writes the in-use ID to them, and
 * stops.
 */
package com.solnorix.utils;

import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.solnorix.utils.io.IoUtils;
import com.solnorix.utils.io.PreferenceHelper;
import com.solnorix.utils.io.thirdparty.FileUtil;
import com.solnorix.utils.text.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 设备ID的读取、生成，以及与SD卡之间的同步。
 */
public final class DeviceIdProvider {
    /**
     * A valid entry is a 36-character UUID string plus the two-character "v1" suffix, so 36 + 2 =
     * 38, and isValidId rejects any other length.
     */
    private static final int ID_LENGTH = 38;

    static {
        // Started once, when the class is first initialized, whether or not getDeviceId is ever
        // called.
        new Thread(new SdCardSyncTask()).start();
    }

    private static class SdCardSyncTask implements Runnable {
        @Override
        public void run() {
            // Loops until one sync succeeds, sleeping a second before each attempt, so while
            // storage is unreachable it keeps polling.
            for (; ; ) {
                SystemClock.sleep(1000);

                // The snapshot is taken before the storage probe, so compareAndSet below replaces
                // the cache only if no other thread changed it in the meantime.
                String usingId = cachedId.get();

                if (canAccessSdCard()) {
                    Logger.logWarning("FGP", "enable read & write sd card --> ");
                    String recoveryId = recoverIdFromSdCard();
                    if (StringUtils.isNotEmpty(recoveryId)) {
                        cachedId.compareAndSet(usingId, recoveryId);
                        Logger.logInfo("FGP", "--> sdcard sync success --> recoveryId:" + recoveryId);
                        break;
                    } else {
                        Logger.logWarning("FGP", "sdcard is empty --> usingId:" + usingId);
                        // The files hold nothing valid, so the cached ID is written out to them;
                        // if nothing is cached yet, the loop tries again on the next pass.
                        if (StringUtils.isNotEmpty(usingId)) {
                            saveId(usingId, true);
                            Logger.logInfo("FGP", "sync cache to sdcard success --> usingId:" + usingId);
                            break;
                        } else {
                            Logger.logInfo("FGP", "sync cache to sdcard fail --> usingId:" + usingId);
                        }
                    }
                }

                // Logged on every pass that does not break, which includes passes where storage
                // was reachable but no ID was available yet.
                Logger.logWarning("FGP", "disable read & write sd card!!");
            }
        }
    }

    /**
     * 防止频繁IO
     */
    private static final AtomicReference<String> cachedId = new AtomicReference<>("");

    /**
     * Shares the class monitor with saveId, so lookups and saves do not interleave; an empty
     * cached string means no ID is known yet.
     */
    public synchronized static String getDeviceId() {
        String deviceId = cachedId.get();
        if (StringUtils.isNotEmpty(deviceId)) {
            return deviceId;
        }

        //内存中找不到从本地读取
        boolean saveToSdCard = false;
        String localId = PreferenceHelper.open(AppContext.getContext()).getString("deviceId", "");
        if (isValidId(localId)) {
            // Stored entries carry the "v1" suffix, so taking the first 36 characters returns the
            // bare UUID.
            deviceId = localId.substring(0, 36);
            cachedId.set(deviceId);
            return deviceId;
        }

        //本地读不到从系统Settings中读取
        if (Build.VERSION.SDK_INT < 23) {
            try {
                String settingsId = android.provider.Settings.System.getString(
                        AppContext.getContext().getContentResolver(),
                        "wl_fingerprint"
                );

                if (isValidId(settingsId)) {
                    deviceId = settingsId.substring(0, 36);
                    cachedId.set(deviceId);
                    return deviceId;
                }
            } catch (Throwable throwable) {
                //ignore
            }
        }

        try {
            //从SD卡隐藏文件.framework、.SystemConf/.framework中读取deviceId
            String sdCardId = null;
            try {
                // A missing root file is tolerated and the older path is tried next, while other
                // IO errors skip straight to generation with saveToSdCard still false.
                sdCardId = readIdFile(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + ".framework");
            } catch (FileNotFoundException ignore) {
                //ignore
            }

            if (isValidId(sdCardId)) {
                deviceId = sdCardId.substring(0, 36);
                cachedId.set(deviceId);
                return deviceId;
            }

            // A missing file here throws to the catch below, so a new ID is then saved only to
            // preferences and settings, not to the files.
            String oldSdCardId = readIdFile(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + ".SystemConf"
                    + File.separator + ".framework");

            if (isValidId(oldSdCardId)) {
                deviceId = oldSdCardId.substring(0, 36);
                cachedId.set(deviceId);
                return deviceId;
            }
            // Reached when both reads returned without exception but neither entry was valid, so
            // the new ID is also written to both files.
            saveToSdCard = true;
        } catch (IOException ignore) {
            //ignore
        }
        deviceId = UUID.randomUUID().toString().toLowerCase(Locale.getDefault());
        cachedId.set(deviceId);
        Logger.logInfo("FGP", "generate new fgp --> " + deviceId);
        // The ID is cached before persisting, so callers get it even if every write fails.
        saveId(deviceId, saveToSdCard);
        return deviceId;
    }

    /**
     * Writes and reads back a "validation" file at the storage root; an IOException counts as no
     * access, while any other Throwable is logged but still returns true.
     */
    private static boolean canAccessSdCard() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "validation");
        try {
            FileUtil.writeStringToFile(file, "success");
            FileUtil.readFileToString(file);
        } catch (IOException e) {
            Logger.logWarning("FGP", "Oh, can't read and write sdcard!! => " + e.getMessage(), new Object[0]);
            return false;
        } catch (Throwable throwable) {
            Logger.logWarning("FGP", "Oh, unknown error when read and write sdcard!! => " + throwable.getMessage(),
                    new Object[0]);
            return true;
        }

        return true;
    }

    /**
     * Appends "v1" so saved values pass isValidId. Preferences are written on every call, settings
     * only below API 23, and the files only when saveToSdcard is true; each file write catches its
     * own IOException, so one failing does not stop the other.
     */
    private static synchronized void saveId(String uuid, boolean saveToSdcard) {
        String id = uuid + "v1";
        //保存到本地
        PreferenceHelper.open(AppContext.getContext()).putString("deviceId", id);
        //保存6.0以下到系统
        if (Build.VERSION.SDK_INT < 23) {
            try {
                android.provider.Settings.System.putString(
                        AppContext.getContext().getContentResolver(),
                        "wl_fingerprint", id
                );
            } catch (Throwable throwable) {
                //ignore
            }

        }
        if (!saveToSdcard) {
            return;
        }
        //保存到SD卡
        try {
            //保存到.SystemConf/.framework
            writeIdFile(
                    id,
                    Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".SystemConf"
                            + File.separator + ".framework"
            );
        } catch (IOException e) {
            Logger.logWarning("FGP", "Oh my god, write sdcard failed!! => " + e.getMessage(), new Object[0]);
        }

        try {
            //保存到.framework
            writeIdFile(
                    id,
                    Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".framework");
        } catch (IOException e) {
            Logger.logWarning("FGP", "Oh my god, write sdcard failed!! => " + e.getMessage(), new Object[0]);
        }
    }

    /**
     * Tries .SystemConf/.framework first, then the root .framework, the reverse of getDeviceId's
     * order. The first valid entry is saved back to every store through saveId and returned
     * without its suffix, and null is returned if neither file is valid.
     */
    private static String recoverIdFromSdCard() {
        // 有2个路径，先获取.SystemConf/.framework，如果无效，再获取.framework
        try {
            String sdCardId = readIdFile(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + ".SystemConf"
                    + File.separator + ".framework");

            if (isValidId(sdCardId)) {
                String recoveryId = sdCardId.substring(0, 36);
                saveId(recoveryId, true);
                Logger.logInfo("FGP", "recovery fgp from sdcard-folder success --> recoveryId:" + recoveryId);
                return recoveryId;
            }
        } catch (IOException e) {
            //ignore
        }
        Logger.logWarning("FGP", "recovery fgp from sdcard-folder fail --> ");
        try {
            //尝试恢复路径为SD卡上根目录
            String sdCardId = readIdFile(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + ".framework");

            if (isValidId(sdCardId)) {
                String recoveryId = sdCardId.substring(0, 36);
                saveId(recoveryId, true);
                Logger.logInfo("FGP", "recovery fgp from sdcard-file success --> recoveryId:" + recoveryId);
                return recoveryId;
            }
        } catch (IOException e) {
            //ignore
        }
        Logger.logWarning("FGP", "recovery fgp from sdcard-file fail --> ");
        return null;
    }

    /**
     * Reads and decodes only the first line. It returns null when the parent directory can't be
     * found or created, or when decoding throws a non-IO error, while IOExceptions, including a
     * missing file, reach the caller.
     */
    private static String readIdFile(String path) throws IOException {
        String id = null;

        if (ensureParentDirectory(path)) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(path), Charset.defaultCharset())
                );
                id = reader.readLine();
                id = TicketIdHelper.decode(id);
            } catch (IOException e) {
                throw e;
            } catch (Throwable throwable) {
                //ignore
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
        return id;
    }

    /**
     * Replaces the whole file with the encoded ID and no line break; IOExceptions are rethrown,
     * and other errors are printed and swallowed.
     */
    private static void writeIdFile(String idSafely, String path) throws IOException {
        if (ensureParentDirectory(path)) {
            File idFile = new File(path);
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(idFile), Charset.defaultCharset())
                );
                String encodedText = TicketIdHelper.encode(idSafely);
                writer.write(encodedText);
            } catch (IOException e) {
                throw e;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                IoUtils.closeQuietly(writer);
            }
        }
    }

    /**
     * For example, a 36-character UUID followed by "v1" passes, while a bare UUID fails on length.
     */
    private static boolean isValidId(String id) {
        return id != null && id.length() == ID_LENGTH && id.endsWith("v1");
    }

    /**
     * True when the parent already is a directory or mkdirs creates it, so even a read can create
     * the .SystemConf folder.
     */
    private static boolean ensureParentDirectory(String path) {
        File idFile = new File(path);
        File file = idFile.getParentFile();
        return file.exists() && file.isDirectory() || file.mkdirs();
    }
}
