/*
 * Holds a single process-wide SimpleAccountData reference: whatever setAccountData stores is what
 * later getAccountData calls return, and it is null until the first set. The instance is created
 * on the first getInstance call.
 */
package managers;

import accountdata.SimpleAccountData;

/**
 * Keeps the account data of the registered session for the parts that change it after
 * registration, such as the phone number validation.
 */
public class SessionTracker {

    private static SessionTracker instance;
    private SimpleAccountData accountData;

    private SessionTracker() {
    }

    public static SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    public void setAccountData(SimpleAccountData accountData) {
        this.accountData = accountData;
    }

    public SimpleAccountData getAccountData() {
        return accountData;
    }
}
