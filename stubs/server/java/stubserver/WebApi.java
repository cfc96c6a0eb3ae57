package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import stubserver.Http.Req;
import stubserver.Http.Resp;

/**
 * The web side the app reaches itself: loginfromapptoken (the token is checked; the page then opens with the
 * student cookie, else the login page), and the pictures that answers name (/static/NAME.png: a plain
 * placeholder, one colour per name).
 */
final class WebApi {
    static final String LOGIN_PAGE = "https://www.edu-app.example/user/login";

    private final Store store;

    WebApi(Store store) {
        this.store = store;
    }

    void register(Http http) {
        http.route("/loginfromapptoken", this::loginFromAppToken);
        http.route("/static/*", this::picture);
    }

    private Object loginFromAppToken(Req r) {
        Store.Session s = store.session(r.param("token"));
        if (s == null || !String.valueOf(s.user.id).equals(r.param("userId"))) {
            return Http.redirect(LOGIN_PAGE);
        }
        String url = r.param("url", "");
        return Http.redirect(url.startsWith("http") ? url : "https://kouyu.example/")
                .header("Set-Cookie", "student=" + s.cookie + "; Path=/");
    }

    private Object picture(Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (!name.endsWith(".png")) {
            return Http.text(404, "no such picture");
        }
        BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 240, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Resp(200, "image/png", out.toByteArray());
    }
}
