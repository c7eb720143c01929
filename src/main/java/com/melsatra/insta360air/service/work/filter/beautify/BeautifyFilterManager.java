/*
 * Singleton holding beautify levels 0 to 5 in ascending order; findByName returns the entry whose
 * name matches, or the level-0 "none" entry when none does.
 */
package com.melsatra.insta360air.service.work.filter.beautify;

import java.util.ArrayList;
import java.util.List;

public class BeautifyFilterManager {

    private static BeautifyFilterManager instance = new BeautifyFilterManager();
    /**
     * Filled by the constructor while the instance field above is being initialised; giving this
     * field an initializer would run afterwards and wipe the list.
     */
    private static List<BeautifyFilter> supportedBeautifyFilters;

    public static BeautifyFilterManager getInstance() {
        return instance;
    }

    private BeautifyFilterManager() {
        supportedBeautifyFilters = new ArrayList<>();
        for (int i = 0; i <= 5; i++) {
            supportedBeautifyFilters.add(new BeautifyFilter(i));
        }
    }

    public List<BeautifyFilter> getSupportedBeautifyFilter() {
        return supportedBeautifyFilters;
    }

    public BeautifyFilter findByName(String filterName) {
        for (BeautifyFilter beautifyFilter : supportedBeautifyFilters) {
            if (beautifyFilter.getFilterName().equals(filterName)) {
                return beautifyFilter;
            }
        }
        return supportedBeautifyFilters.get(0);
    }

}
