/*
 * Checks view helpers under Robolectric. It tests the span count ColumnGridLayoutManager settles
 * on at 1080 pixels under two screen configurations, and that DetachingRecyclerView drops its
 * adapter once removed. It also checks that the manifest declares exactly one Glide module,
 * GlideConfiguration, which sets ARGB_8888 decoding.
 */
package com.ixlerel.dev529041.app730842;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Attaches a RecyclerView with a ColumnGridLayoutManager built from proposal to a fresh
     * activity, attachments times, each 1080 px wide. Returns the span count the manager holds
     * after the last attachment.
     */
    private int spanCountAt1080(int proposal, int attachments) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, proposal);
        recycler.setLayoutManager(manager);
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        for (int i = 0; i < attachments; i++) {
            // Removing first makes each pass a detach and reattach. On the first pass the view has
            // no parent, so the removal does nothing.
            frame.removeView(recycler);
            frame.addView(recycler, new FrameLayout.LayoutParams(1080, ViewGroup.LayoutParams.MATCH_PARENT));
            // Idling runs the pending layout before the count is read or the view is removed
            // again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return manager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "sw600dp-w1200dp-h900dp-mdpi")
    public void cardGridPicksTheColumnsWhoseCardsComeClosestToSquare() {
        // At mdpi, 1080 px is 1080 dp; from a proposal of two, four columns are expected.
        assertEquals(4, spanCountAt1080(2, 1));
        // attached again, it starts from the proposal, not from the count it picked
        assertEquals(4, spanCountAt1080(2, 3));
    }

    @Test
    @Config(qualifiers = "w1200dp-h500dp-mdpi")
    public void withoutCardGridTheProposalStays() {
        // At the same width and proposal, this configuration is expected to leave the count at
        // two.
        assertEquals(2, spanCountAt1080(2, 1));
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        DetachingRecyclerView recycler = new DetachingRecyclerView(activity);
        // An adapter that makes no holders is enough, because the test only checks whether it
        // stays set.
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        // Adding and then removing detaches the view from the window, after which its adapter is
        // expected to be null.
        frame.addView(recycler);
        frame.removeView(recycler);
        assertNull(recycler.getAdapter());
    }

    @Test
    public void glideModuleFromTheManifestPrefersArgb8888() throws Exception {
        // Parses the Glide module declarations in the application's manifest metadata.
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);

        GlideBuilder builder = new GlideBuilder(RuntimeEnvironment.getApplication());
        modules.get(0).applyOptions(RuntimeEnvironment.getApplication(), builder);
        // The private decodeFormat field is read by reflection, which ties the test to that field
        // name inside GlideBuilder.
        Field format = GlideBuilder.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(builder));
    }
}
