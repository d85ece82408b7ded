// Stand-in for the AppMetrica SDK's UserProfile (not served by any registry): the attributes to set.
package com.yandex.metrica.profile;

import java.util.Map;

public record UserProfile(Map<String, Object> attributes) {
}
