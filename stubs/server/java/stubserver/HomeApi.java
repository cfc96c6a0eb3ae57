/*
 * Serves the home screen's calls from memory. Each user gets a Study record, keyed by user id and
 * created on first use, which holds clock-in dates, minutes per day and the chosen book. GraphQL
 * queries read that record, while the mutations and book/choose write it. The constructor builds
 * the course catalogue and stores each section's placeholder bytes in files under course/<id>.mp4,
 * the key that videoUrl links to. Routes only answer once register has been called, and all of
 * this state is lost on restart.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Http.Req;
import stubserver.Store.User;

/**
 * The five-tab home: the kouyu GraphQL endpoint (indexGetGreetings and its fields, operationClockIn,
 * operationUpStudyTime; clock-in days, study minutes and the chosen book kept per user, the student's cookie as
 * session), the book list page's choice (book/choose) and the course calls (course/detail, course/videoUrl: free sections for all, the others for VIP only).
 */
final class HomeApi {
    /** Daily study goal and the marks of the popups: clock-in at 10, rest at 30, done at 60 minutes. */
    static final int CLOCK_IN_MINUTES = 10;
    static final int REST_MINUTES = 30;
    static final int GOAL_MINUTES = 60;

    static final class Study {
        final Set<LocalDate> clockIns = new HashSet<>();
        final Map<LocalDate, Integer> minutes = new HashMap<>();
        Map<String, Object> book;

        int today() {
            return minutes.getOrDefault(LocalDate.now(), 0);
        }
    }

    static final class Section {
        final String id;
        final String name;
        final boolean free;

        Section(String id, String name, boolean free) {
            this.id = id;
            this.name = name;
            this.free = free;
        }
    }

    private final Store store;
    private final Map<Integer, Study> study = new HashMap<>();
    /** Course id -> lesson name -> sections. */
    private final Map<Integer, Map<String, List<Section>>> courses = new LinkedHashMap<>();
    private final Map<Integer, String> courseNames = new HashMap<>();
    /** The sync books of the book list page (Api.URL_MORE_BOOK), by unit id. */
    private final Map<String, Map<String, Object>> books = new HashMap<>();

    HomeApi(Store store, QiniuApi files) throws IOException {
        this.store = store;
        addCourse(files, 1001, "英语口语入门", new String[]{"第一课 问候", "第二课 日常交流"},
                new Section[][]{{new Section("1001-1", "打招呼", true), new Section("1001-2", "自我介绍", true)},
                        {new Section("1001-3", "购物", false), new Section("1001-4", "问路", false)}});
        books.put("1101", Json.obj("id", "11", "unit", "Unit 1 Hello!", "pic", "https://app.example/static/book-11.png",
                "unit_id", "1101", "period", "七年级上", "wordsCount", 12, "sentenceCount", 8, "rolePlayCount", 2, "userHave", true,
                "material", Json.obj("materials", "人教版 七年级上册")));
    }

    /** A course of the catalogue; each section's video is a stored file (placeholder bytes: no encoder here). */
    private void addCourse(QiniuApi files, int id, String name, String[] lessons, Section[][] sections) throws IOException {
        Map<String, List<Section>> course = new LinkedHashMap<>();
        for (int i = 0; i < lessons.length; i++) {
            course.put(lessons[i], List.of(sections[i]));
            for (Section s : sections[i]) {
                files.put(videoKey(s), ("video of section " + s.id + ": " + s.name).getBytes(StandardCharsets.UTF_8));
            }
        }
        courses.put(id, course);
        courseNames.put(id, name);
    }

    private static String videoKey(Section s) {
        return "course/" + s.id + ".mp4";
    }

    void register(Http http) {
        http.route("/graphql", this::graphql);
        http.route(Set.of("app.example"), "/book/choose", this::chooseBook);
        http.route("/course/detail", this::courseDetail);
        http.route("/course/videoUrl", this::videoUrl);
    }

    // ---- GraphQL ----

    private Object graphql(Req r) {
        String query = r.json == null ? null : (String) r.json.get("query");
        String operation = r.json == null ? null : (String) r.json.get("operationName");
        if (query == null || operation == null) {
            return Http.json(400, errors("Must provide query string and operationName."));
        }
        User u = r.user();
        if (u == null) {
            return errors("登录已过期，请重新登录");
        }
        // Only the header of the named operation is matched here; variables, fragments and
        // directives are never read, unlike a GraphQL server.
        Matcher m = Pattern.compile("(query|mutation)\\s+" + Pattern.quote(operation) + "\\s*\\{").matcher(query);
        if (!m.find()) {
            return errors("Unknown operation named \"" + operation + "\".");
        }
        Study s = study.computeIfAbsent(u.id, k -> new Study());
        Map<String, Object> data = new LinkedHashMap<>();
        // Only the names at the first brace depth are taken: a field's own selection set is
        // skipped and its whole value is returned, whereas a GraphQL server returns just the
        // selected subfields.
        for (String field : topLevelFields(query, m.end())) {
            Object value = "query".equals(m.group(1)) ? queryField(field, u, s) : mutation(field, s);
            if (value == NONE) {
                return errors("Cannot query field \"" + field + "\" on type \"" + ("query".equals(m.group(1)) ? "Query" : "Mutation") + "\".");
            }
            data.put(field, value);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        return answer;
    }

    private static final Object NONE = new Object();

    private Object queryField(String field, User u, Study s) {
        int minutes = s.today();
        boolean clocked = s.clockIns.contains(LocalDate.now());
        switch (field) {
            case "indexGetGreetings":
                int hour = LocalTime.now().getHour();
                return (hour < 12 ? "早上好，" : hour < 18 ? "下午好，" : "晚上好，") + u.nick;
            case "indexGetBanner":
                return Json.list(Json.obj("url", "https://app.example/static/banner-1.png", "clicklink", "https://app.example/course"),
                        Json.obj("url", "https://app.example/static/banner-2.png", "clicklink", "https://app.example/mock"));
            case "indexGetClockInRecordInfo":
                return Json.obj("clockInCount", s.clockIns.size(), "todayIsClockIn", clocked);
            case "indexGetTodayStudyTime":
                String status = minutes < CLOCK_IN_MINUTES ? "再学习" + (CLOCK_IN_MINUTES - minutes) + "分钟即可打卡"
                        : !clocked ? "今日可以打卡啦"
                        : minutes < GOAL_MINUTES ? "再学习" + (GOAL_MINUTES - minutes) + "分钟完成今日目标" : "今日学习目标已完成";
                return Json.obj("alreadyStudyMinuteNum", minutes, "totalNeedStudyMinuteNum", GOAL_MINUTES, "statusText", status,
                        "isAlterClockIn", minutes >= CLOCK_IN_MINUTES && !clocked, "isAlterRest", minutes >= REST_MINUTES,
                        "isAlterToDayFinish", minutes >= GOAL_MINUTES);
            case "indexGetTodayStudyStatistics":
                // words, sentences and role plays are practised on the web pages; no call of the app reports them
                return Json.obj("wordsNum", 0, "sentenceNum", 0, "rolePlayNum", 0);
            case "exerciseCurStudySyncBook":
                // a book is chosen on the web page (Api.URL_MORE_BOOK, see chooseBook), not through the app
                return s.book;
            default:
                return NONE;
        }
    }

    /** operationClockIn: counts today once, when today's study reached the clock-in mark. operationUpStudyTime: one more minute. */
    private Object mutation(String field, Study s) {
        switch (field) {
            case "operationClockIn":
                return s.today() >= CLOCK_IN_MINUTES && s.clockIns.add(LocalDate.now());
            case "operationUpStudyTime":
                s.minutes.merge(LocalDate.now(), 1, Integer::sum);
                return s.today();
            default:
                return NONE;
        }
    }

    /** The field names directly inside the braces that open at index start. */
    private static List<String> topLevelFields(String query, int start) {
        List<String> fields = new ArrayList<>();
        int depth = 1;
        Matcher word = Pattern.compile("[_A-Za-z][_0-9A-Za-z]*|[{}]").matcher(query);
        for (int i = start; depth > 0 && word.find(i); i = word.end()) {
            String t = word.group();
            if ("{".equals(t)) {
                depth++;
            } else if ("}".equals(t)) {
                depth--;
            } else if (depth == 1) {
                fields.add(t);
            }
        }
        return fields;
    }

    private static Map<String, Object> errors(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errors", Json.list(Json.obj("message", message)));
        return answer;
    }

    /** The book list page's choice of the unit to study, for the student signed in by the page's cookie. */
    private Object chooseBook(Req r) {
        User u = r.user();
        if (u == null) {
            return AccountApi.noUser(r);
        }
        Map<String, Object> book = books.get(r.param("unitId", ""));
        if (book == null) {
            return Json.fail(400, "课本不存在");
        }
        study.computeIfAbsent(u.id, k -> new Study()).book = book;
        return Json.ok(book);
    }

    // ---- courses ----

    private Object courseDetail(Req r) {
        int id = NotebookApi.number(r.param("courseId"));
        Map<String, List<Section>> course = courses.get(id);
        if (course == null) {
            return Json.fail(400, "课程不存在");
        }
        List<Object> lessons = new ArrayList<>();
        int lessonId = 1;
        for (Map.Entry<String, List<Section>> lesson : course.entrySet()) {
            List<Object> children = new ArrayList<>();
            for (Section s : lesson.getValue()) {
                children.add(Json.obj("section_id", s.id, "section_name", s.name, "resourceType", "video", "has_question", "0",
                        "unitTestAddress", "", "free", s.free ? "1" : "0", "studyProgress", "0", "commentSubjectKey", s.id));
            }
            lessons.add(Json.obj("id", id * 100 + lessonId++, "name", lesson.getKey(), "child", children));
        }
        return Json.ok(Json.obj("course", Json.obj("id", id, "name", courseNames.get(id),
                "title_pic", "https://app.example/static/course-" + id + ".png"), "lesson", lessons));
    }

    /** A section's video: free sections for everybody signed in, the others for VIP users (none, unless a test set one). */
    private Object videoUrl(Req r) {
        User u = r.user();
        if (u == null) {
            return AccountApi.noUser(r);
        }
        Map<String, List<Section>> course = courses.get(NotebookApi.number(r.param("courseId")));
        Section section = null;
        for (List<Section> list : course == null ? new ArrayList<List<Section>>() : course.values()) {
            for (Section s : list) {
                section = s.id.equals(r.param("sectionId")) ? s : section;
            }
        }
        if (section == null) {
            return Json.ok(Json.obj("code", "404", "msg", "课程章节不存在"));
        }
        if (!section.free && !u.vip) {
            return Json.ok(Json.obj("code", "403", "msg", "开通会员即可观看本节课程"));
        }
        return Json.ok(Json.obj("code", "200", "msg", "", "resource", Json.obj("qiniuVideo",
                Json.list(Json.obj("src", NotebookApi.fileUrl(videoKey(section)), "name", section.name)))));
    }

}
