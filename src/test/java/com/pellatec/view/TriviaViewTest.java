/*
 * Tests quizzes and surveys run inside EntityActivity. Frames are paused, so question timers move
 * only when the main looper's clock is advanced with idleFor. answer waits for a question's text,
 * settles and then taps an answer. The tests cover a fully right quiz with its score, recorded
 * actions and prize; a wrong answer, a timed-out question and the result summary; leaving
 * mid-question; surveys that keep their answer order and cannot be taken twice; and trivia answers
 * that get shuffled.
 */
package com.pellatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellatec.GuideTestBase;
import com.pellatec.R;
import com.pellatec.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 13: trivia and surveys. */
public class TriviaViewTest extends GuideTestBase {

    /**
     * Question texts matched exactly on screen; Q1 belongs to q-cathedral and Q2 to q-lonja in the
     * recorded actions below.
     */
    private static final String Q1 = "In which century did the building of Valencia Cathedral begin?",
            Q2 = "What was traded in the Llotja de la Seda?", Q3 = "How many towers form the Serranos gate?";

    /** The 30 s timer updates the screen every 10 ms; with free-running frames one idle would run it out. */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void aQuizAnsweredRightScoresAllAndWinsItsPrize() {
        EntityActivity quiz = openEntity("quiz", "quiz-history", "Old town history quiz");
        // The start page's subtitle begins with the question count.
        assertTrue(text(quiz, R.id.trivia_start_subtitle).startsWith("3 questions"));
        tap(quiz, "Start");
        answer(quiz, Q1, "13th century");
        // Only the first answer counts, so q-cathedral is expected to hold a single recorded
        // answer.
        tap(quiz, "15th century"); // a second tap while the answer shows counts for nothing
        answer(quiz, Q2, "Silk");
        answer(quiz, Q3, "Two");
        waitFor("the results", () -> quiz.findViewById(R.id.trivia_end_page).isShown());
        assertEquals("Your result\n3/3 100%", text(quiz, R.id.trivia_end_title));
        assertEquals(List.of("13th century"), actions("trivia_answer", "q-cathedral"));
        assertEquals(List.of("3/3"), actions("trivia_results", "quiz-history"));
        // The prize flag may be stored after the results appear, so it is polled rather than
        // asserted at once.
        waitFor("the quiz prize", () -> stored("prize", "pr-quiz").prize);
        assertTrue(shows(quiz, "You won a prize!"));
    }

    @Test
    public void wrongAndLateAnswersShowTheRightOneAndCountAgainst() {
        EntityActivity quiz = openEntity("quiz", "quiz-history", "Old town history quiz");
        tap(quiz, "Start");
        answer(quiz, Q1, "15th century");
        // The wrong choice gets the wrong background, and the right answer is marked with the same
        // drawable used for time-outs.
        assertEquals(R.drawable.trivia_rounded_btn_wrong, background(quiz, "15th century"));
        assertEquals(R.drawable.trivia_rounded_btn_timeout, background(quiz, "13th century"));
        waitFor("the explanation", () -> shows(quiz, "Work began in 1262, on the site of the old mosque."));
        // Settling first lets the explanation finish showing before Continue is tapped.
        settle();
        tap(quiz, "Continue");

        waitFor(Q2, () -> shows(quiz, Q2));
        // Advancing 10 s of looper time takes the 30 s countdown to 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("20", text(quiz, R.id.trivia_question_timer_countdown));
        // A further 20.5 s brings the total to 30.5 s, past the limit, so the counter reads 0 and
        // the right answer Silk is marked as timed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20500));
        assertEquals("0", text(quiz, R.id.trivia_question_timer_countdown));
        assertEquals(R.drawable.trivia_rounded_btn_timeout, background(quiz, "Silk"));
        answer(quiz, Q3, "Two");

        waitFor("the results", () -> quiz.findViewById(R.id.trivia_end_page).isShown());
        // One right answer out of three gives 1/3, and 33.3% shows as 33%.
        assertEquals("Your result\n1/3 33%", text(quiz, R.id.trivia_end_title));
        // One line per question: x for wrong, - for timed out and √ for right.
        assertEquals("01 : x\n02 : -\n03 : \u221a", text(quiz, R.id.trivia_end_subtitle).trim());
        // A timed-out question is recorded with the value timeout.
        assertEquals(List.of("timeout"), actions("trivia_answer", "q-lonja"));
        assertEquals(List.of("1/3"), actions("trivia_results", "quiz-history"));
        // With fewer than all answers right, the quiz prize stays unwon.
        assertFalse(stored("prize", "pr-quiz").prize);
    }

    /** Leaving with back while a question's timer runs: no timeout is saved for it afterwards. */
    @Test
    public void leavingDuringAQuestionSavesNoTimeout() {
        // The activity is built through a controller so the test can pause, stop and destroy it
        // itself.
        ActivityController<EntityActivity> screen = Robolectric.buildActivity(EntityActivity.class,
                EntityActivity.newInstance(app(), "quiz", "quiz-history")).setup();
        EntityActivity quiz = screen.get();
        waitFor("the quiz", () -> shows(quiz, "Start"));
        tap(quiz, "Start");
        waitFor(Q1, () -> shows(quiz, Q1));
        quiz.onBackPressed();
        screen.pause().stop().destroy();
        // Advancing 31 s passes the point where the 30 s timer would have expired had it still
        // been running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle();
        // No answer at all, not even a timeout, is recorded for the question that was left.
        assertEquals(List.of(), actions("trivia_answer", "q-cathedral"));
    }

    /** Issue 9, mend 10: only trivia answers are shuffled. A survey is answered once. */
    @Test
    public void surveyAnswersKeepTheirOrderTriviaAnswersAreShuffled() {
        EntityActivity survey = openEntity("quiz", "survey-visit", "Tell us about your visit");
        tap(survey, "Start");
        waitFor("the first question", () -> shows(survey, "How did you hear about this guide?"));
        // Survey answers appear in their listed order, and no timer is shown.
        assertEquals(List.of("Friends", "Tourist office", "Internet"), answers(survey));
        assertFalse(survey.findViewById(R.id.trivia_question_timer_layout).isShown());
        answer(survey, "How did you hear about this guide?", "Internet");
        waitFor("the second question", () -> shows(survey, "Would you recommend the old town walk?"));
        assertEquals(List.of("Yes", "No"), answers(survey));
        answer(survey, "Would you recommend the old town walk?", "No");
        // The survey screen closes by itself after the last answer, and one survey action with the
        // value true is recorded.
        waitFor("the survey to close", survey::isFinishing);
        assertEquals(List.of("true"), actions("survey", "survey-visit"));

        EntityActivity again = openEntity("quiz", "survey-visit", "Tell us about your visit");
        tap(again, "Start");
        // Opening it a second time closes at once and shows a toast instead of the questions.
        waitFor("the survey to close", again::isFinishing);
        assertEquals("You have already answered this survey.", ShadowToast.getTextOfLatestToast());

        boolean shuffled = false;
        // A shuffle can leave the listed order by chance, so the question is opened up to twelve
        // times; the loop stops at the first opening whose order differs.
        for (int i = 0; i < 12 && !shuffled; i++) {
            EntityActivity question = openEntity("question", "q-cathedral", Q1);
            shuffled = !answers(question).equals(List.of("13th century", "15th century", "17th century"));
            // Each opened question is finished before the next one opens.
            question.finish();
        }
        assertTrue(shuffled);
    }

    private void answer(EntityActivity activity, String question, String answer) {
        waitFor(question, () -> shows(activity, question));
        settle();
        tap(activity, answer);
    }

    private List<String> answers(EntityActivity activity) {
        List<String> texts = new ArrayList<>();
        // Collects the Buttons under trivia_answers in view-tree order, which is the order shown
        // on screen.
        for (Button b : all(activity.findViewById(R.id.trivia_answers), Button.class, b -> true)) texts.add(b.getText().toString());
        return texts;
    }

    private int background(EntityActivity activity, String answer) {
        // Finds the view showing the answer text and returns the resource id its background
        // drawable was created from.
        return shadowOf(find(activity, answer).getBackground()).getCreatedFromResId();
    }

    private String text(EntityActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
