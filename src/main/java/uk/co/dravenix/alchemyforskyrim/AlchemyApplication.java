/*
 * Sets up Fresco's image pipeline once per process, before any screen asks for a picture, with
 * native code turned off.
 */
package uk.co.dravenix.alchemyforskyrim;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

public class AlchemyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco decodes in Java, so the ingredient pictures load without native libraries.
        if (!NativeLoader.isInitialized())
            NativeLoader.init(new SystemDelegate());
        // Buffer memory chunks and the Java transcoder keep image memory and transcoding from
        // relying on native code, in line with the disabled native flag.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // The pipeline config built above is what Fresco uses from here on.
        Fresco.initialize(this, config, null, false);
    }
}
