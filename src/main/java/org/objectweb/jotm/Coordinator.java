package org.objectweb.jotm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Queries and steers a transaction, and takes its participants. Status values are those of
 * javax.transaction.Status.
 */
public interface Coordinator extends Remote {
    int get_status() throws RemoteException;
    String get_transaction_name() throws RemoteException;
    /**
     * ControlImpl compares transaction names, so equal names count as the same transaction.
     */
    boolean is_same_transaction(Coordinator other) throws RemoteException;
    /**
     * The returned RecoveryCoordinator is where the participant later asks for the outcome.
     */
    RecoveryCoordinator register_resource(Resource res) throws RemoteException;
    void register_synchronization(RemoteSynchro synchro) throws RemoteException;
    void rollback_only() throws RemoteException;
}
