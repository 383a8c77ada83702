package com.jallevan.Quantofa.Events;

/*
Invia un evento per attivare o disattivare la rotella di caricamento.
In base al valore del parametro toggleStatus, infatti, la rotella di caricamento verrà mostrata oppure no.

Parametri:

- toggleStatus.
 */
public class ToggleLoaderEvent {

    /**
     * Boxed, so a null status unboxed in a condition throws NullPointerException.
     */
    private Boolean toggleStatus;

    public Boolean getToggleStatus() {return toggleStatus;}

    public ToggleLoaderEvent(Boolean toggleStatus) {this.toggleStatus = toggleStatus;}

}
