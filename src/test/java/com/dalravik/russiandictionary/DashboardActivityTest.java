package com.dalravik.russiandictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalravik.russiandictionary.utility.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Before
    public void runBackgroundTasksInOrder() {
        // AsyncTask work runs inline on the calling thread, so results wait only on the main
        // looper being idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    static FragmentActivity launch() throws Exception {
        // The intent comes from the manifest, so these tests also check which activity is the
        // launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalravik.russiandictionary");
        Class<? extends Activity> launched = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launched, launcher).setup().get();
        // This runs the work that startup posted before any test looks at the pages.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View page(FragmentActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The array maps a position to its page class. A position outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            if (fragment.getClass() == new Class<?>[]{FragmentSearch.class, FragmentFavorite.class, FragmentGames.class}[position]) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    static void type(View searchPage, String text) {
        ((EditText) searchPage.findViewById(R.id.txtSearch)).setText(text);
        idle();
    }

    static RecyclerView list(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Robolectric does not lay views out on its own. Without this pass no view holders exist,
        // and row() fails on a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static View row(View page, int position) {
        // Only rows inside the 1920-pixel layout have holders, so a row off screen gives a
        // NullPointerException here.
        return list(page).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsThreePagesUnderTheTitle() throws Exception {
        FragmentActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Search", pager.getAdapter().getPageTitle(0));
        assertEquals("Favourites", pager.getAdapter().getPageTitle(1));
        assertEquals("Games", pager.getAdapter().getPageTitle(2));
        assertEquals("English Russian Dictionary", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        assertTrue(page(activity, 2).findViewById(R.id.gmFillblank).isShown());
    }

    @Test
    public void searchListsAtMost15WordsStartingWithTheText() throws Exception {
        View search = page(launch(), 0);
        type(search, "s");
        // The counts and the row order below depend on the words in dictionary.sql.
        assertEquals(15, list(search).getAdapter().getItemCount());
        type(search, "ho");
        assertEquals(4, list(search).getAdapter().getItemCount());
        View house = row(search, 3);
        assertEquals("House", text(house, R.id.txtWord));
        assertEquals("Дом", text(house, R.id.txtMeanings));
        assertEquals("Dom", text(house, R.id.txtRoman));
        assertEquals("home", text(house, R.id.txtSynonym));
        assertEquals(View.VISIBLE, house.findViewById(R.id.layoutSynonym).getVisibility());
        View holiday = row(search, 0);
        assertEquals("Holiday", text(holiday, R.id.txtWord));
        assertEquals(View.GONE, holiday.findViewById(R.id.layoutSynonym).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.txtNotAvailable).getVisibility());
    }

    @Test
    public void noMatchShowsNotAvailableAndAnEmptyBoxClearsTheList() throws Exception {
        View search = page(launch(), 0);
        type(search, "ho");
        type(search, "");
        assertEquals(0, list(search).getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.txtNotAvailable).getVisibility());
        // Clearing the box while a long list is scrolled leaves the shown rows in place until the
        // empty list arrives.
        type(search, "s");
        // This binds rows for the long list before the box is cleared.
        list(search);
        ((EditText) search.findViewById(R.id.txtSearch)).setText("");
        // The scroll binds rows while the empty result is still pending. The idle that follows
        // delivers it.
        list(search).scrollBy(0, 5000);
        idle();
        assertEquals(0, list(search).getAdapter().getItemCount());
        // A quote in the text must give no rows and show the not-available line, not a failure.
        type(search, "ho'use");
        assertEquals(0, list(search).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtNotAvailable).getVisibility());
    }

    @Test
    public void heartMarksAFavouriteThatTheFavouritesPageLists() throws Exception {
        FragmentActivity activity = launch();
        View favourites = page(activity, 1);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.txtNotAvailable).getVisibility());
        View search = page(activity, 0);
        type(search, "ho");
        row(search, 3).findViewById(R.id.btnFav).performClick();
        assertEquals(R.drawable.fav_red, shadowOf(((ImageView) row(search, 3).findViewById(R.id.imgFav)).getDrawable()).getCreatedFromResId());
        row(search, 0).findViewById(R.id.btnFav).performClick();
        // A second tap takes the heart back, so House is the only favourite left.
        row(search, 0).findViewById(R.id.btnFav).performClick();
        assertEquals(R.drawable.fav_grey, shadowOf(((ImageView) row(search, 0).findViewById(R.id.imgFav)).getDrawable()).getCreatedFromResId());

        favourites = page(activity, 1);
        assertEquals(1, list(favourites).getAdapter().getItemCount());
        assertEquals("House", text(row(favourites, 0), R.id.txtWord));
        assertEquals(View.GONE, favourites.findViewById(R.id.txtNotAvailable).getVisibility());

        row(favourites, 0).findViewById(R.id.btnFav).performClick();
        assertEquals(0, list(favourites).getAdapter().getItemCount());
        // This reads the database directly, so the un-hearting must be stored and not only dropped
        // from the list.
        assertEquals(0, new DBHelper(activity).selectActivity("SELECT * FROM hdd WHERE fav='1' ORDER BY e COLLATE NOCASE").size());
        // Leaving the page and coming back makes the favourites page reload from the database.
        page(activity, 0);
        favourites = page(activity, 1);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.txtNotAvailable).getVisibility());
    }

    @Test
    public void speakButtonSpeaksTheWord() throws Exception {
        View search = page(launch(), 0);
        type(search, "ho");
        row(search, 1).findViewById(R.id.btnSpeak).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The spoken word is expected in lower case, although rows show capitalised words such as
        // "House".
        assertEquals("hospital", shadowOf(tts).getLastSpokenText());
    }
}
