// Stand-in for the set-top-box vendor library's HTTP server, which is not served: an HttpCore 4.4
// server on the given port (all interfaces) that hands each request to the handler registered for
// its path in an HttpRequestHandlerRegistry ("*" patterns as the registry matches them).
package net.sunniwell.android.httpserver;

import org.apache.http.config.SocketConfig;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpRequestHandlerRegistry;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class HttpServer {
    private final int port;
    private final HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
    private org.apache.http.impl.bootstrap.HttpServer server;

    public HttpServer(int port) {
        this.port = port;
    }

    public HttpRequestHandlerRegistry getHttpRequestHandlerRegistry() {
        return registry;
    }

    public void start() throws IOException {
        server = ServerBootstrap.bootstrap()
                .setListenerPort(port)
                .setSocketConfig(SocketConfig.custom().setSoReuseAddress(true).build())
                .setHandlerMapper(request -> {
                    String uri = request.getRequestLine().getUri();
                    int end = uri.indexOf('?');
                    return registry.lookup(end < 0 ? uri : uri.substring(0, end));
                })
                .create();
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.shutdown(1, TimeUnit.SECONDS);
            server = null;
        }
    }
}
