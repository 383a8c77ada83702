package com.jallevan.Quantofa.Events;

import com.jallevan.Quantofa.Items.JalleVanAd;

/*
Invia un evento che contiene informazioni sulla versione dell'applicazione e la configurazione degli annunci di JalleVan.

Parametri:

- success.
- needsUpdate.
- isMandatoryUpdate.
- jalleVanAd.
 */
public class AppInitWasReceivedEvent {

    /**
     * Boxed Booleans may be null. Unboxing a null result from a getter in a condition throws
     * NullPointerException.
     */
    private Boolean success;
    private Boolean needsUpdate;
    private Boolean isMandatoryUpdate;
    /**
     * Stored as passed, and nothing here checks it for null.
     */
    private JalleVanAd jalleVanAd;

    public Boolean getSuccess() {
        return success;
    }

    public Boolean getNeedsUpdate() {
        return needsUpdate;
    }

    public Boolean getMandatoryUpdate() {
        return isMandatoryUpdate;
    }

    public JalleVanAd getJalleVanAd() {return jalleVanAd;}

    public AppInitWasReceivedEvent(Boolean success, Boolean needsUpdate, Boolean isMandatoryUpdate, JalleVanAd jalleVanAd) {
        this.success = success;
        this.needsUpdate = needsUpdate;
        this.isMandatoryUpdate = isMandatoryUpdate;
        this.jalleVanAd = jalleVanAd;
    }
}
