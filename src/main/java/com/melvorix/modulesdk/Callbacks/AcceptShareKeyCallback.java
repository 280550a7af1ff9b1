package com.melvorix.modulesdk.Callbacks;

/**
 * Acceptar un nuevo key compartido.
 *
 */
public interface AcceptShareKeyCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
