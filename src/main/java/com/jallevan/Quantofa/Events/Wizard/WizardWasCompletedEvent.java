/*
 * Carries one flag, fixed at construction, telling whether the wizard was completed.
 */
package com.jallevan.Quantofa.Events.Wizard;

public class WizardWasCompletedEvent {
    private Boolean completed;

    public Boolean getCompleted() {
        return completed;
    }

    public WizardWasCompletedEvent(Boolean completed) {
        this.completed = completed;
    }
}
