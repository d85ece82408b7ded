package metrica

/** One e-commerce event: its kind, the product's id and its price. */
data class ECommerce(val type: String, val product: String, val price: Double)
