package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.Http.Req;
import stubserver.Http.Resp;

/**
 * Uploaded files: the upload tokens the app asks for (upload/token4app, interfaces/getQiniuToken), a stand-in of
 * Qiniu's upload host (form upload "/" with file/key/token answering {key, hash}; chunked mkblk/bput/mkfile), the
 * stored files under a temp dir, served back by key on GET (with Range) from any host.
 */
final class QiniuApi {
    /** Upload hosts of FixedZone's zones (zone0 first: the one the app configures). */
    static final Set<String> UPLOAD_HOSTS = new HashSet<>();
    private static final List<String> ZONE0 = Arrays.asList("upload.qiniup.com", "upload-jjh.qiniup.com",
            "upload-xs.qiniup.com", "up.qiniup.com", "up-jjh.qiniup.com", "up-xs.qiniup.com", "upload.qbox.me", "up.qbox.me");

    static {
        UPLOAD_HOSTS.addAll(ZONE0);
        for (String zone : new String[]{"-z1", "-z2", "-na0", "-as0", "-dg", "-fs"}) {
            for (String host : new String[]{"upload" + zone + ".qiniup.com", "up" + zone + ".qiniup.com",
                    "upload" + zone + ".qbox.me", "up" + zone + ".qbox.me"}) {
                UPLOAD_HOSTS.add(host);
            }
        }
    }
    /** The bucket of the notebook's photos (upload/token4app). */
    static final String NOTEBOOK_BUCKET = "cuotiben";

    private final Store store;
    private final Path root;
    private final String accessKey;
    private final byte[] secretKey;
    private final Map<String, Path> objects = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

    QiniuApi(Store store) throws IOException {
        this.store = store;
        this.root = Files.createTempDirectory("stubserver-files");
        this.accessKey = "AK" + store.hex(10);
        this.secretKey = store.hex(20).getBytes(StandardCharsets.UTF_8);
    }

    void register(Http http) {
        http.route("/upload/token4app", r -> {
            String token = uploadToken(NOTEBOOK_BUCKET);
            return Json.ok(Json.obj("uptoken", token, "token", token, "bucket", NOTEBOOK_BUCKET));
        });
        http.route("/interfaces/getQiniuToken", this::workToken);
        http.route(UPLOAD_HOSTS, "/", this::formUpload);
        http.route(UPLOAD_HOSTS, "/mkblk/*", this::chunk);
        http.route(UPLOAD_HOSTS, "/bput/*", this::chunk);
        http.route(UPLOAD_HOSTS, "/mkfile/*", this::mkfile);
        http.route("/log/3", r -> Json.obj());
        // the zone query (uc.qbox.me/v2/query?ak=..&bucket=..): every bucket is in zone0
        http.route(Set.of("uc.qbox.me"), "/v2/query", r -> Json.obj("ttl", 86400,
                "up", Json.obj("acc", Json.obj("main", ZONE0.subList(0, 1), "backup", ZONE0.subList(1, 3)),
                        "src", Json.obj("main", ZONE0.subList(3, 4), "backup", ZONE0.subList(4, 6)),
                        "old_acc", Json.obj("main", ZONE0.subList(6, 7)), "old_src", Json.obj("main", ZONE0.subList(7, 8)))));
    }

    // ---- upload tokens: accessKey:sign:policy, policy {"scope": bucket, "deadline": seconds} ----

    String uploadToken(String bucket) {
        String policy = b64(Json.write(Json.obj("scope", bucket, "deadline", System.currentTimeMillis() / 1000 + 3600))
                .getBytes(StandardCharsets.UTF_8));
        return accessKey + ":" + sign(policy) + ":" + policy;
    }

    /** The bucket of a valid, unexpired upload token, else null. */
    private String bucketOf(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !accessKey.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            return null;
        }
        Map<String, Object> policy = Json.readObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        if (policy == null || !(policy.get("deadline") instanceof Double)
                || (Double) policy.get("deadline") < System.currentTimeMillis() / 1000.0) {
            return null;
        }
        String scope = String.valueOf(policy.get("scope"));
        // The key part of a "bucket:key" scope is dropped here, so such a token lets any key be
        // uploaded to the bucket, whereas Qiniu accepts only the key that the scope names.
        return scope.contains(":") ? scope.substring(0, scope.indexOf(':')) : scope;
    }

    /**
     * The web pages' and the voice recorder's token: bucket from the form or JSON body; the caller is known by
     * work_cookie (the "student" cookie, its parts joined by ",") or by the app's token header.
     */
    private Object workToken(Req r) {
        String bucket = r.param("bucket", "");
        String cookie = r.param("work_cookie");
        boolean known = cookie != null ? store.userByToken(cookie.replace(",", "%")) != null : r.user() != null;
        if (!known) {
            return Json.obj("success", false, "error", true, "message", AccountApi.LOGGED_OUT);
        }
        if (bucket.isEmpty()) {
            return Json.obj("success", false, "error", true, "message", "bucket不能为空");
        }
        return Json.obj("success", true, "error", false, "token", uploadToken(bucket), "message", "");
    }

    // ---- the upload host ----

    private Object formUpload(Req r) throws IOException {
        String bucket = bucketOf(r.param("token"));
        Http.Part file = r.files.get("file");
        if (bucket == null) {
            return Http.json(401, Json.obj("error", "bad token"));
        }
        if (file == null) {
            return Http.json(400, Json.obj("error", "file is empty"));
        }
        return stored(r.param("key"), file.data);
    }

    /** mkblk/<blockSize> starts a block with its first chunk; bput/<ctx>/<offset> adds a chunk. */
    private Object chunk(Req r) {
        if (bucketOf(upToken(r)) == null) {
            return Http.json(401, Json.obj("error", "bad token"));
        }
        String[] seg = r.path.split("/");
        String ctx;
        // The declared size in mkblk/<blockSize> is never read, so a block can grow past it or
        // past 4 MB through further bput calls, where Qiniu refuses such a block.
        if ("mkblk".equals(seg[1])) {
            ctx = store.hex(12);
            blocks.put(ctx, new ByteArrayOutputStream());
        } else {
            ctx = seg.length > 3 ? seg[2] : "";
            ByteArrayOutputStream block = blocks.get(ctx);
            if (block == null || block.size() != Long.parseLong(seg[3])) {
                return Http.json(701, Json.obj("error", "invalid ctx or offset"));
            }
        }
        blocks.get(ctx).write(r.body, 0, r.body.length);
        CRC32 crc = new CRC32();
        crc.update(r.body);
        return Json.obj("ctx", ctx, "checksum", "", "crc32", crc.getValue(), "offset", blocks.get(ctx).size(),
                "host", "http://" + r.host, "expired_at", System.currentTimeMillis() / 1000 + 86400);
    }

    /** mkfile/<size>[/key/<base64 key>]...: the body lists the blocks' ctx, in order. */
    private Object mkfile(Req r) throws IOException {
        if (bucketOf(upToken(r)) == null) {
            return Http.json(401, Json.obj("error", "bad token"));
        }
        String[] seg = r.path.split("/");
        String key = null;
        // Only the key segment is taken; a mimeType segment, which Qiniu stores as the file's
        // type, is skipped, and serve later guesses the type from the key's name.
        for (int i = 3; i + 1 < seg.length; i += 2) {
            if ("key".equals(seg[i])) {
                key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
            }
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
            ByteArrayOutputStream block = blocks.remove(ctx.trim());
            if (block == null) {
                return Http.json(701, Json.obj("error", "invalid ctx"));
            }
            block.writeTo(all);
        }
        if (all.size() != Long.parseLong(seg[2])) {
            return Http.json(400, Json.obj("error", "file size mismatch"));
        }
        return stored(key, all.toByteArray());
    }

    private static String upToken(Req r) {
        String auth = r.header("Authorization");
        return auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null;
    }

    private Object stored(String key, byte[] data) throws IOException {
        String hash = etag(data);
        key = key == null || key.isEmpty() ? hash : key;
        put(key, data);
        return Json.obj("key", key, "hash", hash);
    }

    // ---- stored files ----

    void put(String key, byte[] data) throws IOException {
        Path file = root.resolve(Store.sha256(key));
        Files.write(file, data);
        objects.put(key, file);
        System.out.println("[stub] stored " + key + " (" + data.length + " bytes)");
    }

    boolean exists(String key) {
        return key != null && objects.containsKey(key);
    }

    byte[] read(String key) throws IOException {
        return Files.readAllBytes(objects.get(key));
    }

    /** A stored file by its key (the path without its first "/"), or null. Supports "Range: bytes=N-[M]". */
    Resp serve(Req r) throws IOException {
        String key = r.path.substring(1);
        if (!exists(key)) {
            return null;
        }
        byte[] data = read(key);
        String type = URLConnection.guessContentTypeFromName(key);
        type = type == null ? "application/octet-stream" : type;
        String range = r.header("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            String end = range.substring(range.indexOf('-') + 1);
            int to = end.isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(end));
            if (from >= data.length) {
                return new Resp(416, type, new byte[0]).header("Content-Range", "bytes */" + data.length);
            }
            return new Resp(206, type, Arrays.copyOfRange(data, from, to + 1))
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + data.length).header("Accept-Ranges", "bytes");
        }
        return new Resp(200, type, data).header("Accept-Ranges", "bytes");
    }

    // ---- Qiniu's signing and hash ----

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag: 0x16 + SHA-1 for up to 4 MB, else 0x96 + SHA-1 of the 4 MB blocks' SHA-1s; URL-safe base64. */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (data.length <= block) {
                out.write(0x16);
                out.write(MessageDigest.getInstance("SHA-1").digest(data));
            } else {
                ByteArrayOutputStream sums = new ByteArrayOutputStream();
                for (int i = 0; i < data.length; i += block) {
                    sums.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
                }
                out.write(0x96);
                out.write(MessageDigest.getInstance("SHA-1").digest(sums.toByteArray()));
            }
            return b64(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
