/*
 * Reports completion with no payload; errors come through Callback's onError and
 * onNetworkUnavailable.
 */
package com.melvorix.modulesdk.Callbacks;

public interface SendStayMessagesCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
