/*
 * Carries whether a network connection is established.
 */
package com.jallevan.Quantofa.Events.Network;

public class ConnectivityWasChangedEvent {

    private Boolean connectionEstablished;

    public ConnectivityWasChangedEvent(Boolean connection) {
        this.connectionEstablished = connection;
    }

    /**
     * Lets the state be overwritten after construction, so the event is mutable.
     */
    public void setConnection(Boolean connection) {
        this.connectionEstablished = connection;
    }

    public Boolean getConnection() {
        return this.connectionEstablished;
    }

    /**
     * Alias for getConnection, returning the same boxed value, which may be null.
     */
    public Boolean connected() {
        return getConnection();
    }

}
