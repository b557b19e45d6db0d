// Stand-in for the app's web service at https://service.example: the XML operations of
// /webservice/WebService2.asmx and /webservice/WebService3.asmx, the JSON calls under
// /webservice/json, the images under /img and the stored documents under /storage. Every reply
// is computed from the request and the kept State.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class WebService implements HttpHandler {

    /** Who a chat token belongs to, as the chat server shows that user. */
    public static final class ChatIdentity {
        public final String id, name, avatar;
        public final boolean stealth;

        ChatIdentity(String id, String name, String avatar, boolean stealth) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
            this.stealth = stealth;
        }
    }

    private static final Pattern XML_PATH = Pattern.compile("/webservice/WebService([23])\\.asmx/(\\w+)");
    private static final Pattern IMG_PATH = Pattern.compile("/img/([\\w.-]+)\\.png");
    private static final String HOST = "https://service.example";
    /** The app's own Basic credentials, sent on user_addUser2 and app_getApp. */
    private static final String APP_AUTH = "Basic " + Base64.getEncoder().encodeToString("YOUR_AUTH_USER:YOUR_AUTH_PASS".getBytes(StandardCharsets.UTF_8));
    private static final String BAD_APP = "Credenciales de la aplicación no válidas.";
    private static final String BLOCKED = "Esta cuenta está bloqueada. Ponte en contacto con el servicio de atención al usuario.";
    private static final String NO_SESSION = "La sesión no es válida. Vuelve a iniciar sesión.";
    private static final String NO_USER = "Usuario no registrado.";
    private static final Map<String, String> EXTRAS = Map.of("getTerms", "terms", "getCodes", "codes",
            "getSiglas", "siglas", "getSizes", "sizes", "getWeights", "weights");

    private static State state;
    /** Chat tokens issued by login_chat → the user's Google id. */
    private static final Map<String, String> chatTokens = new ConcurrentHashMap<>();

    private interface Op {
        String run(Call c) throws IOException;
    }

    /** One request: its parameters (query string and form body) and headers. */
    private static final class Call {
        final Map<String, String> params = new HashMap<>();
        final HttpExchange ex;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            decode(ex.getRequestURI().getRawQuery());
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        private void decode(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** A parameter, or null when absent, empty or the text "null" (the app's null values). */
        String p(String key) {
            String v = params.get(key);
            return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
        }

        int i(String key, int otherwise) {
            return (int) l(key, otherwise);
        }

        long l(String key, long otherwise) {
            try {
                return Long.parseLong(p(key));
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }
    }

    private final Map<String, Op> ops = new HashMap<>();

    WebService(State s) {
        state = s;
        ops.put("3/user_addUser2", this::addUser);
        ops.put("3/user_getUser", this::getUser);
        ops.put("3/app_getApp", this::getApp);
        ops.put("3/module_getModules", this::getModules);
        ops.put("2/topic_getTopics", this::getTopics);
        ops.put("2/topic_getTopicsPre", this::getTopics);
        ops.put("3/user_getPayments", this::getPayments);
        ops.put("2/playmode_getPlayModes", this::getPlayModes);
        ops.put("3/news_getNews", this::getNews);
        ops.put("3/push_getPushs", this::getPushs);
        ops.put("3/news_countNews", this::countNews);
        ops.put("3/push_countPushs", this::countPushs);
        ops.put("2/news_addView", this::addView);
        ops.put("2/test_getTests", this::getTests);
        ops.put("2/test_getTest", this::getTest);
        ops.put("2/classification_getClassificationsByModuleInterval", this::getClassifications);
        ops.put("2/test_generateTest", this::generateTest);
        ops.put("2/test_setTest2", this::setTest);
        ops.put("3/user_setStealthMode", c -> setUser(c, "mode", (u, v) -> u.stealth = v));
        ops.put("3/user_setMailingMode", c -> setUser(c, "mode", (u, v) -> u.mailing_accept = v));
        ops.put("3/user_setAlias", c -> setUser(c, "alias", (u, v) -> u.alias = v));
        ops.put("3/user_setAvatar", c -> setUser(c, "avatar", (u, v) -> u.avatar = v));
    }

    /** For the chat server: the user a chat token was issued to, as they are now; null if unknown. */
    public static ChatIdentity chatIdentity(String token) {
        if (state == null || token == null || !chatTokens.containsKey(token)) return null;
        synchronized (state) {
            State.User u = state.data.users.get(chatTokens.get(token));
            return u == null ? null : new ChatIdentity(u.google_id, u.alias, u.avatar, "1".equals(u.stealth));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher xml = XML_PATH.matcher(path), img = IMG_PATH.matcher(path);
            if (xml.matches() && ops.containsKey(xml.group(1) + "/" + xml.group(2))) {
                Call c = new Call(ex);
                String reply;
                synchronized (state) {
                    reply = ops.get(xml.group(1) + "/" + xml.group(2)).run(c);
                }
                send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/webservice/json/")) {
                json(ex, path.substring("/webservice/json/".length()));
            } else if (img.matches()) {
                send(ex, 200, "image/png", Png.solid(img.group(1)));
            } else if (path.startsWith("/storage/")) {
                storage(ex, path.substring("/storage/".length()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String fail(String status, String text) {
        return new Xml().status(status, false, text).toString();
    }

    // ---- identity ----

    /** The claims of an unsigned JWT (Firebase ID token or Google account token), or null. */
    private static JsonObject claims(String token) {
        try {
            if (token.startsWith("Bearer ")) token = token.substring(7);
            String[] parts = token.split("\\.");
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String claim(JsonObject claims, String name) {
        return claims.has(name) && claims.get(name).isJsonPrimitive() ? claims.get(name).getAsString() : null;
    }

    /** The registered user a token names, by Google id, then by e-mail. */
    private static State.User userOf(JsonObject claims) {
        if (claims == null) return null;
        String id = claim(claims, "google_id") != null ? claim(claims, "google_id") : claim(claims, "sub");
        State.User u = id == null ? null : state.data.users.get(id);
        return u != null ? u : state.userByEmail(claim(claims, "email"));
    }

    private static State.User user(Call c) {
        String auth = c.header("Authorization");
        return auth == null ? null : userOf(claims(auth));
    }

    /** Why a call got no user: no valid token, a blocked account, or nobody registered under it. */
    private static String denial(Call c) {
        String auth = c.header("Authorization");
        JsonObject claims = auth == null ? null : claims(auth);
        if (claims == null) return NO_SESSION;
        return state.blocked(claim(claims, "email")) ? BLOCKED : NO_USER;
    }

    // ---- users ----

    private String addUser(Call c) throws IOException {
        if (!APP_AUTH.equals(c.header("Authorization"))) return fail("result_id", BAD_APP);
        String id = c.p("user_id"), email = c.p("email");
        if (id == null || email == null) return fail("result_id", "Faltan los datos del usuario.");
        if (state.blocked(email)) return fail("result_id", BLOCKED);
        State.User u = state.data.users.containsKey(id) ? state.data.users.get(id) : state.userByEmail(email);
        if (u == null) {
            // Alias and avatar come from the Google account only when the user is created; later
            // sign-ins keep what the user set.
            String alias = c.p("alias") != null ? c.p("alias") : email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
            u = state.newUser(id, email, alias, c.p("avatar") != null ? c.p("avatar") : HOST + "/cms/resources/images/avatar.png");
        }
        String push = c.p("push_id");
        if (push != null && !u.push_tokens.contains(push)) u.push_tokens.add(push);
        state.save();
        return new Xml().status("result_id", true, "OK").el("key", u.key).toString();
    }

    private String getUser(Call c) {
        State.User u = user(c);
        if (u == null) return fail("result_id", denial(c));
        String[] totals = State.totals(state.tests(u));
        return new Xml().status("result_id", true, "OK").open("user")
                .el("alias", u.alias).el("avatar", u.avatar).el("face_mask", u.face_mask)
                .el("number_of_tests", totals[0]).el("points", totals[1]).el("average_score", totals[2])
                .el("premium", u.premium).el("stealth", u.stealth).el("mailing_accept", u.mailing_accept).el("all", u.all)
                .close("user").toString();
    }

    private interface Setter {
        void set(State.User u, String value);
    }

    /** user_setStealthMode / setMailingMode ("true"/"false" → "1"/"0"), setAlias, setAvatar. */
    private String setUser(Call c, String param, Setter setter) throws IOException {
        State.User u = user(c);
        if (u == null) return fail("result_id", denial(c));
        String v = c.p(param);
        if (param.equals("mode")) v = "true".equals(v) ? "1" : "false".equals(v) ? "0" : null;
        if (v == null) return fail("result_id", "Valor no válido.");
        setter.set(u, v);
        state.save();
        return new Xml().status("result_id", true, "OK").toString();
    }

    private String getApp(Call c) {
        if (!APP_AUTH.equals(c.header("Authorization"))) return fail("result_id", BAD_APP);
        Xml x = new Xml().status("result_id", true, "OK").open("bgs");
        for (String url : state.seed.backgrounds) x.el("url", url);
        return x.close("bgs").toString();
    }

    // ---- catalogue ----

    private String getModules(Call c) {
        State.User u = user(c);
        if (u == null) return fail("result_id", denial(c));
        String[] totals = State.totals(state.tests(u));
        Xml x = new Xml().status("result_id", true, "OK").el("number_of_tests", totals[0])
                .el("points", totals[1]).el("average_score", totals[2]).el("plus", u.premium).open("modules");
        for (State.Module m : state.modules.values()) {
            long[] own = state.own(u, m);
            x.open("module").el("id", m.id).el("identifier", m.identifier).el("title", m.title)
                    .el("description", m.description).el("type", m.type).el("beta", m.beta)
                    .el("enabled", own[0]).el("expired_at", own[1]).el("offer", own[2]);
            if (m.offer_title != null) {
                x.el("offer_title", m.offer_title).el("offer_start_at", state.data.anchor - State.DAY)
                        .el("offer_expire_at", state.data.anchor + m.offer_days * State.DAY).el("offer_duration", m.offer_duration);
            }
            x.el("icon", HOST + "/img/icon_" + m.id + ".png").el("image", HOST + "/img/module_" + m.id + ".png")
                    .el("price", m.price).el("required_bonus", m.required_bonus).el("delivered_hours", m.delivered_hours)
                    .close("module");
        }
        return x.close("modules").toString();
    }

    /** topic_getTopics and topic_getTopicsPre: the topics of the module with that identifier. */
    private String getTopics(Call c) {
        if (user(c) == null) return fail("result", denial(c));
        State.Module module = null;
        for (State.Module m : state.modules.values()) if (m.identifier.equals(c.p("module"))) module = m;
        if (module == null) return fail("result", "Módulo no encontrado.");
        Xml x = new Xml().status("result", true, "OK").open("topics");
        for (State.Topic t : state.topics.values()) {
            if (t.module != module.id) continue;
            x.open("topic").el("id", t.id).el("title", t.title).el("description", t.description).el("exam", t.exam)
                    .el("simulation", t.simulation).el("new_questions", t.new_questions).close("topic");
        }
        return x.close("topics").toString();
    }

    private String getPayments(Call c) {
        State.User u = user(c);
        if (u == null) return fail("result_id", denial(c));
        List<State.Payment> payments = new ArrayList<>(u.payments);
        payments.sort((a, b) -> Long.compare(b.created_at, a.created_at));
        Xml x = new Xml().status("result_id", true, "OK").open("payments");
        for (State.Payment p : payments) {
            State.Module m = state.modules.get(p.module_id);
            x.open("payment").el("id", p.id).el("price", p.price).el("created_at", p.created_at).el("start_at", p.start_at)
                    .el("expired_at", p.expired_at).el("module_id", p.module_id).el("module_identifier", m.identifier)
                    .el("module_title", m.title).el("module_icon", HOST + "/img/icon_" + m.id + ".png")
                    .el("enabled", p.enabled).close("payment");
        }
        return x.close("payments").toString();
    }

    private String getPlayModes(Call c) {
        if (user(c) == null) return fail("result", denial(c));
        Xml x = new Xml().status("result", true, "OK").open("play_modes");
        for (State.PlayMode p : state.modes.values()) {
            if (p.hidden) continue;
            x.open("play_mode").el("id", p.id).el("title", p.title).el("description", p.description)
                    .el("icon", HOST + "/img/mode_" + p.id + ".png").close("play_mode");
        }
        return x.close("play_modes").toString();
    }

    // ---- news and pushes ----

    private static List<State.News> news() {
        List<State.News> list = new ArrayList<>(state.seed.news);
        list.sort((a, b) -> Long.compare(b.at, a.at));
        return list;
    }

    private String getNews(Call c) {
        if (user(c) == null) return fail("result", denial(c));
        Xml x = new Xml().status("result", true, "OK").open("news");
        for (State.News n : news()) {
            x.open("new").el("id", n.id).el("title", n.title).el("text", n.text).el("link", n.link)
                    .el("date", State.date(n.at)).close("new");
        }
        return x.close("news").toString();
    }

    private String countNews(Call c) {
        if (user(c) == null) return fail("result_id", denial(c));
        long since = c.l("last_app_access", 0);
        return new Xml().el("count", news().stream().filter(n -> n.at > since).count()).toString();
    }

    private String addView(Call c) throws IOException {
        int id = c.i("id", -1);
        if (state.seed.news.stream().noneMatch(n -> n.id == id)) return fail("result_id", "Noticia no encontrada.");
        state.data.views.merge(id, 1, Integer::sum);
        state.save();
        return new Xml().status("result_id", true, "OK").el("count", state.data.views.get(id)).toString();
    }

    /** The caller's pushes, newest first: the ones for everyone, for this user and for their push tokens. */
    private static List<State.Push> pushs(Call c, State.User u) {
        List<String> tokens = new ArrayList<>(u.push_tokens);
        tokens.add(c.p("token"));
        tokens.add(c.header("PushId"));
        List<State.Push> list = new ArrayList<>();
        for (State.Push p : state.seed.pushs) {
            if ((p.user == null && p.token == null) || u.google_id.equals(p.user) || (p.token != null && tokens.contains(p.token))) list.add(p);
        }
        list.sort((a, b) -> Long.compare(b.at, a.at));
        return list;
    }

    private String getPushs(Call c) {
        State.User u = user(c);
        if (u == null) return fail("result", denial(c));
        Xml x = new Xml().status("result", true, "OK").open("pushs");
        for (State.Push p : pushs(c, u)) {
            x.open("push").el("id", p.id).el("title", p.title).el("message", p.message)
                    .el("json_message", p.json != null ? p.json : "{}").el("created_at", State.date(p.at)).close("push");
        }
        return x.close("pushs").toString();
    }

    private String countPushs(Call c) {
        State.User u = user(c);
        if (u == null) return fail("result_id", denial(c));
        long since;
        try {
            since = State.parse(c.p("date"));
        } catch (RuntimeException e) {
            return fail("result_id", "Fecha no válida.");
        }
        return new Xml().el("count", pushs(c, u).stream().filter(p -> p.at > since).count()).toString();
    }

    // ---- tests ----

    private String generateTest(Call c) throws IOException {
        State.User u = user(c);
        if (u == null) return fail("result_id", denial(c));
        State.Topic topic = state.topics.get(c.i("topicid", -1));
        if (topic == null) return fail("result_id", "Tema no encontrado.");
        if (!state.canUse(u, state.modules.get(topic.module))) return fail("result_id", "No tienes acceso a este módulo.");
        int mode = c.i("playmodeid", 1);
        // Play modes pick their questions: 4 the ones this user failed most, 6 the newest,
        // 7 the ones this user has seen least; ties (and every other mode) at random.
        Map<Integer, Integer> seen = new HashMap<>(), failed = new HashMap<>();
        for (State.Taken t : state.tests(u)) {
            for (State.Item i : t.items) {
                seen.merge(i.id, 1, Integer::sum);
                if ("wrong".equals(i.result)) failed.merge(i.id, 1, Integer::sum);
            }
        }
        List<State.Q> pool = new ArrayList<>(state.pool(topic));
        Random random = new Random();
        Collections.shuffle(pool, random);
        if (mode == 4) pool.sort(Comparator.comparingInt(q -> -failed.getOrDefault(q.id, 0)));
        if (mode == 6) pool.sort(Comparator.comparingLong(q -> -q.created));
        if (mode == 7) pool.sort(Comparator.comparingInt(q -> seen.getOrDefault(q.id, 0)));
        State.Generated g = new State.Generated();
        g.id = state.data.next_generated++;
        g.user = u.google_id;
        g.topic = topic.id;
        g.mode = mode;
        g.created_at = State.now();
        g.items = new ArrayList<>();
        for (State.Q q : pool.subList(0, Math.min(Math.max(1, c.i("number_of_questions", 10)), pool.size()))) {
            g.items.add(State.item(q, random));
        }
        // Only the user's last 20 generated tests are remembered.
        state.data.generated.add(g);
        List<State.Generated> mine = new ArrayList<>();
        for (State.Generated o : state.data.generated) if (o.user.equals(u.google_id)) mine.add(o);
        if (mine.size() > 20) state.data.generated.remove(mine.get(0));
        state.save();
        Xml x = new Xml().status("result_id", true, "OK").open("questions");
        for (State.Item i : g.items) {
            x.open("question").el("id", i.id).el("title", i.title);
            for (int a = 0; a < i.answers.size(); a++) x.el("answer" + (a + 1), i.answers.get(a));
            x.el("correct_answer", i.correct).el("answer_order", i.order).el("random_answers", 1)
                    .el("justification", i.justification).el("created_at", i.created_at).el("updated_at", i.updated_at)
                    .close("question");
        }
        return x.close("questions").toString();
    }

    /** test_setTest2: questions = "id,0,selected,order#…", graded against the generated test it answers. */
    private String setTest(Call c) throws IOException {
        State.User u = user(c);
        if (u == null) return fail("result_id", denial(c));
        int topicId = c.i("topicid", -1);
        Map<Integer, Integer> selected = new HashMap<>();
        try {
            for (String entry : c.p("questions").split("#")) {
                String[] f = entry.split(",");
                selected.put(Integer.parseInt(f[0].trim()), Integer.parseInt(f[2].trim()));
            }
        } catch (RuntimeException e) {
            return fail("result_id", "Respuestas no válidas.");
        }
        State.Generated g = null;
        for (State.Generated o : state.data.generated) {
            if (o.user.equals(u.google_id) && o.topic == topicId
                    && o.items.stream().map(i -> i.id).collect(Collectors.toSet()).containsAll(selected.keySet())) g = o;
        }
        if (g == null) return fail("result_id", "No se encuentra el test al que corresponden estas respuestas.");
        for (State.Item i : g.items) {
            int s = selected.getOrDefault(i.id, 0);
            i.select = s >= 1 && s <= i.answers.size() ? s : 0;
        }
        state.data.generated.remove(g);
        State.Taken t = state.take(u, state.topics.get(topicId), c.i("playmodeid", g.mode), g.items, State.now(),
                c.i("total_time", 0), c.i("spent_time", 0));
        state.save();
        return new Xml().status("result_id", true, "OK").open("test_result").el("id", t.id).el("points", t.points)
                .el("corrects", t.corrects).el("blanks", t.blanks).el("wrongs", t.wrongs).el("grade", t.grade)
                .close("test_result").toString();
    }

    private String getTests(Call c) {
        State.User u = user(c);
        if (u == null) return fail("result_id", denial(c));
        Xml x = new Xml().status("result_id", true, "OK").open("tests");
        for (State.Taken t : state.tests(u)) {
            x.open("test").el("id", t.id).el("created_at", State.date(t.created_at)).el("questions", t.items.size())
                    .el("blanks", t.blanks).el("wrongs", t.wrongs).el("corrects", t.corrects).el("grade", t.grade)
                    .el("points", t.points).el("play_mode", t.mode_text).el("purged", 0).el("module", t.module_text)
                    .el("topic", t.topic_text).close("test");
        }
        return x.close("tests").toString();
    }

    /** test_getTest: its status is a result after the test, and there 1 means error. */
    private String getTest(Call c) {
        State.User u = user(c);
        State.Taken t = null;
        if (u != null) for (State.Taken o : state.data.tests) if (o.user.equals(u.google_id) && String.valueOf(o.id).equals(c.p("id"))) t = o;
        if (t == null) {
            return new Xml().open("test").close("test").el("result", 1)
                    .el("result_text", u == null ? denial(c) : "Test no encontrado.").el("timeout", 0).toString();
        }
        Xml x = new Xml().open("test").el("id", t.id).el("created_at", State.date(t.created_at)).el("questions", t.items.size())
                .el("blanks", t.blanks).el("wrongs", t.wrongs).el("corrects", t.corrects).el("grade", t.grade)
                .el("points", t.points).el("total_time", t.total_time).el("used_time", t.used_time)
                .el("play_mode", t.mode_text).el("purged", 0).el("module", t.module_text).el("topic", t.topic_text).open("items");
        for (State.Item i : t.items) {
            x.open("item").el("id", i.id).el("question", i.title);
            for (int a = 0; a < i.answers.size(); a++) x.el("answer" + (a + 1), i.answers.get(a));
            x.el("order", i.order).el("correct", i.correct).el("select", i.select)
                    .el("justification", i.justification).el("result", i.result).close("item");
        }
        return x.close("items").close("test").el("result", 0).el("timeout", 0).toString();
    }

    /**
     * The ranking of a module over an interval:
     * 0 the last 7 days, 1 the last 30, 2 the last 365, 3 all time; one row per user with tests in it.
     */
    private String getClassifications(Call c) {
        State.User me = user(c);
        if (me == null) return fail("result_id", denial(c));
        int module = c.i("module", 0), interval = c.i("interval", 0);
        long since = interval == 3 ? Long.MIN_VALUE : State.now() - new int[]{7, 30, 365, 7}[interval < 0 || interval > 3 ? 0 : interval] * State.DAY;
        Map<String, List<State.Taken>> byUser = new HashMap<>();
        for (State.Taken t : state.data.tests) {
            if (t.created_at >= since && t.module == module) {
                byUser.computeIfAbsent(t.user, k -> new ArrayList<>()).add(t);
            }
        }
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, List<State.Taken>> e : byUser.entrySet()) {
            String[] totals = State.totals(e.getValue());
            rows.add(new String[]{e.getKey(), totals[0], totals[1], totals[2]});
        }
        rows.sort(Comparator.comparingInt((String[] r) -> -Integer.parseInt(r[2])).thenComparingDouble(r -> -Double.parseDouble(r[3])));
        Xml x = new Xml().status("result_id", true, "OK").open("classifications");
        for (int i = 0; i < rows.size(); i++) {
            State.User u = state.data.users.get(rows.get(i)[0]);
            x.open("classification").el("position", i + 1).el("alias", u.alias).el("avatar", u.avatar)
                    .el("average_score", rows.get(i)[3]).el("points", rows.get(i)[2]).el("tests", rows.get(i)[1])
                    .el("me", u == me ? 1 : 0).el("stealth", u.stealth).close("classification");
        }
        return x.close("classifications").toString();
    }

    // ---- JSON client ----

    private static void json(HttpExchange ex, String op) throws IOException {
        Call c = new Call(ex);
        int code = 200;
        Object reply;
        synchronized (state) {
            if (EXTRAS.containsKey(op)) {
                JsonArray list = new JsonArray();
                for (List<String> entry : state.seed.extras.get(EXTRAS.get(op))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("T", entry.get(0));
                    o.addProperty("D", entry.get(1));
                    list.add(o);
                }
                reply = list;
            } else if (op.equals("login_chat")) {
                JsonObject claims = c.p("id_token") == null ? null : claims(c.p("id_token"));
                State.User u = userOf(claims);
                JsonObject o = new JsonObject();
                if (c.p("email") == null || c.p("id_token") == null) {
                    code = 400;
                    o.addProperty("error", "Faltan el correo o el token.");
                } else if (claims == null || !c.p("email").equalsIgnoreCase(claim(claims, "email"))) {
                    code = 401;
                    o.addProperty("error", "El token no corresponde a este correo.");
                } else if (u == null) {
                    code = 401;
                    o.addProperty("error", state.blocked(c.p("email")) ? BLOCKED : NO_USER);
                } else {
                    String token = UUID.randomUUID().toString();
                    chatTokens.put(token, u.google_id);
                    o.addProperty("token", token);
                }
                reply = o;
            } else {
                code = 404;
                JsonObject o = new JsonObject();
                o.addProperty("error", "Operación desconocida: " + op);
                reply = o;
            }
        }
        send(ex, code, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    // ---- stored documents ----

    /** The path comes already decoded (URI.getPath). */
    private static void storage(HttpExchange ex, String path) throws IOException {
        Path root = Paths.get(System.getProperty("standin.storage.dir", "stubs/storage")).toAbsolutePath().normalize();
        Path file = root.resolve(path).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }
}
