/*
 * Deploys FR_API and checks, through the app's DBInteractions bean, that exactly one Version row
 * exists for component frapi.
 */
package com.ibm.flr;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import javax.naming.InitialContext;

import org.junit.Test;

public class DatabaseIT {

	@Test
	public void startupCreatesTheVersionRow() throws Exception {
		FrApiServer.start();
		// Runs under the app's class loader so the JNDI lookup and the reflective call see the
		// deployed classes.
		List<?> rows = FrApiServer.inApp(() -> {
			Object db = new InitialContext().lookup("java:global/FR_API/DBInteractions!com.ibm.flr.db.DBInteractions");
			HashMap<String, Object> params = new HashMap<>();
			params.put("component", "frapi");
			return (List<?>) FrApiServer.call(db, "selectEntitiesWithParameters", "SELECT v FROM Version v WHERE v.COMPONENT = :component", params);
		});
		assertEquals(1, rows.size());
		assertEquals("frapi 1.0.0", rows.get(0).toString());
	}
}
