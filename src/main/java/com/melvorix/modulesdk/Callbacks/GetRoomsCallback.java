package com.melvorix.modulesdk.Callbacks;

import com.melvorix.modulesdk.Model.Room;

import java.util.ArrayList;

/**
 * Listar todos los habitaciones con llaves.
 *
 */
public interface GetRoomsCallback extends Callback {

    /**
     * Consumo exitoso.
     *
     * @param rooms the rooms
     */
    void onSuccess(ArrayList<Room> rooms);

}
