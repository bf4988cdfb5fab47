/*
 * Redraws each row from its FAQ's isExpanded flag, so an answer opens or closes by setting that
 * flag and binding the row again.
 */
package com.fentetec.android.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.fentetec.android.R;
import com.fentetec.android.model.FAQ;
import com.fentetec.android.view.activity.main.MainActivity;

import java.util.List;

/**
 * Shows each question, and its answer only while the entry is expanded.
 */
public class FAQAdapter extends ItemListAdapter<FAQ> {
    public FAQAdapter(MainActivity activity, List<FAQ> faqs) {
        super(activity, faqs, R.layout.item_faq);
    }

    @Override
    protected void bind(View view, FAQ item) {
        ((TextView) view.findViewById(R.id.txt_question)).setText(item.question);
        TextView txtAnswer = view.findViewById(R.id.txt_answer);
        txtAnswer.setText(item.answer);
        // GONE rather than INVISIBLE, so a closed row leaves no space for the answer; this is set
        // on every bind because rows are reused.
        txtAnswer.setVisibility(item.isExpanded ? View.VISIBLE : View.GONE);
    }
}
