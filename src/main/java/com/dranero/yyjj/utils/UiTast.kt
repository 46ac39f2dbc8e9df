/*
 * Declares UiTast, a class with no fields, methods or behavior.
 */
package com.dranero.yyjj.utils

class UiTast {
}
