/*
 * Callback that receives one scan result as a type code and the scanned string.
 */
package cameraManager;

/**
 * 扫描结果回调(type: 2-NFC)
 */
public interface CameraCallback {
    void onScanResult(int type, String code);
}
