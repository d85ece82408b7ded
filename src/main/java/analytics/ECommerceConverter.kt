package analytics

import com.yandex.metrica.ecommerce.ECommerceEvent
import java.math.BigDecimal
import metrica.ECommerce

object ECommerceConverter {
    private val kinds = setOf("showProductCard", "showProductDetails", "addCartItem", "removeCartItem", "purchase")

    /** Null for a kind the SDK has no event for. */
    fun toECommerceEvent(eCommerce: ECommerce): ECommerceEvent? =
        if (eCommerce.type in kinds) ECommerceEvent(eCommerce.type, eCommerce.product, BigDecimal.valueOf(eCommerce.price)) else null
}
