/* Stand-in for the React Native runtime (not served by any registry here, and a whole JS engine
 * with native UI that cannot run on the JVM): only the members the app calls, doing no more
 * than letting the app's own code run. */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
