package com.melvorix.modulesdk.Callbacks;

/**
 * Cambio de idioma
 *
 */
public interface UpdateLanguageCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
