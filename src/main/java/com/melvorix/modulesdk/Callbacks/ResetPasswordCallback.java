package com.melvorix.modulesdk.Callbacks;

/**
 * Reiniciar la contraseña.
 *
 */
public interface ResetPasswordCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
