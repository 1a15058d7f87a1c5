/*
 * Collects the shared keys, request codes and labels used across the app, plus one conversion
 * routine. Most members are compile-time constants, but LOCAL_STORAGE_BASE_PATH_FOR_USER_PHOTOS is
 * computed once, when the class is first loaded. The Strings enum supplies the listing-type texts
 * that convert matches against, ignoring case. convert uses them to turn a generic featured item
 * into the model class for its kind: a live stream, sermon, Sunday school, podcast or singing
 * album. Any other listing type yields null, so callers must check the result and test it with
 * instanceof before casting.
 */
package com.galvatro.utils;

import android.os.Environment;

import com.galvatro.object.LandingData;
import com.galvatro.object.LiveData;

public class Constants {

    public static final String SETTING_URI_SCHEME = "package";
    public static final int TWITTER_REQUEST_CODE = 140;
    public static final int REQUEST_CODE_SETTINGS = 200;

    /**
     * Each value is the literal key or label text. The constant's name can change freely, but
     * changing the string itself changes the key that gets written or looked up.
     */
    public static final String STATUS = "Status";
    public static final String LOCATION = "Location";
    public static final String TEXT = "Text";
    public static final String ERROR = "Error";
    public static final String IMAGE_TYPE = "Image";
    public static final String Video = "Video";
    public static final String SOLO = "Solo";
    public static final String FEED = "Feed";
    public static final String CHALLENGE_TYPE = "challenge_type";
    public static final String QR_CODE = "QR code";
    public static final String IMAGE = "image";
    public static final String CURRENT_IMAGE_URL = "current_image_url";
    public static final String CURRENT_LIVE_URL = "current_live_url";

    public static final String GAMEDATA = "GameData";
    public static final String LOGIN_DATA = "loginData";
    public static final String PROFILE_DATA = "profileData";
    public static final String UPDATE_DATA = "updatedata";

    public static final String TYPE_KEY = "type";
    public static final String NAME = "name";
    public static final String LATITUDE = "latitute";
    public static final String LONGITUDE = "longitute";
    public static final String LATLNG = "LatLng";
    public static final String DEVICE_TOKEN = "device_token";

    public static final String GAME_ID = "gameId";

    public static final String TEAM_NAME = "teamName";
    public static final String POINTS = "points";

    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int VIDEO_REQUEST_CODE = 12;

    public static final String ANDROID = "ANDROID";

    public static final String NEVER_ASK = "never ask";
    public static final String DENY = "deny ask";

    public static final int SELECT_FILE = 200;
    public static final int COMPLETION_POP_UP = 306;
    public static final int COMPLETION_POP_UPS = 3008;

    /**
     * Concatenates the external storage directory's path with a relative folder, evaluated once at
     * class initialisation. The trailing slash lets a file name be appended directly, so base +
     * "a.jpg" gives a path inside that folder.
     */
    public static final String LOCAL_STORAGE_BASE_PATH_FOR_USER_PHOTOS = Environment.getExternalStorageDirectory() + "/Beyond the Walls/User/";

    /**
     * toString returns the stored text instead of the constant name, so Playlist prints as
     * "playlist" while name() still gives "Playlist". convert relies on toString and compares
     * ignoring case, so either form would match there.
     */
    public static enum Strings {
        Singing_album("Singing_album"),
        Podcast("Podcast"),
        Sermon("Sermon"),
        Sunday_School("Sunday_School"),
        Live_Stream("Live_Stream"),
        Online_Radio("Online_Radio"),
        Playlist("playlist"),
        Download("download"),
        Track("track");

        /**
         * Set once per constant in the constructor and final, so each constant's text cannot
         * change at runtime.
         */
        private final String text;

        Strings(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Unlike Strings, these constants carry no text of their own, so toString and name() both give
     * the upper-case identifier, such as SERMON.
     */
    public static enum TYPE {
        FEATURE, SERMON, TEACHING, SINGING, PODCAST, PLAYLIST, LIVE, RADIO,DOWNLOAD,TRACK
    }


    /**
     * Dispatches on featuredData.listing_type through an if-else chain and copies only the fields
     * the target kind has. featuredData and its listing_type must both be non-null, because
     * listing_type is dereferenced in the first test. Object fields are assigned by reference, so
     * lists such as tracks are shared with featuredData rather than duplicated.
     */
    public static Object convert(LandingData.FeaturedData featuredData){
        // Live streams and online radio both map to LiveStream. For example, a listing_type of
        // "online_radio" matches Online_Radio because case is ignored.
        if (featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Live_Stream.toString())  || featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Online_Radio.toString())) {
            LiveData.LiveStream liveStream = new LiveData.LiveStream();
            liveStream.country = featuredData.country;
            liveStream.create_date = featuredData.create_date;
            liveStream.description = featuredData.description;
            liveStream.id = featuredData.id;
            liveStream.image = featuredData.image;
            liveStream.language = featuredData.language;
            liveStream.language_id = featuredData.language_id;
            liveStream.title = featuredData.title;
            liveStream.url = featuredData.url;
            return liveStream;
        } else if (featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Sermon.toString())) {
            LandingData.SermonsData sermonsData = new LandingData.SermonsData();
            sermonsData.artist_list = featuredData.artist_list;
            sermonsData.artists = featuredData.artists;
            sermonsData.audio_duration = featuredData.audio_duration;
            sermonsData.create_date = featuredData.create_date;
            sermonsData.description = featuredData.description;
            sermonsData.flac_url = featuredData.flac_url;
            sermonsData.ogg_url = featuredData.ogg_url;
            sermonsData.id = featuredData.id;
            sermonsData.location_id = featuredData.location_id;
            sermonsData.meeting = featuredData.meeting;
            sermonsData.meeting_date = featuredData.meeting_date;
            sermonsData.message_date = featuredData.message_date;
            sermonsData.ogg_url = featuredData.ogg_url;
            sermonsData.primary_language_id = featuredData.primary_language_id;
            sermonsData.title = featuredData.title;
            sermonsData.translated = featuredData.translated;
            sermonsData.translated_lang_list = featuredData.translated_lang_list;
            sermonsData.locations = featuredData.locations;
            sermonsData.is_am = featuredData.is_am;
            return sermonsData;
        } else if (featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Sunday_School.toString())) {
            LandingData.SundaySchoolsData sundaySchoolsData = new LandingData.SundaySchoolsData();
            sundaySchoolsData.artist_list = featuredData.artist_list;
            sundaySchoolsData.artists = featuredData.artists;
            sundaySchoolsData.audio_duration = featuredData.audio_duration;
            sundaySchoolsData.create_date = featuredData.create_date;
            sundaySchoolsData.description = featuredData.description;
            sundaySchoolsData.flac_url = featuredData.flac_url;
            sundaySchoolsData.ogg_url = featuredData.ogg_url;
            sundaySchoolsData.id = featuredData.id;
            sundaySchoolsData.location_id = featuredData.location_id;
            sundaySchoolsData.meeting = featuredData.meeting;
            sundaySchoolsData.meeting_date = featuredData.meeting_date;
            sundaySchoolsData.message_date = featuredData.message_date;
            sundaySchoolsData.ogg_url = featuredData.ogg_url;
            sundaySchoolsData.primary_language_id = featuredData.primary_language_id;
            sundaySchoolsData.title = featuredData.title;
            sundaySchoolsData.translated = featuredData.translated;
            sundaySchoolsData.translated_lang_list = featuredData.translated_lang_list;
            sundaySchoolsData.locations = featuredData.locations;
            sundaySchoolsData.is_am = featuredData.is_am;
            return sundaySchoolsData;
        } else if (featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Podcast.toString())) {
            LandingData.PodcastsData podcastsData = new LandingData.PodcastsData();
            podcastsData.artist_list = featuredData.artist_list;
            podcastsData.audio_duration = featuredData.audio_duration;
            podcastsData.artists = featuredData.artists;
            podcastsData.create_date = featuredData.create_date;
            podcastsData.date = featuredData.date;
            podcastsData.flac_url = featuredData.flac_url;
            podcastsData.ogg_url = featuredData.ogg_url;
            podcastsData.id = featuredData.id;
            podcastsData.title = featuredData.title;
            podcastsData.image = featuredData.image;
            return podcastsData;
        } else if (featuredData.listing_type.equalsIgnoreCase(Constants.Strings.Singing_album.toString())) {
            LandingData.SingingsData singingsData = new LandingData.SingingsData();
            singingsData.tracks = featuredData.tracks;
            singingsData.artist_list = featuredData.artist_list;
            singingsData.artists = featuredData.artists;
            singingsData.create_date = featuredData.create_date;
            singingsData.description = featuredData.description;
            singingsData.id = featuredData.id;
            singingsData.image = featuredData.image;
            singingsData.meeting_date = featuredData.meeting_date;
            singingsData.title = featuredData.title;
            return singingsData;
        }
        // Reached for Playlist, Download, Track or any unrecognised text such as "Feature".
        return null;
    }

}
