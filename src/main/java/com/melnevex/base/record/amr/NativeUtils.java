/*
 * Declares a JNI bridge that loads a native library when the class is initialised and converts
 * semi-planar video frames between chroma layouts.
 */
package com.melnevex.base.record.amr;

import java.nio.ByteBuffer;

public final class NativeUtils {
    static {
        System.loadLibrary("bambuser");
    }

    /**
     * Convert a 422 semi-planar frame to 420 semi-planar.
     */
    public static native void convert422SPTo420SP(ByteBuffer i422sp, int width, int height,
                                                  ByteBuffer i420sp);
}
