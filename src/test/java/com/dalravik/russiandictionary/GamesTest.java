package com.dalravik.russiandictionary;

import static com.dalravik.russiandictionary.DashboardActivityTest.idle;
import static com.dalravik.russiandictionary.DashboardActivityTest.launch;
import static com.dalravik.russiandictionary.DashboardActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalravik.russiandictionary.utility.DBHelper;
import com.dalravik.russiandictionary.utility.DBTableWord;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * OPTIONS and TICKS are parallel: index i is the same option slot in both.
     */
    static final int[] OPTIONS = {R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4};
    static final int[] TICKS = {R.id.imgOption1, R.id.imgOption2, R.id.imgOption3, R.id.imgOption4};

    /** Taps a games page button and starts the quiz it asked for. */
    static <T extends Activity> T startQuiz(FragmentActivity dashboard, int button, Class<T> quiz, String type) {
        page(dashboard, 2).findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(quiz.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        // The quiz is built from the very intent the button sent, so extras such as "type" reach
        // it.
        return Robolectric.buildActivity(quiz, intent).setup().get();
    }

    /** The option slot (0 to 3) that shows the hinted word's translation, as a user who knows it picks. */
    static int rightSlot(Activity quiz, boolean english) {
        String hint = text(quiz, R.id.txtQuestion).substring("Word Hint: ".length());
        for (DBTableWord word : new DBHelper(quiz).selectActivity("SELECT * FROM hdd")) {
            // When english is true, the hint is capitalised English and the options are Russian;
            // when false, the reverse. Every word with a matching hint is tried before this gives
            // up.
            if (hint.equals(english ? GameObjectiveActivity.capitalize(word.e) : word.m)) {
                for (int slot = 0; slot < 4; slot++) {
                    String option = text(quiz, OPTIONS[slot]);
                    if (option.equals(english ? word.m : GameObjectiveActivity.capitalize(word.e))) return slot;
                }
            }
        }
        throw new AssertionError("the answer to " + hint + " is not among the options");
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void pick(Activity quiz, int slot) {
        ((View) quiz.findViewById(OPTIONS[slot]).getParent()).performClick();
        // After each pick exactly one tick is checked, so picking a new slot clears the old one.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == slot ? R.drawable.radiobutton_checked : R.drawable.radiobutton_unchecked,
                    shadowOf(((ImageView) quiz.findViewById(TICKS[i])).getDrawable()).getCreatedFromResId());
        }
    }

    static void clickButton(Activity quiz, String label) {
        ArrayList<View> found = new ArrayList<>();
        quiz.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any view containing the label, ignoring case. The first match
        // is clicked, and there is an IndexOutOfBoundsException if none is found.
        found.get(0).performClick();
    }

    @Test
    public void gamesPageShowsTotalsAndRefreshesThemWhenAQuizReturns() throws Exception {
        FragmentActivity dashboard = launch();
        View games = page(dashboard, 2);
        assertEquals("Total Points: 0", DashboardActivityTest.text(games, R.id.txtPoints));
        assertEquals("Correct Answer: 0", DashboardActivityTest.text(games, R.id.txtCorrect));
        assertEquals("Incorrect Answer: 0", DashboardActivityTest.text(games, R.id.txtInCorrect));
        // This checks only the button and its type. The quiz is left unused, and the next
        // startQuiz reads the next started intent.
        startQuiz(dashboard, R.id.gmFillblank, GameFillActivity.class, "eng");

        GameObjectiveActivity quiz = startQuiz(dashboard, R.id.gmHiToEn, GameObjectiveActivity.class, "hi");
        // Submitting with no pick counts as a wrong answer: -2 points and one incorrect.
        clickButton(quiz, "Submit");
        // Up finishes the quiz with result 111. The dashboard reloads its totals when it receives
        // that result.
        shadowOf(quiz).clickMenuItem(android.R.id.home);
        assertTrue(quiz.isFinishing());
        assertEquals(111, shadowOf(quiz).getResultCode());
        shadowOf(dashboard).receiveResult(quiz.getIntent(), 111, null);
        idle();
        assertEquals("Total Points: -2", DashboardActivityTest.text(games, R.id.txtPoints));
        assertEquals("Incorrect Answer: 1", DashboardActivityTest.text(games, R.id.txtInCorrect));
    }

    @Test
    public void englishToRussianQuizScoresARightAnswer() throws Exception {
        GameObjectiveActivity quiz = startQuiz(launch(), R.id.gmEnToHi, GameObjectiveActivity.class, "eng");
        assertEquals("English to Russian", quiz.getSupportActionBar().getTitle());
        // A wrong pick followed by the right one scores only the final pick, giving 4 points.
        pick(quiz, (rightSlot(quiz, true) + 1) % 4);
        pick(quiz, rightSlot(quiz, true));
        clickButton(quiz, "Submit");
        assertEquals("Total Points: 4", text(quiz, R.id.txtPoints));
        assertEquals("Correct Answer: 1", text(quiz, R.id.txtCorrect));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.layoutWrite).getVisibility());
        // After submitting, the answer must still be among the options.
        rightSlot(quiz, true);
        // With ids ending at 103, the eight drawn ids often give fewer than four rows.
        new DBHelper(quiz).getWritableDatabase().delete("hdd", "id > ?", new String[]{"103"});
        // Each of the 20 later questions must also show its answer among the options.
        for (int i = 0; i < 20; i++) {
            clickButton(quiz, "Next");
            rightSlot(quiz, true);
        }
    }

    @Test
    public void russianToEnglishQuizShowsTheAnswerToAWrongOneAndTimesOut() throws Exception {
        GameObjectiveActivity quiz = startQuiz(launch(), R.id.gmHiToEn, GameObjectiveActivity.class, "hi");
        assertEquals("Russian to English", quiz.getSupportActionBar().getTitle());
        int right = rightSlot(quiz, false);
        String answer = text(quiz, OPTIONS[right]);
        pick(quiz, (right + 1) % 4);
        clickButton(quiz, "Submit");
        assertEquals("Total Points: -2", text(quiz, R.id.txtPoints));
        assertEquals("Incorrect Answer: 1", text(quiz, R.id.txtInCorrect));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.layoutWrong).getVisibility());
        // The shown answer is the option text in lower case.
        assertEquals("Answer: " + answer.toLowerCase(), text(quiz, R.id.corrAnswer));

        // 31 s runs past the 30 s limit. The extra second leaves about 29 s on the new question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, quiz.findViewById(R.id.layoutWrong).getVisibility());
        // The timer ran out at 30 s and started again with a new question.
        assertTrue(Integer.parseInt(text(quiz, R.id.txtTime).substring("Time Remaining: ".length())) >= 28);
    }

    @Test
    public void fillInTheBlanksScoresRightAndWrongLetters() throws Exception {
        FragmentActivity dashboard = launch();
        // A last word too long for the boxes, at a high id.
        new DBHelper(dashboard).getWritableDatabase().execSQL("INSERT INTO hdd (id, e, m, r, o, fav) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{100000, "understanding", "Понимание", "Ponimaniye", "", "0"});
        // The quiz starts after the insert, so the long word is in the table it draws from.
        GameFillActivity quiz = startQuiz(dashboard, R.id.gmFillblank, GameFillActivity.class, "eng");
        assertEquals("Fill in Blanks", quiz.getSupportActionBar().getTitle());
        for (int round = 0; round < 2; round++) {
            String word = quiz.answer_str;
            // Words are 4 to 9 letters, so the 13-letter word inserted above must never be chosen.
            assertTrue(word.length() >= 4 && word.length() <= 9);
            int hidden = 0;
            for (int i = 0; i < word.length(); i++) {
                if (quiz.qEditText.get(i).getVisibility() == View.VISIBLE) {
                    hidden++;
                    // Round 0 types the right letters in upper case, so matching must ignore case.
                    // Round 1 types "#", which is wrong in every box.
                    quiz.qEditText.get(i).setText(round == 0 ? word.substring(i, i + 1).toUpperCase() : "#");
                } else {
                    assertEquals(word.substring(i, i + 1), quiz.qTextView.get(i).getText().toString());
                }
            }
            // One or two letters are hidden in each round.
            assertTrue(hidden == 1 || hidden == 2);
            clickButton(quiz, "Submit");
            if (round == 1) {
                assertEquals("Answer: " + word, text(quiz, R.id.corrAnswer));
            }
        }
        // One right answer (+4) and one wrong answer (-2) give 2 points.
        assertEquals("Total Points: 2", text(quiz, R.id.txtPoints));
        assertEquals("Correct Answer: 1", text(quiz, R.id.txtCorrect));
        assertEquals("Incorrect Answer: 1", text(quiz, R.id.txtInCorrect));
    }
}
