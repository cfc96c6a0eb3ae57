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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in of the app's servers, in-process: http on 127.0.0.1:80 and https on 127.0.0.1:443 (keystore from
 * -Dstub.keystore, default target/stub.jks, password "changeit"); the hosts of stubs/hosts point here. State is
 * kept in memory, uploaded files in a temp dir. SMS codes are printed ("SMS code for PHONE: CODE").
 * Ports: -Dstub.http.port, -Dstub.https.port.
 * <p>
 * One server per JVM: when test sandboxes load this class more than once, the static calls of every copy reach the
 * running server through hooks kept in the system properties (java.* types only).
 */
public final class StubServer {
    private static final String HOOKS = "stubserver.hooks";
    private static StubServer instance;

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private StubServer() {
    }

    private void serve() throws IOException {
        Store store = new Store();
        QiniuApi files = new QiniuApi(store);
        Http router = new Http(store, files);
        AccountApi account = new AccountApi(store);
        account.register(router);
        NotebookApi notebook = new NotebookApi(store, files);
        notebook.register(router);
        files.register(router);
        new WeixinApi(store).register(router);
        new HomeApi(store, files).register(router);
        new WebApi(store).register(router);

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.bind", "127.0.0.1"), Integer.getInteger("stub.http.port", 80)), 50);
        http.createContext("/", router::handle);
        http.setExecutor(executor);
        File keystore = new File(System.getProperty("stub.keystore", "target/stub.jks"));
        if (keystore.isFile()) {
            https = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.bind", "127.0.0.1"), Integer.getInteger("stub.https.port", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
            https.createContext("/", router::handle);
            https.setExecutor(executor);
        } else {
            System.out.println("[stub] no keystore at " + keystore.getAbsolutePath() + " (run stubs/server/keystore.sh): https is off");
        }
        http.start();
        if (https != null) {
            https.start();
        }
        System.out.println("[stub] server stand-in listening on 127.0.0.1 (http" + (https != null ? ", https" : "") + ")");

        Map<String, Function<Object[], Object>> hooks = new HashMap<>();
        hooks.put("smsCode", a -> store.smsCode((String) a[0]));
        hooks.put("imageCode", a -> store.imageCodes.get((String) a[0]));
        hooks.put("userId", a -> {
            Store.User u = store.byMobile((String) a[0]);
            return u == null ? -1 : u.id;
        });
        hooks.put("withStore", a -> ((Function<Object, Object>) a[0]).apply(store));
        hooks.put("setAd", a -> account.adOn = (Boolean) a[0]);
        hooks.put("setFreeQuestions", a -> notebook.freeQuestions = (Integer) a[0]);
        hooks.put("addPartner", a -> notebook.partners.put((String) a[0], (String) a[1]));
        hooks.put("putFile", a -> {
            try {
                files.put((String) a[0], (byte[]) a[1]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return NotebookApi.fileUrl((String) a[0]);
        });
        hooks.put("feedback", a -> {
            List<String> texts = new ArrayList<>();
            account.feedback().forEach(f -> texts.add((String) f.get("content")));
            return texts;
        });
        Map<String, Function<Object[], Object>> locked = new HashMap<>();
        hooks.forEach((name, hook) -> locked.put(name, a -> {
            synchronized (store) {
                return hook.apply(a);
            }
        }));
        locked.put("stop", a -> {
            shutdown();
            return null;
        });
        System.getProperties().put(HOOKS, locked);
    }

    private void shutdown() {
        synchronized (StubServer.class) {
            http.stop(0);
            if (https != null) {
                https.stop(0);
            }
            executor.shutdownNow();
            System.getProperties().remove(HOOKS);
            instance = null;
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

    /** Starts both listeners once per JVM; later calls return the same instance. */
    public static StubServer start() {
        synchronized (System.getProperties()) {
            synchronized (StubServer.class) {
                if (instance == null) {
                    StubServer server = new StubServer();
                    if (hooks() == null) {
                        try {
                            server.serve();
                        } catch (IOException e) {
                            throw new IllegalStateException("server stand-in could not start: " + e, e);
                        }
                    }
                    instance = server;
                }
                return instance;
            }
        }
    }

    /** Stops the listeners; the next start() begins afresh (no users, sessions, files; settings back to their defaults). */
    public static void stop() {
        synchronized (System.getProperties()) {
            Map<String, Function<Object[], Object>> hooks = hooks();
            if (hooks != null) {
                hooks.get("stop").apply(new Object[0]);
            }
            synchronized (StubServer.class) {
                instance = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Function<Object[], Object>> hooks() {
        return (Map<String, Function<Object[], Object>>) System.getProperties().get(HOOKS);
    }

    private static Object call(String name, Object... args) {
        start();
        return hooks().get(name).apply(args);
    }

    // ---- for tests only ----

    /** The last SMS code sent to this phone and not yet used (also printed to stdout), or null. */
    public static String smsCode(String mobile) {
        return (String) call("smsCode", mobile);
    }

    /** The image code that account deletion's SMS request asked for (also printed to stdout), or null. */
    public static String imageCode(String mobile) {
        return (String) call("imageCode", mobile);
    }

    /** The id of the user registered with this phone, or -1. */
    public static int userId(String mobile) {
        return (Integer) call("userId", mobile);
    }

    /** Runs a test's own code on the stand-in's data, under its lock (purchases are never made here). */
    public static Object withStore(Function<Object, Object> code) {
        return call("withStore", code);
    }

    /** Whether the log-in answer carries the ad (_adDic); on by default. */
    public static void setAd(boolean on) {
        call("setAd", on);
    }

    /** How many questions a user without VIP may store (default 20); beyond it the upload answers status 500. */
    public static void setFreeQuestions(int count) {
        call("setFreeQuestions", count);
    }

    /** A partner of the SDK log-in (login/sdk); "partner-demo" with secret "secret-demo" is known from the start. */
    public static void addPartner(String partnerId, String secret) {
        call("addPartner", partnerId, secret);
    }

    /** Stores a file as an upload would (e.g. audio or a download for a page's call); returns its address. */
    public static String putFile(String key, byte[] data) {
        return (String) call("putFile", key, data);
    }

    /** The feedback texts stored so far. */
    @SuppressWarnings("unchecked")
    public static List<String> feedback() {
        return (List<String>) call("feedback");
    }
}
