/*
 * Sorts the environment reported by the subclass into test or production and into Russian or
 * global server groups. Each query calls getEnvironment() again.
 */
package com.dortarex.flavor_base.fw.manager;

public abstract class FlavourBaseEnvHolder {
    public enum Environment {
        GLOBAL_PROD,
        GLOBAL_TEST,
        GLOBAL_DEV,

        RUS_PROD,
        RUS_TEST,
        RUS_DEV
    }

    /**
     * @return true if the environment is not a production one
     */
    public boolean isTest() {
        // Every DEV and TEST value counts as test. A null environment also counts as test, while
        // isRussian and isGlobal both return false for it.
        return getEnvironment() != Environment.GLOBAL_PROD && getEnvironment() != Environment.RUS_PROD;
    }

    /**
     * @return if its russian server
     */
    public boolean isRussian() {
        return getEnvironment() == Environment.RUS_PROD || getEnvironment() == Environment.RUS_TEST || getEnvironment() == Environment.RUS_DEV;
    }

    public boolean isGlobal() {
        return getEnvironment() == Environment.GLOBAL_PROD || getEnvironment() == Environment.GLOBAL_TEST || getEnvironment() == Environment.GLOBAL_DEV;
    }

    public abstract Environment getEnvironment();
}
