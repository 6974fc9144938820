/*
 * Stand-in for org.apache.geronimo.system.url.FixedURLStreamHandlerFactory of Apache Geronimo,
 * which no registry serves. It installs a JVM-wide URL stream handler factory once; the JDK's own
 * handlers serve the usual protocols, and protocols registered with netcdf-java
 * (ucar.nc2.util.net.URLStreamHandlerFactory.register, e.g. "adde") are served by their handler.
 */
package org.apache.geronimo.system.url;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/** A URL stream handler factory that is installed once per JVM. */
public class FixedURLStreamHandlerFactory implements URLStreamHandlerFactory {

    private static boolean _installed;

    private final ucar.nc2.util.net.URLStreamHandlerFactory _registered =
            new ucar.nc2.util.net.URLStreamHandlerFactory();

    /** Installs the factory; later calls, or a factory set by other code, leave things as they are. */
    public static synchronized void install() {
        if (_installed) {
            return;
        }
        _installed = true;
        try {
            URL.setURLStreamHandlerFactory(new FixedURLStreamHandlerFactory());
        } catch (Error alreadySet) {
            // another factory was set before: the JVM allows only one
        }
    }

    /** Returns a registered handler, or null so that the JDK's own handler is used. */
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return _registered.createURLStreamHandler(protocol);
    }
}
