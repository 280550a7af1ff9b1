package com.melvorix.modulesdk.Callbacks;

/**
 * Dejar de compartir un key.
 *
 */
public interface UnshareKeyCallback extends Callback {

    /**
     * Consumo exitoso.
     */
    void onSuccess();

}
