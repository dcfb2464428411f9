package unnamed;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class to the JVM's own loader, so the MIDP classes in
 * javax.microedition would see another copy of the runtime than the game does. This runner loads
 * them in the sandbox with the game, as the Android device does.
 */
public class MidpTestRunner extends RobolectricTestRunner {

    public MidpTestRunner(final Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(final FrameworkMethod method) {
        return new MidpConfiguration(super.createClassLoaderConfig(method));
    }

    private static final class MidpConfiguration extends InstrumentationConfiguration {

        MidpConfiguration(final InstrumentationConfiguration base) {
            super((Map<String, String>) get(base, "classNameTranslations"), (Collection) get(base, "interceptedMethods"),
                    (Collection<String>) get(base, "instrumentedPackages"), (Collection<String>) get(base, "instrumentedClasses"),
                    (Collection<String>) get(base, "classesToNotAcquire"), (Collection<String>) get(base, "packagesToNotAcquire"),
                    (Collection<String>) get(base, "classesToNotInstrument"), (Collection<String>) get(base, "packagesToNotInstrument"),
                    (String) get(base, "classesToNotInstrumentRegex"));
        }

        @Override
        public boolean shouldAcquire(final String name) {
            return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
        }

        private static Object get(final InstrumentationConfiguration base, final String name) {
            try {
                final Field field = InstrumentationConfiguration.class.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(base);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
