/*
 * Checks that initUI, given the default social widget parameters, builds the cell's layout. Border
 * views surround a middle row whose centre holds the link container. The test also checks the
 * background colours and vertical margins.
 */
package com.obvizo.v2.core.widgets.social.views;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.vardhman.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class WSocialCellTest {

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void initUIColoursAndPlacesTheCellFromTheWidgetSettings() {
        WSocialCell cell = new WSocialCell(RuntimeEnvironment.getApplication());
        assertNull(cell.getContainer());
        cell.initUI(new WSocialCell.WSocialUIParameters().generateWidgetParameters("w1", "social_default"));
        assertEquals(R.id.wsocial_link_container, cell.getContainer().getId());
        // The middle row is child 1, and its child 1 is the centre that holds the link container.
        // Children 0 and 2 of both the cell and the row are borders.
        ViewGroup middle = (ViewGroup) cell.getChildAt(1);
        assertSame(middle.getChildAt(1), cell.getContainer().getParent());
        assertEquals(0xCCF5F5F5, color(middle.getChildAt(1)));
        for (View border : new View[]{cell.getChildAt(0), cell.getChildAt(2), middle.getChildAt(0), middle.getChildAt(2)}) {
            assertEquals(0xFFCCCCCC, color(border));
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cell.getLayoutParams();
        assertEquals(12, params.topMargin);
        assertEquals(12, params.bottomMargin);
    }
}
