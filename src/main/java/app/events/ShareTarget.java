package app.events;

/**
 * Somewhere a web page can be shared to, as a chat message or on the timeline.
 */
public interface ShareTarget {
    void shareWebpage(String title, String description, int iconRes, String url, boolean timeline);

    boolean isAvailable();
}
