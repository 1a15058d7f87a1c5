/*
 * Creates a named playlist on the server and, when a content item arrives in the "data" extra,
 * adds that item to the new playlist. In onCreate the extra is mapped into a PlayListContent
 * holding the cover, artists, title, duration and one audio URL. Tapping Add posts the user id,
 * today's date and the entered name. The playlist id returned by that request then feeds a second
 * request that adds the item. The two requests must run in that order because the item needs the
 * new id. The progress HUD is dismissed on every path that ends a request.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.object.LandingData;
import com.galvatro.object.PlayListsContent;
import com.galvatro.object.PlaylistsData;
import com.galvatro.object.Profile;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddNewPlaylistActivity extends AppCompatActivity {

    private ImageView backImageView;
    EditText etName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Boolean isDarkTheme = SharedPref.with(this).getBoolean("dark",false);
        if (isDarkTheme){
            setTheme(R.style.AppDarkTheme);
        }else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_add_new_playlist);

        // The extra may be a sermon, a singing, a podcast, a Sunday-school message or absent. Any
        // other type leaves every playListContent field unset.
        Object object = getIntent().getSerializableExtra("data");
        Log.e("object", "object== "+object);
        PlayListsContent.PlayListContent playListContent = new PlayListsContent.PlayListContent();
        if(object instanceof LandingData.SermonsData) {
            LandingData.SermonsData sermonsData = (LandingData.SermonsData) object;
            // Sermons, podcasts and Sunday-school items take their cover from the first artist's
            // image, so their artists list must have at least one entry.
            playListContent.cover_picture = sermonsData.artists.get(0).image;
            playListContent.artists = sermonsData.artist_list;
            playListContent.title = sermonsData.title;
            playListContent.audio_duration = sermonsData.audio_duration;
            // When the "data" preference is true the ogg_url is stored, otherwise the flac_url;
            // the preference defaults to false, so flac is used when it was never set.
            playListContent.url = SharedPref.with(this).getBoolean("data",false) ? sermonsData.ogg_url : sermonsData.flac_url;

        } else if(object instanceof LandingData.SingingsData) {
            LandingData.SingingsData singingsData = (LandingData.SingingsData) object;
            // Singings take the cover from the item itself, but the duration, title and URL come
            // from the track at "index_track", which defaults to 0. For example, index_track 2
            // reads all three from the third track.
            playListContent.cover_picture = singingsData.image;
            playListContent.artists = singingsData.artist_list;
            playListContent.audio_duration = singingsData.tracks.get(getIntent().getIntExtra("index_track",0)).audio_duration;
            playListContent.title = singingsData.tracks.get(getIntent().getIntExtra("index_track",0)).track_title;
            playListContent.url = SharedPref.with(this).getBoolean("data",false) ? singingsData.tracks.get(getIntent().getIntExtra("index_track",0)).ogg_url : singingsData.tracks.get(getIntent().getIntExtra("index_track",0)).flac_url;
        } else if(object instanceof LandingData.PodcastsData) {
            LandingData.PodcastsData podcastsData = (LandingData.PodcastsData) object;
            playListContent.cover_picture = podcastsData.artists.get(0).image;
            playListContent.artists = podcastsData.artist_list;
            playListContent.title = podcastsData.title;
            playListContent.audio_duration = podcastsData.audio_duration;
            playListContent.url = SharedPref.with(this).getBoolean("data",false) ? podcastsData.ogg_url : podcastsData.flac_url;
        } else if(object instanceof LandingData.SundaySchoolsData) {
            LandingData.SundaySchoolsData sundaySchoolData = (LandingData.SundaySchoolsData) object;
            playListContent.cover_picture = sundaySchoolData.artists.get(0).image;
            playListContent.artists = sundaySchoolData.artist_list;
            playListContent.title = sundaySchoolData.title;
            playListContent.audio_duration = sundaySchoolData.audio_duration;
            playListContent.url = SharedPref.with(this).getBoolean("data",false) ? sundaySchoolData.ogg_url : sundaySchoolData.flac_url;
        }

        backImageView = (ImageView)findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etName = findViewById(R.id.etName);

        Button btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty field is rejected; the text is not trimmed, so a name made of
                // spaces is sent as typed.
                if(etName.getText().toString().isEmpty()){
                    Toast.makeText(AddNewPlaylistActivity.this, "Please enter the playlist name", Toast.LENGTH_SHORT).show();
                } else {
                    KProgressHUD progressHUD = KProgressHUD.create(AddNewPlaylistActivity.this);
                    progressHUD.show();

                    // The date is sent as two-digit month, two-digit day and four-digit year
                    // separated by slashes, using the device's default locale and time zone.
                    String timeStamp = new SimpleDateFormat("MM/dd/yyyy").format(new Date());

                    HashMap<String, String> requestData = new HashMap<>();
                    requestData.put("user_id", SharedPref.with(AddNewPlaylistActivity.this).getObject("profileData", Profile.class).getUserData().user_id);
                    requestData.put("date_of_creation",timeStamp);
                    requestData.put("playlist_name", etName.getText().toString());

                    RestClient.get().apiAddPlaylist(requestData).enqueue(new Callback<PlaylistsData>() {
                        @Override
                        public void onResponse(Response<PlaylistsData> response, Retrofit retrofit) {
                            Log.e("response playlist new", "== "+new Gson().toJson(response));

                            // A response with no body dismisses the HUD and returns without any
                            // message, and the activity stays open.
                            if (response.body() == null) {
                                progressHUD.dismiss();
                                return;
                            }
                            // Status "1" means the playlist was created; for any other status the
                            // server's own message is shown in a toast.
                            if(response.body().getStatus().equals("1")) {
                                // object is the extra captured in onCreate. When it is null the
                                // empty playlist is kept and the screen closes. Any other non-null
                                // value is still sent with the fields that were mapped from it.
                                if( object != null) {
                                    Log.e("here", "obeject not null");
                                    // A raw HashMap is used so that the playlist id from the
                                    // response and the content fields can go in a single request
                                    // map.
                                    HashMap hashMap = new HashMap<>();
                                    // The id comes from the create response, which ties the item
                                    // to the playlist that was just made rather than to one the
                                    // user picked.
                                    hashMap.put("playlist_id", response.body().getPlaylists_id());
                                    hashMap.put("cover_picture", playListContent.cover_picture);
                                    hashMap.put("artists", playListContent.artists);
                                    hashMap.put("title", playListContent.title);
                                    hashMap.put("url", playListContent.url);
                                    hashMap.put("audio_duration", playListContent.audio_duration);
                                    Log.e("hashmap", "= "+hashMap.toString());

                                    RestClient.get().apiAddPlayListItem(hashMap).enqueue(new Callback<PlayListsContent>() {
                                        @Override
                                        public void onResponse(Response<PlayListsContent> response, Retrofit retrofit) {
                                            Log.e("response  here0", "obeject== "+new Gson().toJson(response));
                                            progressHUD.dismiss();
                                            // The screen closes only when the item is added with
                                            // status "1"; otherwise the HUD goes away and the
                                            // activity stays open without a message.
                                            if(response.isSuccess() && response.body().getStatus().equals("1")) {
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            progressHUD.dismiss();
                                        }
                                    });

                                } else {
                                    Log.e("here", "obeject null");
                                    progressHUD.dismiss();
                                    finish();
                                }

                            } else {
                                progressHUD.dismiss();
                                Toast.makeText(AddNewPlaylistActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // On a network failure of the create request, only the HUD is
                            // dismissed; the user sees no message.
                            progressHUD.dismiss();
                        }
                    });
                }
            }
        });
    }
}
