/*
 * Supplies the intro pages to a ViewPager, inflating each from list_row_intro and filling it from
 * the matching Intro entry. Each inflated page is stored in mMap by position, so
 * updateItemViewState can later restyle that page's four indicator dots and switch its start and
 * skip buttons. Skip asks IntroActivity to jump to the last page, and start forwards the tap to
 * the registered listener. updateItemViewState needs the page at that position to have been
 * instantiated already, and it acts only on positions 0 to 3.
 */
package com.dravilin.essentialword.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilin.essentialword.Activities.IntroActivity;
import com.dravilin.essentialword.Entities.Intro;
import com.dravilin.essentialword.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class IntroPagerAdapter extends PagerAdapter {
    public static final String TAG = "IntroPagerAdapter";

    private Context mContext;
    private IntroActivity mIntroActivity;
    private ArrayList<Intro> mIntros;
    /**
     * Maps page position to its inflated view. Entries are added in instantiateItem and not
     * removed in destroyItem, so a page that is built again overwrites its entry.
     */
    private HashMap<Integer, ViewGroup> mMap = new HashMap<>();
    /**
     * Receives start taps; may be null, in which case start does nothing.
     */
    private OnItemClickListener listener;

    public IntroPagerAdapter(Context context, ArrayList<Intro> intros, IntroActivity activity) {
        this.mContext = context;
        this.mIntros = intros;
        this.mIntroActivity = activity;
    }

    @Override
    public int getCount() {
        return mIntros.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // below.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.list_row_intro, container, false);
        initView(viewGroup, position);
        container.addView(viewGroup, 0);
        // add item to map
        mMap.put(position, viewGroup);

        return viewGroup;
    }

    private void initView(ViewGroup viewGroup, final int position) {
        // initialize
        TextView title = viewGroup.findViewById(R.id.mTitle);
        TextView description = viewGroup.findViewById(R.id.mDescription);
        ImageView icon = viewGroup.findViewById(R.id.mIcon);
        ImageView circle1 = viewGroup.findViewById(R.id.mCircle1);
        ImageView circle2 = viewGroup.findViewById(R.id.mCircle2);
        ImageView circle3 = viewGroup.findViewById(R.id.mCircle3);
        ImageView circle4 = viewGroup.findViewById(R.id.mCircle4);
        CardView start = viewGroup.findViewById(R.id.mStart);
        LinearLayout skip = viewGroup.findViewById(R.id.mSkip);

        // set value
        title.setText(mIntros.get(position).getTitle());
        description.setText(mIntros.get(position).getDescription());
        // load big icon with Picasso
        Picasso.with(mContext).load("file:///android_asset/icon/" + mIntros.get(position).getIcon()).into(icon);

        // skip to the last page and update the item state
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the last index; with 4 intros that is page 3.
                mIntroActivity.changePage(mIntros.size() - 1);
                // Restyles the page where skip was pressed, not the page being jumped to.
                updateItemViewState(position);
            }
        });

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a registered listener, the start tap is ignored.
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        });
    }

    /**
     * Each case enlarges one of the four dots by index and shrinks the rest. Only position 3 shows
     * start and hides skip. Any other position changes nothing, and the position must already have
     * an entry in mMap.
     */
    public void updateItemViewState(int position) {

        switch (position) {

            case 0: {
                // hide start, show skip
                invisibleItems(position);
                // select only the first circle
                selectedState(mMap.get(position).findViewById(R.id.mCircle1));
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle2));
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle3));
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle4));
            }
            break;

            case 1: {
                invisibleItems(position);
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle1));
                selectedState(mMap.get(position).findViewById(R.id.mCircle2));
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle3));
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle4));
            }
            break;

            case 2: {
                invisibleItems(position);
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle1));
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle2));
                selectedState(mMap.get(position).findViewById(R.id.mCircle3));
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle4));
            }

            break;

            case 3: {
                visibleItems(position);
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle1));
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle2));
                unSelectedState(mMap.get(position).findViewById(R.id.mCircle3));
                selectedState(mMap.get(position).findViewById(R.id.mCircle4));
            }
            break;

        }
    }

    private void selectedState(ImageView circle) {
        // getDimension returns pixels as a float; the cast truncates, so 12.7 becomes 12.
        int size = (int) mContext.getResources().getDimension(R.dimen.selected_circle_size);
        int margin = (int) mContext.getResources().getDimension(R.dimen.margin_circle);

        // The cast requires each dot's parent to be a LinearLayout.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) circle.getLayoutParams();
        param.width = size;
        param.height = size;
        // Only horizontal margins are set, so the dots keep their vertical placement when resized.
        param.setMargins(margin, 0, margin, 0);
        circle.setLayoutParams(param);
        circle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selected_circle));
    }

    private void unSelectedState(ImageView circle) {
        // Same steps as selectedState, using the smaller size and the unselected drawable.
        int size = (int) mContext.getResources().getDimension(R.dimen.unselected_circle_size);
        int margin = (int) mContext.getResources().getDimension(R.dimen.margin_circle);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) circle.getLayoutParams();
        param.width = size;
        param.height = size;
        param.setMargins(margin, 0, margin, 0);
        circle.setLayoutParams(param);
        circle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unselected_circle));
    }

    private void visibleItems(int position) {
        // Last-page state: start shown, skip hidden but still taking up its space.
        mMap.get(position).findViewById(R.id.mStart).setVisibility(View.VISIBLE);
        mMap.get(position).findViewById(R.id.mSkip).setVisibility(View.INVISIBLE);
    }

    private void invisibleItems(int position) {
        // Start is INVISIBLE rather than GONE, so the page layout does not shift between states.
        mMap.get(position).findViewById(R.id.mStart).setVisibility(View.INVISIBLE);
        mMap.get(position).findViewById(R.id.mSkip).setVisibility(View.VISIBLE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
