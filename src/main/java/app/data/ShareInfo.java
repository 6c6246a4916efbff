/*
 * Serializable holder for the fields of one shared item: link, image and icon URLs, title,
 * description, author, coordinates, a count and two flags. Values get in only through the setters
 * here.
 */
package app.data;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    /**
     * Set explicitly, so the stream version does not depend on the default that is computed from
     * the class shape.
     */
    private static final long serialVersionUID = -7952026014071581058L;
    private String link;
    private String imageUrl;
    private String iconUrl;
    private boolean checked;
    private boolean enabled;
    private String title;
    private String description;
    /**
     * Plain doubles default to 0.0, so a position that was never set reads as 0,0.
     */
    private double longitude;
    private double latitude;
    private int count;
    private String author;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
