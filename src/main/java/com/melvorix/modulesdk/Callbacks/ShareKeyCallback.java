package com.melvorix.modulesdk.Callbacks;

import com.melvorix.modulesdk.Model.Room;

/**
 * Compartir un key.
 *
 */
public interface ShareKeyCallback extends Callback {

    /**
     * Consumo exitoso.
     *
     * @param room the room
     */
    void onSuccess(Room room);

}
