package app.util;

/**
 * One link found by LinkifyHelper: its URL and the range of text it covers.
 */
class LinkSpec {
    String url;
    int start;
    int end;
}
