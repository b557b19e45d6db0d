// Stand-in for the app's web service: its catalogue (read from stubs/server/seed.json at every start,
// never written) and the state it keeps (users, payments, generated and taken tests, news views),
// saved to target/standin/state.json after each change and read back at the next start.
package standin;

import com.google.gson.Gson;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class State {

    static final long DAY = 86400;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final Gson GSON = new Gson();

    // ---- catalogue (seed.json) ----

    static final class Seed {
        List<Module> modules;
        List<Bank> banks;
        List<Topic> topics;
        List<PlayMode> play_modes;
        List<News> news;
        List<Push> pushs;
        List<String> backgrounds;
        Map<String, List<List<String>>> extras;
        List<String> blocked;
        List<SeedUser> users;
    }

    static final class Module {
        int id, type, beta, enabled, offer_duration, offer_days, required_bonus, delivered_hours;
        String identifier, title, description, price, offer_title;
    }

    /** A subject's questions; the first answer of each is the right one, as stored. */
    static final class Bank {
        String name, created_at, updated_at;
        List<Q> questions;
    }

    static final class Q {
        transient int id;
        transient long created;
        transient String created_at, updated_at;
        String q, j;
        List<String> a;
    }

    /** bank "*" = the questions of every bank. */
    static final class Topic {
        int id, module, exam, simulation, new_questions;
        String title, description, bank;
    }

    static final class PlayMode {
        int id;
        boolean hidden;
        String title, description;
    }

    static final class News {
        int id, hours_ago;
        String title, text, link;
        transient long at;
    }

    /** A push goes to everyone, or to one user (Google id) or one push token. */
    static final class Push {
        long id;
        int hours_ago;
        String title, message, json, user, token;
        transient long at;
    }

    static final class SeedUser {
        String google_id, email, alias, avatar, face_mask, premium, stealth, mailing_accept;
        List<Integer> offers;
        List<SeedPayment> payments;
        List<SeedTest> tests;
    }

    static final class SeedPayment {
        long id;
        int module, start_days_ago, valid_days, enabled;
        String price;
    }

    /** answers: one letter per question of the topic, in order: c right, w wrong, - blank. */
    static final class SeedTest {
        int topic, mode, days_ago, total, used;
        String answers;
    }

    // ---- kept state (state.json) ----

    static final class Data {
        long anchor, next_test = 5001, next_generated = 1;
        Map<String, User> users = new LinkedHashMap<>();
        List<Taken> tests = new ArrayList<>();
        List<Generated> generated = new ArrayList<>();
        Map<Integer, Integer> views = new HashMap<>();
    }

    static final class User {
        String google_id, email, alias, avatar, face_mask = "", key;
        String premium = "0", stealth = "0", mailing_accept = "0", all = "0";
        List<String> push_tokens = new ArrayList<>();
        List<Integer> offers = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
    }

    static final class Payment {
        long id, created_at, start_at, expired_at;
        int module_id, enabled;
        String price;
    }

    /** A question as shown to the user: answers in the order sent, correct/select 1-based in that order. */
    static final class Item {
        int id, correct, select;
        String title, order, result, justification, created_at, updated_at;
        List<String> answers;
    }

    static final class Generated {
        long id, created_at;
        String user;
        int topic, mode;
        List<Item> items;
    }

    static final class Taken {
        long id, created_at;
        String user, grade, topic_text, module_text, mode_text;
        int topic, module, mode, total_time, used_time, corrects, wrongs, blanks, points;
        List<Item> items;
    }

    final Seed seed;
    final Data data;
    private final Path file;
    final Map<Integer, Module> modules = new LinkedHashMap<>();
    final Map<Integer, Topic> topics = new LinkedHashMap<>();
    final Map<Integer, PlayMode> modes = new LinkedHashMap<>();
    private final Map<String, List<Q>> banks = new HashMap<>();
    private final List<Q> all = new ArrayList<>();

    State(Path seedFile, Path stateFile) throws IOException {
        seed = GSON.fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), Seed.class);
        file = stateFile;
        for (Module m : seed.modules) modules.put(m.id, m);
        for (Topic t : seed.topics) topics.put(t.id, t);
        for (PlayMode p : seed.play_modes) modes.put(p.id, p);
        // Question ids: 1000 per bank, in the order written (first bank 1001, 1002, ...).
        for (int b = 0; b < seed.banks.size(); b++) {
            Bank bank = seed.banks.get(b);
            for (int i = 0; i < bank.questions.size(); i++) {
                Q q = bank.questions.get(i);
                q.id = 1000 * (b + 1) + i + 1;
                q.created = parse(bank.created_at) + i * DAY;
                q.created_at = date(q.created);
                q.updated_at = bank.updated_at;
                all.add(q);
            }
            banks.put(bank.name, bank.questions);
        }
        if (Files.exists(file)) {
            data = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
        } else {
            data = new Data();
            data.anchor = now();
            for (SeedUser s : seed.users) addSeedUser(s);
            save();
        }
        for (News n : seed.news) n.at = data.anchor - n.hours_ago * 3600L;
        for (Push p : seed.pushs) p.at = data.anchor - p.hours_ago * 3600L;
    }

    void save() throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, GSON.toJson(data), StandardCharsets.UTF_8);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }

    static String date(long epochSeconds) {
        return DATE.format(LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.systemDefault()));
    }

    static long parse(String date) {
        return LocalDateTime.parse(date, DATE).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** 0–10 with at most two decimals, dot separated ("7.5", "6.67", "10"). */
    static String decimal(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    User newUser(String googleId, String email, String alias, String avatar) {
        User u = new User();
        u.google_id = googleId;
        u.email = email;
        u.alias = alias;
        u.avatar = avatar;
        u.key = UUID.randomUUID().toString().replace("-", "");
        data.users.put(googleId, u);
        return u;
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : data.users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    boolean blocked(String email) {
        return email != null && seed.blocked.stream().anyMatch(email::equalsIgnoreCase);
    }

    private void addSeedUser(SeedUser s) {
        User u = newUser(s.google_id, s.email, s.alias, s.avatar);
        if (s.face_mask != null) u.face_mask = s.face_mask;
        if (s.premium != null) u.premium = s.premium;
        if (s.stealth != null) u.stealth = s.stealth;
        if (s.mailing_accept != null) u.mailing_accept = s.mailing_accept;
        if (s.offers != null) u.offers.addAll(s.offers);
        if (s.payments != null) for (SeedPayment sp : s.payments) {
            Payment p = new Payment();
            p.id = sp.id;
            p.module_id = sp.module;
            p.price = sp.price;
            p.created_at = p.start_at = data.anchor - sp.start_days_ago * DAY;
            p.expired_at = p.start_at + sp.valid_days * DAY;
            p.enabled = sp.enabled;
            u.payments.add(p);
        }
        if (s.tests != null) for (SeedTest st : s.tests) {
            // The topic's first questions, answers shuffled as a generated test would have them.
            Random random = new Random(st.topic * 31L + st.days_ago);
            List<Item> items = new ArrayList<>();
            List<Q> pool = pool(topics.get(st.topic));
            for (int i = 0; i < st.answers.length() && i < pool.size(); i++) {
                Item item = item(pool.get(i), random);
                char a = st.answers.charAt(i);
                item.select = a == 'c' ? item.correct : a == 'w' ? item.correct % item.answers.size() + 1 : 0;
                items.add(item);
            }
            take(u, topics.get(st.topic), st.mode, items, data.anchor - st.days_ago * DAY - 3600, st.total, st.used);
        }
    }

    // ---- catalogue helpers ----

    List<Q> pool(Topic t) {
        return "*".equals(t.bank) ? all : banks.get(t.bank);
    }

    /** The question with its answers in a random order: order = the original positions, e.g. "3142". */
    static Item item(Q q, Random random) {
        List<Integer> order = new ArrayList<>();
        for (int i = 1; i <= q.a.size(); i++) order.add(i);
        Collections.shuffle(order, random);
        Item item = new Item();
        item.id = q.id;
        item.title = q.q;
        item.justification = q.j;
        item.created_at = q.created_at;
        item.updated_at = q.updated_at;
        item.answers = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int pos : order) {
            item.answers.add(q.a.get(pos - 1));
            sb.append(pos);
        }
        item.order = sb.toString();
        item.correct = order.indexOf(1) + 1;
        return item;
    }

    String modeText(int mode) {
        PlayMode p = modes.get(mode);
        return p != null ? p.title : "Modo " + mode;
    }

    // ---- user state ----

    /**
     * The user's state of a module, from its catalogue default and the user's enabled payments that
     * have not expired: {enabled, expired_at s, offer}.
     */
    long[] own(User u, Module m) {
        long enabled = m.enabled, expired = 0;
        for (Payment p : u.payments) {
            if (p.module_id == m.id && p.enabled == 1 && (p.expired_at == 0 || p.expired_at > now())) {
                enabled = 1;
                expired = Math.max(expired, p.expired_at);
            }
        }
        return new long[]{enabled, expired, u.offers.contains(m.id) ? 1 : 0};
    }

    /** Type 0 is open to all, type 2 needs premium, the rest an enabled module. */
    boolean canUse(User u, Module m) {
        if (m.type == 0) return true;
        if (m.type == 2) return "1".equals(u.premium);
        return own(u, m)[0] == 1;
    }

    List<Taken> tests(User u) {
        List<Taken> list = new ArrayList<>();
        for (Taken t : data.tests) if (t.user.equals(u.google_id)) list.add(t);
        list.sort((a, b) -> Long.compare(b.created_at, a.created_at));
        return list;
    }

    /** {number_of_tests, points, average_score} over the given tests. */
    static String[] totals(List<Taken> tests) {
        int points = 0;
        double grades = 0;
        for (Taken t : tests) {
            points += t.points;
            grades += Double.parseDouble(t.grade);
        }
        return new String[]{String.valueOf(tests.size()), String.valueOf(points), decimal(tests.isEmpty() ? 0 : grades / tests.size())};
    }

    /**
     * Grades a finished test and keeps it: each question is blank (select 0), correct or wrong;
     * grade = corrects * 10 / questions, two decimals; points = 2 per correct answer minus 1 per
     * wrong one, never below 0. The user's totals are computed from the kept tests.
     */
    Taken take(User u, Topic topic, int mode, List<Item> items, long at, int totalTime, int usedTime) {
        Taken t = new Taken();
        t.id = data.next_test++;
        t.user = u.google_id;
        t.created_at = at;
        t.topic = topic.id;
        t.module = topic.module;
        t.mode = mode;
        t.topic_text = topic.title;
        t.module_text = modules.get(topic.module).title;
        t.mode_text = modeText(mode);
        t.total_time = totalTime;
        t.used_time = usedTime;
        t.items = items;
        for (Item i : items) {
            i.result = i.select == 0 ? "blank" : i.select == i.correct ? "correct" : "wrong";
            if (i.select == 0) t.blanks++;
            else if (i.select == i.correct) t.corrects++;
            else t.wrongs++;
        }
        t.grade = decimal(items.isEmpty() ? 0 : t.corrects * 10.0 / items.size());
        t.points = Math.max(0, 2 * t.corrects - t.wrongs);
        data.tests.add(t);
        return t;
    }
}
