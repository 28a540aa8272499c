package com.ibm.flr.db;

import com.ibm.flr.api.exceptions.FlrapiException;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;
import javax.persistence.PersistenceUnit;
import javax.persistence.Query;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.apache.logging.log4j.Level;

/**
 * Startup singleton, so initialize runs once at deployment before any caller uses the bean.
 * Transactions are bean-managed: every method begins and commits its own UserTransaction, and the
 * application-managed EntityManager must join it explicitly.
 */
@Resource(
        name = "jdbc/DerbyConnection",
        type=DataSource.class,
        shareable = true,
        authenticationType = Resource.AuthenticationType.CONTAINER
)
@Singleton
@Startup
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DBInteractions {

    /**
     * EntityManagerFactory instance that will be used to manage the
     * Entity objects of the FR_API persistence unit.
     */
    @PersistenceUnit(unitName = "FR_API")
    private EntityManagerFactory emf;

    // JDBC URL for Derby connection (change as needed)
    private static final String JDBC_URL = "jdbc:derby:FRAPI_DB_PATH/FRAPI_DB;create=true";

    // Derby JDBC Driver class name for EmbeddedDriver
    private static final String JDBC_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    // The version threshold to compare your Derby version against
    private static final String DERBY_VERSION_THRESHOLD = "10.17";

    //Call method to check database version to see if inplace upgrade is needed or not
    @PostConstruct
    public void initialize() {
        // Stays false on any failure to read or parse the version, so the upgrade is skipped
        // rather than retried.
        boolean needsUpgrade = false;
        try {
            String version = getDerbyVersion();
            FLRTrace.trace(Level.ALL, "Detected Derby version: " + version);
            // Check if the current version is below the threshold
            needsUpgrade = checkVersion(version, DERBY_VERSION_THRESHOLD);
        } catch (Exception e) {
            // ignore
            FLRTrace.trace(Level.ALL, "Current Derby version not fetched!");
        }

        if (needsUpgrade) {
            FLRTrace.trace(Level.ALL, "Current Derby version is not up to date. Upgrading Derby!");
            upgradeDerby();
        } else {
            FLRTrace.trace(Level.ALL, "Current Derby version is up to date.");
        }
        // Runs after the upgrade attempt so the version row is read through the upgraded database,
        // and runs even when the check or upgrade failed.
        migrateDatabase();
    }

    /**
     * Derby Upgrade method for In-place by setting upgrade flag "true"
     */
    public static void upgradeDerby() {
        try {
            // Ensure the Derby JDBC driver is loaded
            Class.forName(JDBC_DRIVER);

            // Create a map to hold custom JPA properties for PersistenceManager
            Map<String, String> props = new HashMap<>();
            // This factory is separate from the injected emf and is closed right after, so the
            // injected one keeps its own settings.
            props.put("openjpa.ConnectionDriverName", JDBC_DRIVER);

            // Dynamically set the JDBC URL with the upgrade flag and append to props map
            String derbyFlags = "upgrade=true";
            // No create=true here; upgrade=true asks Derby to upgrade the on-disk format when it
            // boots the database through this URL.
            String dynamicJdbcUrl ="jdbc:derby:FRAPI_DB_PATH/FRAPI_DB;" + derbyFlags;

            props.put("openjpa.ConnectionURL", dynamicJdbcUrl);
            props.put("openjpa.LockTimeout","30000");
            props.put("openjpa.jdbc.TransactionIsolation","read-committed");
            props.put("openjpa.Log", "none");
            props.put("openjpa.jdbc.UpdateManager","operation-order");
            // buildSchema lets OpenJPA create missing tables and columns for the FR_API entities.
            props.put("openjpa.jdbc.SynchronizeMappings", "buildSchema");
            FLRTrace.trace(Level.ALL, "Using openjpa.jdbc.SynchronizeMappings = " + props.get("openjpa.jdbc.SynchronizeMappings"));

            // Shut down the database booted by the version check, so it boots again with the upgrade flag
            try {
                DriverManager.getConnection("jdbc:derby:FRAPI_DB_PATH/FRAPI_DB;shutdown=true");
            } catch (SQLException se) {
                // Derby reports a successful shutdown with an exception
            }

            // Connecting boots the database again, now with the upgrade flag
            DriverManager.getConnection(dynamicJdbcUrl).close();

            // Create EntityManagerFactory using the dynamic JDBC URL from props
            EntityManagerFactory emf = Persistence.createEntityManagerFactory("FR_API", props);

            // Release the factory used for the upgrade
            emf.close();

        } catch (Exception e) {
            // ignore
            FLRTrace.trace(Level.ALL, "Upgrade Derby call has failed!");
        }
    }

    /**
     * Retrieve the stored Derby database version from the database properties.
     * @return Derby version as a string.
     */
    private static String getDerbyVersion() throws Exception {
        // JDBC_URL carries create=true, so this connection creates the database if it does not
        // exist yet.
        try (Connection conn = DriverManager.getConnection(JDBC_URL)) {
            try (Statement st = conn.createStatement();
                 ResultSet rs = st.executeQuery("VALUES SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY('DataDictionaryVersion')")) {
                rs.next();
                return rs.getString(1);
            }
        }
    }

    /**
     * Compare two version strings and check if the current version is less than the expected version.
     * @param version The version of Derby currently present.
     * @param expectedVersion The version you expect to have.
     * @return true if the version is lower, false otherwise.
     */
    private static boolean checkVersion(String version, String expectedVersion) {
        // Simple comparison: split and compare each part of the version string
        String[] curParts = version.split("\\.");
        String[] tgtParts = expectedVersion.split("\\.");

        int len = Math.max(curParts.length, tgtParts.length);

        for (int i = 0; i < len; i++) {
            int cur = (i < curParts.length)? Integer.parseInt(curParts[i]) : 0;
            int tgt = (i < tgtParts.length)? Integer.parseInt(tgtParts[i]) : 0;

            if (cur < tgt) return true;
            if (cur > tgt) return false;
        }

        return false; // Versions are equal, no upgrade needed
    }

    private void migrateDatabase() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(Version.COMPONENT_PARAMETER, "frapi");

        try {
            ArrayList<Version> versionRows = (ArrayList<Version>) (ArrayList) selectEntitiesWithParameters(Version.SELECT_ALL_BY_COMPONENT, paramMap);
            FLRTrace.trace(Level.ALL, "migrateDatabase: " + versionRows);

            //process data values from result set
            Iterator<Version>  it = versionRows.iterator();
            // Only the first row for the component is read; any further rows are ignored.
            if (it.hasNext()) {
                Version currRow = (Version) it.next();
                FLRTrace.trace(Level.ALL, "database version: " + currRow);
            } else {
                // add frapi version 1.0.0
                Version addVersion = new Version();
                addVersion.setCOMPONENT("frapi");
                addVersion.setMAJOR(1);
                addVersion.setMINOR(0);
                addVersion.setFIXPACK(0);

                boolean success = insertEntity(addVersion);

                FLRTrace.trace(Level.ALL, "migrateDatabase: " + success + " added version: " + addVersion);
            }

        } catch (FlrapiException fle) {
            // A failed select is logged but does not stop bean startup.
            FLRLog.log(Level.ERROR, fle);
        }
    }

    //Retrieve UserTransaction from JNDI
    private UserTransaction getUserTrans() throws NamingException {
        InitialContext ctx = new InitialContext();
        // This JNDI name is available to this bean because it uses bean-managed transactions.
        UserTransaction tx = (UserTransaction) ctx.lookup("java:comp/UserTransaction");
        return tx;
    }

    /* Used to run all other types of non-select SQL.
     * e.g. create, insert, update, delete, DDL, etc...
     */
    public int runSQL(String sql) {
        FLRTrace.entry(Level.ALL, sql);

        EntityManager em = emf.createEntityManager();
        // Stays 0 on failure, the same as an update that touched no rows.
        int dbReturn = 0;
        UserTransaction userTran = null;

        try {
            userTran = getUserTrans();
            //start transaction
            userTran.begin();
            //this will join an existing transaction
            em.joinTransaction();
            // Native SQL, unlike the select methods, which take JPQL.
            Query q = em.createNativeQuery(sql);
            dbReturn = q.executeUpdate();

        } catch (Exception e) {
            String errStr = e.getMessage();
            // "already exists" errors are not logged, so repeated DDL such as CREATE TABLE stays
            // quiet on later starts.
            if (errStr == null || !errStr.contains("already exists")) {
                FLRTrace.trace("Got exception=" + errStr);
                FLRLog.log(Level.WARN, e);
            }
        } finally {
            if (userTran != null) {
                try {
                    // Commit is attempted whether or not the statement succeeded.
                    userTran.commit();
                } catch (Exception e) {
                    FLRTrace.trace("Got exception=" + e.getMessage());
                    FLRLog.log(Level.ERROR, e);
                }
            }
            em.close();
        }

        FLRTrace.exit(Level.ALL, dbReturn);
        return dbReturn;
    }

    /* Used to update existing entitys
     */
    public boolean updateEntity(Object entity) {
        FLRTrace.entry(Level.ALL, entity);
        EntityManager em = null;

        boolean updated = false;
        UserTransaction userTran = null;

        try {
            em = emf.createEntityManager();
        } catch (PersistenceException pe) {
            FLRTrace.trace("Error connecting to database, have you\tstarted the server and configured the correct port?<p>");
            FLRTrace.trace("Got exception=" + pe.getMessage());
            FLRLog.log(Level.ERROR, pe);

            FLRTrace.exit(updated);
            return updated;
        }

        try {
            userTran = getUserTrans();
            //start transaction
            userTran.begin();
            //this will join an existing transaction
            em.joinTransaction();

            // The managed copy returned by merge is dropped; the caller's object stays detached.
            em.merge(entity);

            updated = true;
        } catch (Exception e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.WARN, e);
        } finally {
            if (userTran != null) {
                try {
                    userTran.commit();
                } catch (Exception e) {
                    // True is returned only if both the merge and the commit succeed.
                    updated = false;
                    FLRTrace.trace("Got exception=" + e.getMessage());
                    FLRLog.log(Level.WARN, e);
                }
            }
            em.close();
        }
        FLRTrace.exit(Level.ALL, updated);
        return updated;
    }

    /* Will do insert into the database
     */
    public boolean insertEntity(Object entity) {
        FLRTrace.entry(Level.ALL, entity);
        EntityManager em = null;

        boolean updated = false;
        UserTransaction userTran = null;

        try {
            em = emf.createEntityManager();
        } catch (PersistenceException pe) {
            // Unlike updateEntity, this message goes to standard output rather than the trace.
            System.out.println("Error connecting to database, have you\tstarted the server and configured the correct port?<p>");
            FLRTrace.trace("Got exception=" + pe.getMessage());
            FLRLog.log(Level.ERROR, pe);

            FLRTrace.exit(updated);
            return updated;
        }

        try {
            userTran = getUserTrans();
            //start transaction
            userTran.begin();
            //this will join an existing transaction
            em.joinTransaction();

            // The given object itself becomes managed, unlike merge in updateEntity.
            em.persist(entity);
            updated = true;
        } catch (Exception e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.WARN, e);
        } finally {
            if (userTran != null) {
                try {
                    userTran.commit();
                } catch (Exception e) {
                    updated = false;
                    FLRTrace.trace("Got exception=" + e.getMessage());
                    FLRLog.log(Level.WARN, e);
                }
            }
            em.close();
        }

        FLRTrace.exit(Level.ALL, updated);
        return updated;
    }

    /* Will do delete from database
     */
    public boolean deleteEntity(Object entity) throws FlrapiException {
        FLRTrace.entry(Level.ALL, entity);
        EntityManager em = null;

        boolean updated = false;
        UserTransaction userTran = null;

        try {
            em = emf.createEntityManager();
        } catch (PersistenceException pe) {
            FLRTrace.trace("Got exception=" + pe.getMessage());
            FLRLog.log(Level.WARN, pe);
            throw new FlrapiException("Unable to deleteEntity", pe);
        }

        try {
            userTran = getUserTrans();
            //start transaction
            userTran.begin();
            //this will join an existing transaction
            em.joinTransaction();

            // remove accepts only a managed instance, so a detached entity is merged first.
            em.remove(em.merge(entity));
            updated = true;
        } catch (Exception e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.WARN, e);
            // Failures throw instead of returning false, so this method only ever returns true.
            throw new FlrapiException("Unable to deleteEntity", e);
        } finally {
            if (userTran != null) {
                try {
                    userTran.commit();
                } catch (Exception e) {
                    FLRTrace.trace("Got exception=" + e.getMessage());
                    FLRLog.log(Level.WARN, e);
                    em.close();
                    // An exception thrown here replaces any exception already thrown from the try
                    // block.
                    throw new FlrapiException("Unable to deleteEntity", e);
                }
            }
            em.close();
        }

        FLRTrace.exit(Level.ALL, updated);
        return updated;
    }

    /* Will do select from database
     */
    public ArrayList<Object> selectEntities(String sql) throws FlrapiException {
        FLRTrace.entry(Level.ALL, sql);

        EntityManager em = emf.createEntityManager();
        List<Object> rowList = null;

        UserTransaction userTran = null;
        ArrayList<Object> returnObject = null;

        try {
            userTran = getUserTrans();
            //start transaction
            userTran.begin();
            //this will join an existing transaction
            em.joinTransaction();

            // The argument is JPQL, so entity and field names must be used, not table and column
            // names.
            Query query = em.createQuery(sql);
            rowList = query.getResultList();
        } catch (Exception e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.WARN, e);
            throw new FlrapiException("Unable to findEntityById", e);
        } finally {
            if (userTran != null) {
                try {
                    userTran.commit();
                } catch (Exception e) {
                    FLRTrace.trace("Got exception=" + e.getMessage());
                    FLRLog.log(Level.WARN, e);
                    em.close();
                    throw new FlrapiException("Unable to findEntityById", e);
                }
            }
            em.close();
        }
        // A new list is returned, so callers may change it freely.
        returnObject = new ArrayList<Object>(rowList);
        FLRTrace.exit(Level.ALL, returnObject);
        return returnObject;
    }

    /* Will do select from database with inputs
     */
    public ArrayList<Object> selectEntitiesWithParameters(String sql, HashMap params) throws FlrapiException {
        EntityManager em = emf.createEntityManager();
        List<Object> rowList  = null;

        UserTransaction userTran = null;
        ArrayList<Object> returnObject = null;

        FLRTrace.trace(Level.ALL, "selectEntities SQL: " + sql);

        try {
            userTran = getUserTrans();
            //start transaction
            userTran.begin();
            //this will join an existing transaction
            em.joinTransaction();

            Query query = em.createQuery(sql);
            if (params != null) {
                //first we need to retrieve the parameters
                //this call does not allows null value. default provided during create
                for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
                    String currentParmName = it.next();
                    Object currentParameter = params.get(currentParmName);
                    FLRTrace.trace(Level.ALL, "selectEntities parameters: " + currentParmName + " parameter " + currentParameter);
                    if (currentParameter != null) {
                        query.setParameter(currentParmName, currentParameter);
                    }
                }
            }

            FLRTrace.trace(Level.ALL, "selectEntities query: " + query);
            rowList = query.getResultList();
            FLRTrace.trace(Level.ALL, "selectEntities rowList: " + rowList);

        } catch (Exception e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.WARN, e);
            throw new FlrapiException("Unable to findEntityById", e);
        } finally {
            if (userTran != null) {
                try {
                    userTran.commit();
                } catch (Exception e) {
                    FLRTrace.trace("Got exception=" + e.getMessage());
                    FLRLog.log(Level.WARN, e);
                    em.close();
                    throw new FlrapiException("Unable to findEntityById", e);
                }
            }
            em.close();
        }
        returnObject = new ArrayList(rowList);
        return returnObject;
    }

    /* Will do select record from database by ID
     */
    public Object findEntityById(Object id, Object entityClass) throws FlrapiException {
        FLRTrace.entry(Level.ALL, id, entityClass);

        EntityManager em = emf.createEntityManager();

        UserTransaction userTran = null;

        try {
            userTran = getUserTrans();
            //start transaction
            userTran.begin();
            //this will join an existing transaction
            em.joinTransaction();

            // Only the runtime class of entityClass is used; pass any instance of the entity. The
            // parameter is overwritten with the result, which is null when no row has that id.
            entityClass = em.find(entityClass.getClass(), id);
        } catch (Exception e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.WARN, e);
            throw new FlrapiException("Unable to findEntityById", e);
        } finally {
            if (userTran != null) {
                try {
                    userTran.commit();
                } catch (Exception e) {
                    FLRTrace.trace("Got exception=" + e.getMessage());
                    FLRLog.log(Level.WARN, e);
                    em.close();
                    throw new FlrapiException("Unable to findEntityById", e);
                }
            }
            em.close();
        }

        FLRTrace.exit(Level.ALL, entityClass);
        return entityClass;
    }

    /* Will do select all record from database
     */
    public ArrayList<Object> selectAllEntities(Object obj) throws FlrapiException {
        FLRTrace.entry(Level.ALL, obj);

        EntityManager em = emf.createEntityManager();
        List<Object> rowList = null;
        UserTransaction userTran = null;
        ArrayList<Object> returnObject = null;

        // The simple class name matches the JPQL entity name only when the entity does not set a
        // different name.
        String SELECT_ALL = "SELECT i from " + obj.getClass().getSimpleName() + " i";

        try {
            userTran = getUserTrans();
            //start transaction
            userTran.begin();
            //this will join an existing transaction
            em.joinTransaction();

            // Selects every row of the entity with no paging, so the whole table is loaded into
            // memory.
            Query query = em.createQuery(SELECT_ALL);
            rowList = query.getResultList();

        } catch (Exception e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.WARN, e);
            throw new FlrapiException("Unable to findEntityById", e);
        } finally {
            if (userTran != null) {
                try {
                    userTran.commit();
                } catch (Exception e) {
                    FLRTrace.trace("Got exception=" + e.getMessage());
                    FLRLog.log(Level.WARN, e);
                    em.close();
                    throw new FlrapiException("Unable to findEntityById", e);
                }
            }
            em.close();
        }
        returnObject = new ArrayList<Object>(rowList);
        FLRTrace.exit(Level.ALL, returnObject);
        return returnObject;
    }

}
