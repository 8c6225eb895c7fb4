/*
 * Groups several XA branches of one Xid into one two-phase-commit participant: prepare combines
 * the branch votes, and commit, rollback and forget pass each call on to the branches in array
 * order. The finished flags, shared by prepare, commit and rollback, keep a branch that voted
 * read-only, failed to prepare or was rolled back from being called again.
 */
package org.objectweb.jotm;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;
import javax.transaction.TransactionRolledbackException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A node's XA branches of one transaction, taking part in it as a single Resource, served by
 * _SubCoordinator_Tie. The caller has ended the branches' work with XAResource.end before the
 * coordinator drives them.
 */
public class SubCoordinator extends PortableRemoteObject implements Resource {

    private final Xid xid;
    private final XAResource[] resources;
    // a branch is finished once it is read-only, its prepare failed or it is rolled back; it then
    // gets no further call
    private final boolean[] finished;

    /**
     * Keeps the array as given; finished starts all false, and with no branches prepare votes
     * read-only.
     */
    public SubCoordinator(Xid xid, XAResource... resources) throws RemoteException {
        this.xid = xid;
        this.resources = resources;
        this.finished = new boolean[resources.length];
    }

    public int prepare() throws RemoteException {
        // Stays read-only unless some branch answers other than XA_RDONLY: branches answering
        // XA_RDONLY and XA_OK give VOTE_COMMIT.
        int vote = VOTE_READONLY;
        for (int i = 0; i < resources.length; i++) {
            try {
                if (resources[i].prepare(xid) == XAResource.XA_RDONLY) {
                    finished[i] = true;
                } else {
                    vote = VOTE_COMMIT;
                }
            } catch (XAException e) {
                // The failed branch is marked first, so rollback skips it and rolls back only the
                // open ones, prepared or not yet asked; a rollback failure propagates instead of
                // the vote.
                finished[i] = true;
                rollback();
                return VOTE_ROLLBACK;
            }
        }
        return vote;
    }

    public void commit() throws RemoteException {
        for (int i = 0; i < resources.length; i++) {
            if (!finished[i]) {
                try {
                    resources[i].commit(xid, false);
                } catch (XAException e) {
                    // The first failure ends the loop, so later branches get no commit from this
                    // call.
                    throw failed("commit", e);
                }
            }
        }
    }

    public void commit_one_phase() throws RemoteException {
        if (resources.length == 1) {
            try {
                // A single branch skips prepare and is committed with the XA one-phase flag.
                resources[0].commit(xid, true);
                return;
            } catch (XAException e) {
                TransactionRolledbackException ex = new TransactionRolledbackException("one-phase commit failed, XA error " + e.errorCode);
                ex.detail = e;
                throw ex;
            }
        }
        // With several branches, prepare has already rolled back on VOTE_ROLLBACK, and a read-only
        // vote needs no commit.
        int vote = prepare();
        if (vote == VOTE_COMMIT) {
            commit();
        } else if (vote == VOTE_ROLLBACK) {
            throw new TransactionRolledbackException("a branch failed to prepare");
        }
    }

    public void rollback() throws RemoteException {
        for (int i = 0; i < resources.length; i++) {
            if (!finished[i]) {
                // Marked before the call, so a repeated rollback after a failure skips the failed
                // branch and goes on with those not yet reached.
                finished[i] = true;
                try {
                    resources[i].rollback(xid);
                } catch (XAException e) {
                    throw failed("rollback", e);
                }
            }
        }
    }

    public void forget() throws RemoteException {
        for (XAResource res : resources) {
            try {
                res.forget(xid);
            } catch (XAException e) {
                throw failed("forget", e);
            }
        }
    }

    private static RemoteException failed(String operation, XAException e) {
        return new RemoteException(operation + " of a branch failed, XA error " + e.errorCode, e);
    }
}
