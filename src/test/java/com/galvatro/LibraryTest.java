/*
 * Exercises the media library screens against StubServer. It covers what guests and subscribers
 * see on Home, and how featured items, list screens, search, locations and ministers lead to the
 * player or an album. It also checks how lists page and recover from failed calls. Each test waits
 * for asynchronous loads by exact row count, then clicks rows to follow the navigation chain. The
 * counts and titles asserted here come from the stub's data, so changing that data means changing
 * these numbers.
 */
package com.galvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.gospeltrumpetapp.AllPodcastsActivity;
import com.galvatro.gospeltrumpetapp.AllPreachingActivity;
import com.galvatro.gospeltrumpetapp.AllSingingActivity;
import com.galvatro.gospeltrumpetapp.AllTeachingActivity;
import com.galvatro.gospeltrumpetapp.FilteredPreachingActivity;
import com.galvatro.gospeltrumpetapp.FilteredPreachingActivity1;
import com.galvatro.gospeltrumpetapp.FilteredSingingActivity;
import com.galvatro.gospeltrumpetapp.HomeActivity;
import com.galvatro.gospeltrumpetapp.LocationsActivity;
import com.galvatro.gospeltrumpetapp.LoginActivity;
import com.galvatro.gospeltrumpetapp.MeetingActivity;
import com.galvatro.gospeltrumpetapp.MembersActivity;
import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.PlaylistActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.gospeltrumpetapp.SearchActivity;
import com.galvatro.object.LandingData;
import com.galvatro.object.LiveData;
import com.galvatro.object.MembersData;
import com.galvatro.stub.StubServer;
import com.galvatro.utils.SharedPref;

import org.junit.Test;

import java.lang.reflect.Method;

public class LibraryTest extends TestSupport {

    /**
     * Looks up a list by id, so every screen's RecyclerView is fetched the same way.
     */
    private static RecyclerView list(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Lists fill after an asynchronous call, so tests wait for an exact row count rather than
     * asserting at once.
     */
    private void waitForRows(RecyclerView list, int rows) {
        waitFor(rows + " rows", () -> count(list) == rows);
    }

    @Test
    public void guestsSeeOnlyFeaturedAndASubscribeLinkToLogin() {
        HomeActivity home = launch(HomeActivity.class);
        // A guest sees none of the library rows, only featured. The search icon is invisible
        // rather than gone.
        for (int id : new int[]{R.id.llPreaching, R.id.llTeaching, R.id.llSinging, R.id.llPodcasts, R.id.llPlaylist, R.id.llDownload}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, home.findViewById(R.id.searchImageView).getVisibility());
        home.findViewById(R.id.llSubscribe).findViewById(R.id.btnSubscribe).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void subscribersSeeEveryRowFilledFromTheLandingCall() throws Exception {
        // A subscribed login hides the subscribe row and fills each row from the landing data: 7
        // preaching, 4 teaching, 3 singing, 3 podcasts and 1 playlist.
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        assertEquals(View.GONE, home.findViewById(R.id.llSubscribe).getVisibility());
        // Waiting on the preaching row first means the landing call has returned before the other
        // counts are read without a wait.
        waitForRows(list(home, R.id.preachingRecyclerView), 7);
        assertEquals(4, count(list(home, R.id.teachingRecyclerView)));
        assertEquals(3, count(list(home, R.id.singingRecyclerView)));
        assertEquals(3, count(list(home, R.id.podcastsRecyclerView)));
        assertEquals(1, count(list(home, R.id.playlistRecyclerView)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llPlaylist).getVisibility());
    }

    @Test
    public void eachFeaturedKindOpensItsPlayer() {
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView featured = list(home, R.id.featuredRecyclerView);
        waitForRows(featured, 7);
        // One title per featured row, in row order. For i = 3 the null sends the album branch to
        // PlaylistActivity. For i = 4 and 5 the player receives a LiveData.LiveStream, so only its
        // type is checked. The seventh row is not clicked.
        String[] titles = {"The Gospel Day", "Lessons from Genesis", "Gospel Trumpet Weekly 12", null, "West Milton Live", "Gospel Trumpet Radio"};
        for (int i = 0; i < titles.length; i++) {
            clickRow(featured, i);
            if (titles[i] == null) {
                PlaylistActivity album = next(PlaylistActivity.class);
                waitFor("the album's tracks", () -> count(list(album, R.id.recyclerView)) == 3);
                assertEquals("Songs of Zion", text(album, R.id.tvTitle));
                continue;
            }
            NowPlayingActivity player = next(NowPlayingActivity.class);
            if (i >= 4) {
                assertTrue(player.getIntent().getSerializableExtra("data") instanceof LiveData.LiveStream);
            } else {
                assertEquals(titles[i], text(player, R.id.tvTitle));
            }
            // A total time of 00:03 shows the media was loaded and measured. Each player is closed
            // before the next row is clicked.
            waitFor("playback of " + titles[i], () -> text(player, R.id.tvTotalTime).equals("00:03"));
            close(player);
        }
    }

    @Test
    public void allSermonsLoadPageByPageAndPlay() throws Exception {
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        click(home, R.id.allPreachingTextView);
        AllPreachingActivity all = next(AllPreachingActivity.class);
        RecyclerView sermons = list(all, R.id.recyclerView);
        waitForRows(sermons, 5);
        // Binding row 4, the last of the first page, puts the list at its end so a drag can ask
        // for the next page.
        row(sermons, 4);
        // setScrollState is private in RecyclerView, so reflection switches scroll states to fire
        // the list's scroll handling without a real gesture.
        Method scrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        scrollState.setAccessible(true);
        // With the next page call dropped, the screen must still end with its progress bar hidden.
        StubServer.dropCalls("apiAllSermons");
        scrollState.invoke(sermons, RecyclerView.SCROLL_STATE_DRAGGING);
        waitFor("the lost page to give up", () -> all.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        StubServer.dropCalls();
        // Going idle and dragging again retries the page: 5 rows plus a 3-row second page give 8.
        scrollState.invoke(sermons, RecyclerView.SCROLL_STATE_IDLE);
        scrollState.invoke(sermons, RecyclerView.SCROLL_STATE_DRAGGING);
        waitForRows(sermons, 8);
        scrollState.invoke(sermons, RecyclerView.SCROLL_STATE_IDLE);
        // At row 7, the end of the 8, another drag adds nothing after half a second, so there is
        // no third page.
        row(sermons, 7);
        scrollState.invoke(sermons, RecyclerView.SCROLL_STATE_DRAGGING);
        idle(500);
        assertEquals(8, count(sermons));

        clickRow(sermons, 1);
        NowPlayingActivity player = next(NowPlayingActivity.class);
        assertEquals("El Camino de la Santidad", text(player, R.id.tvTitle));
    }

    @Test
    public void listScreensCloseTheirProgressWhenTheServerAnswersWithAnError() throws Exception {
        // Every endpoint these screens call answers with an error, and each screen must still hide
        // its progress indicator.
        StubServer.failCalls("apiAllPodcasts", "apiAllSingings", "apiAllLocationdata", "apiAllmembersbytype", "apiAllSermons", "apiSearch");
        MembersData.MemberData minister = new MembersData.MemberData();
        minister.id = "31";
        // Each intent carries the extra its screen is given in normal use: a TYPE for members, a
        // meeting_id for meeting sermons and a member for a minister's sermons.
        Intent[] screens = {new Intent(app, AllPodcastsActivity.class), new Intent(app, AllSingingActivity.class),
                new Intent(app, LocationsActivity.class), new Intent(app, MembersActivity.class).putExtra("TYPE", "Ministers"),
                new Intent(app, FilteredPreachingActivity.class).putExtra("meeting_id", "1"),
                new Intent(app, FilteredPreachingActivity1.class).putExtra("data", minister), new Intent(app, SearchActivity.class)};
        for (Intent screen : screens) {
            @SuppressWarnings("unchecked")
            android.app.Activity activity = launch((Class<android.app.Activity>) Class.forName(screen.getComponent().getClassName()), screen);
            // Search sends no request until a query is submitted.
            if (activity instanceof SearchActivity) ((SearchView) activity.findViewById(R.id.searchView)).setQuery("of", true);
            waitForProgressToClose(activity.getClass().getSimpleName());
        }
    }

    @Test
    public void allTeachingSingingAndPodcastsOpenTheirItems() throws Exception {
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        click(home, R.id.allTeachingTextView);
        AllTeachingActivity teaching = next(AllTeachingActivity.class);
        waitForRows(list(teaching, R.id.recyclerView), 4);
        clickRow(list(teaching, R.id.recyclerView), 0);
        assertEquals("Lecciones de los Salmos", text(next(NowPlayingActivity.class), R.id.tvTitle));

        click(home, R.id.allSingingTextView);
        AllSingingActivity singing = next(AllSingingActivity.class);
        waitForRows(list(singing, R.id.recyclerView), 4);
        clickRow(list(singing, R.id.recyclerView), 1);
        assertEquals("Songs of Zion", ((LandingData.SingingsData) next(PlaylistActivity.class).getIntent().getSerializableExtra("data")).title);

        click(home, R.id.allPodcastsTextView);
        AllPodcastsActivity podcasts = next(AllPodcastsActivity.class);
        waitForRows(list(podcasts, R.id.recyclerView), 3);
        clickRow(list(podcasts, R.id.recyclerView), 0);
        assertEquals("Gospel Trumpet Weekly 12", text(next(NowPlayingActivity.class), R.id.tvTitle));
    }

    @Test
    public void aSingleSundaySchoolMessageShowsAsAMessage() {
        // With this language setting the teaching list holds a single item, and it must render as
        // an ordinary row showing its title.
        SharedPref.lang = "2,0,0,0";
        AllTeachingActivity teaching = launch(AllTeachingActivity.class);
        RecyclerView list = list(teaching, R.id.recyclerView);
        waitForRows(list, 1);
        assertEquals("Lecciones de los Salmos", ((TextView) row(list, 0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void searchListsEachKindAndPlaysAMatch() throws Exception {
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        click(home, R.id.searchImageView);
        SearchActivity search = next(SearchActivity.class);
        SearchView field = search.findViewById(R.id.searchView);
        RecyclerView results = list(search, R.id.recycleView);

        field.setQuery("zzz", true);
        // A query with no matches shows the noDataFound view.
        waitFor("no results", () -> search.findViewById(R.id.noDataFound).getVisibility() == View.VISIBLE);

        field.setQuery("of", true);
        // of matches four results; grace narrows them to one track. Its player shows the track
        // title and Evening Prayer Meeting as the description.
        waitFor("results", () -> count(results) == 4);
        field.setQuery("grace", true);
        waitFor("the track", () -> count(results) == 1);
        clickRow(results, 0);
        NowPlayingActivity player = next(NowPlayingActivity.class);
        assertTrue(text(player, R.id.tvTitle).startsWith("Amazing Grace"));
        assertEquals("Evening Prayer Meeting", text(player, R.id.tvDesc));
    }

    @Test
    public void homeSearchFillsTheLibraryRows() throws Exception {
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        RecyclerView preaching = list(home, R.id.preachingRecyclerView);
        waitForRows(preaching, 7);
        ((SearchView) home.findViewById(R.id.searchView)).setQuery("light", true);
        waitForRows(preaching, 1);
        assertEquals(0, count(list(home, R.id.singingRecyclerView)));
    }

    @Test
    public void locationsLeadToAMeetingsSermonsAndSingings() throws Exception {
        subscribedLogin("anna@example.org", "trumpet1");
        // The sermon extra set to true lists sermon meetings; set to false later, it lists singing
        // meetings for the same three locations.
        LocationsActivity locations = launch(LocationsActivity.class, new Intent(app, LocationsActivity.class).putExtra("sermon", true));
        waitForRows(list(locations, R.id.recyclerView), 3);
        clickRow(list(locations, R.id.recyclerView), 0);
        MeetingActivity meeting = next(MeetingActivity.class);
        RecyclerView meetings = list(meeting, R.id.recyclerView);
        waitForRows(meetings, 4);
        clickRow(meetings, 0);
        FilteredPreachingActivity sermons = next(FilteredPreachingActivity.class);
        waitForRows(list(sermons, R.id.recyclerView), 2);
        // The first meeting holds two sermons, and the screen's title reports that count as 2
        // tracks.
        assertEquals("2 tracks", text(sermons, R.id.tvTitle));
        // The meetings list stays usable behind the sermons screen, so its fourth row can be
        // clicked directly; that meeting holds one sermon.
        clickRow(meetings, 3);
        FilteredPreachingActivity byDate = next(FilteredPreachingActivity.class);
        waitForRows(list(byDate, R.id.recyclerView), 1);
        clickRow(list(byDate, R.id.recyclerView), 0);
        assertEquals("Faith That Overcomes", text(next(NowPlayingActivity.class), R.id.tvTitle));

        locations = launch(LocationsActivity.class, new Intent(app, LocationsActivity.class).putExtra("sermon", false));
        waitForRows(list(locations, R.id.recyclerView), 3);
        clickRow(list(locations, R.id.recyclerView), 2);
        MeetingActivity singingMeetings = next(MeetingActivity.class);
        waitForRows(list(singingMeetings, R.id.recyclerView), 1);
        clickRow(list(singingMeetings, R.id.recyclerView), 0);
        // The single singing meeting leads to one singing, which opens as an album in
        // PlaylistActivity.
        FilteredSingingActivity singings = next(FilteredSingingActivity.class);
        waitForRows(list(singings, R.id.recyclerView), 1);
        clickRow(list(singings, R.id.recyclerView), 0);
        assertEquals("Himnos de Alabanza", ((LandingData.SingingsData) next(PlaylistActivity.class).getIntent().getSerializableExtra("data")).title);
    }

    @Test
    public void ministersLeadToTheirSermons() throws Exception {
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        click(home, R.id.allPreachingTextView);
        AllPreachingActivity all = next(AllPreachingActivity.class);
        waitForRows(list(all, R.id.recyclerView), 5);
        // Each sermon row links to the ordained ministers. Two are listed, and the first opens the
        // sermons by that minister.
        row(list(all, R.id.recyclerView), 0).findViewById(R.id.viewOrdainedMinistersLayout).performClick();
        MembersActivity members = next(MembersActivity.class);
        waitForRows(list(members, R.id.recyclerView), 2);
        clickRow(list(members, R.id.recyclerView), 0);
        FilteredPreachingActivity1 sermons = next(FilteredPreachingActivity1.class);
        assertEquals("Samuel Ortiz", text(sermons, R.id.tvName));
        waitForRows(list(sermons, R.id.recyclerView), 3);
        clickRow(list(sermons, R.id.recyclerView), 0);
        assertEquals("El Camino de la Santidad", text(next(NowPlayingActivity.class), R.id.tvTitle));
    }
}
