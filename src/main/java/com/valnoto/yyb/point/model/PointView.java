/*
 * A screen callback that adds no methods to UiCallback.
 */
package com.valnoto.yyb.point.model;

import com.valnoto.yyb.framework.base.UiCallback;

public interface PointView extends UiCallback {

}
