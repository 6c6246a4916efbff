/*
 * Request selecting, by an int code, which feature-package introduction to fetch; not
 * Serializable.
 */
package com.jalvonex.supercarstore.model;

public class QueryFeaturePackageIntroductionRequest {
    /**
     * 0:拓展商介绍，1:功能统计
     */
    public int introductionType;
}
