/*
 * Holds a single result-code constant, RESULT_OK, equal to 0.
 */
package com.dranero.yyjj.net.result;

public interface ResultCode {
    int RESULT_OK = 0;
}
