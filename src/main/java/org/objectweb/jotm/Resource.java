package org.objectweb.jotm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A participant in the two-phase commit of a transaction.
 */
public interface Resource extends Remote {
    // votes returned by prepare
    int VOTE_COMMIT = 0;
    int VOTE_ROLLBACK = 1;
    int VOTE_READONLY = 2;

    /**
     * Returns one of the VOTE_ constants; a read-only voter gets no commit or rollback afterwards.
     */
    int prepare() throws RemoteException;
    void commit() throws RemoteException;
    void commit_one_phase() throws RemoteException;
    void rollback() throws RemoteException;
    void forget() throws RemoteException;
}
