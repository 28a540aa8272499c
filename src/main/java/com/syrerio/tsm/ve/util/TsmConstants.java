package com.syrerio.tsm.ve.util;

/**
 * Constants shared by the backup server command classes; the return codes come from DsmRC.
 */
public interface TsmConstants {
}
