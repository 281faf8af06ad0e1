/*
 * Builds its view in code rather than from a layout: a scrolling vertical list with the waybill
 * number first, then a heading and step text for each trace. All data travels in the arguments
 * bundle, so the dialog can be rebuilt from it.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrarex.kakalib.express.ExpressResult;

import java.util.ArrayList;

/**
 * The traces of a scanned waybill number, one block per express company; the company at index
 * comes first.
 */
public class ExpressDialogFragment extends KaDialogFragment {

    /**
     * The keys written here must match the ones onCreateView reads; the list is stored as a
     * Serializable.
     */
    public static ExpressDialogFragment newInstance(String mailNo, ArrayList<ExpressResult> traces, int index) {
        ExpressDialogFragment dialog = new ExpressDialogFragment();
        Bundle args = new Bundle();
        args.putString("mailNo", mailNo);
        args.putSerializable("traces", traces);
        args.putInt("index", index);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16 dp converted to pixels for the current screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView mailNo = new TextView(getActivity());
        mailNo.setText(getArguments().getString("mailNo"));
        layout.addView(mailNo);
        ArrayList<ExpressResult> traces = (ArrayList<ExpressResult>) getArguments().getSerializable("traces");
        if (traces != null && !traces.isEmpty()) {
            // The index is clamped into range; with 3 traces, an index of 5 gives 2 and -1 gives
            // 0.
            int first = Math.max(0, Math.min(getArguments().getInt("index"), traces.size() - 1));
            addTrace(layout, traces.get(first));
            for (int i = 0; i < traces.size(); i++) {
                // Skips the trace already shown first, so none appears twice; the rest keep their
                // order.
                if (i != first) {
                    addTrace(layout, traces.get(i));
                }
            }
        }
        // The scroll view lets long traces scroll.
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);
        return scroll;
    }

    private void addTrace(LinearLayout layout, ExpressResult trace) {
        TextView company = new TextView(getActivity());
        company.setText(trace.companyName);
        // The company name is 16 sp, so it stands out as a heading.
        company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(company);
        TextView steps = new TextView(getActivity());
        steps.setText(trace.stepInfo);
        layout.addView(steps);
    }
}
