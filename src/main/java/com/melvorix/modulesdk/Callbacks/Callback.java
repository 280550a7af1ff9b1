package com.melvorix.modulesdk.Callbacks;

/**
 *
 * Las llamadas básicas han sido respondidas.
 *
 */
public interface Callback {

    /**
     * Error.
     *
     * @param status     the status
     * @param statusText the status text
     */
    void onError(final Integer status, final String statusText);

    /**
     * On network unavailable.
     *
     * @param networkUnavailable the network unavailable
     */
    void onNetworkUnavailable(final boolean networkUnavailable);

}
