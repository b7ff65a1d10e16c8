/*
 * Result codes for personalization operations: 0 means success, and each failure has its own
 * negative value.
 */
package android.os;

public interface SMARTPersonalizationResult {
    public int RESULT_SUCCESS = 0;

    public int RESULT_ERROR_USER_EXISTS = -1;
    public int RESULT_ERROR_USER_NOT_EXISTS = -2;

    public int RESULT_ERROR_EMPTY_NAME = -3;
    public int RESULT_ERROR_EMPTY_PASSWORD = -4;

    public int RESULT_ERROR_WRONG_PASSWORD = -5;

    public int RESULT_ERROR_USERS_LIMIT_REACHED = -6;

    @Deprecated
    public int RESULT_ERROR_OPERATION_NOT_PERMITTED = -99;
    /**
     * Shares -99 with the deprecated constant above, so a received -99 cannot tell the two apart.
     */
    public int RESULT_ERROR_OPERATION_NOT_PERMITTED_FOR_APP = -99;
    public int RESULT_ERROR_OPERATION_NOT_PERMITTED_FOR_USER = -97;
    public int RESULT_ERROR_OPERATION_NOT_SUPPORTED = -98;

    public int RESULT_ERROR_OPERATION_FAILED = -100;

    public String KEY_ERROR_CODE = "errorCode";
}
