/*
 * Callback contract: onSuccess carries no data, and failures arrive through the inherited Callback
 * methods.
 */
package com.melvorix.modulesdk.Callbacks;

public interface ChangePasswordCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
