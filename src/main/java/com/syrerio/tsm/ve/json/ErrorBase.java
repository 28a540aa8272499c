package com.syrerio.tsm.ve.json;

import java.util.ArrayList;

/**
 * Error messages (their message ids lead the texts) of a failed request.
 */
public class ErrorBase {

	private final ArrayList<String> msgList = new ArrayList<String>();

	public ArrayList<String> getMsgList() {
		return msgList;
	}
}
