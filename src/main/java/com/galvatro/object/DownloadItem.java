/*
 * Plain mutable holder of two ints and four strings, without Gson key annotations.
 */
package com.galvatro.object;

public class DownloadItem {

    public int id;

    public int current_index;

    public String source_id;

    public String path;

    public String listing_type;

    public String content;
}
