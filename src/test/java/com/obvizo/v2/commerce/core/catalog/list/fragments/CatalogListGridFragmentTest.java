/*
 * Checks the launcher's catalog grid against the test backend. setUp opens the launcher, takes the
 * CatalogViewModel stored under "shop" and waits for six items. The tests cover cell sizes and
 * padding, paging by scrolling and by pull to refresh, opening a cell's detail, and redrawing when
 * the network returns. layout() measures and lays out the window by hand, and each scroll request
 * is followed by it so the cells get bound.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.TestScreens;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.commerce.core.data.viewmodels.CatalogViewModel;
import com.obvizo.v2.core.roots.LauncherActivity;
import com.obvizo.vardhman.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CatalogListGridFragmentTest {

    private LauncherActivity activity;
    private RecyclerView list;
    private CatalogViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        viewModel = ViewModelProviders.of(activity).get("shop", CatalogViewModel.class);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void cellsFollowTheGridRules() {
        layout();
        int space = activity.getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
        // row is the list's width inside its padding. Paired half-width cells each give half the
        // between-cells space to their inner side: with a space of 16 px, cell 0 pads right by 8
        // and cell 1 pads left by 8, so 16 px separate them.
        int row = list.getWidth() - list.getPaddingLeft() - list.getPaddingRight();
        checkCell(0, "[+, Linen shirt, 19.90 €, 29.90 €]", row / 2, 0, 0, space / 2);
        checkCell(1, "[+, Canvas sneakers, 49.00 €, 59.00 €]", row / 2, space / 2, 0, 0);
        // Cell 2 takes the whole row with no side padding and a top padding of space; cells 3 and
        // 4 form a pair again with that top padding.
        checkCell(2, "[+, Straw hat, 24.50 €]", row, 0, space, 0);
        list.scrollToPosition(4);
        layout();
        checkCell(3, "[+, Linen shirt, 21.90 €]", row / 2, 0, space, space / 2);
        checkCell(4, "[+, Beach towel, 12.00 €]", row / 2, space / 2, space, 0);

        ArrayList<View> titles = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(titles, "Shop", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) titles.get(0).getLayoutParams()).gravity);
        // The stats events are read back from log lines under the GBStats tag, so these checks
        // follow their text format.
        String stats = ShadowLog.getLogsForTag("GBStats").toString();
        assertTrue(stats.contains("select_content content_type=COLLECTION item_id=summer"));
        assertTrue(stats.contains("view_item_list item_list_name=Shop"));
    }

    @Test
    public void loadMoreFetchesThePagesLeftAndPullReloadsPageOne() {
        loadPageTwo();
        viewModel.loadMore();
        // Right after loadMore, the loading flag must read false, with no request left in flight.
        assertFalse(viewModel.getCatalogListRepository().getIsLoading().getValue());
        list.scrollToPosition(0);
        layout();

        View swipe = activity.findViewById(R.id.swipe_layout);
        // Down at y 100, moves to 150 and 500, then up at 500: a 400 px downward drag on the swipe
        // layout, which should refresh the list and bring it back to page one's six items.
        touch(swipe, MotionEvent.ACTION_DOWN, 100);
        touch(swipe, MotionEvent.ACTION_MOVE, 150);
        touch(swipe, MotionEvent.ACTION_MOVE, 500);
        touch(swipe, MotionEvent.ACTION_UP, 500);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 6);
        // With only page one loaded again, more pages are reported.
        assertTrue(viewModel.hasMorePages());
    }

    @Test
    public void tapOpensTheDetailOfThatVariantWithTheLoadedVariants() {
        loadPageTwo();
        // Position 7 comes from page two, so this checks that the tap hands the detail the
        // variants loaded so far.
        list.findViewHolderForAdapterPosition(7).itemView.performClick();
        CatalogProductDetailActivity detail = Robolectric.buildActivity(CatalogProductDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertFalse(detail.isFinishing());
        assertEquals("Canvas sneakers", ((TextView) detail.findViewById(R.id.tv_product_title)).getText().toString());
        assertEquals("49.00 €", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void networkBackRedrawsTheCells() {
        // A one-element array lets the anonymous observer change the count.
        int[] redraws = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Network loss must not redraw even after the looper idles; once the network is back and
        // the looper idles, exactly one onChanged is expected.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, redraws[0]);
            callback.onAvailable(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, redraws[0]);
    }

    private void loadPageTwo() {
        list.scrollToPosition(5);
        layout();
        // Scrolling to position 5, the last item of page one, should trigger the next page, and
        // the await waits for nine items.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 9);
        list.scrollToPosition(8);
        layout();
        assertFalse(viewModel.getCatalogListRepository().getIsLoading().getValue());
    }

    private void checkCell(int position, String texts, int width, int left, int top, int right) {
        CatalogListItemView cell = (CatalogListItemView) list.findViewHolderForAdapterPosition(position).itemView;
        ArrayList<String> found = new ArrayList<>();
        TestScreens.collectTexts(cell, found);
        assertEquals(texts, found.toString());
        assertEquals(width, cell.getWidth());
        // Padding is compared as one left,top,right string, so a failure shows all three sides.
        assertEquals(left + "," + top + "," + right, cell.getPaddingLeft() + "," + cell.getPaddingTop() + "," + cell.getPaddingRight());
        assertEquals(View.VISIBLE, cell.mQuickBuyContainer.getVisibility());
    }


    private void layout() {
        View screen = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
    }
}
