/*
 * Every method forwards to the one logger. Entry and exit build their text only after checking the
 * level, so the stack walk and argument formatting are skipped while tracing is off.
 */
package com.ibm.flr.log;

import java.util.Arrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The FR_API trace, written through log4j (logger "FLRTrace", level TRACE unless a level is given).
 * Entry and exit lines name the calling method.
 */
public class FLRTrace {

	private static final Logger TRACE = LogManager.getLogger("FLRTrace");

	public static void trace(String message) {
		TRACE.trace(message);
	}

	public static void trace(Level level, String message) {
		TRACE.log(level, message);
	}

	public static void entry(Object... arguments) {
		if (TRACE.isTraceEnabled()) {
			// deepToString also prints the contents of nested arrays, e.g. entry("a", new int[] {
			// 1, 2 }) writes "[a, [1, 2]]".
			TRACE.trace("ENTRY " + caller() + " " + Arrays.deepToString(arguments));
		}
	}

	public static void exit() {
		if (TRACE.isTraceEnabled()) {
			TRACE.trace("EXIT " + caller());
		}
	}

	public static void exit(Object result) {
		if (TRACE.isTraceEnabled()) {
			TRACE.trace("EXIT " + caller() + " " + result);
		}
	}

	public static void exit(Level level, Object result) {
		if (TRACE.isEnabled(level)) {
			TRACE.log(level, "EXIT " + caller() + " " + result);
		}
	}

	private static String caller() {
		// Skipping two frames passes over caller() itself and the entry or exit method, leaving
		// the method that called it; reaching caller() through one more helper would name the
		// wrong method.
		StackWalker.StackFrame frame = StackWalker.getInstance().walk(frames -> frames.skip(2).findFirst()).get();
		return frame.getClassName() + "." + frame.getMethodName();
	}
}
