/*
 * Serializable lock query pairing a workstation or camera id with a messaging account id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class LockInfoRequest implements Serializable{
    public String id;//工位或摄像头指的是id
    public String netEasyAccountId;//云信id
}
