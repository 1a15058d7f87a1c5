/*
 * Checks user playlists and downloads by combining UI flows with direct calls to the stub backend.
 * Setup and verification post straight to the backend API for user "11", which must be the account
 * subscribedLogin signs in as, because playlists made for it appear on the logged-in screens. UI
 * flows play an item and then add it to a playlist, create, rename or delete one, or download it.
 * Downloads are verified in three places: the DatabaseHandler table, the file under DOWNLOADS, and
 * StubServer's recorded download calls. StubServer.failCalls makes named API calls fail, to check
 * that each screen stays open.
 */
package com.galvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.gospeltrumpetapp.AddNewPlaylistActivity;
import com.galvatro.gospeltrumpetapp.AddToPlaylistActivity;
import com.galvatro.gospeltrumpetapp.AllPlaylistActivity;
import com.galvatro.gospeltrumpetapp.DownloadedActivity;
import com.galvatro.gospeltrumpetapp.HomeActivity;
import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.PlaylistActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.gospeltrumpetapp.RemoveDownloadsActivity;
import com.galvatro.gospeltrumpetapp.SearchActivity;
import com.galvatro.gospeltrumpetapp.SettingsActivity;
import com.galvatro.object.DownloadItem;
import com.galvatro.object.LandingData;
import com.galvatro.object.PlaylistsData;
import com.galvatro.stub.StubServer;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.DatabaseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PlaylistDownloadTest extends TestSupport {

    /** The user's playlists as the backend lists them. */
    private JsonArray playlists(String userId) throws Exception {
        // Returns the playlists_data array from the apiPlaylist response. Tests take its first
        // entry as the newest or only playlist of the user.
        return JsonParser.parseString(post("apiPlaylist", "user_id=" + userId)).getAsJsonObject().getAsJsonArray("playlists_data");
    }

    /**
     * Returns the playlists_content_data array for a playlist id. The tests use it to confirm what
     * the UI actually stored on the backend.
     */
    private JsonArray items(String playlistId) throws Exception {
        return JsonParser.parseString(post("apiAllPlayListContent", "playlist_id=" + playlistId)).getAsJsonObject().getAsJsonArray("playlists_content_data");
    }

    /**
     * Creates a playlist for user 11 and adds one item per sermon id, titled "Sermon <id>" and
     * pointing at media/sermons-<id>-flac.wav; it returns the new playlists_id. Values are joined
     * into the form body without encoding, so names must already be form-encoded:
     * "Sunday+mornings" reads back as "Sunday mornings".
     */
    private String ownPlaylist(String name, String... sermonIds) throws Exception {
        String id = JsonParser.parseString(post("apiAddPlaylist", "user_id=11&playlist_name=" + name)).getAsJsonObject().get("playlists_id").getAsString();
        for (String sermon : sermonIds) {
            post("apiAddPlayListItem", "playlist_id=" + id + "&title=Sermon+" + sermon + "&artists=1&audio_duration=00:00:03&cover_picture=&url="
                    + app.getString(R.string.base_url) + "media/sermons-" + sermon + "-flac.wav");
        }
        return id;
    }

    /**
     * Works like the featured helper but for the preaching row, which must show seven items before
     * a row is clicked.
     */
    private NowPlayingActivity playPreaching(HomeActivity home, int row) {
        RecyclerView preaching = home.findViewById(R.id.preachingRecyclerView);
        waitFor("the preaching row", () -> count(preaching) == 7);
        clickRow(preaching, row);
        NowPlayingActivity player = next(NowPlayingActivity.class);
        waitForPlayer();
        return player;
    }

    @Test
    public void myPlaylistsOpenAndPlayAnItem() throws Exception {
        ownPlaylist("Sunday+mornings", "2");
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        click(home, R.id.allPlaylistsTextView);
        AllPlaylistActivity all = next(AllPlaylistActivity.class);
        RecyclerView list = all.findViewById(R.id.recyclerView);
        // With one own playlist the list shows two rows. Row 1 is the one whose name reads back as
        // "Sunday mornings".
        waitFor("the playlists", () -> count(list) == 2);
        clickRow(list, 1);
        PlaylistActivity playlist = next(PlaylistActivity.class);
        assertEquals("Sunday mornings", ((TextView) playlist.findViewById(R.id.etName)).getText().toString());
        RecyclerView items = playlist.findViewById(R.id.recyclerView);
        waitFor("its items", () -> count(items) == 1);
        clickRow(items, 0);
        waitForPlayer();
        // Playing from a playlist sets PlayingType to "playlist", and the stub must have served
        // sermon 2's flac file, the url ownPlaylist stored.
        assertEquals("playlist", CurrentPlaying.PlayingType);
        assertEquals("Sermon 2", text(playlist, R.id.tvTitle1));
        assertTrue(StubServer.media().contains("media/sermons-2-flac.wav"));
    }

    @Test
    public void addThePlayingItemToAnExistingPlaylist() throws Exception {
        String id = ownPlaylist("Favourites");
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        NowPlayingActivity player = playPreaching(home, 3);
        // Preaching row 3 is added to the only playlist. The add screen finishes when the item is
        // stored, and the stored item keeps its title and its first artist's name.
        click(player, R.id.imgAddList);
        AddToPlaylistActivity add = next(AddToPlaylistActivity.class);
        RecyclerView names = add.findViewById(R.id.recyclerView);
        waitFor("the playlists", () -> count(names) == 1);
        clickRow(names, 0);
        waitFor("the item to be added", add::isFinishing);
        JsonObject item = items(id).get(0).getAsJsonObject();
        assertEquals("Walking in the Light", item.get("title").getAsString());
        assertEquals("David Reed", item.getAsJsonArray("artist_list").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void createAPlaylistWithTheAlbumTrackThatPlays() throws Exception {
        subscribedLogin("anna@example.org", "trumpet1");
        LandingData.SingingsData album = new LandingData.SingingsData();
        album.id = "1";
        PlaylistActivity albumScreen = launch(PlaylistActivity.class, new Intent(app, PlaylistActivity.class).putExtra("data", album));
        RecyclerView tracks = albumScreen.findViewById(R.id.recyclerView);
        waitFor("the tracks", () -> count(tracks) == 3);
        clickRow(tracks, 2);
        waitForPlayer();
        click(albumScreen, R.id.playingContentLayout);
        NowPlayingActivity player = next(NowPlayingActivity.class);
        click(player, R.id.imgAddList);
        AddToPlaylistActivity add = next(AddToPlaylistActivity.class);
        click(add, R.id.addNewPlaylistLayout);
        AddNewPlaylistActivity create = next(AddNewPlaylistActivity.class);
        // An empty name is refused with a toast and the screen stays open. Once a name is typed,
        // the add creates the playlist with the playing album track (row 2) as its first item.
        click(create, R.id.btnAdd);
        assertEquals("Please enter the playlist name", ShadowToast.getTextOfLatestToast());

        type(create, R.id.etName, "Hymns");
        click(create, R.id.btnAdd);
        waitFor("the new playlist", create::isFinishing);
        JsonObject playlist = playlists("11").get(0).getAsJsonObject();
        assertEquals("Hymns", playlist.get("playlist_name").getAsString());
        assertEquals("Blessed Assurance", items(playlist.get("id").getAsString()).get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void aSundaySchoolMessageGoesIntoANewPlaylistAndPlaysFromIt() throws Exception {
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        RecyclerView teaching = home.findViewById(R.id.teachingRecyclerView);
        waitFor("the Sunday-school row", () -> count(teaching) == 4);
        clickRow(teaching, 0);
        click(next(NowPlayingActivity.class), R.id.imgAddList);
        click(next(AddToPlaylistActivity.class), R.id.addNewPlaylistLayout);
        AddNewPlaylistActivity create = next(AddNewPlaylistActivity.class);
        type(create, R.id.etName, "Lessons");
        click(create, R.id.btnAdd);
        waitFor("the new playlist", create::isFinishing);
        JsonObject own = playlists("11").get(0).getAsJsonObject();
        // The backend JSON is turned into PlaylistsData.PlayList with Gson, so the screen receives
        // the object type it expects in its "data" extra.
        PlaylistActivity playlist = launch(PlaylistActivity.class, new Intent(app, PlaylistActivity.class)
                .putExtra("data", new com.google.gson.Gson().fromJson(own, com.galvatro.object.PlaylistsData.PlayList.class)));
        RecyclerView items = playlist.findViewById(R.id.recyclerView);
        waitFor("its item", () -> count(items) == 1);
        clickRow(items, 0);
        waitForPlayer();
        assertEquals("playlist", CurrentPlaying.PlayingType);
        assertEquals("Lecciones de los Salmos", text(playlist, R.id.tvTitle1));
        // The stored url must be base_url plus media/sunday_schools-4-flac.wav, which ties
        // Sunday-school row 0 to item 4.
        assertEquals(app.getString(R.string.base_url) + "media/sunday_schools-4-flac.wav", items(own.get("id").getAsString()).get(0).getAsJsonObject().get("url").getAsString());
    }

    @Test
    public void renameRemoveAnItemAndDeleteAPlaylist() throws Exception {
        String id = ownPlaylist("Old+name", "1", "2");
        subscribedLogin("anna@example.org", "trumpet1");
        JsonObject own = playlists("11").get(0).getAsJsonObject();
        PlaylistActivity playlist = launch(PlaylistActivity.class, new Intent(app, PlaylistActivity.class)
                .putExtra("data", new com.google.gson.Gson().fromJson(own, com.galvatro.object.PlaylistsData.PlayList.class)));
        RecyclerView items = playlist.findViewById(R.id.recyclerView);
        waitFor("its items", () -> count(items) == 2);

        // The first tvEdit click enters edit mode and relabels the button "Confirm Changes".
        // Removing row 0 shrinks the list at once, but the backend changes only after the second
        // click, which then holds "New name" and only Sermon 2.
        click(playlist, R.id.tvEdit);
        assertEquals("Confirm Changes", text(playlist, R.id.tvEdit));
        type(playlist, R.id.etName, "New name");
        TestSupport.row(items, 0).findViewById(R.id.acceptImageView).performClick();
        assertEquals(1, count(items));
        click(playlist, R.id.tvEdit);
        waitFor("the rename", () -> "Playlist renamed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("New name", playlists("11").get(0).getAsJsonObject().get("playlist_name").getAsString());
        JsonArray left = items(id);
        assertEquals(1, left.size());
        assertEquals("Sermon 2", left.get(0).getAsJsonObject().get("title").getAsString());

        // Delete finishes the screen and leaves user 11 with no playlists.
        click(playlist, R.id.tvDelete);
        waitFor("the delete", playlist::isFinishing);
        assertEquals(0, playlists("11").size());
    }

    @Test
    public void playlistAndDownloadCallsThatTheServerFailsLeaveEachScreenOpen() throws Exception {
        ownPlaylist("Favourites", "1");
        // The playlist is read before any failures are set, because apiPlaylist is made to fail
        // further down.
        PlaylistsData.PlayList own = new Gson().fromJson(playlists("11").get(0), PlaylistsData.PlayList.class);
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        NowPlayingActivity player = playPreaching(home, 3);
        // With apiDownloadInput failing, the download shows the generic error toast and writes no
        // DatabaseHandler row, so the local record depends on that server call succeeding.
        StubServer.failCalls("apiAddPlayListItem", "apiDownloadInput");
        click(player, R.id.imgDownload);
        waitFor("the download record's error", () -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new DatabaseHandler(app).getAllContacts().size());
        click(player, R.id.imgAddList);
        AddToPlaylistActivity add = next(AddToPlaylistActivity.class);
        RecyclerView names = add.findViewById(R.id.recyclerView);
        waitFor("the playlists", () -> count(names) == 1);
        clickRow(names, 0);
        // With apiAddPlayListItem failing, the add screen is still open after a 500 ms idle.
        idle(500);
        assertFalse(add.isFinishing());
        click(add, R.id.addNewPlaylistLayout);
        AddNewPlaylistActivity create = next(AddNewPlaylistActivity.class);
        type(create, R.id.etName, "Hymns");
        // Each pass makes one more call fail, first the item add and then the playlist creation.
        // In both cases the create screen stays open after its progress dialog closes.
        for (String failing : new String[]{"apiAddPlayListItem", "apiAddPlaylist"}) {
            StubServer.failCalls(failing);
            click(create, R.id.btnAdd);
            waitForProgressToClose(failing);
            assertFalse(create.isFinishing());
        }

        // Listing, content, rename and delete are all failed. The two tvEdit clicks enter and then
        // confirm edit mode so the rename call fires, and the failed delete leaves the playlist
        // screen open.
        StubServer.failCalls("apiPlaylist", "apiAllPlayListContent", "renamePlaylist", "deletePlaylist");
        launch(AllPlaylistActivity.class);
        waitForProgressToClose("the playlists");
        PlaylistActivity playlist = launch(PlaylistActivity.class, new Intent(app, PlaylistActivity.class).putExtra("data", own));
        waitForProgressToClose("the content");
        click(playlist, R.id.tvEdit);
        click(playlist, R.id.tvEdit);
        waitForProgressToClose("the rename");
        click(playlist, R.id.tvDelete);
        waitForProgressToClose("the delete");
        assertFalse(playlist.isFinishing());
    }

    @Test
    public void downloadThePlayingItemOnceAndPlayItFromDownloads() throws Exception {
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        NowPlayingActivity player = playPreaching(home, 0);
        click(player, R.id.imgDownload);
        // Preaching row 0 downloads as sermons-7-flac.wav. Its record must show type "Sermon",
        // source id "7" and the file's Uri as path, and the stub must have received the same
        // listing type.
        File file = new File(DOWNLOADS, "sermons-7-flac.wav");
        waitFor("the download record", () -> new DatabaseHandler(app).getAllContacts().size() == 1);
        assertTrue(file.length() > 0);
        assertEquals(app.getString(R.string.download_complete), text(player, R.id.tvDownload));
        DownloadItem row = new DatabaseHandler(app).getAllContacts().get(0);
        assertEquals("Sermon", row.listing_type);
        assertEquals("7", row.source_id);
        assertEquals(android.net.Uri.fromFile(file).toString(), row.path);
        assertEquals("Sermon", StubServer.downloads().get(0).get("listing_type"));

        // A second download of the same item only shows the already-downloaded toast.
        click(player, R.id.imgDownload);
        assertEquals(app.getString(R.string.already_downloaded), ShadowToast.getTextOfLatestToast());
        close(player);

        click(home, R.id.viewDownloadedTextView);
        DownloadedActivity downloads = next(DownloadedActivity.class);
        RecyclerView list = downloads.findViewById(R.id.recyclerView);
        assertEquals(1, count(list));
        // The media request count is taken before playing from downloads. None of the requests
        // made afterwards may be the sermon's file, which shows the local copy was played.
        int before = StubServer.media().size();
        clickRow(list, 0);
        NowPlayingActivity local = next(NowPlayingActivity.class);
        assertEquals("El Camino de la Santidad", text(local, R.id.tvTitle));
        waitForPlayer();
        assertFalse(StubServer.media().subList(before, StubServer.media().size()).contains("media/sermons-7-flac.wav"));
    }

    @Test
    public void aTrackFoundBySearchIsDownloadedAsATrackAndPlaysFromDownloads() throws Exception {
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        click(home, R.id.searchImageView);
        SearchActivity search = next(SearchActivity.class);
        RecyclerView results = search.findViewById(R.id.recycleView);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("assurance", true);
        waitFor("the track", () -> count(results) == 1);
        clickRow(results, 0);
        NowPlayingActivity player = next(NowPlayingActivity.class);
        waitForPlayer();
        // A track found by search has add-to-playlist disabled and drawn at alpha 0.2, yet it can
        // still be downloaded, and it is recorded with type "Track".
        assertFalse(player.findViewById(R.id.imgAddList).isEnabled());
        assertEquals(0.2f, player.findViewById(R.id.imgAddList).getAlpha(), 0);
        click(player, R.id.imgDownload);
        waitFor("the download record", () -> new DatabaseHandler(app).getAllContacts().size() == 1);
        assertEquals("Track", new DatabaseHandler(app).getAllContacts().get(0).listing_type);
        close(player);

        DownloadedActivity downloads = launch(DownloadedActivity.class);
        RecyclerView list = downloads.findViewById(R.id.recyclerView);
        assertEquals("Blessed Assurance", ((TextView) TestSupport.row(list, 0).findViewById(R.id.tvTitle)).getText().toString());
        clickRow(list, 0);
        NowPlayingActivity local = next(NowPlayingActivity.class);
        assertTrue(text(local, R.id.tvTitle).startsWith("Blessed Assurance"));
        waitForPlayer();
    }

    @Test
    public void removeOneDownloadThenAll() throws Exception {
        HomeActivity home = subscribedLogin("anna@example.org", "trumpet1");
        // Preaching rows 0 and 1 are downloaded in turn, waiting each time for the record count to
        // reach row + 1, so DOWNLOADS ends up with exactly two files.
        for (int row : new int[]{0, 1}) {
            NowPlayingActivity player = playPreaching(home, row);
            click(player, R.id.imgDownload);
            waitFor("download " + row, () -> new DatabaseHandler(app).getAllContacts().size() == row + 1);
            close(player);
        }
        File[] files = DOWNLOADS.listFiles();
        assertEquals(2, files.length);

        SettingsActivity settings = launch(SettingsActivity.class);
        click(settings, R.id.manageDownloadsLayout);
        RemoveDownloadsActivity remove = next(RemoveDownloadsActivity.class);
        RecyclerView list = remove.findViewById(R.id.recyclerView);
        // Removing one row deletes both its record and its file. Remove All then empties the list,
        // the table and the directory.
        TestSupport.row(list, 0).findViewById(R.id.acceptImageView).performClick();
        assertEquals(1, count(list));
        assertEquals(1, new DatabaseHandler(app).getAllContacts().size());
        assertEquals(1, DOWNLOADS.listFiles().length);

        click(remove, R.id.tvRemoveAll);
        assertEquals(0, count(remove.findViewById(R.id.recyclerView)));
        assertEquals(0, new DatabaseHandler(app).getAllContacts().size());
        assertEquals(0, DOWNLOADS.listFiles().length);
    }
}
