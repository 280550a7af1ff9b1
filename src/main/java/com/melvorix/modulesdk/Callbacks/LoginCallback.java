package com.melvorix.modulesdk.Callbacks;

/**
 * Iniciar sesión.
 *
 */
public interface LoginCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
