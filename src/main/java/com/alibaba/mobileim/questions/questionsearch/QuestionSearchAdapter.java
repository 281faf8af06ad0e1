/*
 * Shows question search results in a RecyclerView from a list that the caller owns and keeps
 * changing. getItemViewType marks the footer entry, onCreateViewHolder inflates a footer or a
 * result row to match, and onBindViewHolder fills result rows with highlighted text and counts. A
 * click listener set through setOnItemClickLitener receives every row tap, footer included.
 */
package com.alibaba.mobileim.questions.questionsearch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;

import java.util.List;

public class QuestionSearchAdapter extends RecyclerView.Adapter<QuestionSearchAdapter.SearchViewHolder> {
    /**
     * These are view-type ids. getItemViewType returns only IS_NORMAL or IS_FOOTER.
     */
    private static final int IS_NORMAL = 1;
    private static final int IS_HEADER = 2;
    private static final int IS_FOOTER = 3;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * This is the caller's list, used as given. Its changes appear only after the caller calls
     * notifyDataSetChanged.
     */
    private List<Question> mList;


    /**
     * Stays null until set, and in that case rows get no click listener.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public QuestionSearchAdapter(Context context, List<Question> list) {
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Any type other than IS_FOOTER gets a normal result row.
        if (viewType == IS_FOOTER) {
            v = mInflater.inflate(R.layout.question_footer_view, parent, false);
            return new SearchViewHolder(v, IS_FOOTER);
        } else {
            v = mInflater.inflate(R.layout.question_search_item, parent, false);
            return new SearchViewHolder(v, IS_NORMAL);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry counts as a normal row; onBindViewHolder then skips it.
        Question question = mList.get(position);
        // a source of -123 marks the footer item
        if (question != null && question.getSource() == -123) {
            return IS_FOOTER;
        } else {
            return IS_NORMAL;
        }
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, int position) {

        // The listener is attached before the footer check, so footer rows forward taps as well. A
        // listener set after a row was bound applies only when that row is bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays correct if rows shifted
                    // after binding.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }

        // A footer holder never looked up its text views, so it must return before any of them is
        // used.
        if (holder.viewType == IS_FOOTER) {
            return;
        }

        // A null question or a null card leaves the row's views unchanged.
        Question question = mList.get(position);
        if (question == null) {
            return;
        }
        CardContent content = question.getCardContent();
        if (content == null) {
            return;
        }

        // The full text and the word to highlight both come from the card and go to SearchUtils
        // together.
        String text = content.getContent();
        String keyword = content.getHighLightWord();
        SearchUtils.setSearchKeywordTextView(holder.questionSearchContentTv, text, keyword);
        // The count is joined to a fixed suffix; an answer count of 5 shows "5 回答".
        holder.questionSearchAnswerNumTv.setText(content.getAnswerNu() + " 回答");
        holder.questionSearchFollowNumTv.setText(content.getFavorNu() + " 关注");
    }

    @Override
    public int getItemCount() {
        // The footer entry counts as an item because it is stored in the same list.
        return mList.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    /**
     * A holder remembers the view type it was created with, and onBindViewHolder checks that type.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView questionSearchAnswerNumTv;
        TextView questionSearchContentTv;
        TextView questionSearchFollowNumTv;

        int viewType;

        public SearchViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;
            // Footer holders leave all three TextView fields null.
            if (viewType == IS_FOOTER) {
                return;
            }
            questionSearchContentTv = (TextView) v.findViewById(R.id.question_search_content_tv);
            questionSearchFollowNumTv = (TextView) v.findViewById(R.id.question_search_follow_num_tv);
            questionSearchAnswerNumTv = (TextView) v.findViewById(R.id.question_search_answer_num_tv);
        }
    }


    /**
     * The adapter calls only onItemClick; it never triggers onItemLongClick.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }
}
