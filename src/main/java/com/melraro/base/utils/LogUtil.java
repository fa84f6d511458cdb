package com.melraro.base.utils;

import com.melnevex.base.utils.UtilsLog;

/**
 * Log helper of the app; the same switch (ConstBaseLibrary.isShowLog) as UtilsLog.
 */
public class LogUtil extends UtilsLog {
}
