import java.io.File;

import org.junit.internal.runners.JUnit38ClassRunner;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a JUnit 3 style test class inside the host's MIDlet class loader, as the emulator loads
 * the game, so that its resource reads go through the host as on a phone.
 */
public final class HostRunner extends JUnit38ClassRunner {
    private static MIDletClassLoader loader;

    public HostRunner(Class test) throws Exception {
        super(load(test));
    }

    private static synchronized Class load(Class test) throws Exception {
        if (loader == null) {
            MidpHost.init();
            MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
            config.setDelegationType("delegating");
            config.addAppClassPath(new File("target/classes").getAbsolutePath());
            config.addAppClassPath(new File("target/test-classes").getAbsolutePath());
            // Only the game and its tests are loaded and instrumented here; the host, JUnit and the
            // test support come from the class path.
            loader = new MIDletClassLoader(HostRunner.class.getClassLoader()) {
                public boolean classLoadByParent(String name) {
                    return name.indexOf('.') > 0 && !name.startsWith("com.nokia.") || name.equals("MidpHost")
                            || name.startsWith("HostRunner");
                }
            };
            loader.configure(config, true);
            MIDletResourceLoader.classLoader = loader;
        }
        return loader.loadClass(test.getName());
    }
}
