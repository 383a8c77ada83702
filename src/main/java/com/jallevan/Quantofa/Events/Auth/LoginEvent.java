package com.jallevan.Quantofa.Events.Auth;

/*
Invia un evento utilizzato per trasmettere informazioni sull'esito dell'operazione di autenticazione,
indicando anche se è avvenuta tramite Facebook.

Parametri:

- authenticated.
- isFacebook.
 */
public class LoginEvent {

    private Boolean authenticated;
    private Boolean isFacebook;

    /**
     * status becomes authenticated and facebook becomes isFacebook. Both are boxed and may be
     * null.
     */
    public LoginEvent(Boolean status, Boolean facebook) {
        authenticated = status;
        isFacebook = facebook;
    }

    public Boolean getAuthenticated() {
        return authenticated;
    }

    public Boolean getFacebook() {
        return isFacebook;
    }
}
