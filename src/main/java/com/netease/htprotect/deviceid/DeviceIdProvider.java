/*
 * Resolves a device identifier in up to three tiers. On Android N and later it first reads two
 * Settings.Global values. When both are present it returns them at once, while a background
 * DeviceIdTask repeats the lookup through queryDeviceId. Otherwise it checks the vendor package's
 * metadata version and the provider package's signature or system flag, then reads the ID from a
 * content provider or falls back to binding a vendor service. Provider failures yield DEFAULT_ID
 * marked limited, while service failures yield null, which getDeviceId passes through.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Resolves the device identifier from system settings, a content provider or a bound service.
 */
public final class DeviceIdProvider {
    /**
     * These keys and the default ID are computed by decryptString when the class loads.
     */
    private static final String DEVICE_ID_KEY = decryptString(new char[]{}, "");
    private static final String DEVICE_FLAG_KEY = decryptString(new char[]{}, "");
    public static final String DEFAULT_ID = decryptString(new char[]{}, "");
    /**
     * Background pool with no core threads, at most 3 threads that idle out after 60 seconds and a
     * queue of 2048 tasks; any task beyond that is silently discarded.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(0, 3, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(2048), new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Built once from decoded scheme, authority and path; both the version gate and
     * queryProviderId use this URI.
     */
    static final Uri PROVIDER_URI = new Uri.Builder().scheme(decryptString(new char[]{}, "")).authority(decryptString(new char[]{}, "")).path(decryptString(new char[]{}, "")).build();

    /**
     * Returns null when resolution ends in a failed service lookup; otherwise it returns the ID
     * from settings or the provider, which may be DEFAULT_ID.
     */
    public static String getDeviceId(Context context) {
        IdResult result = resolveDeviceId(context);
        if (result == null) {
            return null;
        }
        return result.deviceId;

    }


    /**
     * Rewrites the array in place and returns it as a String. A char above 255 is XORed with the
     * low byte of the key char at index i mod key length, because & binds tighter than ^. A char
     * of 255 or less goes through a chain of byte operations that mix in its index i, followed by
     * a final XOR with the key char, so the result stays within 0..255.
     */
    public static String decryptString(char[] chars, String key) {
        int keyLength = key.length();

        for(int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c > 255) {
                c = (char)(c ^ 255 & key.charAt(i % keyLength) & '\uffff');
            } else {
                c = (char)(c * 128 + c / 2 & 255);
                c = (char)((c + i & 255) ^ i);
                c = (char)(((c + 41 & 255) * 128 & 255) ^ (c + 41 & 255) / 2 & 255);
                c = (char)((((c - 215 & 255) << 5 & 255) | ((c - 215 & 255) >> 3 & 255)) & 255);
                c = (char)((c ^ key.charAt(i % keyLength)) & 255 & 255);
            }

            chars[i] = (char)c;
        }

        return new String(chars);
    }
    /**
     * Returns true only if the URI has an authority that resolves to an installed provider whose
     * package either matches this app's signature or carries the system-app flag. Any missing
     * piece, or any exception, gives false.
     */
    private static boolean isTrustedProvider(Context context, Uri uri) {
        if (context != null && uri != null) {
            try {
                String authority = uri.getAuthority();
                if (authority == null) {
                    return false;
                } else {
                    PackageManager pm = context.getPackageManager();
                    ProviderInfo providerInfo = pm.resolveContentProvider(authority, 0);
                    if (providerInfo == null) {
                        return false;
                    } else {
                        ApplicationInfo appInfo = providerInfo.applicationInfo;
                        if (appInfo == null) {
                            return false;
                        } else {
                            String packageName = appInfo.packageName;
                            if (TextUtils.isEmpty(packageName)) {
                                return false;
                            } else {
                                return pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    // Queries the trusted content provider if available, otherwise the vendor service
    static IdResult queryDeviceId(Context context) {
        // The provider is chosen only when the vendor metadata version is at least 30462100 and
        // isTrustedProvider passes; otherwise the service route is used.
        boolean trusted = false;
        if (context != null && PROVIDER_URI != null && getMetaDataVersion(context) >= 30462100) {
            trusted = isTrustedProvider(context, PROVIDER_URI);
        }

        return trusted ? queryProviderId(context) : queryServiceId(context);
    }

    /**
     * Reads an integer metadata entry from the vendor package chosen by PackageProbe. It returns
     * -1 for a null context, a missing package, a missing entry or a non-numeric value, since any
     * Throwable is caught.
     */
    static int getMetaDataVersion(Context context) {
        if (context == null) {
            return -1;
        } else {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(PackageProbe.getVendorName(context), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    Object obj = applicationInfo.metaData.get(decryptString(new char[]{}, ""));
                    if (obj != null) {
                        return Integer.parseInt(obj.toString());
                    }
                }

                return -1;
            } catch (Throwable e) {
                return -1;
            }
        }
    }

    private static IdResult resolveDeviceId(Context context) {
        // Both Settings.Global values must be non-empty to take this fast path. The flag is parsed
        // with Boolean.parseBoolean, so any text other than "true" (ignoring case) counts as
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                String deviceId = Settings.Global.getString(context.getContentResolver(), DEVICE_ID_KEY);
                String deviceFlag = Settings.Global.getString(context.getContentResolver(), DEVICE_FLAG_KEY);
                if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceFlag)) {
                    // The fast path still schedules a lookup on EXECUTOR; if the pool and its
                    // queue are full, that task is dropped.
                    EXECUTOR.execute(new DeviceIdTask(context));
                    return new IdResult(deviceId, Boolean.parseBoolean(deviceFlag));
                }
            } catch (Throwable e) {
            }
        }

        // Reached on older Android, when either setting is empty, or when reading the settings
        // threw.
        boolean trusted = false;
        if (context != null && PROVIDER_URI != null && getMetaDataVersion(context) >= 30462100) {
            trusted = isTrustedProvider(context, PROVIDER_URI);
        }

        return trusted ? queryProviderId(context) : queryServiceId(context);
    }

    /**
     * Repeats the version and signature gate itself, so a call that fails the gate gets DEFAULT_ID
     * marked limited without any query.
     */
    static IdResult queryProviderId(Context context) {
        boolean trusted = false;
        if (context != null && PROVIDER_URI != null && getMetaDataVersion(context) >= 30462100) {
            trusted = isTrustedProvider(context, PROVIDER_URI);
        }

        if (!trusted) {
            return new IdResult(DEFAULT_ID, true);
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(PROVIDER_URI, null, null, null, null);
                // Only the first row is read; a null or empty cursor gives the default result.
                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndexOrThrow(decryptString(new char[]{}, ""));
                    int flagIndex = cursor.getColumnIndexOrThrow(decryptString(new char[]{}, ""));
                    String deviceId = cursor.getString(idIndex);
                    String deviceFlag = cursor.getString(flagIndex);
                    // The result is marked limited when the ID equals DEFAULT_ID ignoring case, or
                    // when the flag column parses as true.
                    IdResult result = new IdResult(deviceId, DEFAULT_ID.equalsIgnoreCase(deviceId) || Boolean.parseBoolean(deviceFlag));
                    IoUtils.close(cursor);
                    return result;
                } else {
                    IoUtils.close(cursor);
                    return new IdResult(DEFAULT_ID, true);
                }
            } catch (Throwable e) {
                // A missing column from getColumnIndexOrThrow, or any other Throwable, closes the
                // cursor and returns the default.
                IoUtils.close(cursor);
                return new IdResult(DEFAULT_ID, true);
            }
        }
    }


    /**
     * Returns null if the vendor package is absent, binding is refused, no binder arrives within 3
     * seconds, or any service call fails.
     */
    static IdResult queryServiceId(Context context) {
        IdResult result = null;
        try {
            // 验证包信息
            context.getPackageManager().getPackageInfo(
                    PackageProbe.getVendorName(context),
                    PackageManager.GET_META_DATA
            );

            ServiceWaiter waiter = new ServiceWaiter();
            Intent intent = new Intent(decryptString(new char[]{}, ""));
            intent.setPackage(PackageProbe.getVendorName(context));

            if (context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
                try {
                    if (waiter.bound) throw new IllegalStateException();
                    waiter.bound = true;
                    // Blocks the calling thread for up to 3 seconds waiting for a binder in the
                    // waiter's queue.
                    DeviceIdService service = DeviceIdService.Stub.asInterface(waiter.queue.poll(3, TimeUnit.SECONDS));
                    result = new IdResult(
                            service.getDeviceId(),
                            service.isLimited()
                    );
                } catch (Exception ignored) {
                } finally {
                    // Runs after every bind that was accepted, whatever the outcome; errors from
                    // unbinding are ignored.
                    try {
                        context.unbindService(waiter);
                    } catch (Exception ignored) {}
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        return result;
    }

    static final class IdResult {
        final String deviceId;
        private final boolean limited;

        public IdResult(String deviceId, boolean limited) {
            this.deviceId = deviceId;
            this.limited = limited;
        }
    }

    static final class PackageProbe {
        /**
         * Returns null for an empty package name, a null context or any lookup failure instead of
         * throwing.
         */
        private static PackageInfo getPackageInfoSafe(Context context, String packageName) {
            if (!TextUtils.isEmpty(packageName) && context != null) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        return packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    }
                } catch (Exception e) {
                }

                return null;
            } else {
                return null;
            }
        }

        public static String getVendorName(Context context) {
            // Checks three candidate packages in order and returns the name paired with the first
            // one installed, or a fourth name when none of them is installed.
            return getPackageInfoSafe(context, decryptString(new char[]{}, "")) != null ? decryptString(new char[]{}, "") : (getPackageInfoSafe(context, decryptString(new char[]{}, "")) != null ? decryptString(new char[]{}, "") : (getPackageInfoSafe(context, decryptString(new char[]{}, "")) != null ? decryptString(new char[]{}, "") : decryptString(new char[]{}, "")));
        }
    }
}
