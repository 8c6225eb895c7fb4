/*
 * Runs a whole distributed transaction in one process: a ControlImpl is exported in one ORB and
 * its stringified reference is resolved in a second ORB, where the participant does its work. The
 * participant writes the words into two H2 databases as two XA branches of one Xid, registers them
 * as one SubCoordinator together with a printing synchronization, then ends the transaction
 * through the Terminator. The final status and each database's rows are printed, so a commit shows
 * the words in both and a rollback in neither.
 */
package org.objectweb.jotm.example;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;
import javax.sql.XAConnection;
import javax.transaction.Status;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.h2.jdbcx.JdbcDataSource;
import org.objectweb.jotm.Control;
import org.objectweb.jotm.ControlImpl;
import org.objectweb.jotm.RemoteSynchro;
import org.objectweb.jotm.SubCoordinator;
import org.omg.CORBA.ORB;

import com.sun.corba.ee.impl.presentation.rmi.ReflectiveTie;

/**
 * One transaction between a coordinator ORB and a participant ORB, in one JVM over loopback.
 * The participant writes each word given after the first argument into two H2 in-memory
 * databases under one Xid, enlists the two XA branches with a SubCoordinator, then commits,
 * or rolls back when the first argument is "rollback".
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // static stubs and ties: set before the first ORB
        System.setProperty("com.sun.corba.ee.ORBUseDynamicStub", "false");
        // Separate ORBs for the two sides, so the participant reaches the coordinator only through
        // the stringified reference.
        ORB coordinatorOrb = ORB.init(new String[0], null);
        ORB participantOrb = ORB.init(new String[0], null);

        // coordinator side: a new transaction, handed on as a stringified reference
        Stub stub = (Stub) PortableRemoteObject.toStub(new ControlImpl("example"));
        stub.connect(coordinatorOrb);
        String ior = coordinatorOrb.object_to_string(stub);

        // participant side
        Control control = (Control) PortableRemoteObject.narrow(participantOrb.string_to_object(ior), Control.class);
        // One Xid serves both branches: the databases are separate, and SubCoordinator passes the
        // same Xid to each branch.
        Xid xid = new Xid() {
            public int getFormatId() { return 1; }
            public byte[] getGlobalTransactionId() { return "example".getBytes(); }
            public byte[] getBranchQualifier() { return new byte[] { 1 }; }
        };
        List<String> words = new ArrayList<String>();
        // Skips args[0], the mode word: "rollback a b" and "commit a b" both write a and b, while
        // plain "a b" writes only b; no arguments write nothing and commit.
        for (int i = 1; i < args.length; i++) {
            words.add(args[i]);
        }
        JdbcDataSource first = database("first");
        JdbcDataSource second = database("second");
        // Both write calls start, fill and end their branches before SubCoordinator is built, as
        // it expects ended branches.
        control.get_coordinator().register_resource(
            new SubCoordinator(xid, write(first, xid, words), write(second, xid, words)));

        Synchro synchro = new Synchro();
        // Synchro is a plain object, so it gets a reflective tie by hand, registered for
        // marshalling and connected to the participant ORB, before its reference can be passed to
        // the coordinator.
        ReflectiveTie tie = new ReflectiveTie(com.sun.corba.ee.spi.orb.ORB.getPresentationManager());
        tie.setTarget(synchro);
        Util.registerTarget(tie, synchro);
        tie.orb(participantOrb);
        control.get_coordinator().register_synchronization(synchro);

        if (args.length > 0 && args[0].equals("rollback")) {
            control.get_terminator().rollback();
        } else {
            // With one registered resource the coordinator calls commit_one_phase on the
            // SubCoordinator, which with two branches prepares both and then commits them.
            control.get_terminator().commit(true);
        }
        System.out.println("transaction " + control.get_coordinator().get_transaction_name()
            + ": " + statusName(control.get_coordinator().get_status()));
        // Read over new non-XA connections; DB_CLOSE_DELAY=-1 keeps each in-memory database alive
        // between connections.
        System.out.println("first holds " + rows(first));
        System.out.println("second holds " + rows(second));

        participantOrb.shutdown(true);
        coordinatorOrb.shutdown(true);
    }

    /** Prints the coordinator's callbacks. */
    static class Synchro implements RemoteSynchro {
        public void before_completion(Control control) {
            System.out.println("before_completion");
        }

        public void after_completion(Control control, int status) {
            System.out.println("after_completion: " + statusName(status));
        }
    }

    static JdbcDataSource database(String name) throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        try (Connection conn = ds.getConnection(); Statement st = conn.createStatement()) {
            // IF NOT EXISTS lets a second call for the same name reuse the table.
            st.execute("CREATE TABLE IF NOT EXISTS WORDS(WORD VARCHAR(100))");
        }
        return ds;
    }

    /** Writes the words in a new XA branch of xid and ends the branch's work. */
    static XAResource write(JdbcDataSource ds, Xid xid, List<String> words) throws Exception {
        XAConnection xaConn = ds.getXAConnection();
        XAResource branch = xaConn.getXAResource();
        branch.start(xid, XAResource.TMNOFLAGS);
        try (PreparedStatement st = xaConn.getConnection().prepareStatement("INSERT INTO WORDS VALUES (?)")) {
            for (String word : words) {
                st.setString(1, word);
                st.executeUpdate();
            }
        }
        // Ending with TMSUCCESS leaves the branch ready for prepare; its connection is not closed
        // here, so the returned XAResource can still be driven.
        branch.end(xid, XAResource.TMSUCCESS);
        return branch;
    }

    static List<String> rows(JdbcDataSource ds) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (Connection conn = ds.getConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT WORD FROM WORDS")) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }

    static String statusName(int status) {
        // Scans the public constants of Status for the one with this value, such as
        // STATUS_COMMITTED for 3; a value matching none, say 42, comes back as "status 42".
        for (Field field : Status.class.getFields()) {
            try {
                if (field.getInt(null) == status) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // every field of Status is a public constant
            }
        }
        return "status " + status;
    }
}
