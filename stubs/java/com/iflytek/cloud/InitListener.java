// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the callback of an engine's creation.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
