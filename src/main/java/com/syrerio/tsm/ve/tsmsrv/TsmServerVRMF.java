package com.syrerio.tsm.ve.tsmsrv;

/**
 * Backup server level: version, release, modification and fix, compared in that order.
 */
public class TsmServerVRMF implements Comparable<TsmServerVRMF> {

	private final int[] vrmf;

	public TsmServerVRMF(int version, int release, int modification, int fix) {
		vrmf = new int[] { version, release, modification, fix };
	}

	@Override
	public int compareTo(TsmServerVRMF other) {
		for (int i = 0; i < vrmf.length; i++) {
			if (vrmf[i] != other.vrmf[i]) {
				return Integer.compare(vrmf[i], other.vrmf[i]);
			}
		}
		return 0;
	}
}
