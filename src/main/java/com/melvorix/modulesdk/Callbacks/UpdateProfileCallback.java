package com.melvorix.modulesdk.Callbacks;

/**
 * Actualizar datos del perfil.
 *
 */
public interface UpdateProfileCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
