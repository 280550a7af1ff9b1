/*
 * Success is signalled by a bare onSuccess, with onError and onNetworkUnavailable inherited from
 * Callback.
 */
package com.melvorix.modulesdk.Callbacks;

public interface DeleteAccountCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
