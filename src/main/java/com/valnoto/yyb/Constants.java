/*
 * Groups the FILE_TYPE enum of content kinds inside a constants interface.
 */
package com.valnoto.yyb;

public interface Constants {
    enum FILE_TYPE {
        WEB, AUDIO, VIDEO, IMG, PDF, REPEAT
    }

}
