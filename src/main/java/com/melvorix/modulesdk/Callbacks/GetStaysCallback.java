package com.melvorix.modulesdk.Callbacks;

import com.melvorix.modulesdk.Model.Stay;

import java.util.ArrayList;

/**
 * Listar todos los stays.
 *
 */
public interface GetStaysCallback extends Callback {

    /**
     * Consumo exitoso.
     *
     * @param stays the stays
     */
    void onSuccess(ArrayList<Stay> stays);

}
