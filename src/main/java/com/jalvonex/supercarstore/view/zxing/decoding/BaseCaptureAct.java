/*
 * Declares an abstract subclass of SlidingAct that adds no members of its own.
 */
package com.jalvonex.supercarstore.view.zxing.decoding;

import com.jalvonex.supercarstore.activity.SlidingAct;

public abstract class BaseCaptureAct extends SlidingAct {
}
