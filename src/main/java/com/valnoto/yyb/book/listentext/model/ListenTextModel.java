/*
 * Empty model that only inherits CallbackFactory for the presenter.
 */
package com.valnoto.yyb.book.listentext.model;

import com.valnoto.yyb.framework.base.CallbackFactory;

public class ListenTextModel extends CallbackFactory {
}
