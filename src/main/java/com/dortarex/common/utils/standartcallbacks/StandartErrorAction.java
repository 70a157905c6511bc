package com.dortarex.common.utils.standartcallbacks;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;

public class StandartErrorAction implements TAction<String> {
    @Override
    public void execute(String param) {
        // Null or empty messages are logged as the fixed text "error".
        if (param == null || param.isEmpty()) {
            RLog.d("Server error", "error");
        } else {
            RLog.d("Server error", param);
        }


    }
}
