/*
 * Supplies memory-hint pages to a ViewPager, each showing a Mem's English and Persian text with
 * previous and next arrows. The arrows move the pager one page back or forward, through
 * LearnFragment when one was given and otherwise through the Context cast to LearnActivity. Pages
 * are stored in mMap by position so visibleItemView can hide the arrow that has no page behind it
 * on the first and last pages.
 */
package com.dravilin.essentialword.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilin.essentialword.Activities.LearnActivity;
import com.dravilin.essentialword.Entities.Mem;
import com.dravilin.essentialword.Fragments.LearnFragment;
import com.dravilin.essentialword.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MemPagerAdapter extends PagerAdapter {

    private static final String TAG = "MemPagerAdapter";

    private Context mContext;
    private ArrayList<Mem> mMems;
    /**
     * May be null; the Context must then be a LearnActivity, because the arrow handlers cast it.
     */
    private LearnFragment mLearnFragment;

    /**
     * Page position to inflated view; filled in instantiateItem and never pruned.
     */
    private HashMap<Integer, ViewGroup> mMap = new HashMap<>();

    public MemPagerAdapter(Context context, ArrayList<Mem> mem, LearnFragment fragment) {
        this.mContext = context;
        this.mMems = mem;
        this.mLearnFragment = fragment;
    }

    @Override
    public int getCount() {
        return mMems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, then added at index 0 below.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.list_row_mem, container, false);
        // initialize
        initView(viewGroup, position);

        container.addView(viewGroup, 0);
        // add item to map
        mMap.put(position, viewGroup);
        return viewGroup;
    }

    private void initView(ViewGroup viewGroup, final int position) {
        // initialization
        TextView english = viewGroup.findViewById(R.id.mEnglish);
        TextView persian = viewGroup.findViewById(R.id.mPersian);
        LinearLayout arrow_prev = viewGroup.findViewById(R.id.mArrow_prev);
        LinearLayout arrow_next = viewGroup.findViewById(R.id.mArrow_next);

        // set values
        english.setText(mMems.get(position).getEnglish());
        persian.setText(mMems.get(position).getPersian());

        arrow_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLearnFragment != null) {
                    // Moves one page forward from the pager's current page, not from this
                    // adapter's position.
                    mLearnFragment.changePage(mLearnFragment.getCurrentPage() + 1);
                } else {
                    ((LearnActivity) mContext).changePage(((LearnActivity) mContext).getCurrentPage() + 1);
                }
                // Updates arrows on the page that was tapped.
                visibleItemView(position);
            }
        });

        arrow_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLearnFragment != null) {
                    // One page back, by the same route as the next arrow.
                    mLearnFragment.changePage(mLearnFragment.getCurrentPage() - 1);
                } else {
                    ((LearnActivity) mContext).changePage(((LearnActivity) mContext).getCurrentPage() - 1);
                }
                visibleItemView(position);
            }
        });
    }

    /**
     * Only the first and last positions change the arrows. With 3 mems, page 0 hides prev, page 2
     * hides next and page 1 is left as laid out. With a single mem, position 0 matches the first
     * branch, so next stays visible. The position must already be in mMap.
     */
    public void visibleItemView(int position) {
        if (mMap != null) {
            if (position == 0) {
                mMap.get(position).findViewById(R.id.mArrow_next).setVisibility(View.VISIBLE);
                mMap.get(position).findViewById(R.id.mArrow_prev).setVisibility(View.INVISIBLE);
            } else if (position == mMems.size() - 1) {
                mMap.get(position).findViewById(R.id.mArrow_next).setVisibility(View.INVISIBLE);
                mMap.get(position).findViewById(R.id.mArrow_prev).setVisibility(View.VISIBLE);
            }
        }
    }


}
