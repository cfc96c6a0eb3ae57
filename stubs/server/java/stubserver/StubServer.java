package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in of the app's servers, in-process: http on 127.0.0.1:80 and https on 127.0.0.1:443 (keystore from
 * -Dstub.keystore, default target/stub.jks, password "changeit"); the hosts of stubs/hosts point here. State is
 * kept in memory, uploaded files in a temp dir. SMS codes are printed ("SMS code for PHONE: CODE").
 * Ports: -Dstub.http.port, -Dstub.https.port.
 */
public final class StubServer {
    private static StubServer instance;

    private final Store store = new Store();
    private final AccountApi account;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private HttpsServer https;

    private StubServer() throws IOException {
        QiniuApi files = new QiniuApi(store);
        Http router = new Http(store, files);
        account = new AccountApi(store);
        account.register(router);
        new NotebookApi(store, files).register(router);
        files.register(router);
        new WeixinApi(store).register(router);
        new HomeApi(store, files).register(router);
        new WebApi(store).register(router);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.http.port", 80)), 50);
        http.createContext("/", router::handle);
        http.setExecutor(executor);
        File keystore = new File(System.getProperty("stub.keystore", "target/stub.jks"));
        if (keystore.isFile()) {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.https.port", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
            https.createContext("/", router::handle);
            https.setExecutor(executor);
        } else {
            System.out.println("[stub] no keystore at " + keystore.getAbsolutePath() + " (run stubs/server/keystore.sh): https is off");
        }
    }

    private static SSLContext sslContext(File keystore) throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("keystore " + keystore + ": " + e, e);
        }
    }

    /** Starts both listeners once; later calls return the running instance. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer server = new StubServer();
                server.http.start();
                if (server.https != null) {
                    server.https.start();
                }
                instance = server;
                System.out.println("[stub] server stand-in listening on 127.0.0.1 (http" + (server.https != null ? ", https" : "") + ")");
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in could not start: " + e, e);
            }
        }
        return instance;
    }

    /** Stops the listeners; the next start() begins with no users, sessions or files. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            if (instance.https != null) {
                instance.https.stop(0);
            }
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // ---- for tests only ----

    /** The last SMS code sent to this phone and not yet used (also printed to stdout), or null. */
    public static String smsCode(String mobile) {
        synchronized (start().store) {
            return instance.store.smsCode(mobile);
        }
    }

    /** The image code that account deletion's SMS request asked for (also printed to stdout), or null. */
    public static String imageCode(String mobile) {
        synchronized (start().store) {
            return instance.store.imageCodes.get(mobile);
        }
    }

    /** The id of the user registered with this phone, or -1. */
    public static int userId(String mobile) {
        synchronized (start().store) {
            Store.User u = instance.store.byMobile(mobile);
            return u == null ? -1 : u.id;
        }
    }

    /** Purchases are not served: a user is a VIP only when a test says so. */
    public static void setVip(int userId, boolean vip) {
        synchronized (start().store) {
            Store.User u = instance.store.users.get(userId);
            if (u == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            u.vip = vip;
        }
    }

    /** Whether the log-in answer carries the ad (_adDic); on by default. */
    public static void setAd(boolean on) {
        synchronized (start().store) {
            AccountApi.adOn = on;
        }
    }

    /** How many questions a user without VIP may store (default 20). */
    public static void setFreeQuestions(int count) {
        synchronized (start().store) {
            NotebookApi.freeQuestions = count;
        }
    }

    /** A partner of the SDK log-in (login/sdk); "partner-demo" with secret "secret-demo" is known from the start. */
    public static void addPartner(String partnerId, String secret) {
        synchronized (start().store) {
            NotebookApi.PARTNERS.put(partnerId, secret);
        }
    }

    /** The feedback texts stored so far. */
    public static java.util.List<String> feedback() {
        synchronized (start().store) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            instance.account.feedback().forEach(f -> texts.add((String) f.get("content")));
            return texts;
        }
    }
}
