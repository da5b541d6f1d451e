/*
 * Declares the single validate operation that call-based validators implement.
 */
package account.call;

public abstract class CallValidator
{
	public abstract void validate();
}
