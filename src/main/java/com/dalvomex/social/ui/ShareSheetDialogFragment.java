/*
 * Hosts a bottom sheet dialog that shows BottomSheetItem images in a three-column grid. Callers
 * build it with newInstance, which stores the list in a field rather than in arguments, and then
 * set a listener. onCreateDialog wraps both in a BottomSheetAdapter inside a RecyclerView built in
 * code. The listener is captured when the dialog is created, so setOnItemListener must be called
 * before the fragment is shown.
 */
package com.dalvomex.social.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * A custom {@link BottomSheetDialogFragment} to fill explicit choices.
 */
public class ShareSheetDialogFragment extends BottomSheetDialogFragment {
    private List<BottomSheetItem> items;
    private BottomSheetAdapter.OnItemListener itemListener;

    /**
     * The framework re-creates the fragment through this empty constructor, and in that case items
     * stays null.
     */
    public ShareSheetDialogFragment() {
    }

    public static ShareSheetDialogFragment newInstance(List<BottomSheetItem> items) {
        ShareSheetDialogFragment fragment = new ShareSheetDialogFragment();
        fragment.items = items;
        return fragment;
    }

    public void setOnItemListener(BottomSheetAdapter.OnItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the framework, the sheet has neither items nor listener, so it closes.
        if (null == items) {
            // Turning off dialog mode before dismiss keeps onCreateDialog from running with null
            // items.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(new BottomSheetAdapter(items, itemListener));

        dialog.setContentView(recyclerView);
        return dialog;
    }
}
