/*
 * Keeps a process-wide validation state that is moved only by calls made from outside. No method
 * checks the current state before changing it, so calls in any order are accepted, and initialize
 * or disconnect can return the state to IDLE at any point.
 */
package managers;

import account.call.CallValidator;

/**
 * Runs the phone number validation and tracks where it stands: IN_PROGRESS from the start until
 * the validator finishes, FINISH until the result has been taken (disconnect), IDLE otherwise.
 */
public class VoiceManager {

    public enum ValidationState {
        IDLE, IN_PROGRESS, FINISH
    }

    private static VoiceManager instance;
    private ValidationState validationState = ValidationState.IDLE;

    private VoiceManager() {
    }

    public static VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    public void initialize() {
        validationState = ValidationState.IDLE;
    }

    public void handlePush(CallValidator callValidator) {
        // The state is set before validate runs. If validate finishes at once and reports through
        // onValidationFinished, the FINISH it sets is then not overwritten by IN_PROGRESS.
        validationState = ValidationState.IN_PROGRESS;
        callValidator.validate();
    }

    public void onValidationFinished() {
        validationState = ValidationState.FINISH;
    }

    public void disconnect() {
        validationState = ValidationState.IDLE;
    }

    public ValidationState getValidationState() {
        return validationState;
    }
}
