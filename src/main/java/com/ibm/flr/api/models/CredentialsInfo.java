package com.ibm.flr.api.models;

/**
 * Response of a check of domain user credentials: the status only.
 */
public class CredentialsInfo extends AbstractResponse {

}
