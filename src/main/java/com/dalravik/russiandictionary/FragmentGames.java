/*
 * Shows the player's stored score totals and opens the quiz activities. Each of the three buttons
 * starts a game activity with a "type" extra and request code 111. When that activity returns, and
 * on every resume, initPoints re-reads the points, correct and incorrect values from TLStorage and
 * rewrites the three labels.
 */
package com.dalravik.russiandictionary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalravik.russiandictionary.utility.TLHelper;
import com.dalravik.russiandictionary.utility.TLStorage;

public class FragmentGames extends Fragment {
    private final static String TAG = FragmentGames.class.getSimpleName();

    public Context mContext;

    public View rootView;
    private TLStorage sto;
    private TLHelper hlp;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        rootView = inflater.inflate(R.layout.fragment_games, container, false);

        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);
        initPoints();
        rootView.findViewById(R.id.gmHiToEn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both objective buttons open GameObjectiveActivity and differ only in the type
                // extra; the fill-blank game also sends "eng".
                Intent intent = new Intent(getActivity(), GameObjectiveActivity.class);
                intent.putExtra("type","hi");
                // Request code 111 is the value onActivityResult checks before refreshing the
                // scores.
                startActivityForResult(intent,111);
            }
        });

        rootView.findViewById(R.id.gmEnToHi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GameObjectiveActivity.class);
                intent.putExtra("type","eng");
                startActivityForResult(intent,111);
            }
        });

        rootView.findViewById(R.id.gmFillblank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GameFillActivity.class);
                intent.putExtra("type","eng");
                startActivityForResult(intent,111);
            }
        });

        return rootView;
    }

    /**
     * Needs sto and rootView, which onCreateView sets before calling it; stored values are shown
     * as text with no parsing.
     */
    public void initPoints(){
        String points = sto.getValueString("points");
        ((TextView)rootView.findViewById(R.id.txtPoints)).setText("Total Points: "+points);

        String correct = sto.getValueString("correct");
        ((TextView)rootView.findViewById(R.id.txtCorrect)).setText("Correct Answer: "+correct);

        String incorrect = sto.getValueString("incorrect");
        ((TextView)rootView.findViewById(R.id.txtInCorrect)).setText("Incorrect Answer: "+incorrect);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored, so even a cancelled game refreshes the totals.
        if(requestCode == 111){
            initPoints();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads storage on every resume as well, so the labels follow stored values even
        // without an activity result.
        initPoints();
    }
}
