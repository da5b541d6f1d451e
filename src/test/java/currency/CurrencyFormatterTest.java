/*
 * Calls the three regional formatters with three decimals: 0.0456 rounds to "$0.046", and 0.1 and
 * 2 lose their trailing zeros.
 */
package currency;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rate text of the Rates screen: the account's currency, up to three decimals, no trailing zeros.
 */
public class CurrencyFormatterTest {

    @Test
    public void ratesShowTheRegionsCurrencyWithUpToThreeDecimals() {
        assertEquals("$0.046", CurrencyFormatter.formatUs(0.0456, 3, 0));
        assertEquals("$0.1", CurrencyFormatter.formatCanada(0.1, 3, 0));
        assertEquals("£2", CurrencyFormatter.formatUk(2, 3, 0));
    }
}
