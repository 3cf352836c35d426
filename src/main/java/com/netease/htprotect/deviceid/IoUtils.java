/*
 * Closes a Closeable when it is not null and ignores any exception that close throws.
 */
package com.netease.htprotect.deviceid;

import java.io.Closeable;

final class IoUtils {
    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing more to release
            }
        }
    }
}
