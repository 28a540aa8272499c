package com.ibm.flr.api.contracts;

/**
 * An object of a BA client backup or archive selection.
 */
public interface IBaClientBackupObject {

}
