/*
 * Stand-in for com.nestia.biometriclib (not served by any registry): only the check this app
 * calls, answered by Android's fingerprint service.
 */
package com.nestia.biometriclib;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class BiometricPromptManager {
    private final Activity activity;

    public BiometricPromptManager(Activity activity) {
        this.activity = activity;
    }

    /** Whether this device can authenticate by biometrics: a sensor with a fingerprint enrolled. */
    public boolean isBiometricPromptEnable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
