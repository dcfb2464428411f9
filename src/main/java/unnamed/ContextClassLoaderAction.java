package unnamed;

import java.security.PrivilegedAction;

/**
 * Helper class for loading contextClassLoader under doPrivileged
 */
public final class ContextClassLoaderAction implements PrivilegedAction {
	
	@Override
	public final Object run() {
		// Run through doPrivileged; the loader comes back typed as Object.
		return Thread.currentThread().getContextClassLoader();
	}
}
