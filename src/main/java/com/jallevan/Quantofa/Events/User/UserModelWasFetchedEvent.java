/*
 * Reports whether a user model fetch succeeded; wasFetched returns the boxed flag from the
 * constructor.
 */
package com.jallevan.Quantofa.Events.User;

public class UserModelWasFetchedEvent {

    private Boolean fetched;

    public UserModelWasFetchedEvent(Boolean fetched) {
        this.fetched = fetched;
    }

    public Boolean wasFetched() {
        return this.fetched;
    }

}
