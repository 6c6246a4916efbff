/*
 * Notification payload carrying one broadcast content object.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class NotificationMessage implements Serializable {

    public BroadcastContent broadcastContent;

}
