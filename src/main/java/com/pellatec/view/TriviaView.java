/*
 * Runs a timed multiple-choice quiz, or an untimed survey, for one geo object, switching among
 * start, question, explanation and end pages that share one inflated layout. The constructor wires
 * the buttons and a countdown timer, then startPage either reads a question list from the object's
 * data or treats the object itself as the only question. showNextQuestion fetches each question
 * object through ServerService before setupQuestion builds its answer buttons. A tap or the
 * timer's finish calls saveAnswer, which records the action and appends a line to the results
 * HTML; the next question follows after a delay or after the explanation page. Once the index
 * passes the list size, endPage marks the object finished, saves the score and either shows the
 * results or closes the activity for surveys.
 */
package com.pellatec.view;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.service.GeoDataService;
import com.pellatec.service.PrizeService;
import com.pellatec.service.ServerService;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class TriviaView extends RelativeLayout {

    /**
     * Sets the countdown length and also caps the number shown on each tick.
     */
    private static final int TIMER_SECONDS = 30;
    private static final String GREEN = "#366100";
    private static final String RED = "#AA3451";
    private static final String GRAY = "#DCDCDC";
    /**
     * Milliseconds to wait after an answer before the next question or the explanation page
     * appears.
     */
    private static final int DELAY_NEXT_QUESTION = 1000;
    private ViewGroup view;
    private ViewGroup pageStart, pageQuestion, pageExplanation, pageEnd;
    private TextView pageExplanationText, countdownText;
    private Button pageExplanationCloseButton;
    private Button answerButtonCorrect;
    private ImageView exit;

    private GenericActivity activity;
    /**
     * Raw data items taken from the geo object's data; each must carry "entity" and "id" so the
     * full question can be fetched.
     */
    private List<Object> questions;
    private Object currentQuestion;
    /**
     * Incremented only when a fetched question arrives, so while a question is shown it holds that
     * question's 1-based number.
     */
    private int questionIndex = 0;
    private int numQuestionsOk = 0;
    /**
     * HTML built by saveAnswer, one line per answered or timed-out question, shown on the end
     * page.
     */
    private String results = "";
    private CountDownTimer countDownTimer;
    private int colorBackground, colorButton;
    /**
     * Identify the object given to the constructor; endPage marks this object finished, not the
     * individual questions.
     */
    private String entity, entityId;

    private boolean isSurvey = false;
    // Set by the first answer or the timeout; later taps on the same question are ignored.
    private boolean answered = false;

    /**
     * Constructor
     * @param activity
     * @param geoObject
     */
    public TriviaView(final GenericActivity activity, GeoObject geoObject) {
        super(activity);
        this.activity = activity;
        this.entity = geoObject.entityType;
        this.entityId = geoObject.entityId;
        colorBackground = Constants.COLOR_BLUE_DARK;
        colorButton = Constants.COLOR_BLUE;

        // Inflated without attaching and then added, so the layout becomes this view's only child.
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.trivia, this, false);
        addView(view);
        view.setBackgroundColor(colorBackground);

        pageStart = view.findViewById(R.id.trivia_start_page);
        pageQuestion = view.findViewById(R.id.trivia_question_page);
        pageExplanation = view.findViewById(R.id.trivia_explanation_page);
        pageEnd = view.findViewById(R.id.trivia_end_page);

        // Font for explanation page
        TextView t = view.findViewById(R.id.trivia_explanation_title);
        Utils.setFontCatamaranBold(activity, t);
        pageExplanationText = view.findViewById(R.id.trivia_explanation_text);
        Utils.setFontCatamaranBold(activity, pageExplanationText);

        // Timer for question's page
        countdownText = view.findViewById(R.id.trivia_question_timer_countdown);
        Utils.setFontCatamaranBold(activity, countdownText);

        pageExplanationCloseButton = view.findViewById(R.id.trivia_explanation_close_button);
        ViewUtils.setShapeColor(pageExplanationCloseButton, colorButton);
        Utils.setFontCatamaranBold(activity, pageExplanationCloseButton);

        Button btn = view.findViewById(R.id.trivia_start_button);
        ViewUtils.setShapeColor(btn, colorButton);
        Utils.setFontCatamaranBold(activity, btn);

        // View page buttons events
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextQuestion();
            }
        });

        exit = view.findViewById(R.id.trivia_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        // A timer for answering a question
        countDownTimer = new CountDownTimer(TIMER_SECONDS * 1000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 29,999 ms left gives 29 + 1 = 30, and 500 ms gives
                // 1; an exact 30,000 would give 31, so the value is clamped to TIMER_SECONDS.
                int time = (int) (millisUntilFinished / 1000) + 1;
                if (time > TIMER_SECONDS) {
                    time = TIMER_SECONDS;
                }
                countdownText.setText(String.valueOf(time));
            }

            @Override
            public void onFinish() {
                // Timeout
                answered = true;
                // A null answer is stored as "timeout" and written as a gray dash in the results.
                saveAnswer(null);
                countdownText.setText("0");
                setCorrectAnswer();
                delayNextQuestion();
            }
        };

        // Start level
        startPage(geoObject);
    }

    /**
     * Start page
     * @param geoObject
     */
    private void startPage(GeoObject geoObject) {
        exit.setVisibility(View.VISIBLE);
        this.questions = new ArrayList<>();
        // A trivia-type object is itself the single question, so the start page is skipped and the
        // question is fetched right away.
        if (activity.getInstance().isGeoTrivia(geoObject.entityType)) {
            // Is a question
            this.questions.add(geoObject.data());
            showNextQuestion();
        } else {
            // The key names the data field holding the question list; if it is null the list stays
            // empty, the subtitle reads 0 and the start button leads straight to endPage.
            String key = activity.getInstance().getGeoTriviasField(geoObject.entityType);
            if (key != null) {
                this.questions = JsonUtils.getList(geoObject.data(), key);
            }
            // Image
            ImageView imageView = view.findViewById(R.id.trivia_background);
            JsonUtils.setItemImage(activity, imageView, geoObject.data(), -1, true);
            // Title
            TextView t = view.findViewById(R.id.trivia_start_title);
            Utils.setFontCatamaranBold(activity, t);
            t.setText(JsonUtils.getString(geoObject.data(), "name"));
            // Subtitle
            t = view.findViewById(R.id.trivia_start_subtitle);
            Utils.setFontCatamaranBold(activity, t);
            // For example "5 " followed by the localized word, then two line breaks and the
            // description when one is present, rendered as HTML.
            String txt = questions.size() + " " + activity.getText(R.string.trivia_questions);
            String desc = JsonUtils.getString(geoObject.data(), "description");
            if (StringUtils.isNotBlank(desc)) {
                txt += "<br></br><br></br>" + desc;
            }
            t.setText(Html.fromHtml(txt));
            // Show page
            showView(pageStart);
        }
    }

    /**
     * Wait ask next question
     */
    private void delayNextQuestion() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextQuestion();
            }
        }, DELAY_NEXT_QUESTION);
    }

    /**
     * Show next question
     */
    private void showNextQuestion() {
        // Also reached when the list is empty or after a question with no answers is skipped at
        // the end.
        if (questions.size() <= questionIndex) {
            // End of questions : final feedback
            endPage();
        } else {
            // A fresh run starting at the first question clears the score and results.
            if (questionIndex == 0) {
                numQuestionsOk = 0;
                this.results = "";
            }
            Object q = questions.get(questionIndex);
            String entity = JsonUtils.getString(q, "entity");
            String entityId = JsonUtils.getString(q, "id");
            // The question is fetched by entity and id rather than shown from the list item;
            // questionIndex advances only when the data arrives.
            ServerService.getInstance().getGeoObject(activity, activity.getInstance(), entity, entityId, true,
                new ServerService.OnRequestedGeoObject() {
                @Override
                public void onData(GeoObject geoObject, boolean cached) {
                    currentQuestion = geoObject.data();
                    questionIndex++;
                    setupQuestion();
                }
            });
        }
    }

    /**
     * Setup current question
     */
    private void setupQuestion() {
        // Reset views
        exit.setVisibility(View.GONE);
        // Hidden first so that showView can fade the question page in again for each new question.
        pageQuestion.setVisibility(View.GONE);

        // Check if is a survey
        isSurvey = JsonUtils.getBoolean(currentQuestion, "geo_trivia.is_survey");
        // A survey already answered by this user ends the screen with a toast instead of being
        // asked twice.
        if (isSurvey) {
            String entity = JsonUtils.getString(currentQuestion, "entity");
            String entityId = JsonUtils.getString(currentQuestion, "id");
            GeoObject go = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
            // The finished flag checked here is set on the question object by saveAnswer when a
            // survey is answered.
            if (go.finished) {
                // Already was done
                Utils.showToast(activity, R.string.trivia_finished);
                activity.finish();
                return;
            }
        }
        // Show timer if not isSurvey
        View v = view.findViewById(R.id.trivia_question_timer_layout);
        // The countdown is shown only for trivia questions; surveys have no time limit.
        if (!isSurvey) {
            v.setVisibility(VISIBLE);
        } else {
            v.setVisibility(GONE);
        }

        // Show question text
        TextView t = view.findViewById(R.id.trivia_question_text);
        Utils.setFontCatamaranBold(activity, t);
        String txt = JsonUtils.getString(currentQuestion, "geo_trivia.question");
        // Falls back to the object's name when no question text is given.
        if (StringUtils.isBlank(txt)) {
            txt = JsonUtils.getString(currentQuestion, "name");
        }
        t.setText(txt);
        // Question image
        ImageView img = view.findViewById(R.id.trivia_question_image);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Clears the previous question's bitmap before the new image is set.
        img.setImageBitmap(null);
        JsonUtils.setItemImage(activity, img, currentQuestion);

        // Show answers
        List<Object> answers = JsonUtils.getList(currentQuestion, "geo_trivia.answers");
        // A question with no answers is skipped without a timer or a results line, yet it still
        // counts in questions.size(), so the score denominator includes it; for example 4 of 5
        // with one skipped gives 4/5 at most.
        if (answers.size() == 0) {
            // No answers : continue to next question
            Logger.w("No answers in " + JsonUtils.getString(currentQuestion, "entity") + ": " + JsonUtils.getString(currentQuestion, "id"));
            showNextQuestion();
            return;
        }
        // Clear previous answers
        LinearLayout layoutAnswers = view.findViewById(R.id.trivia_answers);
        layoutAnswers.removeAllViews();
        answerButtonCorrect = null;
        // Reset here so taps on the new buttons are accepted again.
        answered = false;
        Button answerButton;

        // Create answers
        if (!isSurvey) {
            //Shuffle them only if is not survey
            Collections.shuffle(answers);
        }
        for (Object answer : answers) {
            // Button structure
            answerButton = new Button(activity);
            // Margins
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, DimensUtils.dpToPx(10), 0, 0);
            answerButton.setLayoutParams(p);
            // Style
            answerButton.setGravity(Gravity.CENTER);
            answerButton.setBackgroundResource(R.drawable.trivia_rounded_btn);
            answerButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            answerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_bigger));
            // Text and tag
            answerButton.setText(JsonUtils.getString(answer, "answer"));
            // The tag carries the answer's data so checkCorrectAnswer and saveAnswer can read its
            // "correct" and "answer" fields.
            answerButton.setTag(answer);
            // Add to list
            layoutAnswers.addView(answerButton);
            // On answer
            answerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkCorrectAnswer(view);
                }
            });
            // Keep correct button
            if (JsonUtils.getBoolean(answer, "correct") == true) {
                answerButtonCorrect = answerButton;
            }
        }

        showView(pageQuestion);

        // Started only after the page is shown, so each question gets the full time.
        if (!isSurvey) {
            // Start timer
            countdownText.setText(String.valueOf(TIMER_SECONDS));
            countDownTimer.start();
        }
    }

    /**
     * Check if answer is correct
     * @param button
     */
    private void checkCorrectAnswer(View button) {
        // Blocks a second tap, or a tap after the timeout, from saving a second answer.
        if (answered) return;
        answered = true;
        // Stop timer
        countDownTimer.cancel();
        // Get answer view
        Object answer = button.getTag();
        // Set button style
        boolean isCorrect = JsonUtils.getBoolean(answer, "correct") == true;
        // Any survey choice is painted as right, since surveys have no wrong answer.
        if (isCorrect || isSurvey) {
            // Correct value, or any answer of a survey
            button.setBackgroundResource(R.drawable.trivia_rounded_btn_right);
        } else {
            // Wrong value
            button.setBackgroundResource(R.drawable.trivia_rounded_btn_wrong);
            // After a wrong choice the correct button is also highlighted so the user sees both.
            setCorrectAnswer();
        }
        ((Button) button).setTextColor(Color.WHITE);
        // Save answer
        saveAnswer(answer);
        // Show explanation
        final String explanation = JsonUtils.getString(currentQuestion, "geo_trivia.answer_explanation");
        // The explanation appears only when the answer is not flagged correct; survey answers
        // usually lack that flag, so a survey with an explanation also reaches this page.
        if (StringUtils.isNotBlank(explanation) && !isCorrect) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showExplanation(explanation);
                }
            }, DELAY_NEXT_QUESTION);
        } else {
            delayNextQuestion();
        }
    }

    /**
     * Show explanation message
     * @param explanation
     */
    private void showExplanation(String explanation) {
        pageExplanationText.setText(explanation);
        // Assigned anew each time, replacing the previous listener; closing the page moves to the
        // next question.
        pageExplanationCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNextQuestion();
                }
            });
        showView(pageExplanation);
    }

    /**
     * Show correct answer
     */
    private void setCorrectAnswer() {
        // Null when no answer in the current question has "correct" set to true.
        if (answerButtonCorrect != null) {
            // Change style
            answerButtonCorrect.setBackgroundResource(R.drawable.trivia_rounded_btn_timeout);
            answerButtonCorrect.setTextColor(Color.WHITE);
        }
    }

    /**
     * Save answer done by user
     * @param answer
     */
    private void saveAnswer(Object answer) {
        // Save user action
        String entity = JsonUtils.getString(currentQuestion, "entity");
        String entityId = JsonUtils.getString(currentQuestion, "id");
        // The action is saved against the question object, not the object the view was opened
        // with.
        GeoObject go = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
        String value = (answer == null ? "timeout" : JsonUtils.getString(answer, "answer"));
        GeoDataService.getInstance().saveAction(activity, go, "trivia_answer", value);

        // Marking the survey question finished is what makes setupQuestion refuse it next time.
        if (isSurvey){
            //Mark as finished to Trivia:Survey type its answer
            go.finished = true;
            Dao.objects().put(go);
        }


        // Show result feedback for results page
        if (questionIndex < 10) {
            results += "0";
        }

        results += questionIndex + " : ";
        if (answer == null) {
            // Timeout
            results +=  "<font color=\"" + GRAY + "\">-</font>";
        } else if (JsonUtils.getBoolean(answer, "correct") == false) {
            results += "<font color=\"" + RED + "\">x</font>";
        } else {
            results +=  "<font color=\"" + GREEN + "\">\u221a</font>";
            // Each correct answer adds to the score and triggers a prize check for that question.
            numQuestionsOk++;
            PrizeService.verify(activity, go);
        }
        results += "<br />";
    }

    /**
     * End page
     */
    private void endPage() {
        // Mark entity as done
        GeoObject go = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
        go.finished = true;
        Dao.objects().put(go);
        // Save user action
        String txt = numQuestionsOk + "/" + questions.size();
        if (isSurvey) {
            GeoDataService.getInstance().saveAction(activity, go, "survey", true);
        } else {
            GeoDataService.getInstance().saveAction(activity, go, "trivia_results", txt);
        }
        // Verify prize (surveys, or trivias with all answers correct)
        if (isSurvey || numQuestionsOk == questions.size()) {
            PrizeService.verify(activity, go);
        }

        // isSurvey reflects the last question that was set up.
        if (isSurvey){
          //Its a survey
          activity.finish();
        }else{
            exit.setVisibility(View.VISIBLE);

            TextView t = view.findViewById(R.id.trivia_end_title);
            Utils.setFontCatamaranBold(activity, t);
            TextView sub = view.findViewById(R.id.trivia_end_subtitle);
            Utils.setFontCatamaranBold(activity, sub);
            int percentage = 0;
            if (questions.size() > 0) {
                // Integer percentage: 3 of 5 gives 60 (gray), 4 of 5 gives 80 (green), 2 of 5
                // gives 40 (red).
                percentage = (numQuestionsOk * 100) / questions.size();
            }
            // Feedback color
            String color;
            if (percentage >= 80) {
                color = GREEN;
            } else if (percentage < 50) {
                color = RED;
            } else {
                color = GRAY;
            }
            txt = activity.getString(R.string.trivia_results) + "<br>" + txt + " <font color=\"" + color + "\">" + percentage + "%</font>";
            t.setText(Html.fromHtml(txt));
            sub.setText(Html.fromHtml(results));
            showView(pageEnd);
        }
    }

    /**
     * Show view and hide other views
     * @param view
     */
    private void showView(View view) {
        // Hide all views
        if (pageStart != null) {
            pageStart.setVisibility(GONE);
        }
        if (pageQuestion != null) {
            pageQuestion.setVisibility(GONE);
        }
        if (pageExplanation != null) {
            pageExplanation.setVisibility(GONE);
        }
        if (pageEnd != null) {
            pageEnd.setVisibility(GONE);
        }
        // Fade in requested view
        ViewUtils.fadeIn(activity, view);
    }

    /**
     * The screen is gone (left with back or exit): the question's timer stops, so no timeout is
     * saved for it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        countDownTimer.cancel();
    }

}
