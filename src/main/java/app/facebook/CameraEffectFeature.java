/*
 * Declares the camera-effect share dialog feature, pairing its platform action string with the
 * minimum protocol version that dialog requires.
 */
package app.facebook;

import com.facebook.internal.DialogFeature;

public enum CameraEffectFeature implements DialogFeature {

    /**
     * The constructor argument is the value getMinVersion reports.
     */
    SHARE_CAMERA_EFFECT(20170417);
    private final int minVersion;

    private CameraEffectFeature(int minVersion) {
        this.minVersion = minVersion;
    }

    @Override
    public String getAction() {
        return "com.facebook.platform.action.request.CAMERA_EFFECT";
    }

    @Override
    public int getMinVersion() {
        return this.minVersion;
    }
}
