/*
 * Callback reporting initialization: an InitInfo on success, a message on failure.
 */
package com.peldevo.www.api;

import com.peldevo.www.model.InitInfo;

public interface InitCallback {
    void onInitSuccess(InitInfo bean);

    void onInitFail(String msg);
}
