/*
 * Two remote calls end a transaction: commit, reporting heuristics if asked, or rollback.
 */
package org.objectweb.jotm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Ends a transaction.
 */
public interface Terminator extends Remote {
    void commit(boolean report_heuristics) throws RemoteException;
    void rollback() throws RemoteException;
}
