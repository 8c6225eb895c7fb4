package org.objectweb.jotm;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.rmi.PortableRemoteObject;
import javax.transaction.InvalidTransactionException;
import javax.transaction.Status;
import javax.transaction.TransactionRolledbackException;

/**
 * The coordinator of one transaction, served by _ControlImpl_Tie. The object is its own Control,
 * Coordinator, Terminator and RecoveryCoordinator, and, registered with another coordinator, a
 * Resource of that one. It runs the two-phase commit over its registered resources and calls its
 * synchronizations around the outcome. Status values are those of javax.transaction.Status.
 */
public class ControlImpl extends PortableRemoteObject
    implements Control, Resource, Coordinator, Terminator, RecoveryCoordinator {

    private final String name;
    /**
     * Only an ACTIVE transaction takes new resources and synchronizations.
     */
    private int status = Status.STATUS_ACTIVE;
    // The resources still in the transaction, in the order they were registered. Read-only and
    // rollback voters leave it during prepare.
    private final List<Resource> resources = new ArrayList<Resource>();
    private final List<RemoteSynchro> synchros = new ArrayList<RemoteSynchro>();

    /**
     * Exports the new transaction; its tie is connected to an ORB when its reference is first
     * written or by an explicit connect.
     */
    public ControlImpl(String name) throws RemoteException {
        this.name = name;
    }

    // Control

    public Coordinator get_coordinator() {
        return this;
    }

    public Terminator get_terminator() {
        return this;
    }

    // Coordinator

    public int get_status() {
        return status;
    }

    public String get_transaction_name() {
        return name;
    }

    /**
     * Transactions count as the same when their names are equal, so names must differ between
     * transactions.
     */
    public boolean is_same_transaction(Coordinator other) throws RemoteException {
        return name.equals(other.get_transaction_name());
    }

    /**
     * Marking applies only while ACTIVE; on a transaction already preparing or completed the call
     * does nothing.
     */
    public void rollback_only() {
        if (status == Status.STATUS_ACTIVE) {
            status = Status.STATUS_MARKED_ROLLBACK;
        }
    }

    public RecoveryCoordinator register_resource(Resource res) throws RemoteException {
        checkActive();
        resources.add(res);
        return this;
    }

    public void register_synchronization(RemoteSynchro synchro) throws RemoteException {
        checkActive();
        synchros.add(synchro);
    }

    private void checkActive() throws InvalidTransactionException {
        if (status != Status.STATUS_ACTIVE) {
            throw new InvalidTransactionException("transaction " + name + " is not active, status " + status);
        }
    }

    // Resource

    public int prepare() throws RemoteException {
        // Synchronizations run before the status check, so a before_completion that calls
        // rollback_only still turns this prepare into a rollback.
        beforeCompletion();
        if (status == Status.STATUS_MARKED_ROLLBACK) {
            rollback();
            return VOTE_ROLLBACK;
        }
        // From here on checkActive refuses further registrations.
        status = Status.STATUS_PREPARING;
        // Stops at the first failing voter. Resources after it were never prepared but are still
        // in the list, so rollback reaches them too.
        for (Iterator<Resource> it = resources.iterator(); it.hasNext();) {
            int vote;
            try {
                vote = it.next().prepare();
            } catch (RemoteException e) {
                // the failed voter may have prepared: it stays in and is rolled back
                rollback();
                return VOTE_ROLLBACK;
            }
            if (vote == VOTE_READONLY) {
                it.remove();
            } else if (vote != VOTE_COMMIT) {
                // a rollback voter has rolled back its own work
                it.remove();
                rollback();
                return VOTE_ROLLBACK;
            }
        }
        // Every voter was read-only, or none was registered: the outcome is committed with no
        // second phase, and after_completion is called here.
        if (resources.isEmpty()) {
            complete(Status.STATUS_COMMITTED);
            return VOTE_READONLY;
        }
        status = Status.STATUS_PREPARED;
        return VOTE_COMMIT;
    }

    public void commit() throws RemoteException {
        // Driven as a Resource of a superior: a failed branch commit is never thrown to the
        // superior.
        secondPhase(true);
    }

    public void commit_one_phase() throws RemoteException {
        // With one resource this commits in one phase; with several it prepares and then commits.
        // A rollback comes back as TransactionRolledbackException.
        commit(false);
    }

    /**
     * Rolls back every resource still in the transaction; one that fails does not stop the
     * others. A repeated call, as a remarshalled request may make, does nothing.
     */
    public void rollback() throws RemoteException {
        // Also reached from prepare and commit, so the synchronizations get after_completion only
        // once.
        if (status == Status.STATUS_ROLLEDBACK) {
            return;
        }
        for (Resource res : resources) {
            try {
                res.rollback();
            } catch (RemoteException e) {
                // the others are rolled back all the same
            }
        }
        complete(Status.STATUS_ROLLEDBACK);
    }

    /**
     * The status is left as it is; the cleared list makes a repeated forget call no resource.
     */
    public void forget() throws RemoteException {
        for (Resource res : resources) {
            res.forget();
        }
        resources.clear();
    }

    // Terminator

    public void commit(boolean report_heuristics) throws RemoteException {
        // Exactly one resource commits in one phase with no prepare. With none, prepare votes
        // read-only and the commit returns normally.
        if (resources.size() == 1) {
            beforeCompletion();
            // A rollback_only mark, set earlier or by before_completion, skips the commit and
            // rolls back.
            if (status == Status.STATUS_ACTIVE) {
                status = Status.STATUS_COMMITTING;
                try {
                    resources.get(0).commit_one_phase();
                    complete(Status.STATUS_COMMITTED);
                    return;
                } catch (RemoteException e) {
                    // the resource could not commit: the transaction rolls back
                }
            }
            // A resource whose one-phase commit failed is still in the list and gets rollback.
            rollback();
        } else {
            int vote = prepare();
            if (vote == VOTE_COMMIT) {
                secondPhase(report_heuristics);
            }
            // A read-only or commit outcome returns normally; only a rollback is thrown.
            if (vote != VOTE_ROLLBACK) {
                return;
            }
        }
        throw new TransactionRolledbackException("transaction " + name + " rolled back");
    }

    // RecoveryCoordinator

    public int replay_completion(Resource res) {
        // The resource is not looked at: every participant gets the current status, ACTIVE while
        // the transaction runs.
        return status;
    }

    /**
     * Commits every prepared resource; one that fails does not stop the others. The last failure
     * is thrown after all have been called when report_heuristics is true.
     */
    private void secondPhase(boolean report_heuristics) throws RemoteException {
        status = Status.STATUS_COMMITTING;
        RemoteException failure = null;
        for (Resource res : resources) {
            try {
                res.commit();
            } catch (RemoteException e) {
                failure = e;
            }
        }
        // The outcome is COMMITTED even when a resource failed to commit.
        complete(Status.STATUS_COMMITTED);
        if (failure != null && report_heuristics) {
            throw new RemoteException("transaction " + name + ": a resource failed to commit", failure);
        }
    }

    private void beforeCompletion() throws RemoteException {
        for (RemoteSynchro synchro : synchros) {
            synchro.before_completion(this);
        }
    }

    /**
     * The status is set before the callbacks, so a synchronization that reads get_status sees the
     * outcome.
     */
    private void complete(int outcome) throws RemoteException {
        status = outcome;
        for (RemoteSynchro synchro : synchros) {
            synchro.after_completion(this, outcome);
        }
    }
}
