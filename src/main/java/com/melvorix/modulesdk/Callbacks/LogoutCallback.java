package com.melvorix.modulesdk.Callbacks;

/**
 * Cerrar sesión.
 *
 */
public interface LogoutCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
