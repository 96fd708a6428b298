/*
 * Builds the Robolectric sandbox as usual but leaves org.apache.http out of its instrumented
 * packages, so those classes load from the test class path.
 */
package com.raltalia.MayiSeller;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, but the app's Apache HttpClient comes from the class path: android-all's stale
 * org.apache.http classes break https.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration for this test method, so every other package keeps
		// Robolectric's usual handling.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
