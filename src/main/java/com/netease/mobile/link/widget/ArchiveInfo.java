/*
 * Reads an apk file's package metadata through PackageManager and checks the apk's signature
 * against an expected value. verifySignature calls readCertificateHashes, which opens the apk as a
 * jar and reads the manifest entry in full so its certificates become available. That method
 * encodes each certificate. Each encoded string is then hashed, encoded again and compared with
 * the caller's key.
 */
package com.netease.mobile.link.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.mobile.link.log.LinkLogger;
import com.netease.mobile.link.util.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ArchiveInfo {

    /**
     * Stays null when the archive cannot be parsed or the lookup throws, so callers must check it
     * before use.
     */
    public PackageInfo packageInfo;

    public ArchiveInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_ACTIVITIES asks for the activity list along with the basic package fields.
            packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (Throwable e) {
            LinkLogger.logException(e);
        }
    }

    /**
     * Collects the encoded signing certificates of the manifest entry of an apk file.
     */
    private static List<String> readCertificateHashes(File apkFile) {
        // Any failure while opening or reading the jar is swallowed, so the result may be empty or
        // hold only the certificates encoded before the error.
        List<String> ret = new ArrayList<String>();
        try (JarFile jarFile = new JarFile(apkFile)) {
            JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
            final int BUFFER_SIZE = 2048;
            byte[] readBuffer = new byte[BUFFER_SIZE];
            if (je != null) {
                try (InputStream is = jarFile.getInputStream(je)) {
                    while (is.read(readBuffer, 0, BUFFER_SIZE) != -1) {
                        // the entry has to be read fully before its certificates are available
                    }
                }
                // JarEntry reports null here for an unsigned entry, which leaves the list empty.
                Certificate[] certs = je.getCertificates();
                if (certs != null) {
                    for (Certificate cert : certs) {
                        byte[] bytes = cert.getEncoded();
                        ret.add(CommonUtils.encodeBytes(bytes));
                    }
                }
            }
        } catch (Throwable t) {
        }
        return ret;
    }

    /**
     * Verify the actual signature of an apk file.
     */
    public static boolean verifySignature(File apkFile, String key) {
        List<String> certHashes = readCertificateHashes(apkFile);
        boolean certMatch = false;
        for (String certHash : certHashes) {
            if (!TextUtils.isEmpty(certHash)) {
                // getBytes uses the platform default charset; the digest of a non-empty entry must
                // equal key exactly, and the first match ends the loop.
                String hash = CommonUtils.encodeBytes(CommonUtils.hashBytes(certHash.getBytes()));
                if (TextUtils.equals(key, hash)) {
                    certMatch = true;
                    break;
                }
            }
        }
        return certMatch;
    }
}
