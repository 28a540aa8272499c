package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.ICommonResponse;
import com.syrerio.tsm.ve.tsmsrv.DsmApiRC;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A response that carries only a status; the backup server commands report their return code
 * through it.
 */
@XmlRootElement
public class CommonResponse extends AbstractResponse implements ICommonResponse {

	public void setStatusRC(DsmApiRC rc) {
		setStatusRC((short) rc.getRC());
	}
}
