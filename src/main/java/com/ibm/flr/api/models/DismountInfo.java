package com.ibm.flr.api.models;

/**
 * Response of a dismount: the status only.
 */
public class DismountInfo extends AbstractResponse {

}
