package com.melvorix.modulesdk.Callbacks;

/**
 * Refutar un nuevo key compartido.
 *
 */
public interface RefuseShareKeyCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
