/*
 * Drives the two-phase commit of ControlImpl across two ORBs and checks, through a shared log, the
 * exact order of calls it makes on the test's participants. Each test begins a fresh ControlImpl
 * in the coordinator ORB, enlists Recorder resources from the client side, ends the transaction
 * through its Terminator and compares the log and the final status. Exceptions the coordinator
 * throws are asserted as the detail of a ServerException on the client. The ORBs are started once
 * for the class; the log and the transaction counter belong to each test instance.
 */
package org.objectweb.jotm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.transaction.InvalidTransactionException;
import javax.transaction.Status;
import javax.transaction.TransactionRolledbackException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * The coordinator in one ORB, reached from a second ORB on loopback, so that every call crosses
 * the stubs' remote branch and the ties. Participants are the test's own, logging their calls.
 */
public class ControlImplTest {

    static ORB coordinatorOrb;
    static ORB clientOrb;

    /**
     * Shared by every Recorder and Synchro of a test; entries appear in the order the
     * coordinator's calls reached them.
     */
    final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * JUnit makes a new instance per test, so names restart at tx1 in each test; within a test
     * they differ, and is_same_transaction compares only names.
     */
    int transactions;

    @BeforeClass
    public static void startOrbs() {
        coordinatorOrb = Orbs.start(false);
        clientOrb = Orbs.start(false);
    }

    @AfterClass
    public static void stopOrbs() {
        clientOrb.shutdown(true);
        coordinatorOrb.shutdown(true);
    }

    @Before
    public void clearLog() {
        log.clear();
    }

    /** A Resource of the test's own: logs each call, votes as told, and may fail one operation. */
    class Recorder implements Resource {
        final String name;
        int vote = VOTE_COMMIT;
        String failing = "";

        Recorder(String name) {
            this.name = name;
        }

        public int prepare() throws RemoteException {
            call("prepare");
            return vote;
        }

        public void commit() throws RemoteException {
            call("commit");
        }

        public void commit_one_phase() throws RemoteException {
            call("commit_one_phase");
        }

        public void rollback() throws RemoteException {
            call("rollback");
        }

        public void forget() throws RemoteException {
            call("forget");
        }

        /**
         * Logs before throwing, so a failed call still shows in the expected sequence; only the
         * operation named in failing throws.
         */
        void call(String operation) throws RemoteException {
            log.add(name + "." + operation);
            if (operation.equals(failing)) {
                throw new RemoteException(name + " fails " + operation);
            }
        }
    }

    class Synchro implements RemoteSynchro {
        public void before_completion(Control control) {
            log.add("before_completion");
        }

        public void after_completion(Control control, int status) {
            log.add("after_completion " + status);
        }
    }

    /** A new transaction in the coordinator's ORB, as the client's ORB sees it. */
    Control begin() throws RemoteException {
        // The pre-increment names the first transaction of a test tx1.
        return Orbs.handOver(new ControlImpl("tx" + ++transactions), coordinatorOrb, clientOrb, Control.class);
    }

    /** Registers the client's own resources and returns the coordinator. */
    Coordinator enlist(Control control, Resource... resources) throws RemoteException {
        Coordinator coordinator = control.get_coordinator();
        for (Resource res : resources) {
            // Registration order is the order the coordinator later prepares, commits and rolls
            // them back.
            coordinator.register_resource(Orbs.export(res, clientOrb));
        }
        return coordinator;
    }

    static void assertRolledBack(Control control) throws RemoteException {
        try {
            // With commit(false) a failed second phase is not reported, so only a rollback outcome
            // throws, its TransactionRolledbackException arriving as the ServerException's detail.
            control.get_terminator().commit(false);
            fail("commit did not roll back");
        } catch (ServerException e) {
            assertTrue(e.detail instanceof TransactionRolledbackException);
        }
    }

    @Test
    public void commitPreparesEveryResourceThenCommitsThem() throws Exception {
        Control control = begin();
        Coordinator coordinator = enlist(control, new Recorder("a"), new Recorder("b"));
        control.get_terminator().commit(true);
        // Two resources take the two-phase path: every prepare, in registration order, comes
        // before any commit.
        assertEquals(Arrays.asList("a.prepare", "b.prepare", "a.commit", "b.commit"), log);
        assertEquals(Status.STATUS_COMMITTED, coordinator.get_status());
    }

    @Test
    public void rollbackRollsBackEveryResourceOnce() throws Exception {
        Control control = begin();
        Recorder a = new Recorder("a");
        a.failing = "rollback";
        Coordinator coordinator = enlist(control, a, new Recorder("b"));
        control.get_terminator().rollback();
        // The second rollback finds STATUS_ROLLEDBACK and returns at once, so each resource
        // appears once; the failing rollback of a is not reported to the client.
        control.get_terminator().rollback();
        assertEquals(Arrays.asList("a.rollback", "b.rollback"), log);
        assertEquals(Status.STATUS_ROLLEDBACK, coordinator.get_status());
    }

    @Test
    public void coordinatorAnswersThroughTheStub() throws Exception {
        Control control = begin();
        Coordinator coordinator = control.get_coordinator();
        assertEquals(Status.STATUS_ACTIVE, coordinator.get_status());
        assertEquals("tx" + transactions, coordinator.get_transaction_name());
        assertTrue(coordinator.is_same_transaction(control.get_coordinator()));
        // The name check above runs before this second begin(), while transactions still counts
        // one.
        assertFalse(coordinator.is_same_transaction(begin().get_coordinator()));
    }

    @Test
    public void rollbackOnlyMakesTheCommitRollBack() throws Exception {
        Control control = begin();
        Coordinator coordinator = enlist(control, new Recorder("a"), new Recorder("b"));
        // Only marks the status; the commit below then rolls back inside prepare without asking
        // any resource to prepare.
        coordinator.rollback_only();
        assertEquals(Status.STATUS_MARKED_ROLLBACK, coordinator.get_status());
        assertRolledBack(control);
        assertEquals(Arrays.asList("a.rollback", "b.rollback"), log);
        assertEquals(Status.STATUS_ROLLEDBACK, coordinator.get_status());
    }

    @Test
    public void failingVoteRollsBackTheOthers() throws Exception {
        Control control = begin();
        Recorder b = new Recorder("b");
        b.vote = Resource.VOTE_ROLLBACK;
        enlist(control, new Recorder("a"), b, new Recorder("c"));
        assertRolledBack(control);
        // b votes rollback and leaves the list, so it gets no rollback call; c was never prepared
        // but is still rolled back.
        assertEquals(Arrays.asList("a.prepare", "b.prepare", "a.rollback", "c.rollback"), log);

        // a voter that throws may be prepared: it is rolled back too
        log.clear();
        control = begin();
        Recorder a = new Recorder("a");
        a.failing = "prepare";
        enlist(control, a, new Recorder("b"));
        assertRolledBack(control);
        // a threw, so it stays in the list and is rolled back with b, which was never asked to
        // prepare.
        assertEquals(Arrays.asList("a.prepare", "a.rollback", "b.rollback"), log);
    }

    @Test
    public void readOnlyVotersGetNoSecondPhase() throws Exception {
        Control control = begin();
        Recorder a = new Recorder("a");
        a.vote = Resource.VOTE_READONLY;
        enlist(control, a, new Recorder("b"));
        control.get_terminator().commit(true);
        // a voted read-only and left the list, so only b gets the second phase.
        assertEquals(Arrays.asList("a.prepare", "b.prepare", "b.commit"), log);

        // none voted commit: the transaction is over after prepare
        log.clear();
        control = begin();
        Recorder b = new Recorder("b");
        b.vote = Resource.VOTE_READONLY;
        a = new Recorder("a");
        a.vote = Resource.VOTE_READONLY;
        Coordinator coordinator = enlist(control, a, b);
        // Two read-only votes empty the list: prepare completes as committed and returns
        // VOTE_READONLY, so commit returns with no second phase and no exception.
        control.get_terminator().commit(true);
        assertEquals(Arrays.asList("a.prepare", "b.prepare"), log);
        assertEquals(Status.STATUS_COMMITTED, coordinator.get_status());
    }

    @Test
    public void singleResourceCommitsInOnePhase() throws Exception {
        Control control = begin();
        Coordinator coordinator = enlist(control, new Recorder("a"));
        control.get_terminator().commit(true);
        // A single resource skips prepare: the coordinator calls commit_one_phase directly.
        assertEquals(Arrays.asList("a.commit_one_phase"), log);
        assertEquals(Status.STATUS_COMMITTED, coordinator.get_status());

        log.clear();
        control = begin();
        Recorder a = new Recorder("a");
        a.failing = "commit_one_phase";
        coordinator = enlist(control, a);
        assertRolledBack(control);
        // The one-phase failure is caught, the coordinator rolls the resource back and then throws
        // TransactionRolledbackException.
        assertEquals(Arrays.asList("a.commit_one_phase", "a.rollback"), log);
        assertEquals(Status.STATUS_ROLLEDBACK, coordinator.get_status());
    }

    @Test
    public void failedSecondPhaseIsReportedOnlyWhenAskedFor() throws Exception {
        // Both flag values run on fresh transactions, each with a failing on commit.
        for (boolean report : new boolean[] { true, false }) {
            log.clear();
            Control control = begin();
            Recorder a = new Recorder("a");
            a.failing = "commit";
            Coordinator coordinator = enlist(control, a, new Recorder("b"));
            try {
                control.get_terminator().commit(report);
                assertFalse(report);
            } catch (ServerException e) {
                assertTrue(report);
                // With report true the failure is thrown only after b has been committed; with
                // false the commit returns normally. Either way the status ends committed.
                assertTrue(e.detail.getMessage().contains("failed to commit"));
            }
            assertEquals(Arrays.asList("a.prepare", "b.prepare", "a.commit", "b.commit"), log);
            assertEquals(Status.STATUS_COMMITTED, coordinator.get_status());
        }
    }

    @Test
    public void registeringAfterTheOutcomeIsRefused() throws Exception {
        Control control = begin();
        Coordinator coordinator = control.get_coordinator();
        // Rolling back with no resources ends the transaction, so checkActive refuses both
        // registrations.
        control.get_terminator().rollback();
        try {
            coordinator.register_resource(Orbs.export(new Recorder("a"), clientOrb));
            fail("resource taken");
        } catch (ServerException e) {
            assertTrue(e.detail instanceof InvalidTransactionException);
        }
        try {
            coordinator.register_synchronization(Orbs.export(new Synchro(), clientOrb));
            fail("synchronization taken");
        } catch (ServerException e) {
            assertTrue(e.detail instanceof InvalidTransactionException);
        }
    }

    @Test
    public void synchronizationIsCalledAroundTheCommit() throws Exception {
        Control control = begin();
        Coordinator coordinator = enlist(control, new Recorder("a"), new Recorder("b"));
        coordinator.register_synchronization(Orbs.export(new Synchro(), clientOrb));
        // before_completion comes from the coordinator's prepare, ahead of every resource;
        // after_completion follows the last commit with STATUS_COMMITTED.
        control.get_terminator().commit(true);
        assertEquals(Arrays.asList("before_completion", "a.prepare", "b.prepare", "a.commit", "b.commit",
            "after_completion " + Status.STATUS_COMMITTED), log);

        log.clear();
        control = begin();
        coordinator = enlist(control, new Recorder("a"));
        coordinator.register_synchronization(Orbs.export(new Synchro(), clientOrb));
        control.get_terminator().rollback();
        // Rollback calls no before_completion, since only prepare and the one-resource commit do,
        // while complete still calls after_completion with the outcome.
        assertEquals(Arrays.asList("a.rollback", "after_completion " + Status.STATUS_ROLLEDBACK), log);
    }

    @Test
    public void recoveryCoordinatorReplaysTheStatus() throws Exception {
        Control control = begin();
        Resource a = Orbs.export(new Recorder("a"), clientOrb);
        // register_resource returns the coordinator itself as RecoveryCoordinator, and
        // replay_completion ignores its argument and reports the current status.
        RecoveryCoordinator recovery = control.get_coordinator().register_resource(a);
        assertEquals(Status.STATUS_ACTIVE, recovery.replay_completion(a));
        // The single resource commits in one phase, after which the replayed status is committed.
        control.get_terminator().commit(true);
        assertEquals(Status.STATUS_COMMITTED, recovery.replay_completion(a));
    }

    @Test
    public void subordinateCoordinatorIsDrivenThroughItsStub() throws Exception {
        // the subordinate is made on the client's side and registered like any resource
        Control superior = begin();
        // Built in the test's JVM; enlist calls get_coordinator on this object itself, which
        // returns it, so its resources are registered locally.
        ControlImpl subordinate = new ControlImpl("sub");
        enlist(subordinate, new Recorder("a"), new Recorder("c"));
        Coordinator coordinator = superior.get_coordinator();
        // Passing the ControlImpl through the superior's stub makes it a Resource of the superior,
        // its tie connected when its reference is first written.
        coordinator.register_resource(subordinate);
        enlist(superior, new Recorder("b"));
        superior.get_terminator().commit(true);
        // Two resources, so the superior prepares sub, which runs its own prepare over a and c,
        // then b; the commits follow in the same order.
        assertEquals(Arrays.asList("a.prepare", "c.prepare", "b.prepare", "a.commit", "c.commit", "b.commit"), log);
        assertEquals(Status.STATUS_COMMITTED, subordinate.get_status());

        // as the only resource it gets commit_one_phase
        log.clear();
        superior = begin();
        subordinate = new ControlImpl("sub1");
        enlist(subordinate, new Recorder("a"));
        superior.get_coordinator().register_resource(subordinate);
        superior.get_terminator().commit(true);
        // As sole resource sub gets commit_one_phase, which is commit(false) on it; with one
        // resource of its own it calls a.commit_one_phase.
        assertEquals(Arrays.asList("a.commit_one_phase"), log);
        assertEquals(Status.STATUS_COMMITTED, subordinate.get_status());
    }

    @Test
    public void interfaceStubsSendTheTiesOperationNames() throws Exception {
        Control control = begin();
        Resource a = Orbs.export(new Recorder("a"), clientOrb);
        Object delegate = ((ObjectImpl) control)._get_delegate();

        _Control_Stub controlStub = new _Control_Stub();
        // Each new stub shares the delegate of the control reference, so its calls go by operation
        // name to the same ControlImpl tie.
        controlStub._set_delegate((org.omg.CORBA.portable.Delegate) delegate);
        // The result is discarded: the call only has to reach the tie and return.
        controlStub.get_terminator();
        Coordinator coordinator = controlStub.get_coordinator();

        _Coordinator_Stub coordinatorStub = new _Coordinator_Stub();
        coordinatorStub._set_delegate((org.omg.CORBA.portable.Delegate) delegate);
        assertEquals("tx" + transactions, coordinatorStub.get_transaction_name());
        assertTrue(coordinatorStub.is_same_transaction(coordinator));
        coordinatorStub.register_synchronization(Orbs.export(new Synchro(), clientOrb));
        coordinatorStub.register_resource(a);
        // These calls add nothing to the log: registering and marking rollback-only call no
        // participant.
        coordinatorStub.rollback_only();
        assertEquals(Status.STATUS_MARKED_ROLLBACK, coordinatorStub.get_status());

        _RecoveryCoordinator_Stub recoveryStub = new _RecoveryCoordinator_Stub();
        recoveryStub._set_delegate((org.omg.CORBA.portable.Delegate) delegate);
        // The recovery stub on the same delegate replays the status that rollback_only set.
        assertEquals(Status.STATUS_MARKED_ROLLBACK, recoveryStub.replay_completion(a));

        // forget is passed on to the resources through _ControlImpl_Stub
        ((Resource) control).forget();
        // forget reaches only a, the one resource enlisted, and then clears the coordinator's
        // list.
        assertEquals(Arrays.asList("a.forget"), log);
    }
}
