/*
 * Adds nothing to the add response; removal answers are read the same way.
 */
package blocklist;

/**
 * Same body and error codes as the add response.
 */
public class RemoveBlockedNumbersResponse extends AddBlockedNumbersResponse {
    public RemoveBlockedNumbersResponse(String[] numbers) {
        super(numbers);
    }
}
