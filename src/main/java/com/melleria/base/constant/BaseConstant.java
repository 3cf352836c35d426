/*
 * Key name of the status field in HTTP answers.
 */
package com.melleria.base.constant;

public final class BaseConstant {
    public static final String HTTP_RESULT_KEY_STATUS = "status";

    private BaseConstant() {
    }
}
