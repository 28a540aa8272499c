package com.ibm.flr.rest.api;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * Publishes the REST resources of this package at the root of the FR_API context.
 */
@ApplicationPath("/")
public class FrApiApplication extends Application {
}
