package com.melvorix.modulesdk.Callbacks;

/**
 * Realizar el self checkout.
 *
 */
public interface SelfCheckoutCallback extends Callback {

    /**
     * Consumo exitoso.
     *
     * @param routeHash the routeHash
     */
    void onSuccess(String routeHash);

}
