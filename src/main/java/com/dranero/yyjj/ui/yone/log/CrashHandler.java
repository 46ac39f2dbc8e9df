package com.dranero.yyjj.ui.yone.log;

/**
 * The app's crash handler base: the same as {@link com.veltatix.base.utils.CrashHandler}
 * (log, run {@link #doChildLogic()}, pass on to the previous handler).
 */
public abstract class CrashHandler extends com.veltatix.base.utils.CrashHandler {
}
