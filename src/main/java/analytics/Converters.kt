/*
 * Turns the UI's plain value types into the metrics SDK's own types, with one stateless function
 * per type.
 */
package analytics

import com.yandex.metrica.plugins.PluginErrorDetails
import java.math.BigDecimal
import java.util.Currency
import kotlin.math.roundToLong
import metrica.AdRevenue
import metrica.ErrorEvent
import metrica.Revenue
import metrica.UserProfile

/** The UI's values as the SDK's types. */
object Converters {
    fun toAdRevenue(adRevenue: AdRevenue) =
        com.yandex.metrica.AdRevenue(BigDecimal.valueOf(adRevenue.amount), Currency.getInstance(adRevenue.currency))

    fun toPluginError(error: ErrorEvent) = PluginErrorDetails(error.message, error.stackTrace)

    fun toUserProfile(profile: UserProfile) = com.yandex.metrica.profile.UserProfile(profile.attributes)

    /**
     * Scales the amount to millionths and rounds it, so 1.5 becomes 1500000; an unknown currency
     * code makes Currency.getInstance throw.
     */
    fun toRevenue(revenue: Revenue) =
        com.yandex.metrica.Revenue((revenue.amount * 1_000_000).roundToLong(), Currency.getInstance(revenue.currency))
}
