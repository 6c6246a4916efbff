package com.jalvonex.supercarstore.fragment;

/**
 * fragment相关常量
 * 
 */
public final class FragmentConstants {
}
