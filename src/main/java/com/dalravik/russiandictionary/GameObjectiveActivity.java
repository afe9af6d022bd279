/*
 * Runs a four-choice vocabulary quiz in one of two directions, set by the type extra: with eng the
 * hint is a row's e value and the options are m values, otherwise the reverse. getQuestion draws
 * random row ids, takes four rows, picks one as the answer, fills the hint and the four option
 * labels, and starts a 30-second countdown that moves on to a new question. The selectOpt methods
 * record the chosen slot and mark its radio image. actionSubmit compares that slot with
 * correctOption, updates the totals kept in TLStorage, refreshes them through initScore and starts
 * the next question. Interstitial ads are shown between questions, but only after a timed gate
 * opens.
 */
package com.dalravik.russiandictionary;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dalravik.russiandictionary.utility.DBHelper;
import com.dalravik.russiandictionary.utility.DBTableWord;
import com.dalravik.russiandictionary.utility.TLHelper;
import com.dalravik.russiandictionary.utility.TLStorage;

import java.util.ArrayList;
import java.util.Random;

public class GameObjectiveActivity extends AppCompatActivity {
    /**
     * Countdown for the current question; getQuestion cancels it before replacing it, so only one
     * timer runs at a time.
     */
    public CountDownTimer ctm;
    public DBHelper db;
    private TLStorage sto;
    private TLHelper hlp;
    /**
     * Slot 1 to 4 that holds the right answer for the current question, drawn in getQuestion.
     */
    public int correctOption = 0;
    /**
     * The slot the user picked, 1 to 4. It stays 0 if nothing is picked, so a submit with no
     * choice never matches correctOption.
     */
    public int chosenOption = 0;
    /**
     * Quiz direction read from the launching intent and compared with eng, ignoring case.
     */
    public String type = "eng";
    /**
     * Gate for showAd: false until two minutes after onCreate, then false again for five minutes
     * after each interstitial shown.
     */
    boolean adShow = false;
    boolean foreground = true;
    InterstitialAd mInterstitialAd;
    /**
     * Text of the right option, shown by wrongAnswer after a wrong submit.
     */
    String answer_str="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_objective);
        // The caller must supply the type extra; it sets both the title and the direction that
        // getQuestion uses.
        Bundle extras = getIntent().getExtras();
        type = extras.getString("type");
        if(type.equalsIgnoreCase("eng")){
            this.getSupportActionBar().setTitle(getResources().getString(R.string.eng_to_other));
        }else{
            this.getSupportActionBar().setTitle(getResources().getString(R.string.other_to_eng));
        }
        sto = new TLStorage(GameObjectiveActivity.this);
        hlp = new TLHelper(GameObjectiveActivity.this);
        db = new DBHelper(GameObjectiveActivity.this);

        initScore();
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId( getResources().getString(R.string.interestial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
        mInterstitialAd.loadAd(adRequest);

        // Each closed interstitial starts a fresh load, so an ad can be ready for a later showAd
        // call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

        // Opens the ad gate two minutes after the screen is created; until then showAd never shows
        // an interstitial.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adShow = true;
            }
        }, 1000*60*2);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
        mAdView.loadAd(bannerRequest);

        // The first question is built only after db and the views are ready, since getQuestion
        // uses both.
        getQuestion();
    }
    /**
     * Shows the interstitial only when the gate is open and an ad has loaded, then closes the gate
     * for five minutes.
     */
    public void showAd() {
        Log.e("SHOW AD", adShow + "--" + mInterstitialAd.isLoaded());
        if(adShow && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            adShow = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adShow = true;
                }
            }, 1000*60*5);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            // Result code 111 is handed back to the calling screen when the user leaves through
            // the up button.
            setResult(111);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        foreground = false;
    }

    /**
     * Reads the stored points and answer counters as strings and writes them into the three score
     * labels; actionSubmit calls it after changing them.
     */
    public void initScore(){
        String points = sto.getValueString("points");
        TextView txtPoints = findViewById(R.id.txtPoints);
        txtPoints.setText("Total Points: "+points);

        String correct = sto.getValueString("correct");
        TextView txtCorrect = findViewById(R.id.txtCorrect);
        txtCorrect.setText("Correct Answer: "+correct);

        String incorrect = sto.getValueString("incorrect");
        TextView txtInCorrect = findViewById(R.id.txtInCorrect);
        txtInCorrect.setText("Incorrect Answer: "+incorrect);
    }
    public void getQuestion(){
        // Cancelling the old timer first stops a countdown left over from a Next or Submit from
        // later starting an extra question.
        if(ctm != null) ctm.cancel();
        // The previous pick is cleared so that it cannot be scored against the new question.
        chosenOption = 0;
        int maxId = db.getMaxId();
        Random r = new Random();
        // Each draw is uniform over 100 to maxId inclusive; e.g. maxId 500 gives nextInt(401)+100,
        // so 100 to 500.
        int randId1 = r.nextInt((maxId-100)+1)+100;
        int randId2 = r.nextInt((maxId-100)+1)+100;
        int randId3 = r.nextInt((maxId-100)+1)+100;
        int randId4 = r.nextInt((maxId-100)+1)+100;
        // The last four draws are shifted up by one in the query, so they fall in 101 to maxId+1.
        // All eight ids go into one OR query, so the result can hold up to eight rows.
        int randId5 = r.nextInt((maxId-100)+1)+100;
        int randId6 = r.nextInt((maxId-100)+1)+100;
        int randId7 = r.nextInt((maxId-100)+1)+100;
        int randId8 = r.nextInt((maxId-100)+1)+100;
        Log.e("IDS",randId1 + "-" + randId2 + "-" + randId3 + "-" + randId4);
        ArrayList<DBTableWord> questionList = db.selectActivity("SELECT * FROM hdd WHERE (id='"+randId1+"' OR id='"+randId2+"'" +
                " OR id='"+randId3+"' OR id='"+randId4+"' OR id='"+(randId5+1)+"'" +
                " OR id='"+(randId6+1)+"' OR id='"+(randId7+1)+"' OR id='"+(randId8+1)+"')  ");
        // Ids that coincide or miss a row can give fewer than four rows; then new ids are drawn.
        if(questionList.size() < 4){ getQuestion(); return; }
        // The answer slot is uniform over 1 to 4; e.g. 3 makes the third returned row the
        // question.
        correctOption = 1 + new Random().nextInt(4);
        DBTableWord qs =questionList.get(correctOption-1);
        Log.e("Question",""+correctOption);
        // In eng mode the hint is the capitalized e value and the expected answer is m; otherwise
        // the hint is m and the answer is e.
        if(type.equalsIgnoreCase("eng")){
            TextView txtQuestion = findViewById(R.id.txtQuestion);
            txtQuestion.setText("Word Hint: "+capitalize(qs.e));
            answer_str = qs.m;
        }else{
            TextView txtQuestion = findViewById(R.id.txtQuestion);
            txtQuestion.setText("Word Hint: "+qs.m);
            answer_str = qs.e;
        }
        // Slot i+1 shows row i, so row correctOption-1 is the one whose text matches the hint.
        for(int i=0;i<4;i++){
            // Only the first four rows are shown; any further rows from the query are ignored.
            DBTableWord ans = questionList.get(i);
            if(type.equalsIgnoreCase("eng")) {
                if(i == 0){
                    TextView txtOption1 = findViewById(R.id.txtOption1);
                    txtOption1.setText(ans.m);
                }
                if(i == 1){
                    TextView txtOption2 = findViewById(R.id.txtOption2);
                    txtOption2.setText(ans.m);
                }
                if(i == 2){
                    TextView txtOption3 = findViewById(R.id.txtOption3);
                    txtOption3.setText(ans.m);
                }
                if(i == 3){
                    TextView txtOption4 = findViewById(R.id.txtOption4);
                    txtOption4.setText(ans.m);
                }
            }else{
                if(i == 0){
                    TextView txtOption1 = findViewById(R.id.txtOption1);
                    txtOption1.setText(capitalize(ans.e));
                }
                if(i == 1){
                    TextView txtOption2 = findViewById(R.id.txtOption2);
                    txtOption2.setText(capitalize(ans.e));
                }
                if(i == 2){
                    TextView txtOption3 = findViewById(R.id.txtOption3);
                    txtOption3.setText(capitalize(ans.e));
                }
                if(i == 3){
                    TextView txtOption4 = findViewById(R.id.txtOption4);
                    txtOption4.setText(capitalize(ans.e));
                }
            }

        }
        // All radio images are cleared after the options change, so no slot looks picked for the
        // new question.
        resetOption();
        // Thirty-second question that ticks once a second; the label shows whole seconds left.
        // When it ends, the question is dropped without scoring and a new one is built.
        ctm = new CountDownTimer(30000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                TextView txtTime = findViewById(R.id.txtTime);
                txtTime.setText("Time Remaining: "+millisUntilFinished/1000);
            }
            @Override
            public void onFinish() {
                getQuestion();
            }
        }.start();
    }
    /**
     * Upper-cases the first character unless it already is upper case and keeps the rest, e.g.
     * apple becomes Apple; null and empty strings come back unchanged.
     */
    public static String capitalize(String str)
    {
        if(str!=null && str.length() > 0)
        {
            char currentChar[] = new char[1];
            str.getChars(0,1,currentChar,0);
            if(Character.isUpperCase(currentChar[0])) return str;
            else return (new StringBuilder(str.length()).append(Character.toUpperCase(currentChar[0])).append(str.toCharArray(), 1, str.length()-1)).toString();
        }
        else return str;
    }
    /**
     * Skips the current question without changing the score, then may show an interstitial.
     */
    public void actionNext(View v){
        getQuestion();
        showAd();
    }
    public void actionSubmit(View v){
        // The timer is stopped first so it cannot call getQuestion while the answer is being
        // scored.
        ctm.cancel();
        boolean isCorrect = correctOption == chosenOption;
        // A correct pick adds 4 points and one correct count, a wrong one takes away 2 points and
        // adds one incorrect count; e.g. 10 points become 14 or 8. The totals are stored as text
        // and parsed as long.
        if(isCorrect) {
            String _points = sto.getValueString("points");
            String _correct = sto.getValueString("correct");
            long points = Long.parseLong(_points) + 4;
            sto.setValueString("points",""+points);
            long correct = Long.parseLong(_correct) + 1;
            sto.setValueString("correct", "" + correct);
            rightAnswer();
        }
        else {
            String _points = sto.getValueString("points");
            String _incorrect = sto.getValueString("incorrect");
            long points = Long.parseLong(_points) - 2;
            sto.setValueString("points",""+points);
            long incorrect = Long.parseLong(_incorrect) + 1;
            sto.setValueString("incorrect", "" + incorrect);
            wrongAnswer();
        }
        // Labels are refreshed from storage before the next question replaces the options.
        initScore();
        getQuestion();
        showAd();
    }
    /**
     * Records slot 1, clears every radio image, then checks only slot 1; clearing before checking
     * leaves exactly one image checked. The other three select methods follow the same steps for
     * their own slot.
     */
    public void selectOpt1(View v){
        chosenOption = 1;
        resetOption();
        ImageView imgOption1 = findViewById(R.id.imgOption1);
        imgOption1.setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_checked));
    }
    public void selectOpt2(View v){
        chosenOption = 2;
        resetOption();
        ImageView imgOption2 = findViewById(R.id.imgOption2);
        imgOption2.setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_checked));
    }
    public void selectOpt3(View v){
        chosenOption = 3;
        resetOption();
        ImageView imgOption3 = findViewById(R.id.imgOption3);
        imgOption3.setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_checked));
    }
    public void selectOpt4(View v){
        chosenOption = 4;
        resetOption();
        ImageView imgOption4 = findViewById(R.id.imgOption4);
        imgOption4.setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_checked));
    }
    /**
     * Sets all four option images back to unchecked. It does not change chosenOption.
     */
    public void resetOption(){
        ImageView imgOption1 = findViewById(R.id.imgOption1);
        imgOption1.setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_unchecked));
        ImageView imgOption2 = findViewById(R.id.imgOption2);
        imgOption2.setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_unchecked));
        ImageView imgOption3 = findViewById(R.id.imgOption3);
        imgOption3.setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_unchecked));
        ImageView imgOption4 = findViewById(R.id.imgOption4);
        imgOption4.setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_unchecked));
    }
    public void wrongAnswer(){
        findViewById(R.id.layoutWrong).setVisibility(View.VISIBLE);
        TextView corrAnswer = findViewById(R.id.corrAnswer);
        // answer_str must still hold the submitted question's answer here, which is why
        // actionSubmit calls this before getQuestion replaces it.
        corrAnswer.setText("Answer: "+answer_str);
        // The wrong-answer panel hides again after one second.
        new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                findViewById(R.id.layoutWrong).setVisibility(View.GONE);
            }
        }.start();
    }
    public void rightAnswer(){
        // Shows the correct-answer panel for one second.
        findViewById(R.id.layoutWrite).setVisibility(View.VISIBLE);
        new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                findViewById(R.id.layoutWrite).setVisibility(View.GONE);
            }
        }.start();
    }
    @Override
    protected void onDestroy() {
        // Stops the question timer so it cannot build a new question after the screen is
        // destroyed.
        ctm.cancel();
        super.onDestroy();
    }
}
