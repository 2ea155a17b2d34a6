/*
 * Shared holder for the outcome of the latest login attempt. confirmoLogin or canceloLogin
 * overwrite all fields and then notify, and observers read the outcome through the getters.
 * setChanged must come before notifyObservers, since java.util.Observable skips the notification
 * otherwise.
 */
package ixranor.driver.android.login;

import java.util.Observable;

public class LoginObservable extends Observable {

    private String user;
    private String password;
    private String accionPendiente = "";

    private boolean confirmo = false;
    private boolean autenticado = false;

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public boolean isConfirmo() {
        return confirmo;
    }

    public boolean isAutenticado() {
        return autenticado;
    }

    public void setAccionPendiente(String pAccionPendiente) {
        accionPendiente = pAccionPendiente;
    }

    public String getAccionPendiente() {
        return accionPendiente;
    }

    public void confirmoLogin(String pUsu, String pPass, boolean pAutenticado, String pAccionPendiente) {
        confirmo = true;
        this.user = pUsu;
        this.password = pPass;
        this.autenticado = pAutenticado;
        this.accionPendiente = pAccionPendiente;
        setChanged();
        notifyObservers();
    }

    public void canceloLogin(String pAccionPendiente) {
        // A cancel wipes user and password to empty strings and clears both flags, but still
        // records the given pending action.
        confirmo = false;
        user = "";
        password = "";
        this.autenticado = false;
        this.accionPendiente = pAccionPendiente;
        setChanged();
        notifyObservers();
    }

}
