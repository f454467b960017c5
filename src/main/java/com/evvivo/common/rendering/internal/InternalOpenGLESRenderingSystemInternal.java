/*
 * Wraps a native OpenGL ES rendering system behind an opaque long handle. The constructor encodes
 * the requested rendering APIs as enum ordinals and creates the native object together with the
 * data source. Every later call hands that handle to a matching native method.
 */
package com.evvivo.common.rendering.internal;

import android.opengl.GLSurfaceView;

import androidx.annotation.NonNull;

import com.evvivo.common.rendering.RenderSettings;

import java.util.List;

public final class InternalOpenGLESRenderingSystemInternal implements InternalRenderingSystem {
    @NonNull
    private final InternalOpenGLESRenderingDataSource dataSource;
    /**
     * Value returned by createNative; getGLView, getRenderingAPI and destroy all pass it to native
     * code, so it is only meaningful after construction has finished.
     */
    private long nativeHandle;

    public InternalOpenGLESRenderingSystemInternal(List<RenderSettings.RenderingAPI> apis,
                                           @NonNull InternalOpenGLESRenderingDataSource dataSource,
                                           boolean isCommunicationSupported) {
        this.dataSource = dataSource;
        int[] ids;
        // An empty list falls back to OpenGL ES 2 alone, so the native side always gets at least
        // one id: [] becomes [OPENGL_ES_2.ordinal()].
        if (apis.isEmpty()) {
            ids = new int[]{RenderSettings.RenderingAPI.OPENGL_ES_2.ordinal()};
        } else {
            ids = new int[apis.size()];
            for (int i = 0; i < apis.size(); ++i) {
                // Ids are enum ordinals in list order, so reordering or inserting RenderingAPI
                // constants changes the numbers the native side receives.
                ids[i] = apis.get(i).ordinal();
            }
        }
        nativeHandle = createNative(ids, dataSource, isCommunicationSupported);
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    @NonNull
    public InternalOpenGLESRenderingDataSource getDataSource() {
        return dataSource;
    }

    public void destroy() {
        destroyNative(nativeHandle);
    }

    @Override
    public GLSurfaceView getGLView() {
        return nativeGetGLView(nativeHandle);
    }

    @Override
    public RenderSettings.RenderingAPI getRenderingAPI() {
        // The native int is read back as an index into values(), the same ordinal encoding the
        // constructor uses; a number outside the enum range throws ArrayIndexOutOfBoundsException.
        return RenderSettings.RenderingAPI.values()[nativeGetRenderingAPI(nativeHandle)];
    }

    private native long createNative(int[] apis, InternalOpenGLESRenderingDataSource dataSource, boolean isCommunicationSupported);

    private native void destroyNative(long handle);

    private native GLSurfaceView nativeGetGLView(long handle);

    private native int nativeGetRenderingAPI(long handle);
}
