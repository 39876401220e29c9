/*
 * Shows FAQ entries in a ListView, with each row holding a title, content, an optional question,
 * and delete and change buttons. getView inflates a row once and stores a FaqViewHolder in its
 * tag. On every call it rebinds the row, which also tags both buttons with that row's Faq. A
 * button click reports the action string "delete" or "change", together with the Faq read from the
 * tag, to the FaqActionListener.
 */
package app.ui.faq;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.Faq;

import java.util.List;

public class FaqAdapter extends BaseAdapter {
    public interface FaqActionListener {
        void onFaqAction(String action, Faq faq);
    }

    Context context;
    FaqActionListener actionListener;
    /**
     * Held by reference, so changes made through addFaq are also seen by whoever passed the list
     * in.
     */
    List<Faq> faqs;

    public FaqAdapter(Context context, List<Faq> faqs) {
        this.context = context;
        this.faqs = faqs;
    }

    /**
     * Only appends to the list; the caller must call notifyDataSetChanged for the ListView to show
     * the new entry.
     */
    public void addFaq(Faq faq) {
        faqs.add(faq);
    }

    public void setActionListener(FaqActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getCount() {
        return faqs.size();
    }

    @Override
    public Object getItem(int i) {
        return faqs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FaqViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutRes2.faq_item, null);

            holder = new FaqViewHolder();
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (FaqViewHolder) view.getTag();
        }

        Faq faq = faqs.get(i);
        // Bound on every call, so a recycled row always shows the Faq at its current position.
        holder.bindFaq(faq);
        return view;
    }

    /**
     * Inner class, so the button handlers can reach the adapter's current actionListener.
     */
    public class FaqViewHolder {
        public TextView keywordText;
        public TextView messageText;
        public Button deleteButton;
        public Button changeButton;

        public LinearLayout questionLayout;
        public TextView questionText;

        public void init(View parent) {
            keywordText = (TextView) parent.findViewById(ViewIds.keyword_content_textview);
            messageText = (TextView) parent.findViewById(ViewIds.message_content_textview);
            deleteButton = (Button) parent.findViewById(ViewIds.delete_btn);
            questionLayout = (LinearLayout) parent.findViewById(ViewIds.question_layout);
            questionText = (TextView) parent.findViewById(ViewIds.question_content_textview);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Faq comes from the button's tag, which bindFaq updates on each bind, so
                    // a recycled row reports the item it currently shows.
                    actionListener.onFaqAction("delete", (Faq) v.getTag());
                }
            });
            // Like the delete button, this reports the Faq currently tagged on the button, with
            // the action string "change".
            changeButton = (Button) parent.findViewById(ViewIds.change_btn);
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onFaqAction("change", (Faq) v.getTag());
                }
            });
        }

        public void bindFaq(Faq faq) {
            this.keywordText.setText(faq.title);
            this.messageText.setText(faq.content);

            // The question row is only shown when the FAQ has a question.
            if (TextUtils.isEmpty(faq.question)) {
                // GONE also frees the row's space. The VISIBLE branch below must reset it, because
                // a recycled row may have been hidden for an earlier FAQ.
                this.questionLayout.setVisibility(View.GONE);
            } else {
                this.questionText.setText(faq.question);
                this.questionLayout.setVisibility(View.VISIBLE);
            }

            // These tags are what the click handlers set up in init read back to find the Faq.
            this.deleteButton.setTag(faq);
            this.changeButton.setTag(faq);
        }
    }
}
