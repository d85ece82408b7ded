// Stand-in for the AppMetrica SDK's AdRevenue (not served by any registry).
package com.yandex.metrica;

import java.math.BigDecimal;
import java.util.Currency;

public record AdRevenue(BigDecimal adRevenue, Currency currency) {
}
