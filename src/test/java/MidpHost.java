/*
 * Sets up, once for the whole JVM, the emulator device and the MIDlet bridge that the MIDP classes
 * call into, with a display component that shows nothing and record stores held in memory. init is
 * synchronized and guarded by ready, so HostRunner can call it before loading each test class and
 * only the first call does the work. Resources asked for through either the device context or the
 * emulator are read from the class path through MidpHost's class.
 */
import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test support: the MIDP classes without a display, with record stores kept in memory.
 */
public final class MidpHost {
    private static boolean ready;
    /**
     * One store manager serves every test in the JVM, so saved settings carry from one test to the
     * next unless overwritten, as setUp does with saveSettings.
     */
    public static final RecordStoreManager stores = new MemoryRecordStoreManager();

    public static synchronized void init() {
        if (ready) {
            return;
        }
        ready = true;
        final J2SEDevice device = new J2SEDevice();
        EmulatorContext context = new EmulatorContext() {
            // These members are built once with the context and handed back by the getters below
            // on every call.
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            final InputMethod input = new J2SEInputMethod();
            final DisplayComponent component = new NoUiDisplayComponent();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            // A leading slash is added when missing so the name is resolved from the root of the
            // class path.
            public InputStream getResourceAsStream(String name) {
                return MidpHost.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        // The device is registered with the factory before init, which receives the context whose
        // display, fonts and input it uses.
        DeviceFactory.setDevice(device);
        device.init(context);
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                return stores;
            }

            // No launcher and no application properties: these answer null.
            public Launcher getLauncher() {
                return null;
            }

            public String getAppProperty(String key) {
                return null;
            }

            // Here, unlike in the context, the name is passed on exactly as given.
            public InputStream getResourceAsStream(String name) {
                return MidpHost.class.getResourceAsStream(name);
            }

            public void notifyDestroyed(MIDletContext context) {
            }

            public void destroyMIDletContext(MIDletContext context) {
            }

            // Every permission check answers 1, whatever the permission.
            public int checkPermission(String permission) {
                return 1;
            }

            // Platform requests are refused by both the context and the emulator.
            public boolean platformRequest(String url) {
                return false;
            }
        });
    }
}
