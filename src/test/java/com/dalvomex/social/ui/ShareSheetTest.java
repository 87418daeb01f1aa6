package com.dalvomex.social.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    @Test
    public void showsItemsInThreeColumnsAndReportsATap() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<BottomSheetItem> items = Arrays.asList(
                new BottomSheetItem("QQ", android.R.drawable.ic_menu_share),
                new BottomSheetItem("QZone", android.R.drawable.ic_menu_gallery),
                new BottomSheetItem("WeChat", android.R.drawable.ic_menu_send),
                new BottomSheetItem("Moments", android.R.drawable.ic_menu_camera),
                new BottomSheetItem("Weibo", android.R.drawable.ic_menu_edit));
        final Object[] tapped = new Object[2];
        ShareSheetDialogFragment sheet = ShareSheetDialogFragment.newInstance(items);
        sheet.setOnItemListener(new BottomSheetAdapter.OnItemListener() {
            @Override
            public void onItemClick(int position, BottomSheetItem item) {
                tapped[0] = position;
                tapped[1] = item;
            }
        });
        sheet.show(activity.getSupportFragmentManager(), "share");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = sheet.getDialog();
        assertTrue(dialog.isShowing());
        ViewGroup sheetView = (ViewGroup) dialog.findViewById(android.support.design.R.id.design_bottom_sheet);
        RecyclerView list = (RecyclerView) sheetView.getChildAt(0);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(5, list.getChildCount());
        assertNotNull(((ImageView) list.getChildAt(2)).getDrawable());
        assertTrue(list.getChildAt(3).getTop() > list.getChildAt(0).getTop());

        list.getChildAt(4).performClick();
        assertEquals(4, tapped[0]);
        assertSame(items.get(4), tapped[1]);
    }

    @Test
    public void aSheetRecreatedWithoutItsItemsCloses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ShareSheetDialogFragment.newInstance(Arrays.asList(new BottomSheetItem("QQ", android.R.drawable.ic_menu_share)))
                .show(controller.get().getSupportFragmentManager(), "share");
        controller.get().getSupportFragmentManager().executePendingTransactions();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("share"));
    }
}
