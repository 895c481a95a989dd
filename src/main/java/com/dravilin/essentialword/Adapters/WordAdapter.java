/*
 * Lists words with their meaning, a progress image and a like icon, forwarding row taps and like
 * taps to an OnItemClickListener the caller sets. Each bind fills a row from the Word at that
 * position and stores the holder in mMap by position. Row taps look up the position with
 * getAdapterPosition at tap time, while the like handler keeps the Word and position captured at
 * bind time. Outside the like act a like tap flips the Word's isLiked flag and icon before the
 * listener is called; inside it only the listener is called.
 */
package com.dravilin.essentialword.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.Statistics;

import java.util.ArrayList;
import java.util.HashMap;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordViewHolder> {

    private static final String TAG = "WordAdapter";
    private Context mContext;
    private ArrayList<Word> mWords;
    private LayoutInflater mInflater;
    private OnItemClickListener listener;
    private boolean isFromLikeAct;
    /**
     * Holder per adapter position; rebinding a position replaces its entry.
     */
    private HashMap<Integer, WordViewHolder> mMap = new HashMap<>();

    public WordAdapter(Context mContext, ArrayList<Word> mWords, boolean isFromLikeAct) {
        this.mContext = mContext;
        this.mWords = mWords;
        this.mInflater = LayoutInflater.from(mContext);
        // whether the list is shown in the like act; there neither the like icon nor the flag is
        // toggled here, only the listener is called
        this.isFromLikeAct = isFromLikeAct;
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_row_word,parent,false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WordViewHolder holder, final int position) {
        final Word word = mWords.get(position);

        setValues(holder,word,position);

        mMap.put(position,holder);
        // Captures the Word and position as bound, unlike the row click, which reads the position
        // when tapped.
        holder.mLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupLike(holder, word, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWords.size();
    }


    //inner class
    public class WordViewHolder extends RecyclerView.ViewHolder{

        private TextView mWord;
        private TextView mMeaning;
        private ImageView mProgress;
        private ImageView mBorder;
        private ImageView mLike;

        public WordViewHolder(View itemView) {
            super(itemView);
            mWord = itemView.findViewById(R.id.mWord);
            mMeaning = itemView.findViewById(R.id.mMeaning);
            mProgress =itemView.findViewById(R.id.mProgress);
            mLike = itemView.findViewById(R.id.mLike);
            mBorder = itemView.findViewById(R.id.mBorder);

            // Set once per holder; it reads the listener field at click time, so a listener set
            // later still applies.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the item is being removed or a data change is
                    // pending, so such taps are dropped.
                    if (listener != null && position != RecyclerView.NO_POSITION){
                        listener.onItemClick(mWords.get(position),position);
                    }
                }
            });
        }
    }


    //custom methods
    private void setValues(WordViewHolder holder, Word word, int position){
        holder.mWord.setText(word.getWord());
        holder.mMeaning.setText(word.getMeaning());

        showProgress(holder,word);

        // 0 means not liked; any other value shows the active icon.
        if (word.getIsLiked() == 0) {
            holder.mLike.setImageResource(R.drawable.like_de);
        } else {
            holder.mLike.setImageResource(R.drawable.like_ac);
        }

        // Only the last row hides its border, e.g. with 10 words row 9; the visible branch is
        // needed because a recycled holder may come from the last row.
        if (position == mWords.size() - 1) {
            holder.mBorder.setVisibility(View.INVISIBLE);
        } else {
            holder.mBorder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the word to the listener. Outside the like act its isLiked flag and icon are flipped
     * here first; inside it the flag is left for the listener to change once the user confirms.
     */
    private void setupLike(WordViewHolder holder,Word word,int position){
        if (!isFromLikeAct) {
            if (word.getIsLiked() == 0) {
                holder.mLike.setImageResource(R.drawable.like_ac);
                word.setIsLiked(1);
            } else {
                holder.mLike.setImageResource(R.drawable.like_de);
                word.setIsLiked(0);
            }
        }
        // With no listener set, the flag and icon still change but no one is told.
        if (listener != null){
            listener.onLikeClick(word,position);
        }
    }

    /**
     * Maps the six progress steps to flow_word_0 through flow_word_5; any other value keeps the
     * image already set, which a recycled holder may have from another word.
     */
    private void showProgress(WordViewHolder holder, Word word){
        int progress = word.getProgress();
        switch (progress){
            case Statistics.PROGRESS_WORD_1:
                holder.mProgress.setImageResource(R.drawable.flow_word_0);
                break;
            case Statistics.PROGRESS_WORD_2:
                holder.mProgress.setImageResource(R.drawable.flow_word_1);
                break;
            case Statistics.PROGRESS_WORD_3:
                holder.mProgress.setImageResource(R.drawable.flow_word_2);
                break;
            case Statistics.PROGRESS_WORD_4:
                holder.mProgress.setImageResource(R.drawable.flow_word_3);
                break;
            case Statistics.PROGRESS_WORD_5:
                holder.mProgress.setImageResource(R.drawable.flow_word_4);
                break;
            case Statistics.PROGRESS_WORD_6:
                holder.mProgress.setImageResource(R.drawable.flow_word_5);
                break;
        }
    }

    public interface OnItemClickListener{
        /**
         * Receives the Word and its position as of the last bind.
         */
        void onLikeClick(Word currentWord, int pos);
        /**
         * Receives the Word at the tapped row's current adapter position.
         */
        void onItemClick(Word currentWord, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
