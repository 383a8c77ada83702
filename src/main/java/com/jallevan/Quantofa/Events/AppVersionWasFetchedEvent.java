package com.jallevan.Quantofa.Events;

/*
Invia un evento utilizzato per trasmettere informazioni sulla eventuale necessità di aggiornamento dell'applicazione
e se tale aggiornamento è obbligatorio oppure no.

Parametri:

- success.
- needsUpdate.
- isMandatoryUpdate.
 */
public class AppVersionWasFetchedEvent {

    /**
     * Boxed, so any getter may return null if null was passed in.
     */
    private Boolean success;
    private Boolean needsUpdate;
    private Boolean isMandatoryUpdate;

    public Boolean getSuccess() {
        return success;
    }

    public Boolean getNeedsUpdate() {
        return needsUpdate;
    }

    public Boolean getMandatoryUpdate() {
        return isMandatoryUpdate;
    }

    /**
     * Stored as given. Nothing checks that needsUpdate is true when isMandatoryUpdate is.
     */
    public AppVersionWasFetchedEvent(Boolean success, Boolean needsUpdate, Boolean isMandatoryUpdate) {
        this.success = success;
        this.needsUpdate = needsUpdate;
        this.isMandatoryUpdate = isMandatoryUpdate;
    }

}
