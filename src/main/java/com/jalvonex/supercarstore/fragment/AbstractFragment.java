package com.jalvonex.supercarstore.fragment;

/**
 * Adds no members to BaseProgressFragment and stays abstract.
 */
public abstract class AbstractFragment extends BaseProgressFragment {
}
