// Starts the stand-ins for the app's servers in this process: its web service (HTTPS on port 443
// of this machine, reached as service.example through the JVM's hosts file) and its chat server.
// Paths are taken from the working directory (the project root); -Dstandin.dir names another stubs
// folder and -Dstandin.state another state file.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {

    private static boolean started;

    private StandIns() {
    }

    /** Starts the servers once; does nothing when they already run here or in another process. */
    public static synchronized void start() {
        if (started) return;
        try {
            Path stubs = Paths.get(System.getProperty("standin.dir", "stubs"));
            HttpsServer web;
            try {
                web = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            } catch (BindException e) {
                started = true;
                return;
            }
            SSLContext tls = tls();
            web.setHttpsConfigurator(new HttpsConfigurator(tls));
            web.createContext("/", new WebService(new State(stubs.resolve("server/seed.json"),
                    Paths.get(System.getProperty("standin.state", "target/standin/state.json")))));
            web.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "standin-web");
                t.setDaemon(true);
                return t;
            }));
            web.start();

            // The chat server (socket.io, https://chat.service.example:3000), with the same key; it checks
            // chat tokens with WebService.chatIdentity(token).
            ChatServer.start(Paths.get("target/standin/keystore.p12"));

            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("No se pudieron arrancar los servidores de prueba", e);
        }
    }

    /** The key made by tools/tls.sh: target/standin/keystore.p12, password changeit, alias standin. */
    static SSLContext tls() throws Exception {
        Path file = Paths.get("target/standin/keystore.p12");
        if (!Files.exists(file)) throw new IllegalStateException(file + " no existe: ejecuta tools/tls.sh");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Servidores de prueba en marcha (Ctrl+C para parar).");
        new CountDownLatch(1).await();
    }
}
