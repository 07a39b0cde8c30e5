package com.github.kr328.clash;

import com.github.kr328.clash.stub.panel.PanelServer;
import java.io.IOException;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that starts the panel server stand-in (stubs/, PanelServer) once per JVM on a free
 * port and points the app's remote config at it. The stand-in's package is not acquired by the
 * sandbox, so tests reach the same server and its store through {@code PanelServer.current()}.
 */
public class PanelTestRunner extends RobolectricTestRunner {
    static {
        synchronized (PanelServer.class) {
            PanelServer server = PanelServer.current();
            if (server == null) {
                try {
                    server = PanelServer.start(0);
                } catch (IOException e) {
                    throw new ExceptionInInitializerError(e);
                }
            }
            System.setProperty("clash.remote_config_url", server.baseUrl + "/config.json");
        }
    }

    public PanelTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The shared server (the same instance inside and outside the sandbox). */
    public static PanelServer server() {
        return PanelServer.current();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.github.kr328.clash.stub.panel")
                .build();
    }
}
