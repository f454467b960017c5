/* Stand-in for the AR SDK (com.evvivo.*, not served): camera settings. The stand-in opens no
 * camera; the position is only a choice a screen states. */
package com.evvivo.common.camera;

public class CameraSettings {

    public enum CameraPosition {
        DEFAULT,
        BACK,
        FRONT
    }
}
