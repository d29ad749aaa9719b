/*
 * Stand-in for the device's start of the app: Robolectric's runner, with the backend stand-ins
 * running before it creates the application and the billing stand-in installed after.
 */
package stubs.host;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> host = sandbox.bootstrappedClass(Host.class);
        host.getMethod("startBackends").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        host.getMethod("installServices").invoke(null);
    }
}
