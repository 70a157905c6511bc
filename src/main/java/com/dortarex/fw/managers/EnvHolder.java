/*
 * Reports RUS_PROD as the environment for every caller of this holder.
 */
package com.dortarex.fw.managers;

import com.dortarex.flavor_base.fw.manager.FlavourBaseEnvHolder;

public class EnvHolder extends FlavourBaseEnvHolder {
    @Override
    public Environment getEnvironment() {
        return Environment.RUS_PROD;
    }
}
