/* Stand-in for the AR SDK (com.evvivo.*, not served): the data source that
 * InternalOpenGLESRenderingSystemInternal holds and hands to native code. It only has to exist. */
package com.evvivo.common.rendering.internal;

public interface InternalOpenGLESRenderingDataSource {
}
