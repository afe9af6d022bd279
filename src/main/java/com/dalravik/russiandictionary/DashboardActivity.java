package com.dalravik.russiandictionary;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dalravik.russiandictionary.utility.TLStorage;

import java.util.Locale;

/**
 * The launcher: Search, Favourites and Games pages in a ViewPager. It speaks words for the pages
 * and shows their interstitial ads.
 */
public class DashboardActivity extends AppCompatActivity {
    TextToSpeech tts;
    boolean adShow = false;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // The quizzes parse the totals as numbers, so a fresh install starts them at 0.
        TLStorage sto = new TLStorage(this);
        for (String key : new String[]{"points", "correct", "incorrect"}) {
            // Only a key that was never set (read as "") is filled. A stored "0" or any other
            // value is kept.
            if (sto.getValueString(key).isEmpty()) {
                sto.setValueString(key, "0");
            }
        }
        final String[] titles = {getString(R.string.search), getString(R.string.favourites), getString(R.string.games)};
        ViewPager pager = findViewById(R.id.pager);
        // getItem runs only when the fragment manager holds no page for that position yet. Any
        // position past 1 gives the games page, so getCount is what keeps the pager at three.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new FragmentSearch();
                if (position == 1) return new FragmentFavorite();
                return new FragmentGames();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        // The language is set only when the engine reports success. On failure it is left as it
        // was.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.US);
                }
            }
        });

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interestial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
        mInterstitialAd.loadAd(adRequest);
        // Each close starts the next load, so isLoaded can turn true again for a later showAd.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
        // As in the quizzes, interstitials are held back for the first two minutes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adShow = true;
            }
        }, 1000*60*2);
    }

    /**
     * QUEUE_FLUSH drops whatever is still being spoken. The word itself serves as the utterance
     * id.
     */
    public void speakNow(String word) {
        tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, word);
    }

    /**
     * Same gating as the quizzes: show only when allowed and loaded, then block for five minutes.
     */
    public void showAd() {
        Log.e("SHOW AD", adShow + "--" + mInterstitialAd.isLoaded());
        if(adShow && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            adShow = false;
            // 1000*60*5 = 300000 ms. Until then adShow stays false, even when the next ad has
            // already loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adShow = true;
                }
            }, 1000*60*5);
        }
    }

    @Override
    protected void onDestroy() {
        // This releases the engine, so speakNow must not run after it.
        tts.shutdown();
        super.onDestroy();
    }
}
