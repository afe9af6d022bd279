/*
 * Searches the hdd table by word prefix as the user types and lists up to 15 matches, each row
 * offering favourite, speak and row taps. Every text change and the search button pass the current
 * text to searchText, which queues a SearchTask. The task replaces itemList in the background, and
 * its onPostExecute installs a new ItemAdapter and toggles the no-result view. Favourite toggles
 * update the shown item and the database row together, and taps also ask the host
 * DashboardActivity to show an ad. A banner is loaded and, once it arrives, the list container
 * gets a bottom margin.
 */
package com.dalravik.russiandictionary;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.dalravik.russiandictionary.utility.DBHelper;
import com.dalravik.russiandictionary.utility.DBTableWord;
import com.dalravik.russiandictionary.utility.MeanType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentSearch extends Fragment {
    private final static String TAG = FragmentSearch.class.getSimpleName();

    public Context mContext;
    public ArrayList<DBTableWord> itemList;
    public RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    public DBHelper db;

    public View rootView;
    /**
     * Only a View here; the code just toggles its visibility.
     */
    public View txtNotAvailable;
    public EditText txtSearch;
    View listContainer;
    public MeanType mt;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        mt=new MeanType();
        txtNotAvailable =  rootView.findViewById(R.id.txtNotAvailable);
        txtNotAvailable.setVisibility(View.GONE);
        db = new DBHelper(getActivity());
        View searchButton = rootView.findViewById(R.id.btnSearch);
        txtSearch = rootView.findViewById(R.id.txtSearch);

        // The button reruns the search on the current text, which the text watcher has already
        // searched on each change.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText(txtSearch.getText().toString());
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {

            // Fires on every keystroke, including deletions down to an empty field, which clears
            // the list.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText(txtSearch.getText().toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(llm);

        // itemList starts empty, and no adapter is set until the first search completes.
        itemList = new ArrayList<>();

        MobileAds.initialize(getActivity().getApplicationContext(),getResources().getString(R.string.app_id));
        AdView adView = rootView.findViewById(R.id.adView);


        //Banner Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
        adView.loadAd(adRequest);

        // A final local so the ad listener can capture it; the bottom margin starts at 0.
        final RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0,0, 0, 0);
        listContainer = rootView.findViewById(R.id.layoutCon);
        listContainer.setLayoutParams(buttonLayoutParams);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // getActivity() returns null after detach, and the ad callback can arrive later,
                // so the margin is only changed while attached.
                if(buttonLayoutParams!=null){
                    FragmentActivity tempAct = getActivity();
                    if(tempAct!=null){
                        // 50 dp is converted to pixels and rounded by adding 0.5 before the int
                        // cast: at 440 dpi, 50 × 2.75 = 137.5, which gives 138.
                        buttonLayoutParams.setMargins(0,0, 0, (int)(convertDpToPixel(50, tempAct.getApplicationContext())+0.5));
                        listContainer.setLayoutParams(buttonLayoutParams);
                    }
                }
            }
        });

        return rootView;
    }

    public void searchText(String s){
        // execute() queues on AsyncTask's serial executor, so searches from successive keystrokes
        // run one at a time in order, and the last one's result is applied last.
        new SearchTask().execute(s);
    }

    /**
     * doInBackground only replaces itemList; all view changes wait for onPostExecute on the main
     * thread.
     */
    private class SearchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Empty text gives a new empty list instead of querying the database; the adapter keeps
            // showing the old one until onPostExecute sets a new adapter.
            if(params[0].isEmpty()){
                itemList = new ArrayList<>();
            }else{
                // Quotes are doubled so the search text stays inside the SQL string literal, and
                // \, % and _ are escaped so that they match only themselves
                itemList = db.selectActivity("SELECT * FROM hdd WHERE e  LIKE '"+params[0].replace("'", "''").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")+"%' ESCAPE '\\' ORDER BY e COLLATE NOCASE LIMIT 15");
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Result Found", itemList.size() + "");

            // No rows shows the not-found view only when the field holds text; it reads the
            // field's current text, not the text this task searched.
            if(itemList.size()==0){
                if(!txtSearch.getText().toString().isEmpty())
                txtNotAvailable.setVisibility(View.VISIBLE);
                else txtNotAvailable.setVisibility(View.GONE);
            }else{
                txtNotAvailable.setVisibility(View.GONE);
            }
            // Each result gets its own adapter, since the earlier adapter still holds the previous
            // list object.
            adapter = new ItemAdapter(mContext,itemList);
            mRecyclerView.setAdapter(adapter);
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }
    }

    //Convert dp into pixels
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Pixels = dp × densityDpi / 160; at 320 dpi, 50 dp gives 100.0 px, unrounded.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public void updateFav(String fav, int position, int id){
        // Unlike the favourites list, a '0' keeps the row; only its flag changes, and the full
        // rebind redraws its icon.
        adapter.items.get(position).fav = fav;
        ContentValues cv = new ContentValues();
        cv.put("fav",fav);
        // Writes the flag to the row whose id matches, independent of the list position.
        db.update("hdd", cv, "id=" +id);
        adapter.notifyDataSetChanged();
    }

    /**
     * Upper-cases only the first char: "да" becomes "Да"; null, "" and text already starting
     * upper-case come back as is.
     */
    public static String capitalize(String inputVal) {
        if(inputVal!=null) {
            if(inputVal.length() > 0) {
                char[] array = new char[1];
                inputVal.getChars(0, 1, array, 0);
                if (Character.isUpperCase(array[0])) {
                    return inputVal;
                } else {
                    array[0] = Character.toUpperCase(array[0]);
                    return new StringBuilder(inputVal.length()).append(array).append(inputVal.toCharArray(), 1, inputVal.length() - 1).toString();
                }
            } else {
                return inputVal;
            }
        } else {
            return inputVal;
        }
    }

    /**
     * Binds search results into list_words rows; items is the same list object SearchTask
     * produced, and updateFav edits it directly.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<DBTableWord> items;
        private Context context;

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            public View v;
            public CustomViewHolder(View view) {
                super(view);
                this.v = view.findViewById(R.id.mainView);
            }
        }

        public ItemAdapter(Context ctx,ArrayList<DBTableWord> item) {
            this.items = item;
            this.context =  ctx;
        }
        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_words, viewGroup, false);
            return new CustomViewHolder(itemView);
        }

        /**
         * Joins array entries with separator, skipping any whose text equals "null" ignoring case:
         * ["x","Null","y"] with "; " gives "x; y". Malformed JSON prints the stack trace and
         * returns what was joined before the error.
         */
        public String arrayToString(String json,String separator){
            String val = "";
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int k = 0; k < jsonArray.length(); k++) {
                    String temp = jsonArray.getString(k);
                    if(!temp.equalsIgnoreCase("null")){
                        if(val.isEmpty()){
                            val = temp;
                        }else{
                            val = val + separator + temp;
                        }
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            return val;

        }
        @Override
        public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
            final DBTableWord word = items.get(i);
            final View v = customViewHolder.v;
            if (word != null) {
                ((TextView)v.findViewById(R.id.txtWord)).setText(capitalize(word.e));
                ((TextView)v.findViewById(R.id.txtMeanings)).setText(capitalize(word.m));
                ((TextView)v.findViewById(R.id.txtRoman)).setText(capitalize(word.r));

                // Synonym block visibility is set in both branches because recycled rows keep
                // their previous state.
                if(word.o.isEmpty()){
                    v.findViewById(R.id.layoutSynonym).setVisibility(View.GONE);
                }else{
                    v.findViewById(R.id.layoutSynonym).setVisibility(View.VISIBLE);
                    ((TextView)v.findViewById(R.id.txtSynonym)).setText(word.o);
                }


                // The icon is red only when fav equals "1" ignoring case; any other value shows
                // grey.
                if(word.fav.equalsIgnoreCase("1")){
                    ((ImageView)v.findViewById(R.id.imgFav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_red));
                }else {
                    ((ImageView)v.findViewById(R.id.imgFav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_grey));
                }

                v.findViewById(R.id.btnFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles using the bind-time position i; after updateFav rebinds all
                        // rows, the listeners get current values.
                        if(word.fav.equalsIgnoreCase("1")){
                            updateFav("0",i,word.id);
                        }else{
                            updateFav("1",i,word.id);
                        }
                        showAds();

                    }
                });
                v.findViewById(R.id.btnSpeak).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakWord(word.e);
                        showAds();
                    }
                });

                // A tap on the row body does nothing but request an ad.
                v.setClickable(true);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAds();
                    }
                });

            }
        }
        @Override
        public int getItemCount() {
            return (null != items ? items.size() : 0);
        }
    }

    /**
     * The host must be a DashboardActivity, or the cast throws.
     */
    public void speakWord(String entWord){
        ((DashboardActivity) getActivity()).speakNow(entWord);
    }

    /**
     * Same cast requirement; called after favourite, speak and row taps.
     */
    public void showAds(){
        ((DashboardActivity) getActivity()).showAd();
    }

}
