/*
 * Binds lessons to grid cards in a RecyclerView, each showing the name, word count and a progress
 * icon. Each card's width is set to one third of the device width, to match three columns. A tap
 * on a card resolves the holder's current adapter position and passes the lesson at that position
 * to the registered listener.
 */
package com.dravilin.essentialword.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilin.essentialword.Entities.Lesson;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.Statistics;
import com.dravilin.essentialword.Utils;

import java.util.ArrayList;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonViewHolder> {
    private static final String TAG = "LessonAdapter";
    /**
     * Divides the device width for each card; a 1080 px wide screen gives cards 360 px wide.
     */
    private static final int COLUMN = 3;// column size

    private Context mContext;
    /**
     * Lessons to show, indexed by adapter position.
     */
    private ArrayList<Lesson> mLessons;
    private LayoutInflater mInflater;

    private OnItemClickListener listener;

    public LessonAdapter(Context context, ArrayList<Lesson> lessons) {
        this.mContext = context;
        this.mLessons = lessons;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false; RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.list_row_lesson, parent, false);
        return new LessonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        Lesson lesson = mLessons.get(position);
        setValues(holder, lesson);
    }

    @Override
    public int getItemCount() {
        return mLessons.size();
    }

    public class LessonViewHolder extends RecyclerView.ViewHolder {
        private CardView mContainer;
        private TextView mName;
        private TextView mCount;
        private ImageView mProgress;

        public LessonViewHolder(View itemView) {
            super(itemView);
            // initialization
            mContainer = itemView.findViewById(R.id.mContainer);
            mName = itemView.findViewById(R.id.mName);
            mCount = itemView.findViewById(R.id.mCount);
            mProgress = itemView.findViewById(R.id.mProgress);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at tap time, so the lesson still matches after items move.
                    // NO_POSITION, which is returned while the adapter is updating, is skipped.
                    int pos = getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onItemClick(mLessons.get(pos));
                    }
                }
            });
        }
    }

    private void setValues(LessonViewHolder holder, Lesson lesson) {
        // set values
        holder.mName.setText(lesson.getName());
        // Count is passed straight to setText, the same way WordActivity sets its count.
        holder.mCount.setText(lesson.getCount());
        // set the width to the container size
        holder.mContainer.getLayoutParams().width = Utils.getDeviceWidth(mContext) / COLUMN;
        // call method showProgress
        showProgress(holder, lesson);
    }

    /**
     * Same mapping as WordActivity's header: levels 2 and 3 share flow_lesson_1, and an unlisted
     * value leaves the recycled holder's previous icon.
     */
    private void showProgress(LessonViewHolder holder, Lesson lesson) {
        switch (lesson.getProgress()) {
            case Statistics.PROGRESS_LESSON_1:
                holder.mProgress.setImageResource(R.drawable.flow_lesson_0);
                break;

            case Statistics.PROGRESS_LESSON_2:
                holder.mProgress.setImageResource(R.drawable.flow_lesson_1);
                break;

            case Statistics.PROGRESS_LESSON_3:
                holder.mProgress.setImageResource(R.drawable.flow_lesson_1);
                break;

            case Statistics.PROGRESS_LESSON_4:
                holder.mProgress.setImageResource(R.drawable.flow_lesson_2);
                break;

            case Statistics.PROGRESS_LESSON_5:
                holder.mProgress.setImageResource(R.drawable.flow_lesson_3);
                break;
        }
    }

    /**
     * A null listener makes card taps do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Lesson lesson);
    }
}
