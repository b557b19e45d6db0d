package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.material.button.MaterialButton;
import com.lorrolio.apps.igub2.activities.CollapsingTopicsActivity;
import com.lorrolio.apps.igub2.activities.CorrectionActivity;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.rvas.RVA_Historico;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import io.paperdb.Paper;

/** Taking a test: options, generation, answering, submission, correction and history. */
public class TestFlowTest extends AppTest {

    private static final String TEMARIO = "Temario general";
    private static final int OK = DialogInterface.BUTTON_POSITIVE, KO = DialogInterface.BUTTON_NEGATIVE;

    @org.junit.Test
    public void topicOffersEveryModeThenQuestionsThenMinutes() {
        Activity main = Host.enter(ANA);
        Activity topics = open(main, TEMARIO);
        row(topics, "Tema 2. Procedimiento administrativo");
        Activity options = Host.next(topics);
        assertEquals(Arrays.asList("Normal", "Entrenamiento", "Difícil", "Recientes", "Menos vistas", "Cripto", "Sin tiempo"), choices(options));
        choose(topics, options, "Menos vistas");
        options = Host.next(topics);
        assertEquals(Arrays.asList("10 preguntas", "25 preguntas", "50 preguntas", "75 preguntas"), choices(options));
        choose(topics, options, "25 preguntas");
        options = Host.next(topics);
        assertEquals(Arrays.asList("5 minutos", "10 minutos", "15 minutos", "30 minutos", "60 minutos", "Sin tiempo"), choices(options));
        choose(topics, options, "15 minutos");
        // Mode 7, 15 minutes; the topic has 12 questions, fewer than the 25 asked.
        Activity test = next(topics);
        assertGenerated(test.getIntent(), "7", 12, "900");
        assertEquals("1 / 12", counter(test));
        assertEquals(900f, ((DonutProgress) test.findViewById(R.id.progressbar)).getProgress(), 1f);
    }

    @org.junit.Test
    public void optionRulesFollowModuleTopicAndMode() {
        Activity main = Host.enter(ANA);
        // Module 7 (type 0): a simulation at once, mode 5, 75 questions, 60 minutes.
        Activity topics = open(main, "Simulacros de examen");
        row(topics, "Simulacro general 1");
        assertGenerated(started(topics), "5", 75, "3600");
        // An exam topic offers the first two modes only, then 75 questions and 60 minutes.
        topics = open(main, TEMARIO);
        row(topics, "Examen oficial");
        Activity options = Host.next(topics);
        assertEquals(Arrays.asList("Normal", "Entrenamiento"), choices(options));
        choose(topics, options, "Entrenamiento");
        assertGenerated(started(topics), "2", 75, "3600");
        // Simulation topics: 330 has 50 questions in 60 minutes, 391 25 questions in 5 minutes.
        row(topics, "Simulacro de 50 preguntas");
        assertGenerated(started(topics), "5", 50, "3600");
        row(topics, "Simulacro exprés");
        assertGenerated(started(topics), "5", 25, "300");
        // Mode 9 asks no minutes: 9999.
        row(topics, "Tema 4. Productos y servicios");
        choose(topics, Host.next(topics), "Sin tiempo");
        choose(topics, Host.next(topics), "10 preguntas");
        assertGenerated(started(topics), "9", 10, String.valueOf(9999 * 60));
        // Module 13 (it expires in two days, so dialog 81 asks first): questions and time in pairs.
        row(main, "Test contrarreloj");
        Host.press(Host.dialog(main, 81), KO);
        topics = Host.next(main);
        row(topics, "Contrarreloj: Constitución");
        choose(topics, Host.next(topics), "Normal");
        options = Host.next(topics);
        assertEquals(Arrays.asList("10 preguntas / 1 minuto", "25 preguntas / 5 minutos", "50 preguntas / 10 minutos"), choices(options));
        choose(topics, options, "10 preguntas / 1 minuto");
        assertGenerated(started(topics), "1", 10, "60");
        // Modules 14 and 48 are not Ana's: their topics are shown as the home list shows a module she
        // has, and the server refuses their tests.
        topics = Host.start(topicsOf(14));
        row(topics, "Repaso: productos y servicios");
        options = Host.next(topics);
        assertEquals(Arrays.asList("Normal", "Entrenamiento"), choices(options));
        choose(topics, options, "Normal");
        Host.waitFor("the refusal", () -> ShadowToast.shownToastCount() == 1);
        topics = Host.start(topicsOf(48));
        row(topics, "Series y cálculo");
        choose(topics, Host.next(topics), "Normal");
        options = Host.next(topics);
        assertEquals(Arrays.asList("10 preguntas", "25 preguntas", "50 preguntas"), choices(options));
        choose(topics, options, "50 preguntas");
        choose(topics, Host.next(topics), "5 minutos");
        Host.waitFor("the refusal", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(main.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @org.junit.Test
    public void generatedTestStartsOrWarnsOfTooFewQuestions() {
        Activity main = Host.enter(ANA);
        row(main, "Laboratorio");
        Host.press(Host.dialog(main, 84), OK);
        Activity topics = Host.next(main);
        // No questions: dialog 600, and nothing opens.
        choose(topics, "Bloque en preparación", "Normal", "10 preguntas", "5 minutos");
        assertEquals(main.getString(R.string.alert_test_0_text), message(Host.dialog(topics, 600)));
        Host.press(Host.dialog(topics, 600), OK);
        // Fewer than 10 (3): dialog 601; "Cancelar" drops the test, "Empezar" starts it.
        choose(topics, "Preguntas en pruebas", "Normal", "10 preguntas", "5 minutos");
        Host.press(Host.dialog(topics, 601), KO);
        choose(topics, "Preguntas en pruebas", "Normal", "10 preguntas", "5 minutos");
        assertNull(shadowOf(topics).peekNextStartedActivity());
        Host.press(Host.dialog(topics, 601), OK);
        Activity test = next(topics);
        assertEquals("1 / 3", counter(test));
        assertEquals("Preguntas en pruebas", ((TextView) test.findViewById(R.id.title)).getText().toString());
    }

    @org.junit.Test
    public void testIsAnsweredPagedMappedAndTimed() {
        Activity main = Host.enter(ANA);
        Activity topics = open(main, TEMARIO);
        Activity test = options(topics, "Tema 3. El servicio postal universal", "Normal", "10 preguntas", "5 minutos");
        DonutProgress donut = test.findViewById(R.id.progressbar);
        assertEquals("1 / 10", counter(test));
        answer(test, 1);
        assertEquals("2 / 10", counter(test));
        // The ring counts the seconds down.
        float left = donut.getProgress();
        idle(Duration.ofSeconds(10));
        assertEquals(left - 10, donut.getProgress(), 1f);
        // A change the screen takes without restarting leaves the clock running.
        Host.controller(test).configurationChange(new Configuration(test.getResources().getConfiguration()));
        long before = testOf(test).getMillisUntilFinished();
        idle(Duration.ofSeconds(10));
        assertEquals(before - 10_000, testOf(test).getMillisUntilFinished(), 1_000);
        // The map lists the questions by number; a tap goes to one.
        Activity map = map(test);
        List<String> rows = Host.texts(map.findViewById(R.id.list_1));
        assertEquals(20, rows.size());
        assertEquals("7", rows.get(12));
        jump(test, map, 6);
        assertEquals("7 / 10", counter(test));
        // Back asks first; "Seguir" keeps the test going.
        test.onBackPressed();
        Host.press(Host.dialog(test, 20), KO);
        assertFalse(test.isFinishing());
        // Out of time: dialog 21; "Guardar" returns the test with all its time used.
        idle(Duration.ofMinutes(5));
        assertEquals(0f, donut.getProgress(), 0f);
        Host.press(Host.dialog(test, 21), OK);
        assertTrue(test.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("300", ((Test) shadowOf(test).getResultIntent().getSerializableExtra("test")).used_time);
    }

    @org.junit.Test
    public void restartedTestScreenKeepsItsDialogsAndItsEnd() {
        Activity main = Host.enter(ANA);
        Activity topics = open(main, TEMARIO);
        Activity test = options(topics, "Tema 3. El servicio postal universal", "Normal", "10 preguntas", "5 minutos");
        // Eleven taps on a question show its dates (dialog 700); after a restart its OK just closes it.
        for (int i = 0; i < 11; i++) Host.click(test, testOf(test).getQuestions().get(0).title);
        Host.dialog(test, 700);
        test = restart(test);
        Host.press(Host.dialog(test, 700), OK);
        // A finished test stays finished through a restart: Back leaves at once.
        shadowOf(test).clickMenuItem(R.id.action_finish);
        Host.press(Host.dialog(test, 20), OK);
        Host.dialog(test, 22);
        test = restart(test);
        test.onBackPressed();
        assertTrue(test.isFinishing());
    }

    @org.junit.Test
    public void answeringFollowsThePlayMode() {
        Activity main = Host.enter(ANA);
        Activity topics = open(main, TEMARIO);
        // Mode 1: a tap selects and moves on; back on the question, a second tap clears it.
        Activity test = options(topics, "Examen oficial", "Normal");
        Question first = testOf(test).getQuestions().get(0);
        answer(test, 2);
        assertEquals("2 / 75", counter(test));
        assertEquals(2, first.getSelected());
        jump(test, map(test), 0);
        assertTrue(button(test, 2).isSelected());
        answer(test, 2);
        assertEquals(0, first.getSelected());
        assertEquals("1 / 75", counter(test));
        // Mode 2: right or wrong at once; a wrong answer locks the question and stays on it.
        test = options(topics, "Examen oficial", "Entrenamiento");
        first = testOf(test).getQuestions().get(0);
        int right = first.getCorrectAnswer(), wrong = right % first.getAnswersSize() + 1;
        answer(test, wrong);
        assertEquals("1 / 75", counter(test));
        assertEquals(color(test, R.color.answer_incorrect), button(test, wrong).getBackgroundTintList().getDefaultColor());
        assertEquals(color(test, R.color.answer_correct), button(test, right).getBackgroundTintList().getDefaultColor());
        assertFalse(button(test, right).isEnabled());
        jump(test, map(test), 1);
        answer(test, testOf(test).getQuestions().get(1).getCorrectAnswer());
        assertEquals("3 / 75", counter(test));
        // Mode 9: no countdown.
        test = options(topics, "Tema 5. Atención al cliente", "Sin tiempo", "10 preguntas");
        DonutProgress donut = test.findViewById(R.id.progressbar);
        idle(Duration.ofSeconds(10));
        assertEquals(9999 * 60f, donut.getProgress(), 1f);
    }

    @org.junit.Test
    public void finishedTestIsSentWhenTheHomeListResumes() {
        Activity main = Host.enter(ANA);
        int points = Integer.parseInt(User.getInstance().points);
        // A simulation with one right answer: kept until the home list comes back to the front.
        quickTest(main, "Simulacro general 2");
        assertEquals(Arrays.asList("702"), Paper.book("pending_setTest").getAllKeys());
        Host.resume(main);
        Activity correction = next(main);
        assertTrue(correction instanceof CorrectionActivity);
        assertEquals(points + 2, Integer.parseInt(User.getInstance().points));
        assertTrue(Paper.book("pending_setTest").getAllKeys().isEmpty());
        // Another one left pending when Ana signs out and Luis signs in on the device: the server refuses it from him.
        quickTest(main, "Simulacro general 1");
        Host.finishAll();
        Activity signIn = Host.launch();
        Host.waitFor("the close button", () -> signIn.findViewById(R.id.close).isShown());
        signIn.findViewById(R.id.close).performClick();
        Host.press(Host.dialog(signIn, 83), OK);
        main = Host.enter(LUIS);
        Host.waitFor("the refusal", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("701"), Paper.book("pending_setTest").getAllKeys());
        // It is sent again at each return to the home list, five times in all.
        for (int tries = 2; tries <= 5; tries++) {
            assertEquals(Arrays.asList("701"), Paper.book("pending_setTest").getAllKeys());
            Host.resume(main);
            final int shown = tries;
            Host.waitFor("the refusal", () -> ShadowToast.shownToastCount() == shown);
        }
        assertTrue(Paper.book("pending_setTest").getAllKeys().isEmpty());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @org.junit.Test
    public void correctionShowsResultsEveryAnswerAndImpugns() {
        Activity main = Host.enter(ANA);
        // Ana's test of 200 days ago: right, wrong, wrong, right ×3, blank, right ×2, wrong.
        Activity correction = fromHistory(main, "Tema 3. El servicio postal universal");
        assertEquals(Arrays.asList("Test terminado", "6", main.getString(R.string.between_6_and_9), "Preguntas", "10",
                "Tiempo total", "10 min", "Tiempo empleado", "8 min", "Aciertos", "6", "Fallos", "3", "En blanco", "1",
                "Puntos", "9"), results(correction));
        TextView grade = page(correction, 0).findViewById(R.id.grade);
        assertEquals(color(main, R.color.orange), grade.getCurrentTextColor());
        List<String> questions = questions(correction);
        assertEquals(10, questions.size());
        for (int i = 0; i < 10; i++) {
            String row = questions.get(i);
            assertTrue(row, row.startsWith((i + 1) + " | "));
            assertEquals(row, 1, row.split("\\(green\\)", -1).length - 1);
            assertEquals(row, "cwwccc-ccw".charAt(i) == 'w', row.contains("(red)"));
            assertTrue(row, row.contains(" | Justificación | "));
        }
        // A tap on a question offers to impugn it by mail.
        RecyclerView list = page(correction, 1).findViewById(R.id.list);
        list.scrollToPosition(1);
        Host.settle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.settle();
        Host.press(Host.dialog(correction, 82), OK);
        Intent mail = shadowOf(correction).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String title = questions.get(1).split(" \\| ")[1];
        assertTrue(mail.getData().getSchemeSpecificPart(), mail.getData().getSchemeSpecificPart()
                .matches("soporte@service\\.example\\?subject=iGub2 \\| Impugnar pregunta: 3\\d{3} - " + Pattern.quote(title) + "&body="));
    }

    @org.junit.Test
    public void historyListsTakenTestsAndOpensTheirCorrection() {
        Activity main = Host.enter(ANA);
        // Newest first: topic, module, date and grade, coloured (green from 7, orange from 5).
        List<String> rows = rows(history(main));
        int tema3 = rows.indexOf("Tema 3. El servicio postal universal | Temario general | " + daysAgo(200) + " | 6 (orange)");
        int contrarreloj = rows.indexOf("Contrarreloj: Constitución | Test contrarreloj | " + daysAgo(500) + " | 9 (green)");
        assertTrue(rows.toString(), tema3 >= 0 && contrarreloj == tema3 + 1);
        Activity correction = fromHistory(main, "Contrarreloj: Constitución");
        assertEquals("Contrarreloj: Constitución", correction.getTitle().toString());
        assertEquals("9", results(correction).get(1));
        assertEquals(10, questions(correction).size());
    }

    @org.junit.Test
    public void takenTestComesBackGradedCorrectedAndInTheHistory() {
        Activity main = Host.enter(ANA);
        String plan = "cwcwcc--cw";
        Test test = take(main, "Tema 1. La Constitución Española", plan);
        Host.resume(main);
        Activity correction = next(main);
        // The stand-in graded the answers sent: 5 right, 3 wrong, 2 blank, grade 5, 2 × 5 − 3 = 7 points.
        List<String> results = results(correction);
        assertEquals(Arrays.asList("Test terminado", "5", main.getString(R.string.between_6_and_9), "Preguntas", "10",
                "Tiempo total", "5 min", "Tiempo empleado", Integer.parseInt(test.used_time) / 60 + " min", "Aciertos", "5",
                "Fallos", "3", "En blanco", "2", "Puntos", "7"), results);
        List<String> questions = questions(correction);
        for (int i = 0; i < plan.length(); i++) {
            Question q = test.getQuestions().get(i);
            int right = q.getCorrectAnswer();
            String row = questions.get(i);
            assertTrue(row, row.startsWith((i + 1) + " | " + q.title + " | "));
            assertTrue(row, row.contains(q.getAnswer(right - 1).getTitle() + " (green)"));
            assertEquals(row, plan.charAt(i) == 'w', row.contains(q.getAnswer(right % q.getAnswersSize()).getTitle() + " (red)"));
            assertEquals(row, plan.charAt(i) == 'w', row.contains("(red)"));
            assertTrue(row, row.endsWith(" | Justificación | " + q.justification));
        }
        // The history lists it first, with the same grade, and opens the same correction.
        RecyclerView list = history(main);
        assertEquals("Tema 1. La Constitución Española | " + TEMARIO + " | " + daysAgo(0) + " | 5 (orange)", rows(list).get(0));
        list.scrollToPosition(0);
        Host.settle();
        list.getChildAt(0).performClick();
        Activity again = next(main);
        assertEquals(results, results(again));
        assertEquals(questions, questions(again));
    }

    @org.junit.Test
    public void checkAnswersMarksEachQuestionAndWritesTheAnswersSent() {
        Test test = new Test();
        assertNull(test.checkAnswers());
        String[][] given = {{"11", "2", "1", "312"}, {"12", "3", "2", "4213"}, {"13", "1", "0", "21"}};
        for (String[] g : given) {
            Question q = new Question();
            q.id = g[0];
            q.correct_answer = g[1];
            q.order = g[3];
            q.setSelected(Integer.parseInt(g[2]));
            test.addQuestion(q);
        }
        assertEquals("11,0,1,312#12,0,2,4213#13,0,0,21", test.checkAnswers());
        assertEquals("wrong", test.getQuestions().get(0).result);
        assertEquals("wrong", test.getQuestions().get(1).result);
        assertEquals("blank", test.getQuestions().get(2).result);
        test.getQuestions().get(0).setSelected(2);
        test.checkAnswers();
        assertEquals("correct", test.getQuestions().get(0).result);
    }

    // ---- the user's steps ----

    /** Takes a 10-question normal test of a topic of the first module, answering to plan (c right, w wrong, - blank), and saves it. */
    private static Test take(Activity main, String topic, String plan) {
        Activity topics = open(main, TEMARIO);
        Activity screen = options(topics, topic, "Normal", "10 preguntas", "5 minutos");
        Test test = testOf(screen);
        for (int i = 0; i < plan.length(); i++) {
            if (plan.charAt(i) == '-') continue;
            if (pager(screen).getCurrentItem() != i) jump(screen, map(screen), i);
            Question q = test.getQuestions().get(i);
            answer(screen, plan.charAt(i) == 'c' ? q.getCorrectAnswer() : q.getCorrectAnswer() % q.getAnswersSize() + 1);
        }
        // After the last question: dialog 20, then 22.
        save(screen, topics, main);
        return test;
    }

    /** Opens a simulation of module 7, answers its first question right and saves it. */
    private static void quickTest(Activity main, String topic) {
        Activity topics = open(main, "Simulacros de examen");
        row(topics, topic);
        Activity test = next(topics);
        answer(test, testOf(test).getQuestions().get(0).getCorrectAnswer());
        shadowOf(test).clickMenuItem(R.id.action_finish);
        save(test, topics, main);
    }

    private static void save(Activity test, Activity topics, Activity main) {
        Host.press(Host.dialog(test, 20), OK);
        Host.press(Host.dialog(test, 22), OK);
        Host.returnResult(topics, test);
        assertTrue(topics.isFinishing());
        Host.returnResult(main, topics);
    }

    /** Taps a module tile on the home list and returns its topics screen. */
    private static Activity open(Activity main, String module) {
        row(main, module);
        return Host.next(main);
    }

    /** The topics screen the home list opens for a module. */
    private static Intent topicsOf(int module) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollapsingTopicsActivity.class);
        intent.putExtra("module", User.getInstance().getModule(module));
        intent.putExtra("from", 16);
        return intent;
    }

    /** Taps a topic and then the given option on each options screen that follows; returns the test screen. */
    private static Activity options(Activity topics, String topic, String... choices) {
        choose(topics, topic, choices);
        return next(topics);
    }

    private static void choose(Activity topics, String topic, String... choices) {
        row(topics, topic);
        for (String choice : choices) choose(topics, Host.next(topics), choice);
    }

    private static void choose(Activity topics, Activity options, String choice) {
        row(options, choice);
        Host.returnResult(topics, options);
    }

    private static List<String> choices(Activity options) {
        RecyclerView list = options.findViewById(R.id.list_1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(Host.texts(list.getChildAt(i)).get(0));
        return titles;
    }

    /** Taps answer n (1-4) of the question on screen. */
    private static void answer(Activity test, int n) {
        button(test, n).performClick();
        Host.settle();
    }

    private static MaterialButton button(Activity test, int n) {
        Fragment page = fragments(test).findFragmentByTag("f" + pager(test).getCurrentItem());
        return page.getView().findViewById(new int[]{R.id.t1, R.id.t2, R.id.t3, R.id.t4}[n - 1]);
    }

    /** Opens the question map from the menu. */
    private static Activity map(Activity test) {
        shadowOf(test).clickMenuItem(R.id.action_search);
        return Host.next(test);
    }

    /** Taps question i (from 0) on the map. */
    private static void jump(Activity test, Activity map, int i) {
        RecyclerView list = map.findViewById(R.id.list_1);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        Host.returnResult(test, map);
    }

    /** Opens the history from the side menu and waits for its rows. */
    private static RecyclerView history(Activity main) {
        Host.section(main, R.id.nav_history);
        Host.waitFor("the history", () -> {
            RecyclerView list = main.findViewById(R.id.content).findViewById(R.id.list);
            return list != null && list.getAdapter() instanceof RVA_Historico && list.getChildCount() > 0;
        });
        return main.findViewById(R.id.content).findViewById(R.id.list);
    }

    private static Activity fromHistory(Activity main, String topic) {
        history(main);
        row(main, topic);
        return next(main);
    }

    // ---- what the screens show ----

    private static void assertGenerated(Intent intent, String mode, int questions, String seconds) {
        Test test = (Test) intent.getSerializableExtra("test");
        assertEquals(mode, test.playmode_id);
        assertEquals(questions, test.getQuestions().size());
        assertEquals(seconds, test.total_time);
    }

    /** The date shown for a test taken that many days ago (the stand-in's seed tests an hour earlier still). */
    private static String daysAgo(int days) {
        return LocalDateTime.now().minusDays(days).minusHours(days > 0 ? 1 : 0).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static Test testOf(Activity test) {
        return (Test) test.getIntent().getSerializableExtra("test");
    }

    private static String counter(Activity test) {
        return ((TextView) test.findViewById(R.id.n_question)).getText().toString().trim();
    }

    private static ViewPager2 pager(Activity test) {
        return test.findViewById(R.id.container);
    }

    private static View page(Activity correction, int tab) {
        ((ViewPager2) correction.findViewById(R.id.pager)).setCurrentItem(tab, false);
        Host.settle();
        return fragments(correction).findFragmentByTag("f" + tab).getView();
    }

    private static List<String> results(Activity correction) {
        return Host.texts(page(correction, 0));
    }

    /** Each question of the correction as "n | question | answers… | Justificación | text", in colour: right answer green, wrong choice red. */
    private static List<String> questions(Activity correction) {
        return rows(page(correction, 1).findViewById(R.id.list));
    }

    /** What each row of a list shows, each brought on screen in turn: its texts, with the colour of green, orange or red ones. */
    private static List<String> rows(RecyclerView list) {
        Activity activity = (Activity) list.getContext();
        int green = color(activity, R.color.green), orange = color(activity, R.color.orange), red = color(activity, R.color.red);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.settle();
            List<String> texts = new ArrayList<>();
            for (TextView view : textViews(list.findViewHolderForAdapterPosition(i).itemView)) {
                int c = view.getCurrentTextColor();
                texts.add(view.getText() + (c == green ? " (green)" : c == orange ? " (orange)" : c == red ? " (red)" : ""));
            }
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static List<TextView> textViews(View view) {
        List<TextView> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(textViews(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static int color(Activity activity, int id) {
        return ContextCompat.getColor(activity, id);
    }

    // ---- plumbing ----

    /** Waits for the list row showing the text, scrolling the lists to it, and taps it. */
    private static void row(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        int[] next = {0};
        Host.waitFor(text, () -> {
            if (Host.find(root, text) != null) return true;
            for (RecyclerView list : lists(root)) {
                if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(next[0] % list.getAdapter().getItemCount());
            }
            next[0]++;
            return false;
        });
        View view = Host.find(root, text);
        ViewParent parent = view.getParent();
        while (!(parent instanceof RecyclerView)) {
            view = (View) parent;
            parent = view.getParent();
        }
        view.performClick();
        Host.settle();
    }

    private static List<RecyclerView> lists(View view) {
        List<RecyclerView> out = new ArrayList<>();
        if (view instanceof RecyclerView && view.isShown()) out.add((RecyclerView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(lists(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Waits for the next screen an activity starts and shows it. */
    private static Activity next(Activity from) {
        Host.waitFor("a new screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return Host.next(from);
    }

    /** Waits for the next screen an activity starts and returns its intent, without showing it. */
    private static Intent started(Activity from) {
        Host.waitFor("a new screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Restarts a screen, as a configuration change it doesn't take itself does; returns the new one. */
    private static Activity restart(Activity activity) {
        Activity again = Host.controller(activity).recreate().get();
        Host.settle();
        return again;
    }

    private static FragmentManager fragments(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Host.settle();
    }
}
