// Stand-in for the AppMetrica SDK's ECommerceEvent (not served by any registry): one event of a kind the SDK knows.
package com.yandex.metrica.ecommerce;

import java.math.BigDecimal;

public record ECommerceEvent(String type, String sku, BigDecimal price) {
}
