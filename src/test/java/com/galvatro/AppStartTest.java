/*
 * Checks a cold start: MainActivity hands off to HomeActivity, which shows four tabs and loads
 * seven featured items from the server. A guest also sees the subscribe row.
 */
package com.galvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.gospeltrumpetapp.HomeActivity;
import com.galvatro.gospeltrumpetapp.MainActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class AppStartTest extends TestSupport {

    @Test
    public void launcherOpensHomeWithTheFeaturedLibrary() {
        launch(MainActivity.class);
        HomeActivity home = next(HomeActivity.class);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        RecyclerView featured = home.findViewById(R.id.featuredRecyclerView);
        // The test waits for the first rows so the asynchronous load has finished before the exact
        // count is checked.
        waitFor("featured items", () -> featured.getAdapter().getItemCount() > 0);
        assertEquals(7, featured.getAdapter().getItemCount());
        assertTrue(home.findViewById(R.id.llSubscribe).getVisibility() == View.VISIBLE);
    }
}
