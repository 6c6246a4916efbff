/*
 * One picture attached to an account profile, with its name and name option.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AccountUserInfoPicture implements Serializable{
    public String picture;
    public String pictureName;
    public State pictureNameOption;
}
