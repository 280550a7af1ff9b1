package com.melvorix.modulesdk.Callbacks;

/**
 * Alertas globales.
 *
 */
public abstract class GlobalCallBack {

    /**
     * Asks the host app to react to an app update being required; the boolean return is the
     * handler's answer.
     */
    public abstract boolean onAppNeedsUpdate();

    /**
     * Usuario no ha iniciado sesión.
     *
     * @return the boolean
     */
    public abstract boolean onUserLoggedOut();

}
