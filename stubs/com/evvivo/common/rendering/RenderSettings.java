/* Stand-in for the AR SDK (com.evvivo.*, not served): rendering settings. The ordinal of each
 * API is what the SDK's native code receives, so OPENGL_ES_2 stays first. */
package com.evvivo.common.rendering;

public class RenderSettings {

    public enum RenderingAPI {
        OPENGL_ES_2,
        OPENGL_ES_3
    }
}
