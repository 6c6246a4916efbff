package com.jalvonex.supercarstore.fragment;

/**
 * Adds no members to BaseFragment2 and stays abstract.
 */
public abstract class AbstractFragment extends BaseFragment2 {
}
