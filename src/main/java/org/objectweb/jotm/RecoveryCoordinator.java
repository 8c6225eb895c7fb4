package org.objectweb.jotm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Tells a participant in doubt the status of its transaction.
 */
public interface RecoveryCoordinator extends Remote {
    /**
     * Answers with a javax.transaction.Status value.
     */
    int replay_completion(Resource res) throws RemoteException;
}
