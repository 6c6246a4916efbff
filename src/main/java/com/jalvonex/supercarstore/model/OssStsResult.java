/*
 * Temporary OSS credentials: access key id and secret, security token and expiry, with company and
 * user ids.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * OSS的Sts
 */
public class OssStsResult implements Serializable{

    public String expiration;
    public String accessKeySecret;
    public String securityToken;
    public String accessKeyId;
    public String companyId;
    public String userId;
}
