/*
 * Tag alias bean whose private id and name are reached only through plain getters and setters,
 * which store and return values without any checks.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CouldTagAliasBean implements Serializable {
    private String tagAliasId;
    private String tagAliasName;

    public String getTagAliasId() {
        return tagAliasId;
    }

    public String getTagAliasName() {
        return tagAliasName;
    }

    public void setTagAliasId(String tagAliasId) {
        this.tagAliasId = tagAliasId;
    }

    public void setTagAliasName(String tagAliasName) {
        this.tagAliasName = tagAliasName;
    }

}
