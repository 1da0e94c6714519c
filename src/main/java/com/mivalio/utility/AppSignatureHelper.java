package com.mivalio.utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app's hash strings for SMS retrieval: for each signing certificate, the first 11
 * Base64 characters of SHA-256 over "package name + space + certificate". A verification SMS that
 * ends with such a hash is handed to the app without a permission.
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /** The hash of each signing certificate; empty when none can be read. */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null) {
                return hashes;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Signature signature : signatures) {
                digest.reset();
                digest.update((packageName + " " + signature.toCharsString()).getBytes(StandardCharsets.UTF_8));
                byte[] hash = Arrays.copyOfRange(digest.digest(), 0, NUM_HASHED_BYTES);
                hashes.add(Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP)
                        .substring(0, NUM_BASE64_CHAR));
            }
        } catch (Exception e) {
            Log.e("AppSignatureHelper", String.valueOf(e));
        }
        return hashes;
    }
}
