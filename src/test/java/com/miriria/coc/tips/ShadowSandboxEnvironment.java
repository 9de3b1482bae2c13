package com.miriria.coc.tips;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Robolectric's Environment, with the data directory inside the test's own temp folder: on this
 * host "/data" is a real folder that root could write to, where a device's is not the app's.
 * Named in robolectric.properties, so every test uses it.
 */
@Implements(Environment.class)
public class ShadowSandboxEnvironment extends ShadowEnvironment {
    @Implementation
    protected static File getDataDirectory() {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("data").toFile();
    }
}
