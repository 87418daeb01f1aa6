/* Stand-in for the QQ SDK: only what this project calls; the QQ app is not here. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
