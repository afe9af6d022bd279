/*
 * Runs a fill-in-the-blanks word game: each round draws one word from the hdd table, spreads its
 * letters over ten fixed letter slots with one or two of them hidden behind edit boxes, and shows
 * the word's meaning as a hint. getQuestion builds a round and starts a 30-second countdown whose
 * end starts the next round. actionSubmit scores the typed letters, updates the running totals
 * kept in TLStorage, refreshes them through initScore and then starts a new round. The three
 * parallel lists tie slot i's letter view, edit box and container together. Interstitial ads are
 * shown between rounds, but only after a timed gate opens.
 */
package com.dalravik.russiandictionary;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class GameFillActivity extends AppCompatActivity{
    /**
     * Countdown for the current round; getQuestion cancels it before replacing it, so only one
     * round timer runs at a time.
     */
    public CountDownTimer ctm;
    public DBHelper db;
    private TLStorage sto;
    private TLHelper hlp;
    public int answer = 0;
    /**
     * First ;-separated form of the current word; its length tells actionSubmit how many slots to
     * check, and wrongAnswer shows it.
     */
    String answer_str="";
    boolean foreground = true;
    /**
     * Gate for showAd: false until two minutes after onCreate, then false again for five minutes
     * after each interstitial shown.
     */
    boolean adShow = false;
    /**
     * Index i in these three lists is letter slot i, filled in order from slot 1 to slot 10 by
     * onCreate; setQuestionBox and actionSubmit rely on that shared order.
     */
    ArrayList<TextView> qTextView = new ArrayList<TextView>();
    ArrayList<EditText> qEditText = new ArrayList<EditText>();
    ArrayList<LinearLayout> qLayouts = new ArrayList<LinearLayout>();
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_fill);
        this.getSupportActionBar().setTitle("Fill in Blanks");
        sto = new TLStorage(GameFillActivity.this);
        hlp = new TLHelper(GameFillActivity.this);
        db = new DBHelper(GameFillActivity.this);
        qTextView.add(findViewById(R.id.txtView1)); qEditText.add(findViewById(R.id.txtEdit1));qLayouts.add(findViewById(R.id.txtLayout1));
        qTextView.add(findViewById(R.id.txtView2)); qEditText.add(findViewById(R.id.txtEdit2));qLayouts.add(findViewById(R.id.txtLayout2));
        qTextView.add(findViewById(R.id.txtView3)); qEditText.add(findViewById(R.id.txtEdit3));qLayouts.add(findViewById(R.id.txtLayout3));
        qTextView.add(findViewById(R.id.txtView4)); qEditText.add(findViewById(R.id.txtEdit4));qLayouts.add(findViewById(R.id.txtLayout4));
        qTextView.add(findViewById(R.id.txtView5)); qEditText.add(findViewById(R.id.txtEdit5));qLayouts.add(findViewById(R.id.txtLayout5));
        qTextView.add(findViewById(R.id.txtView6)); qEditText.add(findViewById(R.id.txtEdit6));qLayouts.add(findViewById(R.id.txtLayout6));
        qTextView.add(findViewById(R.id.txtView7)); qEditText.add(findViewById(R.id.txtEdit7));qLayouts.add(findViewById(R.id.txtLayout7));
        qTextView.add(findViewById(R.id.txtView8)); qEditText.add(findViewById(R.id.txtEdit8));qLayouts.add(findViewById(R.id.txtLayout8));
        qTextView.add(findViewById(R.id.txtView9)); qEditText.add(findViewById(R.id.txtEdit9));qLayouts.add(findViewById(R.id.txtLayout9));
        qTextView.add(findViewById(R.id.txtView10)); qEditText.add(findViewById(R.id.txtEdit10));qLayouts.add(findViewById(R.id.txtLayout10));

        // Score labels are filled before the first question, so the stored totals are visible from
        // the start.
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
        // The first round starts only after the helpers and slot lists above are set up, because
        // getQuestion uses db and the lists.
        getQuestion();
    }
    /**
     * Shows the interstitial only when the gate is open and an ad has finished loading; otherwise
     * it does nothing and the chance passes to a later round.
     */
    public void showAd() {
        Log.e("SHOW AD", adShow + "--" + mInterstitialAd.isLoaded());
        if(adShow && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            // Closing the gate right after showing and reopening it five minutes later keeps
            // interstitials at least five minutes apart.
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
        // later starting an extra round.
        if(ctm != null) ctm.cancel();
        answer = 0;
        // The query picks a random id threshold below the highest id with 4 to 9 characters in e
        // and takes the first such row at or above it. That length rule keeps the word within the
        // 10 letter boxes.
        ArrayList<DBTableWord> questionList = db.selectActivity("SELECT * FROM hdd WHERE length(e) >3  AND length(e) < 10 " +
                "AND e != '' " +
                "AND id >= (abs(random()) % (SELECT max(id) FROM hdd WHERE length(e) >3  AND length(e) < 10))  " +
                " LIMIT 1");
        DBTableWord qs =questionList.get(0);
        // Only the part before the first ; becomes the answer, e.g. a value a;b gives a; as part
        // of a value under ten characters, it always fits in the ten slots.
        String[] ens = qs.e.split(";");
        setQuestionBox(ens[0]);
        answer_str = ens[0];
        String meaning = qs.m;
        TextView txtHintMeaning = findViewById(R.id.txtHintMeaning);
        // The meaning is rendered as HTML markup rather than shown as plain text.
        txtHintMeaning.setText(Html.fromHtml(meaning));

        // Thirty-second round that ticks once a second; the label shows whole seconds left, e.g.
        // 12400 ms shows 12. When it ends, the round is dropped without scoring and a new one
        // begins.
        ctm = new CountDownTimer(30000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                TextView txtHintTime = findViewById(R.id.txtTime);
                txtHintTime.setText("Time Remaining: "+millisUntilFinished/1000);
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
     * Skips the current round without changing the score, then may show an interstitial.
     */
    public void actionNext(View v){
        getQuestion();
        showAd();
    }
    public void actionSubmit(View v){
        ctm.cancel();
        boolean isCorrect = true;
        // Each text view still holds its letter when hidden, and the non-blank edit boxes were
        // preset to that same letter, so only blank slots can differ; case is ignored, so typing A
        // for a counts.
        for(int i=0;i<answer_str.length();i++)
            if(!(qTextView.get(i).getText().toString()).equalsIgnoreCase(qEditText.get(i).getText().toString()))
                isCorrect = false;
        // A correct answer adds 4 points and one correct count, a wrong one takes away 2 points
        // and adds one incorrect count; e.g. 10 points become 14 or 8. The totals are stored as
        // text and parsed as long.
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
        // Labels are refreshed from storage before the next round replaces the word.
        initScore();
        getQuestion();
        showAd();
    }
    public void wrongAnswer(){
        findViewById(R.id.layoutWrong).setVisibility(View.VISIBLE);
        TextView corrAnswer = findViewById(R.id.corrAnswer);
        // answer_str must still hold the submitted word here, which is why actionSubmit calls this
        // before getQuestion replaces it.
        corrAnswer.setText("Answer: " + answer_str);
        // The wrong-answer panel with the solution stays up for three seconds, then hides.
        new CountDownTimer(3000,1000) {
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
    public void setQuestionBox(String question){
        int len = question.length();
        Random r = new Random();
        // Both blank positions are drawn on their own from 0 to len-1, so they can coincide and
        // leave a single blank; e.g. for a 5-letter word, draws of 3 and 3 hide only slot 3.
        int firstBlank = r.nextInt(len);
        int secondBlank = r.nextInt(len);
        for(int i=0;i<len;i++){
            // Every slot in the word first gets its letter in both views with the letter shown;
            // the chosen blanks then switch to an empty edit box.
            String ch = question.substring(i,i+1);
            qTextView.get(i).setText(ch);
            qEditText.get(i).setText(ch);
            qLayouts.get(i).setVisibility(View.VISIBLE);
            qTextView.get(i).setVisibility(View.VISIBLE);
            qEditText.get(i).setVisibility(View.GONE);
            if(i==firstBlank || i==secondBlank) {
                qTextView.get(i).setVisibility(View.GONE);
                qEditText.get(i).setVisibility(View.VISIBLE);
                qEditText.get(i).setText("");
            }
        }
        // Slots past the end of the word are emptied and made INVISIBLE rather than GONE, so they
        // keep their space and the row does not shift.
        for(int i=len;i<10;i++){
            qTextView.get(i).setText("");
            qEditText.get(i).setText("");
            qLayouts.get(i).setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        // Stops the round timer so it cannot start a new round after the screen is destroyed.
        ctm.cancel();
        super.onDestroy();
    }
}
