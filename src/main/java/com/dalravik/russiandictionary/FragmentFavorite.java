/*
 * Lists the dictionary words whose fav column is '1' and lets the user unfavourite them or hear
 * them spoken. onCreateView builds the views, queries the hdd table on the calling thread and sets
 * an ItemAdapter. After that, setMenuVisibility(true) reruns the same query through
 * LoadFavoritesTask and swaps in a new adapter. itemList and adapter are shared by both paths, and
 * updateFav changes the adapter's list and the database row together. A banner ad is loaded, and
 * once it arrives the list container gets a bottom margin.
 */
package com.dalravik.russiandictionary;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FragmentFavorite extends Fragment {
    private final static String TAG = FragmentFavorite.class.getSimpleName();

    /**
     * Application context, not the activity; used for the layout manager and the adapters.
     */
    public Context mContext;
    /**
     * Latest favourites query result; each reload replaces the reference rather than editing the
     * list in place.
     */
    public ArrayList<DBTableWord> itemList;
    public RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    public DBHelper db;

    public View rootView;
    public TextView txtNotAvailable;
    View listContainer;
    /**
     * Shared by onCreateView and the ad listener: the bottom margin starts at 0 and is enlarged
     * once the banner loads.
     */
    RelativeLayout.LayoutParams buttonLayoutParams;
    public MeanType mt;
    /**
     * Reruns the favourites query off the main thread; doInBackground only assigns itemList, and
     * onPostExecute applies it to the views on the main thread.
     */
    private class LoadFavoritesTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Replaces itemList with a new list, so any adapter built earlier keeps pointing at
            // the old one until onPostExecute sets a new adapter.
            itemList = db.selectActivity("SELECT * FROM hdd WHERE fav='1' ORDER BY e COLLATE NOCASE");
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Result Found", itemList.size()+"");
            // An empty result shows the not-available message instead of a blank list.
            if(itemList.size()==0){
                txtNotAvailable.setVisibility(View.VISIBLE);
            }else{
                txtNotAvailable.setVisibility(View.GONE);
            }
            // A fresh adapter is needed because itemList now refers to a new list object.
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

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        mt=new MeanType();
        txtNotAvailable = rootView.findViewById(R.id.txtNotAvailable);
        txtNotAvailable.setVisibility(View.GONE);
        db = new DBHelper(getActivity());
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(llm);

        MobileAds.initialize(getActivity().getApplicationContext(),getResources().getString(R.string.app_id));
        AdView adView = rootView.findViewById(R.id.adView);

        //Banner Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
        adView.loadAd(adRequest);
        buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0,0, 0, 0);
        listContainer = rootView.findViewById(R.id.layoutCon);
        listContainer.setLayoutParams(buttonLayoutParams);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // getActivity() is null once the fragment is detached, and the ad callback can
                // arrive later, so the margin is only changed while attached.
                if(buttonLayoutParams!=null){
                    FragmentActivity tempAct = getActivity();
                    if(tempAct!=null){
                        // The bottom margin is 50 dp in pixels, rounded by adding 0.5 before the
                        // int cast: at 420 dpi that is 131.25 + 0.5, which gives 131.
                        buttonLayoutParams.setMargins(0,0, 0, (int)(convertDpToPixel(50, tempAct.getApplicationContext())+0.5));
                        listContainer.setLayoutParams(buttonLayoutParams);
                    }
                }
            }
        });


        // The first load runs on the calling thread, so the list is filled when the view is
        // returned; a null result is treated like an empty one here.
        itemList = db.selectActivity("SELECT * FROM hdd WHERE fav='1' ORDER BY e COLLATE NOCASE");

        if(!(itemList == null || itemList.size() == 0)){
            txtNotAvailable.setVisibility(View.GONE);
        }else{
            txtNotAvailable.setVisibility(View.VISIBLE);
        }
        adapter = new ItemAdapter(mContext,itemList);
        mRecyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Runs on every change to visible, so each time the fragment is shown the list reflects
        // the current fav values in the database.
        if (visible) {
            new LoadFavoritesTask().execute("");
        }
    }

    //Convert dp into pixels
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160 (DENSITY_DEFAULT): 50 dp at 480 dpi gives 50 × 3 = 150 px;
        // the result is not rounded, so callers round it.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    /**
     * position must be the row's current index in the list the adapter shows; removing a row
     * shifts every later index down by one.
     */
    public void updateFav(String fav, int position, int id){
        // Unfavouriting ('0') removes the row from the shown list at once; any other value only
        // updates the item's flag, so its icon changes on rebind.
        if(fav.equalsIgnoreCase("0")){
            adapter.items.remove(position);
        }else{
            adapter.items.get(position).fav = fav;
        }
        ContentValues cv = new ContentValues();
        cv.put("fav",fav);
        // The database row is matched by the word's id, independent of its list position.
        db.update("hdd", cv, "id=" +id);
        // A full rebind rather than a single-item notify: every row's click listener captures its
        // bind-time position, so all rows must be rebound after a removal to get current indices.
        adapter.notifyDataSetChanged();
    }

    /**
     * Upper-cases only the first char: "мир" becomes "Мир"; null, "" and strings already starting
     * upper-case are returned unchanged, and the rest of the string is untouched.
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
     * Binds DBTableWord rows into list_words layouts; items is the list object passed in, which
     * updateFav edits directly.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<DBTableWord> items;
        private Context context;

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            public View v;
            public CustomViewHolder(View view) {
                super(view);
                // v is the row's mainView child, not the root item view; every lookup in
                // onBindViewHolder goes through it.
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
         * Joins a JSON array's entries with separator, skipping any whose text equals "null"
         * ignoring case: ["a","NULL","b"] with ", " gives "a, b". Malformed JSON prints the stack
         * trace and returns whatever was joined before the error, or "" if the array itself failed
         * to parse.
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
                ((TextView)v.findViewById(R.id.txtRoman)).setText(capitalize(word.r));
                ((TextView)v.findViewById(R.id.txtMeanings)).setText(capitalize(word.m));

                // An empty o value hides the synonym block; rows are recycled, so the VISIBLE
                // branch must also be set explicitly.
                if(word.o.isEmpty()){
                    v.findViewById(R.id.layoutSynonym).setVisibility(View.GONE);
                }else{
                    v.findViewById(R.id.layoutSynonym).setVisibility(View.VISIBLE);
                    ((TextView)v.findViewById(R.id.txtSynonym)).setText(word.o);
                }


                // The icon follows the fav string: "1" in any case shows red, anything else grey.
                if(word.fav.equalsIgnoreCase("1")){
                    ((ImageView)v.findViewById(R.id.imgFav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_red));
                }else {
                    ((ImageView)v.findViewById(R.id.imgFav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_grey));
                }


                // The listener captures word and the bind-time position i, which updateFav uses as
                // the list index.
                v.findViewById(R.id.btnFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(word.fav.equalsIgnoreCase("1")){
                            updateFav("0",i,word.id);
                        }else{
                            updateFav("1",i,word.id);
                        }

                    }
                });
                v.findViewById(R.id.btnSpeak).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakWord(word.e);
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
     * Requires the host to be a DashboardActivity; the cast throws otherwise.
     */
    public void speakWord(String entWord){
        ((DashboardActivity) getActivity()).speakNow(entWord);
    }

}
