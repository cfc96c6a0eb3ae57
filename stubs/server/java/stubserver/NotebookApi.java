package stubserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Http.Req;
import stubserver.Store.User;

/**
 * The wrong-question notebook (cuotibensdk's MainService): the signed SDK log-in, user info, subjects counted
 * from the stored questions with today's reviews, question upload (a free quota; more needs VIP), study data,
 * upload options, grade changes and the image search over the stored questions' photos.
 */
final class NotebookApi {
    static final String[] SUBJECTS = {"", "语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治"};
    static final String[] REASONS = {"其他", "概念不清", "粗心大意", "审题错误", "计算错误", "方法不会"};
    static final String[] SOURCES = {"其他", "课堂练习", "课后作业", "考试", "教辅资料"};
    /** Days after upload on which a question comes up for review (0: the day it was stored). */
    static final List<Long> REVIEW_DAYS = Arrays.asList(0L, 1L, 2L, 4L, 7L, 15L, 30L);
    /** Questions a user without VIP may store; beyond it the upload answers status 500. */
    int freeQuestions = 20;
    /** Partners of login/sdk and their secrets. */
    final Map<String, String> partners = new LinkedHashMap<>();

    static final class Question {
        int id;
        int userId;
        int grade;
        int subject;
        String contentKey;
        String answerKey;
        String reason;
        String source;
        String searchId;
        LocalDate day = LocalDate.now();
        Long imageHash;
    }

    private final Store store;
    private final QiniuApi files;
    private final List<Question> questions = new ArrayList<>();
    private final Map<String, String> kouyuSecrets = new HashMap<>();
    private int searches;

    NotebookApi(Store store, QiniuApi files) {
        this.store = store;
        this.files = files;
        partners.put("partner-demo", "secret-demo");
    }

    void register(Http http) {
        String cuoti = "/p-videowork/gkcuoti";
        http.route("/login/sdk", this::loginSdk);
        http.route(cuoti + "/getInfo", this::info);
        http.route(cuoti + "/worngquestion_subjectsub", this::subjects);
        http.route(cuoti + "/uploadWorng_sub", this::upload);
        http.route(cuoti + "/getStudyData", this::studyData);
        http.route("/exercise/getUploadConditions", r -> Json.ok(Json.obj("conditions", conditions())));
        http.route("/exercise/getGradesWithSubjects", r -> Json.ok(Json.obj("grades", gradesWithSubjects())));
        http.route("/exercise/getCountByGradeGroup", this::countByGrade);
        http.route("/api-cuotiben/server/exercise/getListFilterOptions", this::filterOptions);
        http.route("/api-cuotiben/server/user/updateUserGrade", r -> {
            User u = AccountApi.sessionUser(r);
            return u == null ? AccountApi.noUser(r) : AccountApi.setGrade(u, r.param("gradeId", ""));
        });
        http.route("/searchQues/imgSearchQues", this::search);
    }

    /**
     * login/sdk: sign = MD5 of "[extra=E&]h5module=H&mark_id=M&partner_id=P&timestamp=T" + the partner's secret,
     * as GKWrongquestionHttp makes it. The partner's user (by mark_id) is made on first log-in.
     */
    private Object loginSdk(Req r) {
        String partner = r.param("partner_id", "");
        String secret = partners.get(partner);
        if (secret == null) {
            return Json.fail(400, "合作方不存在");
        }
        String extra = r.param("extra", "");
        String signed = (extra.isEmpty() ? "" : "extra=" + extra + "&") + "h5module=" + r.param("h5module", "")
                + "&mark_id=" + r.param("mark_id", "") + "&partner_id=" + partner + "&timestamp=" + r.param("timestamp", "") + secret;
        if (!Store.md5(signed).equalsIgnoreCase(r.param("sign", ""))) {
            return Json.fail(400, "签名错误");
        }
        String mark = Http.decode(r.param("mark_id", ""));
        if (mark.isEmpty()) {
            return Json.fail(400, "mark_id不能为空");
        }
        User u = store.byPartner(partner + "/" + mark);
        if (u == null) {
            u = store.newUser();
            u.partnerMark = partner + "/" + mark;
            u.nick = mark;
        }
        Store.Session s = store.login(u, Store.device(r));
        return Json.ok(Json.obj("sdktoken", s.sdkToken, "h5", "https://www.app.example/p-cuotiben/" + r.param("h5module", ""),
                "kouyuKey", Json.obj("appKey", partner, "secretKey", kouyuSecrets.computeIfAbsent(partner, p -> store.hex(16)))));
    }

    private Object info(Req r) {
        User u = r.user();
        if (u == null) {
            return AccountApi.noUser(r);
        }
        return Json.ok(Json.obj("grade", Json.obj("id", u.grade, "name", Store.gradeName(u.grade)),
                "pageSettings", Json.obj("cuotiben_printStyle", 1, "cuotiben_showTabHome", 1, "cuotiben_showTabMine", 1),
                "user", Json.obj("id", String.valueOf(u.id), "logo", u.logo, "nickname", u.nick)));
    }

    /** The subjects of the user's grade (and any other holding questions): questions stored, and due for review today. */
    private Object subjects(Req r) {
        User u = r.user();
        if (u == null) {
            return AccountApi.noUser(r);
        }
        List<Integer> ids = subjectsOf(u.grade);
        for (Question q : questions) {
            if (q.userId == u.id && !ids.contains(q.subject)) {
                ids.add(q.subject);
            }
        }
        List<Object> list = new ArrayList<>();
        int review = 0;
        for (int id : ids) {
            int num = 0;
            int due = 0;
            for (Question q : questions) {
                if (q.userId == u.id && q.subject == id) {
                    num++;
                    due += REVIEW_DAYS.contains(ChronoUnit.DAYS.between(q.day, LocalDate.now())) ? 1 : 0;
                }
            }
            review += due;
            list.add(Json.obj("id", String.valueOf(id), "name", SUBJECTS[id],
                    "icon", "https://app.example/static/subject-" + id + ".png", "num", String.valueOf(num), "reviewNum", due));
        }
        return Json.ok(Json.obj("subjects", list, "todayRestudyCount", review));
    }

    private Object upload(Req r) throws IOException {
        User u = r.user();
        if (u == null) {
            return AccountApi.noUser(r);
        }
        String content = r.param("contentUrl", "");
        int subject = number(r.param("xueke"));
        if (!files.exists(content)) {
            return Json.fail(400, "错题图片不存在，请重新上传");
        }
        if (r.param("worngReasonId", "").isEmpty()) {
            return Json.fail(400, "请选择错题原因");
        }
        if (r.param("worngSourceId", "").isEmpty()) {
            return Json.fail(400, "请选择错题来源");
        }
        if (subject < 1 || subject >= SUBJECTS.length) {
            return Json.fail(400, "请选择错题学科");
        }
        long stored = questions.stream().filter(q -> q.userId == u.id).count();
        if (!u.vip && stored >= freeQuestions) {
            return Json.fail(500, "免费用户最多可存" + freeQuestions + "道错题，开通会员可继续上传");
        }
        Question q = new Question();
        q.id = questions.size() + 1;
        q.userId = u.id;
        q.grade = number(r.param("gradeId")) > 0 ? number(r.param("gradeId")) : u.grade;
        q.subject = subject;
        q.contentKey = content;
        q.answerKey = files.exists(r.param("answerUrl")) ? r.param("answerUrl") : null;
        q.reason = r.param("worngReason", "");
        q.source = r.param("worngSource", "");
        q.searchId = r.param("image_search_id");
        q.imageHash = imageHash(files.read(content));
        questions.add(q);
        return Json.ok(Json.obj("id", q.id, "subjectId", subject));
    }

    /** Days in a row, up to today, on which the user stored questions; and all the user's questions. */
    private Object studyData(Req r) {
        User u = r.user();
        if (u == null) {
            return AccountApi.noUser(r);
        }
        int days = 0;
        for (LocalDate d = LocalDate.now(); hasQuestionOn(u, d); d = d.minusDays(1)) {
            days++;
        }
        return Json.ok(Json.obj("consecutiveDays", days,
                "questionCount", (int) questions.stream().filter(q -> q.userId == u.id).count()));
    }

    private boolean hasQuestionOn(User u, LocalDate day) {
        return questions.stream().anyMatch(q -> q.userId == u.id && q.day.equals(day));
    }

    private Object countByGrade(Req r) {
        User u = r.user();
        if (u == null) {
            return AccountApi.noUser(r);
        }
        List<Object> grades = new ArrayList<>();
        for (int g = 1; g < Store.GRADES.length; g++) {
            final int grade = g;
            grades.add(Json.obj("count", (int) questions.stream().filter(q -> q.userId == u.id && q.grade == grade).count(),
                    "id", g, "name", Store.GRADES[g]));
        }
        return Json.ok(Json.obj("grades", grades));
    }

    /** The upload screen's groups, by the names it reads: "年级" lists the subjects of the given grade. */
    private Object filterOptions(Req r) {
        int grade = number(r.param("gradeId"));
        List<Object> subjects = new ArrayList<>();
        for (int id : subjectsOf(grade > 0 ? grade : 7)) {
            subjects.add(Json.obj("id", id, "name", SUBJECTS[id]));
        }
        return Json.ok(Json.obj("filterOptions", Json.list(
                Json.obj("id", "subject", "name", "年级", "options", subjects),
                Json.obj("id", "source", "name", "错误来源", "options", options(SOURCES)),
                Json.obj("id", "reason", "name", "错误原因", "options", options(REASONS)))));
    }

    /**
     * Image search: the photo's 64-bit average hash against the stored questions' photos; the nearest within 10
     * bits is the match, shown with its answer photo and its reason and source; its subject is the knowledge point.
     */
    private Object search(Req r) throws IOException {
        Http.Part pic = r.files.get("pic");
        if (!store.users.containsKey(number(r.param("user_id")))) {
            return Json.obj("err", "用户不存在");
        }
        Long hash = pic == null ? null : imageHash(pic.data);
        if (hash == null) {
            return Json.obj("err", "图片无法识别，请重新拍照");
        }
        Question best = null;
        int bestDistance = 11;
        int subject = number(r.param("subjectId"));
        for (Question q : questions) {
            int d = q.imageHash == null ? 64 : Long.bitCount(q.imageHash ^ hash);
            if (d < bestDistance && (subject == 0 || q.subject == subject)) {
                best = q;
                bestDistance = d;
            }
        }
        String id = "S" + (++searches);
        String ques = best == null ? "" : "<img style=\"max-width:100%\" src=\"" + fileUrl(best.contentKey) + "\"/>";
        String answer = best == null || best.answerKey == null ? ""
                : "<p>答案</p><img style=\"max-width:100%\" src=\"" + fileUrl(best.answerKey) + "\"/>";
        String jiexi = best == null ? "" : "<p>错误原因：" + best.reason + "</p><p>错题来源：" + best.source + "</p>";
        Object subjectName = best == null ? "" : SUBJECTS[best.subject];
        List<Object> knowledges = best == null ? Json.list()
                : Json.list(Json.obj("id", best.subject, "name", SUBJECTS[best.subject], "subjectId", best.subject));
        return Json.obj("htmlList", Json.obj("ques", ques, "answer", answer, "jiexi", jiexi), "knowledges", knowledges,
                "quesHtml", ques, "result", Json.obj("search_result", Json.obj("abstract", "", "answer_html_content", answer,
                        "cost_time", 0, "image_search_id", id, "is_figured_out", best == null ? 0 : 1, "knowledge_point", Json.list(),
                        "recognized_tag", "", "subject", subjectName, "unified_label", Json.obj())));
    }

    static String fileUrl(String key) {
        return "https://upload-tiku.example/" + key;
    }

    /** The 8x8 average hash of an image, or null when it is no image ImageIO reads. */
    static Long imageHash(byte[] data) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            return null;
        }
        BufferedImage small = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, 8, 8, null);
        g.dispose();
        int[] gray = new int[64];
        int sum = 0;
        for (int i = 0; i < 64; i++) {
            int rgb = small.getRGB(i % 8, i / 8);
            gray[i] = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
            sum += gray[i];
        }
        long bits = 0;
        for (int i = 0; i < 64; i++) {
            bits |= gray[i] * 64 >= sum ? 1L << i : 0;
        }
        return bits;
    }

    // ---- catalogues ----

    static List<Integer> subjectsOf(int grade) {
        List<Integer> ids = new ArrayList<>(Arrays.asList(1, 2, 3));
        if (grade >= 7) {
            ids.addAll(Arrays.asList(6, 7, 8, 9));
        }
        if (grade >= 8) {
            ids.add(3, 4);
        }
        if (grade >= 9) {
            ids.add(4, 5);
        }
        return ids;
    }

    private static List<Object> gradesWithSubjects() {
        List<Object> grades = new ArrayList<>();
        for (int g = 1; g < Store.GRADES.length; g++) {
            List<Object> subjects = new ArrayList<>();
            for (int id : subjectsOf(g)) {
                subjects.add(Json.obj("id", id, "name", SUBJECTS[id]));
            }
            grades.add(Json.obj("id", g, "name", Store.GRADES[g], "subjects", subjects));
        }
        return grades;
    }

    /** Options 1..n-1, then 0 ("其他") when named. */
    private static List<Object> options(String[] names) {
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= names.length; i++) {
            int id = i % names.length;
            if (!names[id].isEmpty()) {
                list.add(Json.obj("id", id, "name", names[id], "is_system", 1, "selected", 0));
            }
        }
        return list;
    }

    private static Map<String, Object> condition(String id, String title, boolean required, List<Object> options) {
        return Json.obj("id", id, "title", title, "inputClickEnable", false, "inputEnable", false, "isRequired", required,
                "multiple", false, "showAll", true, "options", options);
    }

    private static Map<String, Object> conditions() {
        return Json.obj("masterLevels", condition("masterLevel", "掌握程度", false,
                        options(new String[]{"", "不会", "略懂", "熟练"})),
                "questionTypes", condition("questionType", "题型", false, options(new String[]{"", "选择题", "填空题", "解答题"})),
                "reasons", condition("reason", "错误原因", true, options(REASONS)),
                "sources", condition("source", "错误来源", true, options(SOURCES)));
    }

    static int number(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
