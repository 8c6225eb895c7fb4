/*
 * Tests a sub-coordinator that drives a node's H2 XA branches for one Xid, reached through CORBA
 * references passed between two ORBs. Before each test, a fresh Xid and two fresh in-memory
 * databases, each with a WORDS table, are set up. write() runs one branch that inserts a word and
 * ends its work, then wraps it in a logging proxy so every XA call lands in the shared log. The
 * tests drive sub-coordinators either through a transaction's coordinator and terminator, or
 * directly as a Resource. They then check the logged order of XA calls and the rows each database
 * kept.
 */
package org.objectweb.jotm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;
import javax.sql.XAConnection;
import javax.transaction.Status;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * A node's H2 XA branches in SubCoordinators, registered from the node's ORB with a coordinator in
 * another ORB, so that the coordinator's calls cross _Resource_Stub to _SubCoordinator_Tie.
 */
public class SubCoordinatorTest {

    static ORB coordinatorOrb;
    static ORB nodeOrb;
    /**
     * Static because JUnit makes a new instance per test; it keeps each test's gtrid and database
     * names distinct. The databases outlive their connections, so reusing a name would make CREATE
     * TABLE fail.
     */
    static int transactions;

    /**
     * Synchronized so that XA calls logged from ORB dispatch threads and the test's own reads
     * share one consistent list.
     */
    final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    JdbcDataSource first;
    JdbcDataSource second;
    Xid xid;

    @BeforeClass
    public static void startOrbs() {
        // Local optimization is off for both ORBs, so colocated calls do not take the stubs' local
        // branch.
        coordinatorOrb = Orbs.start(false);
        nodeOrb = Orbs.start(false);
    }

    @AfterClass
    public static void stopOrbs() {
        // shutdown(true) waits for requests still in progress before returning.
        nodeOrb.shutdown(true);
        coordinatorOrb.shutdown(true);
    }

    @Before
    public void newTransaction() throws Exception {
        // Pre-increment: the first test gets "tx1" and the databases first1 and second1.
        xid = xid("tx" + ++transactions);
        first = database("first" + transactions);
        second = database("second" + transactions);
    }

    /**
     * Every Xid made here has format 1 and branch qualifier {1}, so two Xids differ only by their
     * gtrid string.
     */
    static Xid xid(final String gtrid) {
        return new Xid() {
            public int getFormatId() { return 1; }
            public byte[] getGlobalTransactionId() { return gtrid.getBytes(); }
            public byte[] getBranchQualifier() { return new byte[] { 1 }; }
        };
    }

    static JdbcDataSource database(String name) throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes;
        // without it, the table made below would vanish when this try block ends.
        ds.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        try (Connection conn = ds.getConnection()) {
            conn.createStatement().execute("CREATE TABLE WORDS(WORD VARCHAR(100))");
        }
        return ds;
    }

    /** A branch of xid that has written the word and ended its work, logging the XA calls. */
    XAResource write(String name, JdbcDataSource ds, String word) throws Exception {
        XAConnection xaConn = ds.getXAConnection();
        XAResource branch = xaConn.getXAResource();
        branch.start(xid, XAResource.TMNOFLAGS);
        try (PreparedStatement st = xaConn.getConnection().prepareStatement("INSERT INTO WORDS VALUES (?)")) {
            st.setString(1, word);
            st.executeUpdate();
        }
        // After end with TMSUCCESS the branch is idle, waiting for the sub-coordinator's prepare,
        // commit or rollback.
        branch.end(xid, XAResource.TMSUCCESS);
        return logged(name, branch);
    }

    /** Logs each XA call and passes it on to the branch; with no branch, prepare is read-only. */
    XAResource logged(final String name, final XAResource branch) {
        return (XAResource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { XAResource.class },
            (proxy, method, args) -> {
                log.add(name + "." + method.getName());
                // A null branch logs its calls but touches no database: prepare votes read-only
                // and other calls return null.
                if (branch == null) {
                    return method.getName().equals("prepare") ? XAResource.XA_RDONLY : null;
                }
                try {
                    return method.invoke(branch, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the target's own exception, such as an XAException, rather than the
                    // reflection wrapper; the failing-branch tests rely on this.
                    throw e.getCause();
                }
            });
    }

    static List<String> rows(JdbcDataSource ds) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (Connection conn = ds.getConnection();
             ResultSet rs = conn.createStatement().executeQuery("SELECT WORD FROM WORDS")) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }

    /** A new transaction in the coordinator's ORB with the node's resources registered. */
    Control begin(ORB from, ORB to, Resource... resources) throws RemoteException {
        // The control is connected in from and narrowed in to, so each register_resource call
        // below crosses between the two ORBs.
        Control control = Orbs.handOver(new ControlImpl("tx" + transactions), from, to, Control.class);
        for (Resource res : resources) {
            control.get_coordinator().register_resource(res);
        }
        return control;
    }

    @Test
    public void commitMakesTheRowsStandInBothDatabases() throws Exception {
        // Two separate sub-coordinators, one branch each. The expected log shows both prepared
        // before either commits.
        Control control = begin(coordinatorOrb, nodeOrb,
            new SubCoordinator(xid, write("first", first, "alpha")), new SubCoordinator(xid, write("second", second, "alpha")));
        control.get_terminator().commit(true);
        assertEquals(Arrays.asList("first.prepare", "second.prepare", "first.commit", "second.commit"), log);
        assertEquals(Arrays.asList("alpha"), rows(first));
        assertEquals(Arrays.asList("alpha"), rows(second));
    }

    @Test
    public void rollbackLeavesNoRowInEitherDatabase() throws Exception {
        Control control = begin(coordinatorOrb, nodeOrb,
            new SubCoordinator(xid, write("first", first, "alpha")), new SubCoordinator(xid, write("second", second, "alpha")));
        control.get_terminator().rollback();
        assertEquals(Arrays.asList("first.rollback", "second.rollback"), log);
        assertEquals(Arrays.asList(), rows(first));
        assertEquals(Arrays.asList(), rows(second));
    }

    @Test
    public void failedPrepareVotesRollbackAndRollsBackTheOtherBranches() throws Exception {
        // the connection did its work under another Xid: its prepare of xid throws
        XAResource other = first.getXAConnection().getXAResource();
        Xid otherXid = xid("other");
        other.start(otherXid, XAResource.TMNOFLAGS);
        other.end(otherXid, XAResource.TMSUCCESS);
        XAResource failing = logged("failing", other);
        // One sub-coordinator holds three branches in order. first prepares, failing throws, and
        // second is never prepared. Then first and second are rolled back, and failing gets no
        // rollback call.
        Resource sub = Orbs.handOver(new SubCoordinator(xid, write("first", first, "alpha"), failing,
            write("second", second, "alpha")), nodeOrb, coordinatorOrb, Resource.class);
        assertEquals(Resource.VOTE_ROLLBACK, sub.prepare());
        assertEquals(Arrays.asList("first.prepare", "failing.prepare", "first.rollback", "second.rollback"), log);
        assertEquals(Arrays.asList(), rows(first));
        assertEquals(Arrays.asList(), rows(second));
    }

    @Test
    public void readOnlyBranchGetsNoSecondPhase() throws Exception {
        // The read-only branch joins phase one only: after its prepare, commit reaches first
        // alone.
        Resource sub = Orbs.handOver(new SubCoordinator(xid, write("first", first, "alpha"), logged("readonly", null)),
            nodeOrb, coordinatorOrb, Resource.class);
        assertEquals(Resource.VOTE_COMMIT, sub.prepare());
        sub.commit();
        assertEquals(Arrays.asList("first.prepare", "readonly.prepare", "first.commit"), log);
        assertEquals(Arrays.asList("alpha"), rows(first));

        log.clear();
        // With only a read-only branch, the sub-coordinator itself votes VOTE_READONLY, and forget
        // still reaches the branch.
        sub = Orbs.handOver(new SubCoordinator(xid, logged("readonly", null)), nodeOrb, coordinatorOrb, Resource.class);
        assertEquals(Resource.VOTE_READONLY, sub.prepare());
        sub.forget();
        assertEquals(Arrays.asList("readonly.prepare", "readonly.forget"), log);
    }

    @Test
    public void singleBranchCommitsInOnePhase() throws Exception {
        // With one registered resource, the log holds a bare commit and no prepare.
        Control control = begin(coordinatorOrb, nodeOrb, new SubCoordinator(xid, write("first", first, "alpha")));
        control.get_terminator().commit(true);
        assertEquals(Arrays.asList("first.commit"), log);
        assertEquals(Arrays.asList("alpha"), rows(first));
    }

    @Test
    public void failingBranchReachesTheCallerWithItsXAException() throws Exception {
        // A fresh connection's resource with no branch started under xid, so committing xid fails
        // inside the node.
        XAResource unknown = first.getXAConnection().getXAResource();
        Resource sub = Orbs.handOver(new SubCoordinator(xid, unknown), nodeOrb, coordinatorOrb, Resource.class);
        try {
            sub.commit();
            fail("commit of an unknown branch passed");
        } catch (ServerException e) {
            // The exception crosses the ORB as a ServerException; the XAException is the cause of
            // its detail.
            assertTrue(e.detail.getCause() instanceof XAException);
        }
    }

    @Test
    public void referenceChecksAsResourceAndSubCoordinator() throws Exception {
        // A sub-coordinator with no branches, narrowed on the coordinator's side only to Resource.
        Stub sub = (Stub) Orbs.handOver(new SubCoordinator(xid), nodeOrb, coordinatorOrb, Resource.class);
        assertTrue(sub instanceof _Resource_Stub);
        // _is_a asks the object itself, so it accepts the SubCoordinator repository id that the
        // Resource stub does not name.
        assertTrue(sub._is_a("RMI:org.objectweb.jotm.SubCoordinator:0000000000000000"));
    }

    @Test
    public void colocatedCallsTakeTheLocalBranch() throws Exception {
        // This test's own ORB has local optimization on and serves as both ends, so calls are
        // colocated.
        ORB orb = Orbs.start(true);
        try {
            Control control = begin(orb, orb, new SubCoordinator(xid, write("first", first, "alpha"), write("second", second, "alpha")));
            // Confirms that the stub takes the local branch instead of marshalling.
            assertTrue(Util.isLocal((Stub) control));
            control.get_terminator().commit(true);
            // The coordinator reports committed after the terminator's commit returns.
            assertEquals(Status.STATUS_COMMITTED, control.get_coordinator().get_status());
            assertEquals(Arrays.asList("first.prepare", "second.prepare", "first.commit", "second.commit"), log);
            assertEquals(Arrays.asList("alpha"), rows(first));
            assertEquals(Arrays.asList("alpha"), rows(second));
        } finally {
            // Shut down in finally so that a failed assertion does not leave this extra ORB
            // running.
            orb.shutdown(true);
        }
    }
}
