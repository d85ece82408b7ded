/*
 * Holds a revenue amount as a double together with its currency.
 */
package metrica

data class Revenue(val amount: Double, val currency: String)
