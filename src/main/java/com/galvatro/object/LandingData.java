/*
 * Gson model for a combined landing response that bundles several content lists, one per kind,
 * under separate keys, plus nested entry types that the other response wrappers in this package
 * reuse. The top-level class has no setters; its values come from deserialization or direct writes
 * to its two public fields. Every nested entry type implements Serializable, and each nested type
 * they reference does too, so whole entries can be written out with Java serialization. A list
 * whose key is missing stays null, and dates and durations stay as the raw strings sent.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LandingData {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;


    @SerializedName("featured_data")
    private List<FeaturedData> featuredData;

    /**
     * Unlike the other lists, this and playlists_data are public fields with no getter, so they
     * are accessed as fields.
     */
    @SerializedName("tracks_data")
    public List<TrackData> tracks_data;

    /**
     * Entries use PlaylistsData's playlist type rather than a type nested here.
     */
    @SerializedName("playlists_data")
    public List<PlaylistsData.PlayList> playlists_data;

    @SerializedName("podcasts_data")
    private List<PodcastsData> podcastsData;

    @SerializedName("signings_data")
    private List<SingingsData> singingsData;


    @SerializedName("sermons_data")
    private List<SermonsData> sermonsData;

    @SerializedName("sunday_schools_data")
    private List<SundaySchoolsData> sunday_schoolsData;


    /**
     * Getters here return the stored list or string itself, not a copy, so a caller changing a
     * returned list changes this object.
     */
    public String getStatus() {
        return status;
    }

    public List<FeaturedData> getFeaturedData() {
        return featuredData;
    }

    public List<PodcastsData> getPodcastsData() {
        return podcastsData;
    }


    public List<SermonsData> getSermonsData() {
        return sermonsData;
    }

    public List<SundaySchoolsData> getSunday_schoolsData() {
        return sunday_schoolsData;
    }


    public List<SingingsData> getSingingsData() {
        return singingsData;
    }

    public String getMessage() {
        return message;
    }


    /**
     * Mixed-kind entry whose listing_type is kept as a raw string; its fields cover every sermon
     * entry field plus url, date, country, language fields and a track list, and any field absent
     * from a given item's JSON stays null.
     */
    public static class FeaturedData implements Serializable {

        @SerializedName("id")
        public String id;

        @SerializedName("listing_type")
        public String listing_type;

        @SerializedName("date")
        public String date;

        @SerializedName("title")
        public String title;

        @SerializedName("url")
        public String url;

        @SerializedName("image")
        public String image;

        @SerializedName("description")
        public String description;

        @SerializedName("create_date")
        public String create_date;

        @SerializedName("location_id")
        public String location_id;

        @SerializedName("audio_duration")
        public String audio_duration;

        @SerializedName("flac_url")
        public String flac_url;

        @SerializedName("ogg_url")
        public String ogg_url;


        @SerializedName("meeting_date")
        public String meeting_date;

        @SerializedName("is_am")
        public String is_am;

        @SerializedName("translated")
        public String translated;

        @SerializedName("translated_lang_list")
        public String translated_lang_list;

        @SerializedName("primary_language_id")
        public String primary_language_id;

        @SerializedName("artist_list")
        public String artist_list;

        @SerializedName("country")
        public String country;

        @SerializedName("language_id")
        public String language_id;

        @SerializedName("language")
        public String language;

        @SerializedName("message_date")
        public String message_date;



        /**
         * artists and locations hold parsed objects, while artist_list above holds a single string
         * sent alongside them.
         */
        @SerializedName("artists")
        public List<artist> artists;

        @SerializedName("location")
        public List<location> locations;

        @SerializedName("tracks")
        public List<TrackData> tracks;


        /**
         * Meeting.MeetingData implements Serializable, which keeps this entry serializable as a
         * whole.
         */
        @SerializedName("meeting")
        public Meeting.MeetingData meeting;
    }

    /**
     * Podcast entry, also the element type of AllPodcast; it has no description or location
     * fields, unlike sermon entries.
     */
    public static class PodcastsData implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("date")
        public String date;

        @SerializedName("image")
        public String image;

        @SerializedName("create_date")
        public String create_date;

        @SerializedName("audio_duration")
        public String audio_duration;

        @SerializedName("flac_url")
        public String flac_url;

        @SerializedName("ogg_url")
        public String ogg_url;


        @SerializedName("artist_list")
        public String artist_list;

        @SerializedName("artists")
        public List<artist> artists;
    }

    /**
     * Holder with no Gson keys that pairs a free-form type string with one slot per entry kind;
     * nothing in the class ties type to the filled slot, so readers check the slot they expect for
     * null.
     */
    public static class SearchItem implements Serializable
    {
        public String type;
        public SermonsData sermonsData;
        public SundaySchoolsData sundaySchoolsData;
        public SingingsData singingsData;
        public PodcastsData podcastsData;
        public TrackData trackData;
    }


    /**
     * Sermon entry, also used by AllSermon; location is a list of location objects here, whereas
     * TrackData maps the same key to a plain string, so each class needs JSON of its own shape or
     * Gson throws while parsing.
     */
    public static class SermonsData implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("image")
        public String image;

        @SerializedName("create_date")
        public String create_date;

        @SerializedName("location_id")
        public String location_id;

        @SerializedName("audio_duration")
        public String audio_duration;

        @SerializedName("flac_url")
        public String flac_url;

        @SerializedName("ogg_url")
        public String ogg_url;


        @SerializedName("meeting_date")
        public String meeting_date;

        @SerializedName("is_am")
        public String is_am;

        @SerializedName("translated")
        public String translated;

        @SerializedName("translated_lang_list")
        public String translated_lang_list;

        @SerializedName("primary_language_id")
        public String primary_language_id;

        @SerializedName("artist_list")
        public String artist_list;

        @SerializedName("message_date")
        public String message_date;


        @SerializedName("artists")
        public List<artist> artists;

        @SerializedName("location")
        public List<location> locations;


        @SerializedName("meeting")
        public Meeting.MeetingData meeting;
    }

    /**
     * Sunday-school entry with the same nineteen fields as the sermon entry in a different order,
     * kept as a separate type so the two lists cannot be mixed at compile time.
     */
    public static class SundaySchoolsData implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("image")
        public String image;

        @SerializedName("create_date")
        public String create_date;

        @SerializedName("location_id")
        public String location_id;

        @SerializedName("audio_duration")
        public String audio_duration;

        @SerializedName("flac_url")
        public String flac_url;

        @SerializedName("ogg_url")
        public String ogg_url;


        @SerializedName("meeting_date")
        public String meeting_date;

        @SerializedName("primary_language_id")
        public String primary_language_id;

        @SerializedName("translated_lang_list")
        public String translated_lang_list;

        @SerializedName("translated")
        public String translated;

        @SerializedName("is_am")
        public String is_am;

        @SerializedName("artist_list")
        public String artist_list;

        @SerializedName("message_date")
        public String message_date;


        @SerializedName("artists")
        public List<artist> artists;

        @SerializedName("location")
        public List<location> locations;


        @SerializedName("meeting")
        public Meeting.MeetingData meeting;
    }

    /**
     * Singing entry, used by AllSinging and SingingData; it holds no audio URLs itself, only a
     * tracks list whose TrackData items carry them.
     */
    public static class SingingsData implements Serializable {

        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("create_date")
        public String create_date;

        @SerializedName("image")
        public String image;

        @SerializedName("meeting_date")
        public String meeting_date;


        @SerializedName("artist_list")
        public String artist_list;


        @SerializedName("tracks")
        public List<TrackData> tracks;

        @SerializedName("artists")
        public List<artist> artists;
    }

    /**
     * One track entry, used inside featured and singing entries and in the landing tracks_data
     * list; its location key is a plain string, unlike the entry-level location lists.
     */
    public static class TrackData implements Serializable {

        @SerializedName("id")
        public String id;

        @SerializedName("track_title")
        public String track_title;

        @SerializedName("cover_picture")
        public String cover_picture;


        @SerializedName("audio_duration")
        public String audio_duration;

        @SerializedName("album_title")
        public String album_title;

        @SerializedName("language_id")
        public String language_id;

        @SerializedName("language")
        public String language;


        @SerializedName("location_id")
        public String location_id;

        @SerializedName("location")
        public String location;

        @SerializedName("flac_url")
        public String flac_url;

        @SerializedName("ogg_url")
        public String ogg_url;


        @SerializedName("singing_id")
        public String singing_id;
    }


    /**
     * Location object inside location lists; Serializable so the entries containing it can be
     * serialized.
     */
    public static class location implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("description")
        public String description;

        @SerializedName("image")
        public String image;
    }


    /**
     * Artist object shared by the featured, podcast, sermon, Sunday-school and singing entries and
     * by PlayListsContent; it also carries its own create_date and audio_duration strings.
     */
    public static class artist implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("location_id")
        public String location_id;

        @SerializedName("description")
        public String description;

        @SerializedName("artist_type")
        public String artist_type;

        @SerializedName("create_date")
        public String create_date;

        @SerializedName("audio_duration")
        public String audio_duration;

        @SerializedName("image")
        public String image;
    }


}
