/*
 * RecyclerView adapter for the search results shown while a question is being asked. Each Question
 * in the list becomes a normal row showing highlighted content, an answer count and a follow
 * count. A Question whose source equals QuestionAskPresenter.Footer is drawn with the footer
 * layout instead. The list is kept by reference, not copied, so changes its owner makes appear
 * once the adapter is notified. Row clicks report the layout position to an optional listener.
 */
package com.alibaba.mobileim.questions.questionask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.questions.questionsearch.SearchUtils;

import java.util.List;

public class QuestionAskAdapter extends RecyclerView.Adapter<QuestionAskAdapter.SearchViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Question> mList;
    /**
     * View type codes returned by getItemViewType and stored in each holder, where they decide
     * which child views get looked up.
     */
    private static final int IS_NORMAL = 1;
    private static final int IS_HEADER = 2;
    private static final int IS_FOOTER = 3;
    private OnItemClickLitener mOnItemClickLitener;


    public QuestionAskAdapter(Context context, List<Question> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer holders get the footer layout and no text views, so binding has to skip them.
        if(viewType == IS_FOOTER) {
            return new SearchViewHolder(mInflater.inflate(R.layout.question_footer_view,
                    parent, false), IS_FOOTER);
        }else {
            return new SearchViewHolder(mInflater.inflate(R.layout.question_ask_search_item,
                    parent, false), IS_NORMAL);
        }
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, int position) {
        // 进行view的具体设置
        if (mOnItemClickLitener != null) {
            // The listener reads the holder's layout position at click time rather than the
            // position it was bound at, so the index follows the row if rows shift after binding.
            // A listener set after a row is bound only reaches rows bound later.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }

        // Footer holders have null text views, so only normal rows are filled, and only when both
        // the question and its card content are present.
        if (holder.viewType != IS_FOOTER) {
            Question question = mList.get(position);
            if (question != null) {
                CardContent cardContent = question.getCardContent();
                if (cardContent != null) {
                    SearchUtils.setSearchKeywordTextView(holder.questionSearchContentTv,cardContent.getContent(),cardContent.getHighLightWord());
                    // Counts are shown as the number followed by a label; for example, an answer
                    // count of 3 reads "3 回答".
                    holder.questionSearchAnswerNumTv.setText(cardContent.getAnswerNu() + " 回答");
                    holder.questionSearchAskNumTv.setText(cardContent.getFavorNu() + " 也想问");
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is recognised only by its source matching QuestionAskPresenter.Footer. A null
        // entry falls through to a normal row.
        Question question = mList.get(position);
        if (question != null) {
            long source = question.getSource();
            if (source == QuestionAskPresenter.Footer) {
                return IS_FOOTER;
            }
        }
        return IS_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView questionSearchContentTv;
        TextView questionSearchAnswerNumTv ;
        TextView questionSearchAskNumTv ;
        int viewType;

        /**
         * Only normal rows look up their text views; for footer rows those fields stay null.
         */
        public SearchViewHolder(View view,int viewType) {
            super(view);
            this.viewType = viewType;
            if (viewType == IS_NORMAL) {
                questionSearchContentTv = (TextView) view.findViewById(R.id.question_search_content_tv);
                questionSearchAnswerNumTv = (TextView) view.findViewById(R.id.question_search_answer_num_tv);
                questionSearchAskNumTv = (TextView) view.findViewById(R.id.question_search_ask_num_tv);
            }
        }


    }

    //define interface
    public static interface OnItemClickLitener {
        /**
         * Called with the row view and its layout position when a row is clicked; the adapter does
         * not call onItemLongClick.
         */
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * The listener must be set before rows are bound for those rows to respond to clicks.
     */
    public void setOnItemClickLitener(
            OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
