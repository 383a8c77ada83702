package com.jallevan.Quantofa.Events.Auth;

/*
Invia un evento utilizzato per trasmettere informazioni sull'esito dell'operazione di registrazione dell'utente.

Parametri:

- status.
 */
public class UserWasRegisteredEvent {

    /**
     * A String, not a Boolean. Its possible values are not fixed here.
     */
    private String status;

    public UserWasRegisteredEvent(String status) {this.status = status;}

    public String getStatus() {return status;}
}
