/*
 * Reports a score submission: a success flag, the validationError and suggestionDisabled flags,
 * and the local and visitor scores, all fixed by the constructor.
 */
package com.jallevan.Quantofa.Events.Match;

public class ScoreWasSubmittedEvent {

    private Boolean success;
    /**
     * The three flags are boxed Booleans and may be null; unboxing a null one in a condition
     * throws NullPointerException.
     */
    private Boolean validationError;
    private Boolean suggestionDisabled;
    private int local;
    private int visitor;

    public Boolean getSuccess() {
        return success;
    }

    public int getLocal() {
        return local;
    }

    public int getVisitor() {
        return visitor;
    }

    public Boolean getValidationError() {
        return validationError;
    }

    public Boolean getSuggestionDisabled() {
        return suggestionDisabled;
    }


    public ScoreWasSubmittedEvent(Boolean success, Boolean validationError, Boolean suggestionDisabled, int local, int visitor) {
        this.success = success;
        this.validationError = validationError;
        this.suggestionDisabled = suggestionDisabled;
        this.local = local;
        this.visitor = visitor;
    }

}
