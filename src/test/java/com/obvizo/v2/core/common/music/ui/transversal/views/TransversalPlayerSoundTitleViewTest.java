/*
 * Checks that each of the three TransversalPlayerSoundTitleView constructors inflates exactly one
 * child with id tv_title, and that generateParameters keeps the section id it is given.
 */
package com.obvizo.v2.core.common.music.ui.transversal.views;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.vardhman.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TransversalPlayerSoundTitleViewTest {

    @Test
    public void eachConstructorInflatesTheTitle() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        for (TransversalPlayerSoundTitleView view : new TransversalPlayerSoundTitleView[]{new TransversalPlayerSoundTitleView(context),
                new TransversalPlayerSoundTitleView(context, attrs), new TransversalPlayerSoundTitleView(context, attrs, 0)}) {
            assertEquals(1, view.getChildCount());
            assertEquals(R.id.tv_title, view.getChildAt(0).getId());
        }
        assertEquals("shop", new TransversalPlayerSoundTitleView.TransversalPlayerMusicViewUIParams().generateParameters("shop").mSectionId);
    }
}
