// Stand-in for the AppMetrica SDK's Revenue (not served by any registry).
package com.yandex.metrica;

import java.util.Currency;

public record Revenue(long priceMicros, Currency currency) {
}
