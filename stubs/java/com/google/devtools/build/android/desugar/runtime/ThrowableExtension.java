// Stand-in for the desugar runtime's ThrowableExtension (a build tool's runtime that no registry
// serves): the member the app calls, passing on to the JVM's own Throwable.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
