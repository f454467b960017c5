/* Stand-in for the AR SDK (com.evvivo.*, not served): the rendering system that
 * InternalOpenGLESRenderingSystemInternal implements. Nothing in the app creates one. */
package com.evvivo.common.rendering.internal;

import android.opengl.GLSurfaceView;

import com.evvivo.common.rendering.RenderSettings;

public interface InternalRenderingSystem {

    GLSurfaceView getGLView();

    RenderSettings.RenderingAPI getRenderingAPI();
}
