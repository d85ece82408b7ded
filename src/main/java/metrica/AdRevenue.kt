/*
 * Holds an ad revenue amount as a double together with its currency.
 */
package metrica

data class AdRevenue(val amount: Double, val currency: String)
