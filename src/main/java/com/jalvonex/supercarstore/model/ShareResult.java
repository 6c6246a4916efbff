/*
 * Title, content and URL that together describe one item to share.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ShareResult implements Serializable {

    private static final long serialVersionUID = -6585326863093009484L;
    public String title;
    public String content;
    public String url;
}
