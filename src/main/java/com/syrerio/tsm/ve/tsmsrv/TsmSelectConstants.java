package com.syrerio.tsm.ve.tsmsrv;

/**
 * Constants of TsmSelect; the select types it builds are private to it.
 */
public interface TsmSelectConstants {
}
